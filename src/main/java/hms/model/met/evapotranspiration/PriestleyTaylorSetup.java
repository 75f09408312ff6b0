package hms.model.met.evapotranspiration;

import hms.model.met.MeteorologicModel;

/**
 * Completes a meteorologic model read from a file whose evapotranspiration method is the
 * Priestley-Taylor method: each subbasin that the file gave no coefficient gets the coefficient of a wet
 * surface.
 */
public final class PriestleyTaylorSetup {

    private PriestleyTaylorSetup() {
    }

    /**
     * @param model the model just read
     */
    public static void apply(MeteorologicModel model) {
        if (model.getEvapModel() instanceof PriestleyTaylorMethod method) {
            method.applyDefaultCoefficients();
        }
    }
}
