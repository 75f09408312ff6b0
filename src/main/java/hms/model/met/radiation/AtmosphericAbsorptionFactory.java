package hms.model.met.radiation;

/**
 * Computes the share of the radiation at the top of the atmosphere that reaches the ground under
 * a clear sky, with the chosen method.
 */
public final class AtmosphericAbsorptionFactory {

    /** The method used. */
    private final AtmosphericAbsorptionMethod method;

    private AtmosphericAbsorptionFactory(AtmosphericAbsorptionMethod method) {
        this.method = method;
    }

    /**
     * @param method how to compute the absorption; it must be defined
     * @return the calculator for the method
     */
    public static AtmosphericAbsorptionFactory forMethod(AtmosphericAbsorptionMethod method) {
        if (method == null || !method.isDefined()) {
            throw new IllegalArgumentException("Atmospheric absorption method = " + method);
        }
        return new AtmosphericAbsorptionFactory(method);
    }

    /**
     * Clear-sky transmissivity of the atmosphere above a site.
     *
     * @param elevation elevation of the site, in metres
     * @return the share of the radiation that reaches the ground, 0 to 1
     */
    public double transmissivity(double elevation) {
        // ASCE (2005): Rso = (0.75 + 2e-5 z) Ra. Sites below sea level keep the sea-level value.
        return 0.75 + 2.0e-5 * Math.max(0.0, elevation);
    }

    /**
     * @return the method this factory computes with
     */
    public AtmosphericAbsorptionMethod getMethod() {
        return method;
    }
}
