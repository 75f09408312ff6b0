/*
 * Internal-frame listener that handles a summary internal frame's close request by discarding the
 * frame, because the frame itself does nothing on close.
 */
package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class SummaryFrameCloseListener extends InternalFrameAdapter {
	final SummaryTableInternalFrame frame;

	SummaryFrameCloseListener(SummaryTableInternalFrame stif) {
		frame = stif;
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent ife) {
		frame.discard();
	}
}
