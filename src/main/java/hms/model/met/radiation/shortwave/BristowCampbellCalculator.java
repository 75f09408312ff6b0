package hms.model.met.radiation.shortwave;

import hms.model.TimeStep;
import hms.model.met.radiation.RadiationCalc;

/**
 * The Bristow-Campbell (1984) shortwave radiation at a site: the clear-sky atmosphere transmits a
 * share Tt = A (1 - exp(-B dT^C)) of the extraterrestrial radiation, dT being the day's range of
 * air temperature.
 */
class BristowCampbellCalculator {

    /** Largest transmissivity of a clear sky. */
    static final double A = 0.75;
    /** Exponent of the temperature range. */
    static final double C = 2.4;

    /** Latitude, in degrees north. */
    private final double latitude;
    /** Longitude, in degrees east. */
    private final double longitude;
    /** Longitude of the time zone's centre, in degrees east. */
    private final double meridian;
    /** The coefficient B, per degree Celsius to the power C. */
    private double coefficient;

    /**
     * @param latitude latitude of the site, in degrees
     * @param longitude longitude of the site, in degrees east
     * @param meridian longitude of the time zone's centre, in degrees east
     */
    BristowCampbellCalculator(double latitude, double longitude, double meridian) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.meridian = meridian;
    }

    /**
     * @param value the coefficient B
     */
    void setParameter(double value) {
        this.coefficient = value;
    }

    /**
     * @param step the step
     * @param max the day's maximum temperature, in degrees Celsius
     * @param min the day's minimum temperature, in degrees Celsius
     * @return the mean shortwave radiation of the step, in watts per square metre
     */
    double compute(TimeStep step, double max, double min) {
        double range = Math.max(0.0, max - min);
        double transmissivity = A * (1.0 - Math.exp(-coefficient * Math.pow(range, C)));
        return transmissivity * RadiationCalc.extraterrestrial(step.getStart(), step.getInterval(),
                latitude, longitude, meridian);
    }
}
