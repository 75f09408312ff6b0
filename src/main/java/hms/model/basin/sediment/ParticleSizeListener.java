package hms.model.basin.sediment;

import hms.ParameterValue;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.RouterListener;

/**
 * Listens to the travel times and attenuations of a reach's Muskingum sediment routing. Each
 * callback does nothing, so a subclass overrides the ones it uses.
 */
public class ParticleSizeListener extends RouterListener {

    /**
     * @param model the routing to listen to
     */
    public ParticleSizeListener(MuskingumSedimentRouting model) {
        super(model);
    }

    /**
     * @param kind the class
     * @param value a copy of its new travel time
     */
    public void onTravelChanged(GrainSizeGroup kind, ParameterValue value) {
    }

    /**
     * @param kind the class
     * @param value a copy of its new attenuation
     */
    public void onAttenuationChanged(GrainSizeGroup kind, ParameterValue value) {
    }
}
