/*
 * Watches one source element for an analysis point. Link changes make the point rebuild its
 * upstream element list through refreshElements; discharge, flag, state and mode changes pass the
 * source to checkDuplicate. NullPointerExceptions from either call are logged at SEVERE on the
 * AnalysisPoint logger instead of reaching the notifier.
 */
package hms.model.frequency;

import hms.ParameterValue;
import hms.model.basin.BasinElement;
import hms.model.basin.Link;
import hms.model.basin.SourceAdapter;
import hms.model.basin.SourceElement;

import java.util.List;
import java.util.logging.Level;

class SourceListener
  extends SourceAdapter {
  
  /**
   * The point to call back; it holds this listener in its element listener list.
   */
  final AnalysisPoint analysisPoint;
      

  SourceListener(AnalysisPoint point, SourceElement sourceElement) {
    super(sourceElement);
    analysisPoint = point;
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
  public void dischargeChanged(ParameterValue discharge) {
     notifyChange();
  }

  @Override
  public void flagChanged(boolean newValue) {
     notifyChange();
  }

  @Override
  public void stateChanged(boolean newValue) {
    notifyChange();
  }

  @Override
  public void modeChanged(boolean arc) {
     notifyChange();
  }

  /**
   * A NullPointerException, for example from a null element list in the point, is logged rather
   * than thrown.
   */
  private void notifyChange() {
    try {
      // The cast assumes the watched element is a BasinElement.
      analysisPoint.checkDuplicate(getParentElement());
    }
    catch (NullPointerException ex) {
      AnalysisPoint.logger.log(Level.SEVERE, ex, ex::getMessage);
    }
  }
  
}
