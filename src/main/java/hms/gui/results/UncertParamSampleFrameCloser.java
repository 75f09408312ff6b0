/*
 * Runnable queued by the frame's close(): on the event thread it hides the frame, disposes its
 * summary panel, clears the simulation, removes dialogHandle from the dialog manager and disposes
 * the frame.
 */
package hms.gui.results;

import hms.Hms;
import hms.gui.DialogClient;

/**
 * Uncertainty Parameter Sampling Frame closer.
 */
class UncertParamSampleFrameCloser implements Runnable {
  final UncertParamSampleFrame targetFrame;
  final UncertParamSampleFrame dialogHandle;


  /**
   * @param targetFrame
   * @param dialogHandle
   */
   UncertParamSampleFrameCloser(UncertParamSampleFrame targetFrame, UncertParamSampleFrame dialogHandle) {
    this.targetFrame = targetFrame;
    this.dialogHandle = dialogHandle;
  }


  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    // The visibility check makes repeated runs harmless, as summaryPanel is null after the first.
    if (targetFrame.isVisible()) {
      // gui
      targetFrame.setVisible(false);

      targetFrame.summaryPanel.dispose();
      targetFrame.summaryPanel = null;

      targetFrame.simulation = null;
      Hms.hmsDialogManager().removeDialog((DialogClient) dialogHandle);
      targetFrame.dispose();
    }
  }

}
