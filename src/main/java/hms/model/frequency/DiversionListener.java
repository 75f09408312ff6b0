/*
 * Watches one diversion on behalf of an analysis point. Link, links and diversion-link changes
 * make the point rebuild its upstream list through refreshElements, while changes to the diverter
 * method, diversion type, flag, state or mode pass the watched element to checkDuplicate.
 * NullPointerExceptions from either call are logged at SEVERE on the AnalysisPoint logger and are
 * not passed back to the notifier.
 */
package hms.model.frequency;

import hms.model.basin.DiversionAdapter;
import hms.model.basin.BasinElement;
import hms.model.basin.Diversion;
import hms.model.basin.DiversionLink;
import hms.model.basin.Link;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.diverter.FlowDiversionMethod;

import java.util.List;
import java.util.logging.Level;

class DiversionListener
  extends DiversionAdapter {
  /**
   * The point to call back; that point keeps this listener in its element listener list and
   * detaches it on rebuild.
   */
  final AnalysisPoint analysisPoint;
      

  DiversionListener(AnalysisPoint fa, Diversion e) {
    super(e);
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
  public void diversionChanged(DiversionLink arc) {
    try {
      analysisPoint.refreshElements();
    }
    catch (NullPointerException ex) {
      AnalysisPoint.logger.log(Level.SEVERE, ex, ex::getMessage);
    }
  }

  @Override
  public void diverterChanged(FlowDiversionMethod fd) {
     notifyChange();
  }

  @Override
  public void diversionTypeChanged(DiversionType arc) {
     notifyChange();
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
   * Shared by all non-link events; checkDuplicate throws NullPointerException when the point's
   * element list is null, which is logged here.
   */
  private void notifyChange() {
    try {
      // The cast assumes the watched element is a BasinElement; a NullPointerException is logged,
      // not thrown.
      analysisPoint.checkDuplicate(getParentElement());
    }
    catch (NullPointerException ex) {
      AnalysisPoint.logger.log(Level.SEVERE, ex, ex::getMessage);
    }
  }

}
