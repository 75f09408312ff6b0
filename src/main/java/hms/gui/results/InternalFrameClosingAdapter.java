/*
 * Forwards the internal frame's closing event to the frame's closeWindow, which hides the frame,
 * disposes its panel and unregisters it. The frame disables default closing, so this listener
 * carries out the close.
 */
package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** Closes the summary frame when the user closes it. */
class InternalFrameClosingAdapter extends InternalFrameAdapter
{
    final ObjFunSummaryInternalFrame frame;

    InternalFrameClosingAdapter(ObjFunSummaryInternalFrame frame)
    {
        this.frame = frame;
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e)
    {
        frame.closeWindow();
    }
}
