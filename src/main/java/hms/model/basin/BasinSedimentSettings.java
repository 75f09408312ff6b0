package hms.model.basin;

import hms.model.basin.erosion.AguVersion;
import hms.model.basin.erosion.SoilProfile;
import hms.model.basin.sediment.SedimentSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * The sediment settings of a basin model: the grain size classes sediment is routed in, and the
 * soil profile of the basin. Listeners hear of a new soil profile.
 */
public class BasinSedimentSettings {

    /** The grain weights start at their defaults, so the basin's sediment editor always has them. */
    private SedimentSpec sedimentSpec = new SedimentSpec();
    private SoilProfile soilProfile;
    private final List<BasinSedimentListener> listeners = new ArrayList<>();

    /** @return the specific gravity and unit weights of the grains */
    public SedimentSpec getSedimentSpec() { return sedimentSpec; }
    /** @param spec the grain size classes */
    public void setSedimentSpec(SedimentSpec spec) { sedimentSpec = spec; }
    /** @return the soil profile, or null before it is set */
    public SoilProfile getSoilProfile() { return soilProfile; }

    /** @return the grade scale of the soil profile; the simple four classes before one is set */
    public AguVersion getAguVersion() {
        return soilProfile == null ? AguVersion.SIMPLE_4 : soilProfile.getAguVersion();
    }

    /** @return the grade scale of the soil profile, see getAguVersion */
    public AguVersion getVersion() {
        return getAguVersion();
    }

    /**
     * Chooses the grade scale: a profile of another scale is replaced by a new one of this scale.
     *
     * @param version the grade scale
     */
    public void setAguVersion(AguVersion version) {
        if (soilProfile == null || soilProfile.getAguVersion() != version) {
            setSoilProfile(version.createProfile());
        }
    }

    /**
     * Sets the soil profile and tells the listeners.
     */
    public void setSoilProfile(SoilProfile profile) {
        soilProfile = profile;
        List<BasinSedimentListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (BasinSedimentListener listener : copy) {
            listener.onSoilProfileChanged(profile);
        }
    }

    /** @param listener a listener to tell of changes */
    void addListener(BasinSedimentListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** @param listener a listener no longer told */
    void removeListener(BasinSedimentListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
