/*
 * Forwards every action event it receives to its ReportPanel by calling that panel's onPrint
 * method.
 */
package hms.gui.element;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintListener implements ActionListener {

	final ReportPanel panel;

PrintListener(ReportPanel panel) { this.panel = panel; }

@Override
public void actionPerformed(ActionEvent event) { panel.onPrint(event); }

}
