package hms.gui.combo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;

/**
 * Chooses how far the compute of a basin runs: the first entry, the basin's name, runs the
 * whole compute; each following entry, an element's name after {@link #PREFIX}, opens the run
 * for that element.
 */
public class ComputeSelector extends SelectableComboBox<String> {

    /** Marks the entries of single elements; it is four characters long. */
    public static final String PREFIX = "  - ";

    /** The name of the basin whose elements are listed. */
    private final String basinName;

    /**
     * Create a selector.
     *
     * @param basinName the name of the basin
     */
    private ComputeSelector(String basinName) {
        this.basinName = basinName;
        reload();
    }

    /**
     * Create a selector of a basin's elements.
     *
     * @param basinName the name of the basin
     * @return the selector
     */
    public static ComputeSelector create(String basinName) {
        return new ComputeSelector(basinName);
    }

    /**
     * List the basin's elements again, keeping the selection where the entry is still there.
     */
    public void reload() {
        Object selected = getSelectedItem();
        List<String> items = new ArrayList<>();
        items.add(basinName);
        BasinProxy basin = DataStore.isInitialized() ? DataStore.get().getBasinProxy(basinName) : null;
        if (basin != null && basin.isLoaded()) {
            BasinModel model = basin.acquire();
            try {
                for (BasinElement element : model.getElementList()) {
                    items.add(PREFIX + element.getName());
                }
            } finally {
                basin.release();
            }
        }
        setModel(new DefaultComboBoxModel<>(items.toArray(String[]::new)));
        if (selected != null) {
            setSelectedItem(selected);
        }
    }
}
