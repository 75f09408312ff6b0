/*
 * Internal-frame listener that handles a time-series internal frame's close request by discarding
 * the frame, because the frame does nothing on close.
 */
package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class TimeSeriesFrameCloseListener extends InternalFrameAdapter {
	final TimeSeriesInternalFrame frame;

	TimeSeriesFrameCloseListener(TimeSeriesInternalFrame tsif) {
		frame = tsif;
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent ife) {
		frame.discard();
	}
}
