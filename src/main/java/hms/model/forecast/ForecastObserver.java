package hms.model.forecast;

import hms.model.ModelObserver;

/** Observes changes in a ForecastManager. */
public class ForecastObserver extends ModelObserver
{
    /** The constructor. **/
    public ForecastObserver(ForecastManager manager)
    {
        super(manager);
    }

    /**
     * The manager passes only the name to onAlternativeRemoved because the alternative has been
     * released by then. The other callbacks are empty defaults that subclasses override as needed.
     */
    public ForecastManager getForecastManager() { return (ForecastManager)model; }
    
    /** Indicates an alternative has been added to a ForecastManager. */
    public void onAlternativeAdded(ForecastAlternative alternative) {}

    /** Indicates an alternative is about to be removed from a ForecastManager. */
    public void onAlternativeRemoving(ForecastAlternative alternative) {}

    /** Indicates an alternative has been removed from a ForecastManager. */
    public void onAlternativeRemoved(String alternativeName) {}

    /** Indicates an alternative is about to be renamed within a ForecastManager. */
    public void onAlternativeRenaming(ForecastAlternative alternative, String newName) {}

    /** Indicates an alternative has been renamed within a ForecastManager. */
    public void onAlternativeRenamed(ForecastAlternative alternative, String oldName) {}

    /** Indicates an alternative in a ForecastManager has been updated and
     *  gives a reason for the update */
    public void onAlternativeUpdated(ForecastAlternative alternative, String reason) {}

    /** Indicates an alternative has been selected within a ForecastManager. */
    public void onAlternativeSelected(ForecastAlternative alternative) {}

    /** Indicates the already selected alternative was selected again. */
    public void onSelectionRefreshed(ForecastAlternative alternative) { }
    
    /** Indicates an alternative was replaced in a ForecastManager. */
    public void onAlternativeReplaced(ForecastAlternative alternative) { }


}
