package hms.model.basin;

import hms.model.basin.channelloss.ChannelLoss;
import hms.model.basin.channelloss.ChannelLossType;
import hms.model.basin.routing.RoutingMethod;

/**
 * Listens to a reach; every callback does nothing, so a subclass overrides only the ones it uses.
 */
public class ReachAdapter extends BasinElementListener {

    /**
     * @param reach the reach to listen to
     */
    public ReachAdapter(ReachElement reach) {
        super(reach);
    }

    /** Called when the channel loss changed; does nothing here. */
    public void channelLossChanged(ChannelLoss loss) {
    }

    /** Called when the kind of channel loss changed; does nothing here. */
    public void channelLossTypeChanged(ChannelLossType type) {
    }

    /** Called when the kind of routing method changed; does nothing here. */
    public void routeMethodChanged(RouteMethod method) {
    }

    /** Called when the routing method changed; does nothing here. */
    public void routingChanged(RoutingMethod method) {
    }
}
