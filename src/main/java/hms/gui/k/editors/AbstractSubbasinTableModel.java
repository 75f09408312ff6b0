package hms.gui.k.editors;

import hms.gui.element.ElementView;
import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin;
import hms.model.project.ElementType;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Implements the common features of table models used to populate subbasin component tables.
 */
public abstract class AbstractSubbasinTableModel extends RowMappedTableModel {
    /**
     * Constructs an {@code AbstractSubbasinTableModel} with the specified {@code BasinTypeContext}.
     */
    AbstractSubbasinTableModel(BasinTypeContext run) {
        super(run);
    }

    /**
     * Populates the table rows with the subbasins of the run that have a component to show.
     */
    @Override
    void populate() {
        // Rows are cleared first, so calling populate again rebuilds the table rather than
        // appending to it.
        this.rows.clear();

        // Only subbasins are kept. The LinkedHashSet drops repeats while keeping run order. A
        // subbasin whose component is null gets no row.
        this.run.getElements(this.elementType)
                .stream()
                .filter(x -> x.getElementType().equals(ElementType.SUBBASIN))
                .map(Subbasin.class::cast)
                .collect(Collectors.toCollection(LinkedHashSet::new))
                .forEach(y -> Optional.ofNullable(y.getBasinComponent())
                        .ifPresent(x -> this.rows.add(ElementView.createBasinView(x))));

        // Elements added to the run are watched, so later additions can reach addElement.
        this.run.getAddedElements().forEach(this::addModelListener);

        this.rows.forEach(x -> x.addPropertyListener(this));
    }

    /**
     * Adds a row for the specified subbasin and listens to changes of it.
     */
    @Override
    void addElement(final BasinElement element) {
        // The element must be a Subbasin, or the cast throws ClassCastException.
        final Subbasin subbasin = (Subbasin) element;
        // A subbasin whose component is null gets no row, as in populate.
        if (subbasin.getBasinComponent() == null) {
            addModelListener(subbasin);
            return;
        }

        final ElementView entity = ElementView.createBasinView(subbasin.getBasinComponent());
        // The model is registered as a listener before the row is added.
        entity.addPropertyListener(this);

        addModelListener(subbasin);

        this.rows.add(entity);
    }
}
