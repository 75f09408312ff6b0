package hms.model.met.radiation.shortwave;

import hms.model.TimeStep;
import hms.model.met.radiation.RadiationCalc;

/**
 * Hargreaves radiation: shortwave at the ground from the daily temperature range,
 * Rs = k sqrt(Tmax - Tmin) Ra (FAO-56 eq. 50), with Ra the extraterrestrial radiation of the step.
 * Build it with {@link #builder()}.
 */
public final class HargreavesCalculator {

    private final double latitude;
    private final double longitude;
    private final double timeZoneMeridian;
    private final double coefficient;
    private final double maxTemp;
    private final double minTemp;

    private HargreavesCalculator(Builder b) {
        this.latitude = b.latitude;
        this.longitude = b.longitude;
        this.timeZoneMeridian = b.timeZoneMeridian;
        this.coefficient = b.coefficient;
        this.maxTemp = b.maxTemp;
        this.minTemp = b.minTemp;
    }

    /**
     * @return a builder with no site, coefficient or temperatures
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * @param step the step
     * @return the radiation of the step with the temperatures given to the builder
     */
    public double computeAt(TimeStep step) {
        return computeAt(step, maxTemp, minTemp);
    }

    /**
     * @param step the step
     * @param max maximum temperature of the day
     * @param min minimum temperature of the day
     * @return the mean shortwave radiation of the step, in watts per square metre
     */
    public double computeAt(TimeStep step, double max, double min) {
        double ra = RadiationCalc.extraterrestrial(step.getStart(), step.getInterval(), latitude,
                longitude, timeZoneMeridian);
        // A day whose minimum exceeds its maximum has no range.
        double range = Math.max(0.0, max - min);
        return coefficient * Math.sqrt(range) * ra;
    }

    /**
     * Collects the settings of a {@link HargreavesCalculator}.
     */
    public static final class Builder {
        private double latitude;
        private double longitude;
        private double timeZoneMeridian;
        private double coefficient;
        private double maxTemp = Double.NaN;
        private double minTemp = Double.NaN;

        private Builder() {
        }

        /** @param value latitude, in degrees @return this builder */
        public Builder setFirstValue(double value) {
            this.latitude = value;
            return this;
        }

        /** @param value longitude, in degrees east @return this builder */
        public Builder setSecondValue(double value) {
            this.longitude = value;
            return this;
        }

        /** @param value longitude of the time zone's centre, in degrees east @return this builder */
        public Builder setTimeZoneMeridian(double value) {
            this.timeZoneMeridian = value;
            return this;
        }

        /** @param value the radiation adjustment coefficient k @return this builder */
        public Builder setCoefficient(double value) {
            this.coefficient = value;
            return this;
        }

        /** @param value maximum temperature of the day @return this builder */
        public Builder setMaxTemp(double value) {
            this.maxTemp = value;
            return this;
        }

        /** @param value minimum temperature of the day @return this builder */
        public Builder setMinTemp(double value) {
            this.minTemp = value;
            return this;
        }

        /** @return the calculator */
        public HargreavesCalculator build() {
            return new HargreavesCalculator(this);
        }
    }
}
