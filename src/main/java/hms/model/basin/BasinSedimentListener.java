package hms.model.basin;

import hms.model.basin.erosion.SoilProfile;

/**
 * Listens to the sediment settings of a basin. It registers on construction; every callback does
 * nothing, so a subclass overrides only the ones it uses.
 */
public class BasinSedimentListener {

    private BasinSedimentSettings basin;

    /**
     * @param basin the sediment settings to listen to
     */
    public BasinSedimentListener(BasinSedimentSettings basin) {
        this.basin = basin;
        if (basin != null) {
            basin.addListener(this);
        }
    }

    /**
     * Stops listening; a second call does nothing.
     */
    public void detach() {
        if (basin != null) {
            basin.removeListener(this);
            basin = null;
        }
    }

    /** Called when the soil profile changed; does nothing here. */
    public void onSoilProfileChanged(SoilProfile profile) {
    }
}
