/*
 * Lays out a diversion element's form. buildPanel sets a three-column grid and creates the header
 * labels, and replaceComponents clears the panel and adds the two header rows ahead of a
 * subclass's rows. The constructor creates two listeners that write new basin and element names
 * into the value labels, and dispose detaches both. The pending-change query answers only for
 * basin events and defers to the subclass's hasChanges.
 */
package hms.gui.structure.editor;

import hms.NodeType;
import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.FormColumns;
import hms.model.basin.DiversionAdapter;
import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElementListener;
import hms.model.basin.BasinModel;
import hms.model.basin.Diversion;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Base panel for a diversion element. It shows two bold header rows (basin name, element name)
 * followed by the rows a subclass supplies. Name listeners keep the header labels current until
 * dispose is called.
 */
public abstract class BasinElementPanel extends hms.gui.basin.diversion.divert.BasinElementPanel {

    private final BasinModel model;
    private final Diversion basin;

    /**
     * Package-visible so BasinNameListener can write the new text when the basin is renamed.
     */
    FormLabel basinNameValue;
    private FormLabel basinNameLabel;

    /**
     * Package-visible so ElementNameListener can write the new text when the element is renamed.
     */
    FormLabel elementNameValue;
    private FormLabel elementNameLabel;

    private BasinModelAdapter nameListener;
    private DiversionAdapter elementListener;

    BasinElementPanel(Diversion basin, BasinModel model) {
        this.model = model;
        this.basin = basin;
        this.createNameListener();
        this.createElementListener();
    }

    private void createNameListener() {
        nameListener = new BasinNameListener(this, model);
    }

    private void createElementListener() {
        elementListener = new ElementNameListener(this, basin);
    }

    public void buildPanel() {
        // Three columns match the label, value and filler triple that each header row adds.
        this.setLayout(FormGridLayout.create(FormColumns.THREE));
        this.buildBasinRow();
        this.buildElementRow();
    }

    private void buildBasinRow() {
        basinNameLabel = new FormLabel(Messages.getString("Element_BasinName_L"));
        basinNameLabel.setToolTipText(Messages.getString("Element_BasinName_TT"));
        basinNameLabel.setBold(true);
        basinNameValue = new FormLabel(model.name());
        basinNameValue.setBold(true);
    }

    private void buildElementRow() {
        elementNameLabel = new FormLabel(Messages.getString("Element_Name_L"));
        elementNameLabel.setToolTipText(Messages.getString("Element_Name_TT"));
        elementNameLabel.setBold(true);
        elementNameValue = new FormLabel(basin.getName());
        elementNameValue.setBold(true);
    }

    @Override
    public boolean hasChanges(NodeType event) {
        // Any event other than BASIN yields false without asking the subclass.
        return event.equals(NodeType.BASIN) && hasChanges();
    }

    @Override
    public void dispose() {
        // A null listener is skipped rather than throwing, and each listener is detached from its
        // own model.
        Optional.ofNullable(nameListener).ifPresent(BasinModelAdapter::detach);
        Optional.ofNullable(elementListener).ifPresent(BasinElementListener::detach);
    }

    protected abstract boolean hasChanges();

    public String getElementName() {
        return basin.getName();
    }

    public Diversion getBasin() {
        return basin;
    }

    /**
     * Rebuilds the panel with the name header rows followed
     * by the given components
     */
    void replaceComponents(Component... usedComponents) {
        // Clearing first stops repeated rebuilds from stacking duplicate rows, and the headers
        // always go in before the given components. buildPanel must have run before this, or the
        // header labels are still null.
        this.removeAll();
        this.addComponents(headerComponents());
        this.addComponents(usedComponents);
        // Recomputes the layout and redraws, so the changed set of children actually shows.
        this.revalidate();
        this.repaint();
    }

    private void addComponents(Component... children) {
        for (Component component: children) {
            this.add(component);
        }
    }

    private Component[] headerComponents() {
        List<Component> components = new ArrayList<>();
        Collections.addAll(components,
                basinNameLabel,
                basinNameValue,
                FormGridLayout.grid());
        Collections.addAll(components,
                elementNameLabel,
                elementNameValue,
                FormGridLayout.grid());
        // Six entries: basin label, value and filler, then element label, value and filler, so
        // each row fills the three columns.
        return components.toArray(Component[]::new);
    }
}
