/*
 * Closes the owning fill dialog without applying anything: it hides the dialog, then disposes it
 * to release its window resources.
 */
package hms.gui.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
    final TableFillDialog owner;
    CancelButtonListener(TableFillDialog tf) {
        owner = tf;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.setVisible(false);
        owner.dispose();
    }
}
