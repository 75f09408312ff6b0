/*
 * Sets the panel's run button and compute combo to an enabled flag computed earlier, on the Swing
 * event thread.
 */
package hms.gui;

class EnableUpdateTask implements Runnable {

	final boolean enabled;
	final ComputePanel panel;

	EnableUpdateTask(final ComputePanel panel, final boolean enabled){
		this.panel = panel;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		panel.runButton.setEnabled(enabled);
		panel.computeBox.setEnabled(enabled);
	}

}
