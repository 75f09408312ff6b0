/*
 * Enables the add value field only while its radio is selected, then has the owning dialog
 * re-check whether OK may be pressed.
 */
package hms.gui.table;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AddToggleListener implements ItemListener {
    final TableFillDialog owner;
    AddToggleListener(TableFillDialog tf) {
        owner = tf;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.addField.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
        owner.updateOkEnabled();
    }
}
