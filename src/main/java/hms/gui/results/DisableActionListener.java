package hms.gui.results;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action handler that turns linear units off for the panel.
 */
class DisableActionListener implements ActionListener {
	final SummaryPanel2 panel;

	DisableActionListener(SummaryPanel2 p) {
		panel = p;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		panel.setLinearUnits(false);
	}

}
