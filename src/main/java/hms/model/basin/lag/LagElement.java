package hms.model.basin.lag;

/**
 * An element whose lag is found by a lag method, as an editor watches it: the listeners hear of
 * its changes.
 */
public interface LagElement {

    /**
     * @return how the lag is found
     */
    LagMethod getLagMethod();

    /**
     * @param listener a listener to tell of changes
     */
    void addLagListener(LagElementListener listener);

    /**
     * @param listener a listener no longer told
     */
    void removeLagListener(LagElementListener listener);
}
