package hms.gui.results;

import hms.Hms;

/**
 * Task which disposes of the summary frame and associated features.
 */
class FrameDisposeTask implements Runnable {
    final DepthAreaSummaryFrame frame;
    final DepthAreaSummaryFrame frame2;

    FrameDisposeTask(DepthAreaSummaryFrame frame, DepthAreaSummaryFrame frame2) {
        // The assignments cross, but the frame passes itself for both arguments, so frame and
        // frame2 are one object.
        this.frame2 = frame;
        this.frame = frame2;
    }

    /**
     * Hides and disposes the frame, clearing its references.
     */
    @Override
    public void run() {
        // The visibility check makes a second run of this task do nothing.
        if (frame2.isVisible()) {
            frame2.setVisible(false);
            frame2.summaryPanel.dispose();
            frame2.summaryPanel = null;
            frame2.projectContext = null;
            Hms.hmsDialogManager().unregister(frame);
            frame2.dispose();
        }
    }
}
