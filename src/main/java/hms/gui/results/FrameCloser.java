package hms.gui.results;

import hms.Hms;

/**
 * Closes a graph window inside the main window on the event thread, once, and tells the dialog
 * manager it is gone.
 */
class FrameCloser implements Runnable {

	/** The window. */
	final GraphInternalFrame frame;

	/**
	 * @param frame the window
	 */
	FrameCloser(GraphInternalFrame frame) {
		this.frame = frame;
	}

	@Override
	public void run() {
		frame.closeFrame();
		Hms.hmsDialogManager().unregister(frame);
	}
}
