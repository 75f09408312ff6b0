/*
 * Watches one subbasin for an analysis point. The two link events make the point rebuild its
 * upstream element list through refreshElements; every other event (area, the evapotranspiration,
 * surface, loss, transform, baseflow and erosion components and their method choices, flag, state,
 * initial state and mode) passes the subbasin to checkDuplicate. NullPointerExceptions from either
 * call are logged at SEVERE on the AnalysisPoint logger and not rethrown to the notifier.
 */
package hms.model.frequency;

import hms.ParameterValue;
import hms.model.basin.ElementAdapter;
import hms.model.basin.Link;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.BaseflowElement;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.EvapotranspirationElement;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionModel;
import app.model.basin.loss.LossRateMethod;
import app.model.basin.loss.LossMethod;
import hms.model.basin.surface.SurfaceElement;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformElement;
import hms.model.basin.transform.TransformMethod;

import java.util.List;
import java.util.logging.Level;

class SubbasinListener
  extends ElementAdapter {
  /**
   * The point to call back; it keeps this listener in its element listener list and detaches it
   * before each rebuild.
   */
  final AnalysisPoint analysisPoint;
      

  SubbasinListener(AnalysisPoint point, Subbasin subbasin) {
    // Bound to the subbasin that attachListeners found in the basin model by label.
    super(subbasin);
    analysisPoint = point;
  }

  @Override
  public void linksChanged(List<Link> collection) {
    try {
      // A NullPointerException raised while rebuilding is logged below, so the notifier carries
      // on.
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
  public void areaChanged(ParameterValue area) {
     notifyChange();
  }

  @Override
  public void evapotranspirationChanged(EvapotranspirationElement evapo) {
     notifyChange();
  }

  @Override
  public void surfaceChanged(SurfaceElement surfaceProcessElement) {
     notifyChange();
  }

  @Override
  public void lossChanged(LossRateMethod element) {
     notifyChange();
  }

  @Override
  public void transformChanged(TransformElement transformProcessElement) {
     notifyChange();
  }

  @Override
  public void baseflowChanged(BaseflowElement blcomp) {
     notifyChange();
  }

  @Override
  public void erosionChanged(ErosionModel erosionModel) {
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
  public void initialStateChanged(boolean initState) {
     notifyChange();
  }

  @Override
  public void modeChanged(boolean arc) {
     notifyChange();
  }

  @Override
  public void canopyMethodChanged(CanopyMethod method) {
     notifyChange();
  }

  @Override
  public void surfaceMethodChanged(SurfaceMethod method) {
     notifyChange();
  }

  @Override
  public void lossMethodChanged(LossMethod lossMethod) {
     notifyChange();
  }

  @Override
  public void transformMethodChanged(TransformMethod method) {
     notifyChange();
  }

  @Override
  public void baseflowMethodChanged(BaseflowMethod baseflowMethod) {
     notifyChange();
  }

  @Override
  public void erosionMethodChanged(ErosionMethod method) {
     notifyChange();
  }

  /**
   * Single funnel for all non-link events; checkDuplicate throws NullPointerException when the
   * point's element list is null, which is logged here.
   */
  private void notifyChange() {
    try {
      // The cast assumes the watched element is a hms.model.basin.BasinElement; a NullPointerException is logged,
      // not thrown.
      analysisPoint.checkDuplicate(getParentElement());
    }
    catch (NullPointerException ex) {
      AnalysisPoint.logger.log(Level.SEVERE, ex, ex::getMessage);
    }
  }


  
}
