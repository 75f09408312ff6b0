/*
 * Runnable that sets the text of the label named last_execute, found inside a given panel of a
 * time-series view.
 */
package hms.gui.results;

import javax.swing.JPanel;

class SetLastExecuteTextRunnable implements Runnable {

	final JPanel label;
	final String text;
	final TimeSeriesPanel view;

	SetLastExecuteTextRunnable(TimeSeriesPanel v, JPanel p, String t) {
		this.view = v;
		this.label = p;
		this.text = t;
	}

	@Override
	public void run() {
		//Find the label in the panel
		view.findLabelByName(label, "last_execute")
				.setText(text);
	}
}
