package hms.model.met.radiation.shortwave;

import hms.model.met.radiation.AspectReductionFactory;
import hms.model.met.radiation.AtmosphericAbsorptionFactory;
import hms.model.met.radiation.EarthDistanceFactory;
import hms.model.met.radiation.Sol;
import hms.model.met.radiation.SolarDeclinationMethod;

/**
 * The reduced solar constant: the beam of the sun at the top of the atmosphere, corrected for the
 * distance of the earth, reduced by the clear atmosphere and projected on a sloping surface. Build
 * it with {@link #builder()}.
 */
public final class SolarRadiationCalculator {

    private final SolarDeclinationMethod declination;
    private final AspectReductionFactory aspectReduction;
    private final AtmosphericAbsorptionFactory atmosphericAbsorption;
    private final EarthDistanceFactory earthDistance;
    private final double elevation;
    private final double slope;
    private final double latitude;
    private final double aspect;
    private final double exposure;

    private SolarRadiationCalculator(Builder b) {
        this.declination = b.declination;
        this.aspectReduction = b.aspectReduction;
        this.atmosphericAbsorption = b.atmosphericAbsorption;
        this.earthDistance = b.earthDistance;
        this.elevation = b.elevation;
        this.slope = b.slope;
        this.latitude = b.latitude;
        this.aspect = b.aspect;
        this.exposure = b.exposure;
    }

    /**
     * @return a builder with no methods and a flat, unshaded site at sea level on the equator
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Radiation on the surface at an hour of a day. Night, and a surface turned away from the sun,
     * give zero.
     *
     * @param julianDay day of the year
     * @param hour hour of the day, solar time
     * @return the radiation, in watts per square metre
     */
    public double compute(int julianDay, double hour) {
        double delta = Sol.declination(declination, julianDay);
        double omega = Math.toRadians(15.0 * (hour - 12.0));
        if (Sol.altitude(omega, delta, latitude) <= 0.0) {
            return 0.0;
        }
        double cosTheta = aspectReduction.cosIncidence(delta, omega, latitude, slope, aspect);
        // The exposure is the share of the surface shaded by terrain.
        double unshaded = Math.max(0.0, 1.0 - exposure);
        return Sol.SOLAR_CONSTANT * earthDistance.factor(julianDay)
                * atmosphericAbsorption.transmissivity(elevation) * cosTheta * unshaded;
    }

    /**
     * Collects the settings of a {@link SolarRadiationCalculator}.
     */
    public static final class Builder {
        private SolarDeclinationMethod declination;
        private AspectReductionFactory aspectReduction;
        private AtmosphericAbsorptionFactory atmosphericAbsorption;
        private EarthDistanceFactory earthDistance;
        private double elevation;
        private double slope;
        private double latitude;
        private double aspect;
        private double exposure;

        private Builder() {
        }

        /** @param method how to compute the declination @return this builder */
        public Builder solarDeclination(SolarDeclinationMethod method) {
            this.declination = method;
            return this;
        }

        /** @param factory the slope and aspect reduction @return this builder */
        public Builder aspectReduction(AspectReductionFactory factory) {
            this.aspectReduction = factory;
            return this;
        }

        /** @param factory the atmospheric absorption @return this builder */
        public Builder atmosphericAbsorption(AtmosphericAbsorptionFactory factory) {
            this.atmosphericAbsorption = factory;
            return this;
        }

        /** @param factory the earth distance correction @return this builder */
        public Builder earthDistance(EarthDistanceFactory factory) {
            this.earthDistance = factory;
            return this;
        }

        /** @param value elevation of the site, in metres @return this builder */
        public Builder elevation(double value) {
            this.elevation = value;
            return this;
        }

        /** @param value slope of the surface, in degrees @return this builder */
        public Builder slope(double value) {
            this.slope = value;
            return this;
        }

        /** @param value latitude, in degrees @return this builder */
        public Builder latitude(double value) {
            this.latitude = value;
            return this;
        }

        /** @param value direction the surface faces, degrees clockwise from north @return this builder */
        public Builder aspect(double value) {
            this.aspect = value;
            return this;
        }

        /** @param value share of the surface shaded by terrain, 0 to 1 @return this builder */
        public Builder exposure(double value) {
            this.exposure = value;
            return this;
        }

        /**
         * @return the calculator; every method must have been set
         */
        public SolarRadiationCalculator build() {
            if (declination == null || aspectReduction == null || atmosphericAbsorption == null
                    || earthDistance == null) {
                throw new IllegalStateException("Every radiation method must be set");
            }
            return new SolarRadiationCalculator(this);
        }
    }
}
