/*
 * Watches one reservoir for an analysis point. Link changes make the point rebuild its upstream
 * element list through refreshElements; changes to the primary or alternate route, the hydraulics,
 * the reservoir itself, or its flag, state or mode pass the reservoir to checkDuplicate.
 * NullPointerExceptions are logged at SEVERE on the AnalysisPoint logger and not rethrown.
 */
package hms.model.frequency;

import hms.model.basin.BasinElement;
import hms.model.basin.Link;
import hms.model.basin.ReservoirAdapter;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.HydraulicLink;
import hms.model.basin.reservoir.BaseRoute;

import java.util.List;
import java.util.logging.Level;

class ReservoirListener
  extends ReservoirAdapter {
  /**
   * The point to call back; it holds this listener in its element listener list.
   */
  final AnalysisPoint analysisPoint;
      

  ReservoirListener(AnalysisPoint point, ReservoirElement reservoirElement) {
    super(reservoirElement);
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
  public void routeChanged(BaseRoute rr) {
     notifyChange();
  }

  @Override
  public void alternateRouteChanged(BaseRoute rr) {
     notifyChange();
  }

  @Override
  public void hydraulicsChanged(HydraulicLink equations) {
     notifyChange();
  }

  @Override
  public void reservoirChanged() {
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
   * checkDuplicate throws NullPointerException when the point's element list is null; it is logged
   * here.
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
