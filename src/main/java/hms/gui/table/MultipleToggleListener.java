/*
 * Enables the multiply value field only while its radio is selected, then has the owning dialog
 * re-check whether OK may be pressed.
 */
package hms.gui.table;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MultipleToggleListener implements ItemListener {

    final TableFillDialog owner;
    MultipleToggleListener(TableFillDialog tf) {
        owner = tf;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.multipleField.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
        owner.updateOkEnabled();
    }
}
