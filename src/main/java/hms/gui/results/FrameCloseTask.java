/*
 * Runnable that tears down a visible uncertainty graph frame: it hides the frame, disposes and
 * clears its graph panel, clears its model, unregisters the closing frame from the dialog manager,
 * then disposes the window.
 */
package hms.gui.results;

import hms.Hms;
import hms.gui.DialogClient;

class FrameCloseTask implements Runnable
{
	final UncertaintyGraphFrame closingFrame;
	final UncertaintyGraphFrame frame;

	FrameCloseTask(UncertaintyGraphFrame frame, UncertaintyGraphFrame closingFrame)
	{
		this.frame = frame;
		this.closingFrame = closingFrame;
	}

	@Override
	public void run()
	{
		// After the first run hides the frame, this guard makes any later run return before it
		// reaches the now-null graph panel.
		if (!frame.isVisible())
			return;

		frame.setVisible(false);
		frame.graphPanel.dispose();
		frame.graphPanel = null;
		frame.model = null;
		Hms.hmsDialogManager().removeDialog((DialogClient) closingFrame);
		frame.dispose();

	}
}
