package hms.model.forecast;

import hms.model.basin.ElementAdapter;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.BaseflowMethod;

import java.util.Map;

/**
 * Watches a subbasin for its forecast alternative: a subbasin that comes to a receding baseflow
 * method gets an initial baseflow model, and one that leaves it loses the model.
 */
class BaseflowTracker extends ElementAdapter {

    private ForecastAlternative cache;

    /**
     * @param subbasin the subbasin watched
     * @param owner the alternative that keeps the baseflow models
     */
    BaseflowTracker(Subbasin subbasin, ForecastAlternative owner) {
        super(subbasin);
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
     * Adds or removes the subbasin's baseflow model as its method comes to or leaves a receding
     * one, the methods the alternative keeps models for. A model that exists is never replaced.
     *
     * @param method the subbasin's new baseflow method
     */
    @Override
    public void baseflowMethodChanged(BaseflowMethod method) {
        if (cache == null) {
            return;
        }
        String name = getParentElement().getName();
        Map<String, BaseflowModel> models = cache.getBaseflowModels();
        boolean receding = switch (method) {
            case BOUNDED_RECESSION, LINEAR_RESERVOIR, NL_BOUSSINESQ, RECESSION -> true;
            default -> false;
        };
        if (!models.containsKey(name) && receding) {
            models.put(name, new BaseflowModel(name, cache));
        } else if (models.containsKey(name) && !receding) {
            models.remove(name);
        }
    }
}
