package hms.model.forecast;

/**
 * Listens to the forecast manager for alternatives added to and removed from the project. It
 * registers with the manager on construction and leaves it on detach; both callbacks do nothing,
 * so a subclass overrides only the ones it uses.
 */
public class ForecastModelListener extends ForecastObserver {

    /**
     * @param manager the forecast manager to listen to
     */
    public ForecastModelListener(ForecastManager manager) {
        super(manager);
    }

    /**
     * Called when an alternative was added; does nothing here.
     *
     * @param alternative the alternative added
     */
    public void onReachAdded(ForecastAlternative alternative) {
    }

    /**
     * Called when an alternative was removed; does nothing here.
     *
     * @param alternative the alternative removed
     */
    public void onReachRemoved(ForecastAlternative alternative) {
    }

    /**
     * Passes an added alternative on.
     */
    @Override
    public void onAlternativeAdded(ForecastAlternative alternative) {
        onReachAdded(alternative);
    }

    /**
     * Passes an alternative about to be removed on.
     */
    @Override
    public void onAlternativeRemoving(ForecastAlternative alternative) {
        onReachRemoved(alternative);
    }
}
