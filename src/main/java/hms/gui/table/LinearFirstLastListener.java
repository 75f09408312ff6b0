/*
 * Re-checks the owning dialog's OK button each time linearFirstLastRadio is selected or
 * deselected.
 */
package hms.gui.table;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LinearFirstLastListener implements ItemListener {

    final TableFillDialog owner;
    LinearFirstLastListener(TableFillDialog tf) {
        owner = tf;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.updateOkEnabled();
    }
}
