package hms.model.met.radiation;

/**
 * Computes the correction of the solar constant for the distance of the earth from the sun with
 * the chosen method.
 */
public final class EarthDistanceFactory {

    /** The method used. */
    private final EarthDistanceMethod method;

    private EarthDistanceFactory(EarthDistanceMethod method) {
        this.method = method;
    }

    /**
     * @param method how to compute the distance; it must be defined
     * @return the calculator for the method
     */
    public static EarthDistanceFactory forMethod(EarthDistanceMethod method) {
        if (method == null || !method.isDefined()) {
            throw new IllegalArgumentException("Earth distance method = " + method);
        }
        return new EarthDistanceFactory(method);
    }

    /**
     * The ratio of the radiation at the actual distance to the radiation at the mean distance,
     * (r0 / r)^2.
     *
     * @param julianDay day of the year
     * @return the correction factor
     */
    public double factor(int julianDay) {
        // Bras (1990): r = 1 + 0.017 cos(2 pi (186 - J) / 365), in mean distances.
        double r = 1.0 + 0.017 * Math.cos(2.0 * Math.PI * (186 - julianDay) / Sol.DAYS_PER_YEAR);
        return 1.0 / (r * r);
    }

    /**
     * @return the method this factory computes with
     */
    public EarthDistanceMethod getMethod() {
        return method;
    }
}
