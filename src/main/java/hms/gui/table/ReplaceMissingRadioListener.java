/*
 * Registered on the dialog's logMissingRadio; each time that radio changes state it re-checks the
 * OK button.
 */
package hms.gui.table;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ReplaceMissingRadioListener implements ItemListener {
    final TableFillDialog owner;
    ReplaceMissingRadioListener(TableFillDialog tf) {
        owner = tf;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.updateOkEnabled();
    }
}
