package hms.model.basin.erosion;

import hms.ParameterValue;

/**
 * Listens to the coefficients of a reach's Fischer sediment routing. Each callback does nothing,
 * so a subclass overrides the ones it uses.
 */
public class GrainCoefficientListener extends RouterListener {

    /**
     * @param model the routing to listen to
     */
    public GrainCoefficientListener(FractionTransportModel model) {
        super(model);
    }

    /** Stops listening; see detach. */
    public void release() {
        detach();
    }

    /**
     * @param kind the class
     * @param value a copy of its new dispersion coefficient
     */
    public void onDispersionChanged(GrainSizeGroup kind, ParameterValue value) {
    }

    /**
     * @param kind the class
     * @param value a copy of its new travel time
     */
    public void onTravelChanged(GrainSizeGroup kind, ParameterValue value) {
    }
}
