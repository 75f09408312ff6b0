package hms.model.basin.snow;

/**
 * A snow parameter set that tells {@link TemperatureIndexListener}s of its changes.
 */
public interface ListenableSnowParameters {

    /** @param listener the listener to add */
    void addListener(TemperatureIndexListener listener);

    /** @param listener the listener to remove */
    void removeListener(TemperatureIndexListener listener);

    /** Tells the listeners that data of the set changed. */
    void notifyDataChanged();

    /** @return the name of the annual pattern of the dry melt rate */
    String getDryMeltPattern();

    /** @param mode how the ground melt rate is given */
    void setGroundMeltMethod(GroundMeltMethod mode);
}
