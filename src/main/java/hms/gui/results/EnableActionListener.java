/*
 * Action handler that turns the summary panel's linear-units setting on each time the action
 * fires.
 */
package hms.gui.results;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableActionListener implements ActionListener {
	final SummaryPanel panel;

	EnableActionListener(SummaryPanel p) {
		panel = p;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		panel.setLinearUnits(true);
	}

}
