package hms.model.forecast;

import hms.model.basin.ReservoirAdapter;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.BaseRoute;
import hms.model.basin.reservoir.HydraulicElement;

import java.util.Map;

/**
 * Watches a reservoir for its forecast alternative: a reservoir that comes to route through outlet
 * structures gets a release model, and one that stops loses it.
 */
class ReservoirTracker extends ReservoirAdapter {

    private ForecastAlternative cache;

    /**
     * @param reservoir the reservoir watched
     * @param owner the alternative that keeps the release models
     */
    ReservoirTracker(ReservoirElement reservoir, ForecastAlternative owner) {
        super(reservoir);
        cache = owner;
    }

    /**
     * Stops watching; later events are not passed on.
     */
    @Override
    public void dispose() {
        super.dispose();
        cache = null;
    }

    /**
     * Adds or removes the reservoir's release model as its route comes to or leaves outlet
     * structures. A model that exists is never replaced.
     *
     * @param route the reservoir's new route
     */
    @Override
    public void routeChanged(BaseRoute route) {
        if (cache == null) {
            return;
        }
        String name = getParentElement().getName();
        Map<String, ReservoirReleaseModel> models = cache.getReservoirModels();
        boolean structures = route instanceof HydraulicElement;
        if (!models.containsKey(name) && structures) {
            models.put(name, new ReservoirReleaseModel(name, cache));
        } else if (models.containsKey(name) && !structures) {
            cache.removeReservoirModel(name);
        }
    }
}
