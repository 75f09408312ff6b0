package hms.model.met.dewpoint;

/**
 * Conversions between dew point and relative humidity through the saturation vapor pressure of
 * the Magnus formula, e(T) = 0.6108 exp(17.27 T / (T + 237.3)) kPa, with temperatures in degrees
 * Celsius.
 */
public final class Psychrometrics {

    /** Coefficient a of the Magnus formula. */
    static final double A = 17.27;
    /** Coefficient b of the Magnus formula, in degrees Celsius. */
    static final double B = 237.3;

    private Psychrometrics() {
    }

    /**
     * @param dewPoint dew point temperature, in degrees Celsius
     * @param temperature air temperature, in degrees Celsius
     * @return relative humidity, in percent; the ratio of the vapor pressure at the dew point to
     *         the saturation pressure at the air temperature
     */
    public static double humidityFromDewPoint(double dewPoint, double temperature) {
        double exponent = A * dewPoint / (dewPoint + B) - A * temperature / (temperature + B);
        return 100.0 * Math.exp(exponent);
    }

    /**
     * @param humidity relative humidity, in percent
     * @param temperature air temperature, in degrees Celsius
     * @return dew point temperature, in degrees Celsius
     */
    public static double dewPointFromHumidity(double humidity, double temperature) {
        double gamma = Math.log(humidity / 100.0) + A * temperature / (temperature + B);
        return B * gamma / (A - gamma);
    }
}
