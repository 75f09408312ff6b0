/*
 * Adapter that forwards an uncertainty internal frame's closing event to that frame's
 * releaseResources, so the user's close button tears the frame down.
 */
package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Releases the frame's resources when it is closing.
 */
class UncertaintyGraphClosingListener extends InternalFrameAdapter
{
	@Override
	public void internalFrameClosing(InternalFrameEvent e)
	{
		frame.releaseResources();
	}

	final UncertaintyGraphInternalFrame frame;

	UncertaintyGraphClosingListener(UncertaintyGraphInternalFrame frame)
	{
		this.frame = frame;
	}
}
