/*
 * Forwards every action event it receives to its ReportPanel by calling that panel's onClose
 * method.
 */
package hms.gui.element;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseListener implements ActionListener {

	final ReportPanel panel;

CloseListener(ReportPanel panel) { this.panel = panel; }

@Override
public void actionPerformed(ActionEvent event) { panel.onClose(event); }


}
