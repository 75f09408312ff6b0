/*
 * Watches one sink for an analysis point: link changes rebuild the point's upstream element list
 * through refreshElements, and flag, state or mode changes pass the sink to checkDuplicate.
 * NullPointerExceptions are logged at SEVERE on the AnalysisPoint logger rather than thrown back
 * to the notifier.
 */
package hms.model.frequency;

import hms.model.basin.BasinElementListener;
import hms.model.basin.BasinElement;
import hms.model.basin.Link;

import java.util.List;
import java.util.logging.Level;

class SinkListener
  extends BasinElementListener {
  final AnalysisPoint analysisPoint;
      

  SinkListener(AnalysisPoint fa, BasinElement gage) {
    super(gage);
    analysisPoint = fa;
  }

  @Override
  public void linksChanged(List<Link> collection) {
    try {
      analysisPoint.refreshElements();
    }
    catch (NullPointerException ex) {
      AnalysisPoint.logger.log(Level.SEVERE, ex, ex::getMessage);
    }
  }

  @Override
  public void linkChanged(Link link) {
    try {
      analysisPoint.refreshElements();
    }
    catch (NullPointerException ex) {
      AnalysisPoint.logger.log(Level.SEVERE, ex, ex::getMessage);
    }
  }

  @Override
  public void flagChanged(boolean arc) {
     notifyChange();
  }

  @Override
  public void stateChanged(boolean arc) {
    notifyChange();
  }

  @Override
  public void modeChanged(boolean arc) {
     notifyChange();
  }

  /**
   * checkDuplicate fails with NullPointerException when the point's element list is null; that
   * case is caught and logged.
   */
  private void notifyChange() {
    try {
      analysisPoint.checkDuplicate(getParentElement());
    }
    catch (NullPointerException ex) {
      AnalysisPoint.logger.log(Level.SEVERE, ex, ex::getMessage);
    }
  }

}
