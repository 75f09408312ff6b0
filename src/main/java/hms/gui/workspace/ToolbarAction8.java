/*
 * Selects tool 8 in the main frame, but only while ToolbarState reports the toolbar enabled.
 */
package hms.gui.workspace;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarAction8 implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (ToolbarState.isEnabled()) {
            Hms.hmsFrame().selectTool(8);
        }
    }
}
