package hms.model.basin;

import hms.model.basin.hydraulics.HydraulicLink;
import hms.model.basin.reservoir.BaseRoute;

/**
 * Listens to a reservoir; every callback does nothing, so a subclass overrides only the ones it
 * uses.
 */
public class ReservoirAdapter extends BasinElementListener {

    /**
     * @param reservoir the reservoir to listen to
     */
    public ReservoirAdapter(ReservoirElement reservoir) {
        super(reservoir);
    }

    /** Called when the alternate route changed; does nothing here. */
    public void alternateRouteChanged(BaseRoute route) {
    }

    /** Called when the hydraulic structures changed; does nothing here. */
    public void hydraulicsChanged(HydraulicLink link) {
    }

    /** Called when the reservoir changed; does nothing here. */
    public void reservoirChanged() {
    }

    /** Called when the route changed; does nothing here. */
    public void routeChanged(BaseRoute route) {
    }
}
