package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;

import hms.Messages;
import hms.gui.widgets.SelectableComboBox;

/**
 * Chooses where a reach's water temperature for sediment transport comes from: an average value or a temperature gage.
 */
public class TemperatureMethodComboBox extends SelectableComboBox<String> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public TemperatureMethodComboBox() {
        setModel(new DefaultComboBoxModel<>(new String[] {
                Messages.getString("ReachSed_TempMethod_Average"),
                Messages.getString("ReachSed_TempMethod_Gage")
        }));
    }

    /**
     * Load the combo box with a choice.
     *
     * @param choice the text of the choice
     */
    public void select(String choice) {
        applySelection(choice);
    }
}
