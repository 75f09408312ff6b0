package hms.gui.combo;

import java.util.List;

import hms.gui.widgets.SelectableComboBox;
import hms.model.data.DataStore;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;

/**
 * Chooses a grid of one type from the project's data, such as a snow water equivalent grid; the
 * first entry stands for none.
 */
public class GridCombo extends SelectableComboBox<String> {

    /** The type of the grids offered. */
    private final DataType type;

    /** Fills the list from the project's grids. */
    private final StoreItemLoader loader;

    /**
     * Create a combo.
     *
     * @param type the type of the grids offered
     */
    public GridCombo(DataType type) {
        this.type = type;
        this.loader = new StoreItemLoader(this, this::gridNames);
    }

    /**
     * The type of the grids offered.
     *
     * @return the type
     */
    public DataType getDataType() {
        return type;
    }

    /**
     * Load the combo with a grid name, or none.
     *
     * @param name the grid name; null or empty selects none
     */
    public void select(String name) {
        applySelection(name);
    }

    /**
     * Select a name and remember it. An empty name selects none, and a name the list lacks,
     * such as a reference to an item that is gone, is added so the user sees it.
     *
     * @param item the name
     */
    @Override
    public void applySelection(Object item) {
        String name = item == null || item.toString().isEmpty() ? NONE : item.toString();
        loader.ensure(name);
        super.applySelection(name);
    }

    /**
     * Stop following the project's grids, when the editor closes.
     */
    public void release() {
        loader.detach();
    }

    /**
     * Stop following the project's grids; the same as {@link #release()}.
     */
    public void dispose() {
        release();
    }

    /**
     * The names of the project's grids of the type, in their order.
     *
     * @return the names
     */
    private List<String> gridNames() {
        if (!DataStore.isInitialized() || DataStore.getGridStore() == null) {
            return List.of();
        }
        return DataStore.getGridStore().getGridsOf(type).stream().map(DataReference::getName).toList();
    }
}
