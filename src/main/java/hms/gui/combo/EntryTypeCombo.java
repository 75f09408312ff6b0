package hms.gui.combo;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.data.grid2.EntryType;

/**
 * Chooses how the values of a grid are entered: by hand, from a record file, or from a raster
 * file of one of the formats the grid's type takes.
 */
public class EntryTypeCombo extends SelectableComboBox<EntryType> {

    /**
     * Create the combo box.
     *
     * @param types the ways of entry the grid's type takes, in the order shown
     */
    public EntryTypeCombo(List<EntryType> types) {
        setModel(new DefaultComboBoxModel<>(types.toArray(EntryType[]::new)));
    }

    /**
     * Show each way of entry by its display name.
     */
    @Override
    protected String displayText(EntryType item) {
        return item == null ? "" : item.getDisplayString();
    }

    /**
     * Load the combo box with a way of entry.
     *
     * @param type the way of entry
     */
    public void setEntryType(EntryType type) {
        applySelection(type);
    }

    /**
     * The way of entry chosen.
     *
     * @return the way of entry, or {@link EntryType#UNSPECIFIED} where none is chosen
     */
    public EntryType getSelectedEntryType() {
        EntryType type = getSelectedValue();
        return type == null ? EntryType.UNSPECIFIED : type;
    }
}
