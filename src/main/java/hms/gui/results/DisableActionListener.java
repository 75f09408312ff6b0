/*
 * Action handler that turns the summary panel's linear-units setting off each time the action
 * fires.
 */
package hms.gui.results;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisableActionListener implements ActionListener {
	final SummaryPanel panel;

	DisableActionListener(SummaryPanel p) {
		panel = p;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		panel.setLinearUnits(false);
	}

}
