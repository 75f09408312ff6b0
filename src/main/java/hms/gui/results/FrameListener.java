package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import hms.Hms;

/**
 * Releases a graph window inside the main window when the user closes it.
 */
class FrameListener extends InternalFrameAdapter {

	/** The window. */
	final GraphInternalFrame frame;

	/**
	 * @param frame the window
	 */
	FrameListener(GraphInternalFrame frame) {
		this.frame = frame;
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
		frame.closeFrame();
		Hms.hmsDialogManager().unregister(frame);
	}
}
