/*
 * Runnable queued by the internal frame's close() to tear it down on the event thread: hide it,
 * dispose and drop its summary panel and simulation, unregister it from the dialog manager, then
 * dispose it.
 */
package hms.gui.results;

import hms.Hms;

/**
 * Uncertainty Parameter Sampling Internal Frame closer.
 */
class InternalFrameCloser implements Runnable {
  final UncertParamSampleInternalFrame targetFrame;
  final UncertParamSampleInternalFrame frame;


  /**
   * @param aFrame
   * @param targetFrame
   */
  InternalFrameCloser(final UncertParamSampleInternalFrame aFrame, final UncertParamSampleInternalFrame targetFrame) {
    this.targetFrame = aFrame;
    this.frame = targetFrame;
  }


  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    // Once hidden, later runs do nothing, so summaryPanel, already null, is never disposed twice.
    if (targetFrame.isVisible()) {
      // gui
      targetFrame.setVisible(false);

      targetFrame.summaryPanel.dispose();
      targetFrame.summaryPanel = null;

      targetFrame.simulation = null;
      Hms.hmsDialogManager().removeDialog(frame);
      targetFrame.dispose();
    }
  }

}
