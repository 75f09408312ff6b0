package hms.model.met.evapotranspiration;

import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.met.TemperatureSeries;

/**
 * What the Hamon method keeps for one grid cell of a subbasin: the coefficient, the day's
 * temperatures and the subbasin's daylight range, and the depth of the last step computed.
 */
public class HamonBasinState {

    private double coefficient;
    private double maxTemperature = Double.NaN;
    private double minTemperature = Double.NaN;
    private Subbasin basinData;
    private double etDepth;

    /** @param coefficient the Hamon coefficient */
    public void setCoefficient(double coefficient) {
        this.coefficient = coefficient;
    }

    /** @param value the day's maximum temperature, in degrees Celsius */
    public void setMaxTemperature(double value) {
        this.maxTemperature = value;
    }

    /** @param value the day's minimum temperature, in degrees Celsius */
    public void setMinTemperature(double value) {
        this.minTemperature = value;
    }

    /** @param basin the subbasin whose daylight range applies */
    public void setBasinData(Subbasin basin) {
        this.basinData = basin;
    }

    /**
     * Computes the depth of a step from the day's mean temperature.
     *
     * @param step the step
     */
    public void update(TimeStep step) {
        TemperatureSeries data = new TemperatureSeries();
        data.setTime(step);
        data.setTemperature((maxTemperature + minTemperature) / 2.0);
        double minHours = basinData.getMinHours().doubleValue();
        double maxHours = basinData.getMaxHours().doubleValue();
        etDepth = HamonEquation.compute(data, coefficient, minHours, maxHours);
    }

    /** @return the depth of the last step computed */
    public double getEtDepth() {
        return etDepth;
    }
}
