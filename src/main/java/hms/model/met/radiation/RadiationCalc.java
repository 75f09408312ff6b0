package hms.model.met.radiation;

import hms.model.TimeStep;

import java.time.LocalDateTime;

/**
 * The radiation equations of FAO Irrigation and Drainage Paper 56 (Allen et al., 1998), worked
 * for one time step and given in watts per square metre: extraterrestrial radiation, shortwave
 * from sunshine hours, clear-sky radiation and the longwave terms.
 */
public final class RadiationCalc {

    /** Stefan-Boltzmann constant, in watts per square metre per kelvin to the fourth. */
    public static final double STEFAN_BOLTZMANN = 5.670374e-8;
    /** Regression constant of the Angstrom formula, the share of Ra reaching the ground on overcast days. */
    static final double ANGSTROM_A = 0.25;
    /** Regression constant of the Angstrom formula, the added share on clear days. */
    static final double ANGSTROM_B = 0.50;

    private RadiationCalc() {
    }

    /**
     * Saturation vapor pressure (FAO-56 eq. 11).
     *
     * @param celsius temperature, in degrees Celsius
     * @return the pressure, in kilopascals
     */
    public static double saturationVaporPressure(double celsius) {
        return 0.6108 * Math.exp(17.27 * celsius / (celsius + 237.3));
    }

    /**
     * Declination of the sun (FAO-56 eq. 24).
     */
    static double declination(int julianDay) {
        return 0.409 * Math.sin(2.0 * Math.PI * julianDay / 365.0 - 1.39);
    }

    /**
     * Inverse relative distance from the earth to the sun (FAO-56 eq. 23).
     */
    static double inverseDistance(int julianDay) {
        return 1.0 + 0.033 * Math.cos(2.0 * Math.PI * julianDay / 365.0);
    }

    /**
     * Mean extraterrestrial radiation over a period (FAO-56 eqs. 28 to 33), the sun's hour angles
     * clipped to the hours of daylight.
     *
     * @param start start of the period, standard time
     * @param minutes length of the period, in minutes
     * @param latitude latitude, in degrees
     * @param longitude longitude, in degrees east
     * @param meridian longitude of the time zone's centre, in degrees east
     * @return the mean radiation, in watts per square metre
     */
    public static double extraterrestrial(LocalDateTime start, int minutes, double latitude,
                                          double longitude, double meridian) {
        LocalDateTime middle = start.plusSeconds(minutes * 30L);
        int julianDay = middle.getDayOfYear();
        double phi = Math.toRadians(latitude);
        double delta = declination(julianDay);
        double b = 2.0 * Math.PI * (julianDay - 81) / 364.0;
        // Seasonal correction for solar time, in hours (eq. 32).
        double sc = 0.1645 * Math.sin(2.0 * b) - 0.1255 * Math.cos(b) - 0.025 * Math.sin(b);
        double t = middle.getHour() + middle.getMinute() / 60.0 + middle.getSecond() / 3600.0;
        // Eq. 31 with longitudes counted east instead of west.
        double omega = Math.PI / 12.0 * ((t + (longitude - meridian) / 15.0 + sc) - 12.0);
        double half = Math.PI * minutes / 60.0 / 24.0;
        double sunset = Math.acos(Math.max(-1.0, Math.min(1.0, -Math.tan(phi) * Math.tan(delta))));
        double w1 = Math.max(omega - half, -sunset);
        double w2 = Math.min(omega + half, sunset);
        if (w2 <= w1 || half <= 0.0) {
            return 0.0;
        }
        double sum = (w2 - w1) * Math.sin(phi) * Math.sin(delta)
                + Math.cos(phi) * Math.cos(delta) * (Math.sin(w2) - Math.sin(w1));
        return Math.max(0.0, Sol.SOLAR_CONSTANT * inverseDistance(julianDay) * sum / (2.0 * half));
    }

    /**
     * Hours of daylight of a day (FAO-56 eq. 34).
     *
     * @param julianDay day of the year
     * @param latitude latitude, in degrees
     * @return the hours
     */
    public static double daylightHours(int julianDay, double latitude) {
        double phi = Math.toRadians(latitude);
        double sunset = Math.acos(Math.max(-1.0, Math.min(1.0,
                -Math.tan(phi) * Math.tan(declination(julianDay)))));
        return 24.0 / Math.PI * sunset;
    }

    /**
     * Shortwave radiation of the step that ends at a time, from the day's sunshine hours with the
     * Angstrom formula (FAO-56 eq. 35).
     *
     * @param time the step
     * @param model site and sunshine hours
     * @return the mean radiation of the step, in watts per square metre
     */
    public static double computeShortwave(TimeStep time, RadiationParams model) {
        double ra = extraterrestrial(time.getStart(), time.getInterval(), model.getLatitude(),
                model.getLongitude(), model.getBaseValue());
        double n = daylightHours(time.getStart().getDayOfYear(), model.getLatitude());
        double ratio = n > 0.0 ? Math.min(1.0, model.getSunshineHours() / n) : 0.0;
        return (ANGSTROM_A + ANGSTROM_B * ratio) * ra;
    }

    /**
     * Outgoing longwave radiation under a clear sky: the emission of the air at its temperature
     * times the net emissivity for its vapor pressure (FAO-56 eq. 39 without the cloud term).
     *
     * @param model temperature and humidity of the step
     * @return the radiation, in watts per square metre
     */
    public static double computeClearSky(RadiationParams model) {
        double kelvin = model.getTemperatureCelsius() + 273.16;
        double emissivity = 0.34 - 0.14 * Math.sqrt(Math.max(0.0, model.getVaporPressure()));
        return STEFAN_BOLTZMANN * Math.pow(kelvin, 4) * emissivity;
    }

    /**
     * The part of the clear-sky outgoing longwave radiation that clouds return, so that clear sky
     * less this is the net outgoing longwave of FAO-56 eq. 39: the cloud factor is
     * 1.35 Rs/Rso - 0.35, with Rso the clear-sky shortwave of eq. 37. At night, or with the sun
     * low, the factor of the last daytime step is used.
     *
     * @param step the step
     * @param model site, weather and shortwave of the step
     * @return the radiation, in watts per square metre
     */
    public static double computeActual(TimeStep step, RadiationParams model) {
        double ra = extraterrestrial(step.getStart(), step.getInterval(), model.getLatitude(),
                model.getLongitude(), model.getBaseValue());
        double rso = (0.75 + 2.0e-5 * model.getElevationMetres()) * ra;
        double factor = model.getCloudFactor();
        double rs = model.getShortwave();
        // The ratio is taken only with the sun well up, where Rso is more than a few percent of
        // the solar constant.
        if (rso > 0.05 * Sol.SOLAR_CONSTANT && !Double.isNaN(rs)) {
            double ratio = Math.max(0.3, Math.min(1.0, rs / rso));
            factor = 1.35 * ratio - 0.35;
            model.setCloudFactor(factor);
        }
        return computeClearSky(model) * (1.0 - factor);
    }
}
