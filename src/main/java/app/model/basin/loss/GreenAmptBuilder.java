/*
 * Collects Green-Ampt inputs through chained setters. Each build copies the current values into a
 * new GreenAmptCalculator, so one builder can produce several calculators.
 */
package app.model.basin.loss;

public class GreenAmptBuilder {

    private double moistureDeficit;
    private double suction;
    private double sorptivity;
    private double hydraulicConductivity;
    private CapillarityMethod capillarityMethod;

    /**
     * Unset values stay 0.0 and the capillarity method stays null. A null method makes infiltrate
     * throw NullPointerException at its switch, so setCapillarityMethod must be called before
     * build.
     */
    public GreenAmptCalculator build() {

        GreenAmptCalculator calculator = new GreenAmptCalculator();

        /// Core parameters
        calculator.moistureDeficit = moistureDeficit;
        calculator.suction = suction;
        calculator.sorptivity = sorptivity;
        calculator.hydraulicConductivity = hydraulicConductivity;
        calculator.capillarityMethod = capillarityMethod;

        return calculator;
    }

    public GreenAmptBuilder setMoistureDeficit(double moistureDeficit) {
        this.moistureDeficit = moistureDeficit;
        return this;
    }

    public GreenAmptBuilder setHydraulicConductivity(double hydraulicConductivity) {
        this.hydraulicConductivity = hydraulicConductivity;
        return this;
    }

    public GreenAmptBuilder setCapillarityMethod(CapillarityMethod capillarityMethod) {
        this.capillarityMethod = capillarityMethod;
        return this;
    }

    public GreenAmptBuilder setSuction(double suction) {
        this.suction = suction;
        return this;
    }

    public GreenAmptBuilder setSorptivity(double sorptivity) {
        this.sorptivity = sorptivity;
        return this;
    }
}
