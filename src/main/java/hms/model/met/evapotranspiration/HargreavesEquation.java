package hms.model.met.evapotranspiration;

import hms.model.TimeStep;
import hms.model.met.TemperatureSeries;

/**
 * The Hargreaves (1975) reference evapotranspiration from solar radiation and temperature:
 * ET = k Rs (T + 17.8), with Rs the solar radiation as an evaporation depth.
 */
public final class HargreavesEquation {

    /** Millimetres of evaporation a day per watt per square metre: 0.0864 MJ/day times 0.408 mm/MJ. */
    static final double MM_PER_DAY_PER_WATT = 0.0864 * 0.408;

    private HargreavesEquation() {
    }

    /**
     * Evapotranspiration of a step.
     *
     * @param data the step, its temperature in degrees Celsius and its mean solar radiation in
     *            watts per square metre
     * @param coefficient the coefficient k, per degree Celsius
     * @return the depth for the step, in millimetres
     */
    public static double compute(TemperatureSeries data, double coefficient) {
        TimeStep step = data.getTime();
        double radiation = Math.max(0.0, data.getRadiation()) * MM_PER_DAY_PER_WATT;
        double perDay = coefficient * radiation * (data.getTemperature() + 17.8);
        return Math.max(0.0, perDay) * step.getInterval() / 1440.0;
    }
}
