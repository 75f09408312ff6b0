package hms.model.met.evapotranspiration;

import hms.model.TimeStep;
import hms.model.met.TemperatureSeries;

/**
 * The Hamon (1963) potential evapotranspiration: PET = k (N / 12) rho_sat per day, with N the
 * hours of daylight and rho_sat the saturated vapor density of the air, in grams per cubic metre.
 * With k = 0.1651 mm the result is in millimetres.
 */
public final class HamonEquation {

    private HamonEquation() {
    }

    /**
     * Saturated vapor density at a temperature.
     *
     * @param celsius temperature, in degrees Celsius
     * @return grams per cubic metre
     */
    static double saturatedVaporDensity(double celsius) {
        double esMillibar = 6.108 * Math.exp(17.27 * celsius / (celsius + 237.3));
        return 216.7 * esMillibar / (celsius + 273.3);
    }

    /**
     * Hours of daylight on a day, swinging between the shortest and longest days of the year
     * with the season, longest at the June solstice.
     *
     * @param dayOfYear day of the year
     * @param minHours daylight of the shortest day
     * @param maxHours daylight of the longest day
     * @return the hours
     */
    static double daylightHours(int dayOfYear, double minHours, double maxHours) {
        double middle = (minHours + maxHours) / 2.0;
        double amplitude = (maxHours - minHours) / 2.0;
        return middle + amplitude * Math.sin(2.0 * Math.PI * (dayOfYear - 80) / 365.0);
    }

    /**
     * Potential evapotranspiration of a step.
     *
     * @param data the step and its mean temperature, in degrees Celsius
     * @param coefficient the coefficient k, in the depth units of the result
     * @param minHours daylight of the shortest day of the year
     * @param maxHours daylight of the longest day of the year
     * @return the depth for the step
     */
    public static double compute(TemperatureSeries data, double coefficient, double minHours, double maxHours) {
        TimeStep step = data.getTime();
        double daylight = daylightHours(step.getStart().getDayOfYear(), minHours, maxHours);
        double perDay = coefficient * daylight / 12.0 * saturatedVaporDensity(data.getTemperature());
        return Math.max(0.0, perDay) * step.getInterval() / 1440.0;
    }
}
