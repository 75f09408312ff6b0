/*
 * Runnable that empties a time-series panel, repopulates it, then lays it out and repaints it.
 */
package hms.gui.results;

class RebuildViewRunnable implements Runnable {

	final TimeSeriesPanel view;

	RebuildViewRunnable(TimeSeriesPanel v) {
		this.view = v;
	}

	@Override
	public void run() {
		//Full rebuild of the panel contents
		view.removeAll();
		view.populate();
		// Invalidating before validate forces the new children to be laid out again; repaint then
		// draws them.
		view.invalidate();
		view.validate();
		view.repaint();
	}
}
