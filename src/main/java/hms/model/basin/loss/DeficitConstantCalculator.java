package hms.model.basin.loss;

/**
 * Computes deficit and constant infiltration one interval at a time. The soil can take its
 * deficit, in millimetres, and drains at the percolation rate, in millimetres per hour; water
 * supplied in an interval infiltrates up to the deficit plus what drains in the interval, and the
 * deficit is then the old deficit less the infiltration plus the drainage, between 0 and the
 * maximum deficit.
 */
public class DeficitConstantCalculator {

    private double maximumDeficit;
    private double deficit;
    private double percolationRate;
    private double infiltration;
    private double savedDeficit;
    private double savedInfiltration;

    private DeficitConstantCalculator() {
    }

    /**
     * @return a builder of a calculator
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Infiltrates the water supplied in an interval.
     *
     * @param hours the length of the interval, in hours
     * @param supply the water supplied, in millimetres
     */
    public void infiltrate(double hours, double supply) {
        double drainage = percolationRate * hours;
        infiltration = Math.max(0.0, Math.min(supply, deficit + drainage));
        deficit = Math.max(0.0, Math.min(maximumDeficit, deficit - infiltration + drainage));
    }

    /** @return the infiltration of the last interval, in millimetres */
    public double getInfiltration() {
        return infiltration;
    }

    /** @param value the infiltration of the last interval, in millimetres */
    public void setInfiltration(double value) {
        infiltration = value;
    }

    /** @return the deficit the soil has reached, in millimetres */
    public double getDeficit() {
        return deficit;
    }

    /**
     * Sets the deficit the soil has reached, as an adjustment of its state does.
     *
     * @param value the deficit, in millimetres, kept between 0 and the maximum deficit
     */
    public void setDeficit(double value) {
        deficit = Math.max(0.0, Math.min(maximumDeficit, value));
    }

    /** Keeps the state, so a repeated interval starts from it. */
    public void saveState() {
        savedDeficit = deficit;
        savedInfiltration = infiltration;
    }

    /** Puts the kept state back. */
    public void restoreState() {
        deficit = savedDeficit;
        infiltration = savedInfiltration;
    }

    /**
     * Builds a calculator; values not given stay 0.
     */
    public static final class Builder {
        private double maximumDeficit;
        private double initialDeficit;
        private double percolationRate;

        private Builder() {
        }

        /** @param value the maximum deficit, in millimetres @return this builder */
        public Builder withMaximumDeficit(double value) {
            maximumDeficit = value;
            return this;
        }

        /** @param value the deficit at the start, in millimetres @return this builder */
        public Builder withInitialDeficit(double value) {
            initialDeficit = value;
            return this;
        }

        /** @param value the percolation rate, in millimetres per hour @return this builder */
        public Builder withPercolationRate(double value) {
            percolationRate = value;
            return this;
        }

        /** @return a calculator at the initial deficit */
        public DeficitConstantCalculator build() {
            DeficitConstantCalculator calculator = new DeficitConstantCalculator();
            calculator.maximumDeficit = maximumDeficit;
            calculator.deficit = Math.min(initialDeficit, maximumDeficit);
            calculator.percolationRate = percolationRate;
            return calculator;
        }
    }
}
