package hms.model.basin.events;

/**
 * A component that tells basin adapters of its changes.
 */
public interface BasinListenerSource {

    /**
     * @param adapter an adapter to tell of changes
     */
    void addBasinAdapter(BasinAdapter adapter);

    /**
     * @param adapter an adapter no longer told
     */
    void removeBasinAdapter(BasinAdapter adapter);

    /**
     * @return the name of the unit hydrograph the component takes
     */
    String getUnitHydroName();

    /**
     * @param name the name of the unit hydrograph, empty for none; adapters hear of the change
     */
    void setUnitHydroName(String name);

    /**
     * @return the number of passes, unset when none was given
     */
    hms.ParameterValue getPassesValue();

    /**
     * @param text the number of passes; adapters hear of the change
     * @return 0, or non-zero when the text is no number
     */
    int setPasses(String text);
}
