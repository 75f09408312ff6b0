package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;

import hms.Messages;
import hms.gui.widgets.SelectableComboBox;

/**
 * Chooses how the elements of a list are sorted: alphabetically or in hydrologic order.
 */
public class SortMethodComboBox extends SelectableComboBox<String> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public SortMethodComboBox() {
        setModel(new DefaultComboBoxModel<>(
                new String[] {Messages.get("Global_Sort_Alphabetic"), Messages.get("Global_Sort_Hydrologic")}));
    }
}
