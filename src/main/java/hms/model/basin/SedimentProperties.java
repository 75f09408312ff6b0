package hms.model.basin;

import hms.model.basin.erosion.SoilProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The sediment properties of an element: the soil profile of its bed. Listeners hear of a new
 * profile.
 */
public class SedimentProperties {

    private SoilProfile soilProfile;
    private final List<SedimentPropertiesAdapter> listeners = new ArrayList<>();

    /** @return the soil profile, or null before it is set */
    public SoilProfile getSoilProfile() { return soilProfile; }

    /**
     * Sets the soil profile and tells the listeners.
     */
    public void setSoilProfile(SoilProfile profile) {
        soilProfile = profile;
        List<SedimentPropertiesAdapter> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (SedimentPropertiesAdapter listener : copy) {
            listener.onSedimentBasinChanged(profile);
        }
    }

    /** @param listener a listener to tell of changes */
    void addListener(SedimentPropertiesAdapter listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** @param listener a listener no longer told */
    void removeListener(SedimentPropertiesAdapter listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
