package hms.gui.combo;

import java.util.List;

import hms.gui.widgets.SelectableComboBox;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;

/**
 * Chooses a paired data table of one type from the project's data, such as a stage-flow table
 * or a percent pattern; the first entry stands for none.
 */
public class FunctionSelector extends SelectableComboBox<String> {

    /** The type of the tables offered. */
    private final DataType type;

    /** Fills the list from the project's tables. */
    private final StoreItemLoader loader;

    /**
     * Create a selector.
     *
     * @param type the type of the tables offered
     */
    public FunctionSelector(DataType type) {
        this.type = type;
        this.loader = new StoreItemLoader(this, this::tableNames);
    }

    /**
     * The type of the tables offered.
     *
     * @return the type
     */
    public DataType getDataType() {
        return type;
    }

    /**
     * Load the selector with a table name, or none.
     *
     * @param name the table name; null or empty selects none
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
     * Load the selector with a table name; the same as {@link #select(String)}.
     *
     * @param name the table name
     */
    public void selectName(String name) {
        select(name);
    }

    /**
     * Load the selector with a table name; the same as {@link #select(String)}.
     *
     * @param name the table name
     */
    public void setFunction(String name) {
        select(name);
    }

    /**
     * The table chosen; the entry that stands for none gives null, which the editors that read
     * it store as an empty name, not as a table of that name.
     *
     * @return the table's name, or null
     */
    @Override
    public String getSelection() {
        String name = super.getSelection();
        return NONE.equals(name) ? null : name;
    }

    /**
     * The table chosen; the same as {@link #getSelection()}.
     *
     * @return the table's name, or null
     */
    @Override
    public String getSelectedName() {
        return getSelection();
    }

    /**
     * Stop following the project's tables, when the editor closes.
     */
    public void dispose() {
        loader.detach();
    }

    /**
     * The names of the project's tables of the type, in their order.
     *
     * @return the names
     */
    private List<String> tableNames() {
        if (!DataStore.isInitialized()) {
            return List.of();
        }
        return DataStore.get().getTables(type).stream().map(DataRecord::getName).toList();
    }
}
