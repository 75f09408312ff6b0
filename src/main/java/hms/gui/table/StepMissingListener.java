/*
 * Re-checks the owning dialog's OK button each time stepMissingRadio is selected or deselected.
 */
package hms.gui.table;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class StepMissingListener implements ItemListener {
    final TableFillDialog owner;
    StepMissingListener(TableFillDialog tf) {
        owner = tf;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.updateOkEnabled();
    }
}
