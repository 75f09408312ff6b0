/*
 * Re-checks the owning dialog's OK button each time repeatRadio is selected or deselected.
 */
package hms.gui.table;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RepeatRadioListener implements ItemListener {

    final TableFillDialog owner;

    RepeatRadioListener(TableFillDialog tf) {
        owner = tf;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.updateOkEnabled();
    }
}
