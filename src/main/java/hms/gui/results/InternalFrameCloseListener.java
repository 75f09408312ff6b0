package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Hides and disposes an Uncertainty Parameter Sampling Internal Frame when it is closing.
 */
class InternalFrameCloseListener extends InternalFrameAdapter {
  final UncertParamSampleInternalFrame frame;


  /**
   * @param frame
   */
  InternalFrameCloseListener(final UncertParamSampleInternalFrame frame) {
    super();
    this.frame = frame;
  }


  /*
   * @param e InternalFrameEvent
   */
  @Override
  public void internalFrameClosing(InternalFrameEvent e) {
    // Runs on each closing request; the visibility check in hideAndDispose() makes later requests
    // do nothing.
    frame.hideAndDispose();
  }
}
