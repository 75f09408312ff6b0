package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/*
 * Intercept frame closing events and divert tasks as necessary.
 */
class FrameClosingListener
    extends InternalFrameAdapter
{
    final DepthAreaSummaryFrame frame;            // Frame to target.

    FrameClosingListener(DepthAreaSummaryFrame frame)
    {
        this.frame = frame;
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent evt)
    {
        // The close button reaches this method because the frame's default close operation does
        // nothing.
        frame.closeSummary();
    }
}
