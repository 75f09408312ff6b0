/*
 * Watches one reach for an analysis point. Link changes make the point rebuild its upstream
 * element list through refreshElements; routing, channel loss, route method, loss type, flag,
 * state and mode changes all pass the reach to checkDuplicate. NullPointerExceptions from either
 * call are logged at SEVERE on the AnalysisPoint logger rather than thrown back to the notifier.
 */
package hms.model.frequency;

import hms.model.basin.BasinElement;
import hms.model.basin.Link;
import hms.model.basin.ReachAdapter;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.ChannelLoss;
import hms.model.basin.channelloss.ChannelLossType;
import hms.model.basin.routing.RoutingMethod;

import java.util.List;
import java.util.logging.Level;

  class ReachListener
      extends ReachAdapter {
    /**
     * The point to call back; it detaches this listener through its element listener list before
     * each rebuild.
     */
    final AnalysisPoint analysisPoint;

    ReachListener(AnalysisPoint point, ReachElement reachElement) {
      super(reachElement);
      analysisPoint = point;
    }

    @Override
    public void linksChanged(List<Link> dependents) {
      try {
        analysisPoint.refreshElements();
      } catch (NullPointerException ex) {
        AnalysisPoint.logger.log(Level.SEVERE, ex, ex::getMessage);
      }
    }

    @Override
    public void linkChanged(Link link) {
      try {
        analysisPoint.refreshElements();
      } catch (NullPointerException ex) {
        AnalysisPoint.logger.log(Level.SEVERE, ex, ex::getMessage);
      }
    }

    @Override
    public void routingChanged(RoutingMethod method) {
      notifyChange();
    }

    @Override
    public void channelLossChanged(ChannelLoss loss) {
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

    @Override
    public void routeMethodChanged(RouteMethod routeMethod) {
      notifyChange();
    }

    @Override
    public void channelLossTypeChanged(ChannelLossType lossType) {
      notifyChange();
    }

    /**
     * Single funnel for every non-link event, so a change to the reaction needs only this method.
     */
    private void notifyChange() {
      try {
        // The cast assumes the watched element is a BasinElement; a NullPointerException is
        // logged, not thrown.
        analysisPoint.checkDuplicate(getParentElement());
      } catch (NullPointerException ex) {
        AnalysisPoint.logger.log(Level.SEVERE, ex, ex::getMessage);
      }
    }
  }
