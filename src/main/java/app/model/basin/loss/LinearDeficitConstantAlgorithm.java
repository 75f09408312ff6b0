package app.model.basin.loss;

/**
 * Computes the linear deficit and constant loss one interval at a time. Water fills the soil's
 * deficit and infiltrates at the percolation rate; between storms the deficit recovers towards the
 * maximum deficit as a linear reservoir, by the factor exp(decay × hours), the decay factor being
 * negative and per hour, and the potential evapotranspiration adds to the deficit.
 */
public class LinearDeficitConstantAlgorithm {

    private double maximumDeficit;
    private double percolationRate;
    private double decayFactor;
    private double deficit;
    private double hours = 1.0;
    private double infiltration;

    private LinearDeficitConstantAlgorithm() {
    }

    /**
     * @return a builder of an algorithm
     */
    public static Builder builder() {
        return new Builder();
    }

    /** @param value the deficit, in millimetres */
    public void setDeficit(double value) {
        deficit = Math.max(0.0, Math.min(maximumDeficit, value));
    }

    /** @return the deficit, in millimetres */
    public double getDeficit() {
        return deficit;
    }

    /** @param value the length of the intervals, in hours */
    public void setTimeStep(double value) {
        hours = value;
    }

    /** @return the infiltration of the last interval, in millimetres */
    public double getInfiltration() {
        return infiltration;
    }

    /**
     * Computes an interval.
     *
     * @param precip the precipitation, in millimetres
     * @param pet the potential evapotranspiration, in millimetres
     */
    public void compute(double precip, double pet) {
        double capacity = deficit + percolationRate * hours;
        infiltration = Math.max(0.0, Math.min(precip, capacity));
        double remaining = deficit - infiltration + percolationRate * hours;
        remaining = Math.max(0.0, Math.min(maximumDeficit, remaining));
        // The soil recovers only between storms; under precipitation the deficit is the one left.
        double recovered = precip > 0.0 ? remaining
                : maximumDeficit - (maximumDeficit - remaining) * Math.exp(decayFactor * hours);
        deficit = Math.max(0.0, Math.min(maximumDeficit, recovered + Math.max(0.0, pet)));
    }

    /**
     * Builds an algorithm; values not given stay 0.
     */
    public static final class Builder {
        private double maximumDeficit;
        private double percolationRate;
        private double decayFactor;

        private Builder() {
        }

        /** @param value the maximum deficit, in millimetres @return this builder */
        public Builder maximumDeficit(double value) {
            maximumDeficit = value;
            return this;
        }

        /** @param value the percolation rate, in millimetres per hour @return this builder */
        public Builder percolationRate(double value) {
            percolationRate = value;
            return this;
        }

        /** @param value the decay factor, per hour, 0 or negative @return this builder */
        public Builder decayFactor(double value) {
            decayFactor = value;
            return this;
        }

        /** @return the algorithm, at a deficit of 0 */
        public LinearDeficitConstantAlgorithm build() {
            LinearDeficitConstantAlgorithm algorithm = new LinearDeficitConstantAlgorithm();
            algorithm.maximumDeficit = maximumDeficit;
            algorithm.percolationRate = percolationRate;
            algorithm.decayFactor = decayFactor;
            return algorithm;
        }
    }
}
