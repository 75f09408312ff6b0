package hms.gui.combo;

import java.util.List;

import hms.gui.widgets.SelectableComboBox;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;

/**
 * Chooses a time-series gage of one type from the project's data, such as a flow gage or a
 * temperature gage; the first entry stands for none.
 */
public class FlowGageField extends SelectableComboBox<String> {

    /** The type of the gages offered. */
    private final GageType type;

    /** Fills the list from the project's gages. */
    private final StoreItemLoader loader;

    /**
     * Create a field.
     *
     * @param type the type of the gages offered
     */
    public FlowGageField(GageType type) {
        this.type = type;
        this.loader = new StoreItemLoader(this, this::gageNames);
    }

    /**
     * The type of the gages offered.
     *
     * @return the type
     */
    public GageType getGageType() {
        return type;
    }

    /**
     * Load the field with a gage name, or none.
     *
     * @param name the gage name; null or empty selects none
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
     * Load the field with a gage name; the same as {@link #select(String)}.
     *
     * @param name the gage name
     */
    public void selectName(String name) {
        select(name);
    }

    /**
     * Load the field with a gage name; the same as {@link #select(String)}.
     *
     * @param name the gage name
     */
    public void setSelectedGage(String name) {
        select(name);
    }

    /**
     * The name of the gage chosen; the entry that stands for none gives null, which the editors
     * that read it store as an empty name, not as a gage of that name.
     *
     * @return the name, or null
     */
    public String getSelectedGage() {
        String name = getSelectedText();
        return NONE.equals(name) ? null : name;
    }

    /**
     * The name of the gage chosen; the same as {@link #getSelectedGage()}.
     *
     * @return the name, or null
     */
    @Override
    public String getSelectedName() {
        return getSelectedGage();
    }

    /**
     * Stop following the project's gages, when the editor closes.
     */
    public void release() {
        loader.detach();
    }

    /**
     * The names of the project's gages of the type, in their order.
     *
     * @return the names
     */
    private List<String> gageNames() {
        if (!DataStore.isInitialized() || DataStore.getGageManager() == null) {
            return List.of();
        }
        return DataStore.getGageManager().getRecords(type).stream().map(SeriesRecord::getName).toList();
    }
}
