package hms.gui.combo;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

/**
 * Chooses a computation point of a basin model, such as the element at which a depth-area
 * analysis computes its storm. The list is read again each time it opens, so points marked
 * meanwhile are offered.
 */
public class ComputationPointChooser extends SelectableComboBox<BasinElement> {

    /** The basin model whose points are offered, or null once disposed. */
    private BasinModel basinModel;

    /** Reads the points again when the list opens. */
    private final PopupMenuListener reloader = new PopupMenuListener() {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            reload();
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // Nothing to do when the list closes.
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            // Nothing to do when the list is cancelled.
        }
    };

    /**
     * Create a chooser.
     *
     * @param basinModel the basin model whose points are offered
     */
    private ComputationPointChooser(BasinModel basinModel) {
        this.basinModel = basinModel;
        reload();
        addPopupMenuListener(reloader);
    }

    /**
     * Create a chooser of the points of a basin model.
     *
     * @param basinModel the basin model, or null for none
     * @return the chooser
     */
    public static ComputationPointChooser create(BasinModel basinModel) {
        return new ComputationPointChooser(basinModel);
    }

    /**
     * Show each point by its name.
     */
    @Override
    protected String displayText(BasinElement item) {
        return item == null ? "" : item.getName();
    }

    /**
     * Load the chooser with a point.
     *
     * @param element the point, or null for none
     */
    public void select(BasinElement element) {
        applySelection(element);
    }

    /**
     * Stop reading the basin model, when the editor closes.
     */
    public void dispose() {
        removePopupMenuListener(reloader);
        basinModel = null;
    }

    /**
     * Read the points of the basin model, keeping the selection.
     */
    private void reload() {
        if (basinModel == null) {
            return;
        }
        Object selected = getSelectedItem();
        List<BasinElement> points = basinModel.getElements().getPoints();
        setModel(new DefaultComboBoxModel<>(points.toArray(BasinElement[]::new)));
        setSelectedItem(selected);
    }
}
