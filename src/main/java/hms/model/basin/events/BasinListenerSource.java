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
}
