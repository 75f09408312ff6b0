package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;

import hms.Messages;
import hms.gui.widgets.SelectableComboBox;

/**
 * Chooses how the erosion of a reach's sediment is limited.
 */
public class ErosionLimitComboBox extends SelectableComboBox<String> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public ErosionLimitComboBox() {
        setModel(new DefaultComboBoxModel<>(new String[] {
                Messages.getString("ReachSed_ErosionLimit_None"),
                Messages.getString("ReachSed_ErosionLimit_LDRatio")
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
