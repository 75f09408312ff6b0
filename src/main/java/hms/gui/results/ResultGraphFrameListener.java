package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Releases the tabs of an optimization result graph inside the main window when the user closes
 * it.
 */
class ResultGraphFrameListener extends InternalFrameAdapter {

	/** The window. */
	final ResultGraphFrame frame;

	/**
	 * @param frame the window
	 */
	ResultGraphFrameListener(ResultGraphFrame frame) {
		this.frame = frame;
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
		frame.releaseTabs();
	}
}
