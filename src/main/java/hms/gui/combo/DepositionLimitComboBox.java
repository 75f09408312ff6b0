package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;

import hms.Messages;
import hms.gui.widgets.SelectableComboBox;

/**
 * Chooses how the deposition of a reach's sediment is limited.
 */
public class DepositionLimitComboBox extends SelectableComboBox<String> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public DepositionLimitComboBox() {
        setModel(new DefaultComboBoxModel<>(new String[] {
                Messages.getString("ReachSed_DepositionLimit_EffDepth"),
                Messages.getString("ReachSed_DepositionLimit_None"),
                Messages.getString("ReachSed_DepositionLimit_UserSpecified")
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
