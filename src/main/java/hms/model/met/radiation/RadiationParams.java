package hms.model.met.radiation;

import hms.model.met.MetricType;

/**
 * The inputs of the FAO-56 radiation equations for one site and time step: where the site lies,
 * the weather of the step, and how humidity is given. RadiationCalc computes from it.
 */
public class RadiationParams {

    /** Latitude, in degrees north. */
    private double latitude;
    /** Longitude, in degrees east. */
    private double longitude;
    /** Longitude of the centre of the time zone, in degrees east. */
    private double timeZoneMeridian;
    /** Elevation, in the units of the unit system. */
    private double elevation;
    /** 1 for English units (feet, degrees Fahrenheit), any other value for SI. */
    private int units = 2;
    /** Which humidity input gives the vapor pressure. */
    private MetricType method;
    /** Air temperature of the step. */
    private double temperature = Double.NaN;
    /** Dew point temperature of the step. */
    private double dewPoint = Double.NaN;
    /** Relative humidity of the step, in percent. */
    private double relativeHumidity = Double.NaN;
    /** Minimum temperature of the day. */
    private double minTemperature = Double.NaN;
    /** Shortwave radiation of the step, in watts per square metre. */
    private double shortwave = Double.NaN;
    /** Hours of bright sunshine of the day. */
    private double sunshineHours;
    /**
     * Cloudiness factor of the last step with the sun well up. FAO-56 carries it into the night,
     * when the clear-sky radiation is zero; 0.7 stands for a moderately clear sky before any.
     */
    private double cloudFactor = 0.7;

    /** @return latitude, in degrees */
    public double getLatitude() {
        return latitude;
    }

    /** @param latitude latitude, in degrees north */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /** @return longitude, in degrees east */
    public double getLongitude() {
        return longitude;
    }

    /** @param longitude longitude, in degrees east */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** @return longitude of the time zone's centre, in degrees east */
    public double getBaseValue() {
        return timeZoneMeridian;
    }

    /** @param meridian longitude of the time zone's centre, in degrees east */
    public void setBaseValue(double meridian) {
        this.timeZoneMeridian = meridian;
    }

    /** @param elevation elevation, in feet for English units, else metres */
    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    /** @return elevation, in metres */
    public double getElevationMetres() {
        return units == 1 ? elevation * 0.3048 : elevation;
    }

    /** @param units 1 for English units, any other value for SI */
    public void setUnits(int units) {
        this.units = units;
    }

    /** @return which humidity input gives the vapor pressure */
    public MetricType getMethod() {
        return method;
    }

    /** @param method which humidity input gives the vapor pressure */
    public void setMethod(MetricType method) {
        this.method = method;
    }

    /** @param temperature air temperature of the step */
    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    /** @param dewPoint dew point temperature of the step */
    public void setDewPoint(double dewPoint) {
        this.dewPoint = dewPoint;
    }

    /** @param relativeHumidity relative humidity of the step, in percent */
    public void setRelativeHumidity(double relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    /** @param minTemperature minimum temperature of the day */
    public void setMinTemperature(double minTemperature) {
        this.minTemperature = minTemperature;
    }

    /** @param shortwave shortwave radiation of the step, in watts per square metre */
    public void setShortwave(double shortwave) {
        this.shortwave = shortwave;
    }

    /** @return shortwave radiation of the step, in watts per square metre */
    public double getShortwave() {
        return shortwave;
    }

    /** @param hours hours of bright sunshine of the day */
    public void setSunshineHours(double hours) {
        this.sunshineHours = hours;
    }

    /** @return hours of bright sunshine of the day */
    public double getSunshineHours() {
        return sunshineHours;
    }

    /** @return the cloudiness factor carried from the last daytime step */
    double getCloudFactor() {
        return cloudFactor;
    }

    /** @param cloudFactor the cloudiness factor of a daytime step */
    void setCloudFactor(double cloudFactor) {
        this.cloudFactor = cloudFactor;
    }

    /**
     * Turns a temperature of the unit system into degrees Celsius.
     */
    private double celsius(double value) {
        return units == 1 ? (value - 32.0) * 5.0 / 9.0 : value;
    }

    /** @return air temperature, in degrees Celsius */
    public double getTemperatureCelsius() {
        return celsius(temperature);
    }

    /**
     * Actual vapor pressure from the humidity input that the method names: the saturation
     * pressure at the dew point, the relative humidity times the saturation pressure at the air
     * temperature, or the saturation pressure at the daily minimum (FAO-56 eqs. 14, 17, 48).
     *
     * @return vapor pressure, in kilopascals
     */
    public double getVaporPressure() {
        if (method == null) {
            throw new IllegalStateException("No vapor pressure method");
        }
        switch (method) {
        case DEW_POINT:
            return RadiationCalc.saturationVaporPressure(celsius(dewPoint));
        case RELATIVE_HUMIDITY:
            return relativeHumidity / 100.0 * RadiationCalc.saturationVaporPressure(celsius(temperature));
        case DAILY_MIN_TEMPERATURE:
            return RadiationCalc.saturationVaporPressure(celsius(minTemperature));
        default:
            throw new IllegalStateException("Vapor pressure method = " + method);
        }
    }
}
