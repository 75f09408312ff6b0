/*
 * Swaps the compute panel's run-button icon on the Swing event thread, as posted by
 * ComputePanel.updateIcon.
 */
package hms.gui;

import javax.swing.Icon;

class IconUpdateTask implements Runnable {

	final Icon icon;
	final ComputePanel panel;

	IconUpdateTask(final ComputePanel panel, final Icon icon){
		this.panel = panel;
		this.icon = icon;
	}

	@Override
	public void run() {
		panel.runButton.setIcon(icon);
	}

}
