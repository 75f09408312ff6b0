package hms.model.forecast;

import hms.model.basin.BasinProxy;
import hms.model.basin.BasinEventListener;
import hms.model.basin.BasinModel;

/**
 * Watches the holder of a forecast alternative's basin model: when the model is loaded anew the
 * alternative reloads its element list, and when it is unloaded the alternative lets go of its
 * copy.
 */
class BasinWatcher extends BasinEventListener {

    private ForecastAlternative alternative;

    /**
     * @param proxy the holder of the basin model
     * @param alternative the alternative that uses the model
     */
    BasinWatcher(BasinProxy proxy, ForecastAlternative alternative) {
        super(proxy);
        this.alternative = alternative;
    }

    @Override
    public void basinLoaded(BasinModel model) {
        super.basinLoaded(model);
        if (alternative != null) {
            alternative.clearBasinCache();
        }
    }

    @Override
    public void basinUnloading() {
        super.basinUnloading();
        if (alternative != null) {
            alternative.releaseBasin();
        }
    }

    @Override
    public void detach() {
        super.detach();
        alternative = null;
    }
}
