/*
 * Forwards every action event it receives to its ReportPanel by calling that panel's onApply
 * method.
 */
package hms.gui.element;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyListener implements ActionListener {

	final ReportPanel panel;

ApplyListener(ReportPanel panel) { this.panel = panel; }

@Override
public void actionPerformed(ActionEvent event) { panel.onApply(event); }

}
