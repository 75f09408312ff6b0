package hms.model.basin;

import hms.model.basin.erosion.SoilProfile;

/**
 * Listens to the sediment properties of an element. It registers on construction; every callback
 * does nothing, so a subclass overrides only the ones it uses.
 */
public class SedimentPropertiesAdapter {

    private SedimentProperties properties;

    /**
     * @param properties the properties to listen to
     */
    public SedimentPropertiesAdapter(SedimentProperties properties) {
        this.properties = properties;
        if (properties != null) {
            properties.addListener(this);
        }
    }

    /**
     * Stops listening; a second call does nothing.
     */
    public void detach() {
        if (properties != null) {
            properties.removeListener(this);
            properties = null;
        }
    }

    /** Called when the soil profile changed; does nothing here. */
    public void onSedimentBasinChanged(SoilProfile profile) {
    }
}
