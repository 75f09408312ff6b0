/*
 * Runs the owning dialog's apply step and then hides and disposes the dialog, so the fill happens
 * before the window closes.
 */
package hms.gui.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {
    final TableFillDialog owner;
    OkButtonListener(TableFillDialog tf) {
        owner = tf;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.apply();
        // Now we can leave.
        owner.setVisible(false);
        owner.dispose();
    }
}
