package hms.model.met.evapotranspiration;

import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.met.TemperatureSeries;
import hms.model.met.radiation.RadiationCalc;

/**
 * What the Hargreaves method keeps for one grid cell of a subbasin: the coefficient, the step's
 * and the day's minimum temperatures and the subbasin's location, and the depth of the last step
 * computed. The solar radiation comes from the temperature range (Hargreaves and Samani, 1985):
 * Rs = 0.16 sqrt(T - Tmin) Ra.
 */
public class HargreavesBasinState {

    /** Radiation adjustment coefficient for interior regions. */
    static final double RADIATION_COEFFICIENT = 0.16;

    private double coefficient;
    private double temperature = Double.NaN;
    private double minTemperature = Double.NaN;
    private Subbasin basinData;
    private double etDepth;

    /** @param coefficient the Hargreaves coefficient */
    public void setCoefficient(double coefficient) {
        this.coefficient = coefficient;
    }

    /** @param value the step's temperature, in degrees Celsius */
    public void setTemperature(double value) {
        this.temperature = value;
    }

    /** @param value the day's minimum temperature, in degrees Celsius */
    public void setMinTemperature(double value) {
        this.minTemperature = value;
    }

    /** @param basin the subbasin whose location gives the extraterrestrial radiation */
    public void setBasinData(Subbasin basin) {
        this.basinData = basin;
    }

    /**
     * Computes the depth of a step.
     *
     * @param step the step
     */
    public void update(TimeStep step) {
        double latitude = basinData.getLatitude().getDegrees();
        double longitude = basinData.getLongitude().getDegrees();
        // The step's clock is taken as the standard time of the nearest time zone.
        double meridian = 15.0 * Math.round(longitude / 15.0);
        double ra = RadiationCalc.extraterrestrial(step.getStart(), step.getInterval(), latitude, longitude, meridian);
        TemperatureSeries data = new TemperatureSeries();
        data.setTime(step);
        data.setTemperature(temperature);
        data.setRadiation(RADIATION_COEFFICIENT * Math.sqrt(Math.max(0.0, temperature - minTemperature)) * ra);
        etDepth = HargreavesEquation.compute(data, coefficient);
    }

    /** @return the depth of the last step computed */
    public double getEtDepth() {
        return etDepth;
    }
}
