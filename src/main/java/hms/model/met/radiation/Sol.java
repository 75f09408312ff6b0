package hms.model.met.radiation;

import hms.model.met.radiation.shortwave.ShortwaveMethodType;

import java.util.TimeZone;

/**
 * Position of the sun: declination, hour angles, altitude and azimuth, and the hours of sunrise
 * and sunset. Angles passed in as latitude, longitude or slope are in degrees; the other angles
 * are in radians.
 */
public final class Sol {

    /** Solar constant, in watts per square metre. */
    public static final double SOLAR_CONSTANT = 1367.0;

    /** Days of the year used by the orbit equations. */
    static final double DAYS_PER_YEAR = 365.0;

    private Sol() {
    }

    /**
     * Declination of the sun.
     *
     * @param method how to compute it
     * @param julianDay day of the year, 1 to 365
     * @return the declination, in radians
     */
    public static double declination(SolarDeclinationMethod method, int julianDay) {
        switch (method) {
        case HANDBOOK_OF_HYDROLOGY:
            // Maidment (1993): delta = 0.4093 sin(2 pi J / 365 - 1.405).
            return 0.4093 * Math.sin(2.0 * Math.PI * julianDay / DAYS_PER_YEAR - 1.405);
        default:
            throw new IllegalArgumentException("Solar declination method = " + method);
        }
    }

    /**
     * Hour angle of sunset on a horizontal surface; sunrise is its negative. The sun that never
     * sets gives pi, the sun that never rises zero.
     *
     * @param declination declination of the sun, in radians
     * @param latitude latitude, in degrees
     * @return the sunset hour angle, in radians
     */
    public static double sunsetHourAngle(double declination, double latitude) {
        double x = -Math.tan(Math.toRadians(latitude)) * Math.tan(declination);
        return Math.acos(Math.max(-1.0, Math.min(1.0, x)));
    }

    /**
     * Altitude of the sun above the horizon.
     *
     * @param hourAngle hour angle, in radians, zero at solar noon
     * @param declination declination, in radians
     * @param latitude latitude, in degrees
     * @return the altitude, in radians
     */
    public static double altitude(double hourAngle, double declination, double latitude) {
        double phi = Math.toRadians(latitude);
        double sinAlt = Math.sin(phi) * Math.sin(declination)
                + Math.cos(phi) * Math.cos(declination) * Math.cos(hourAngle);
        return Math.asin(Math.max(-1.0, Math.min(1.0, sinAlt)));
    }

    /**
     * Azimuth of the sun, measured clockwise from north.
     *
     * @param hourAngle hour angle, in radians, zero at solar noon and positive in the afternoon
     * @param declination declination, in radians
     * @param latitude latitude, in degrees
     * @return the azimuth, in radians from 0 to 2 pi
     */
    public static double azimuth(double hourAngle, double declination, double latitude) {
        double phi = Math.toRadians(latitude);
        double alt = altitude(hourAngle, declination, latitude);
        double denominator = Math.cos(alt) * Math.cos(phi);
        if (Math.abs(denominator) < 1.0e-12) {
            // The sun stands at the zenith or the site at a pole: take due south or north.
            return declination < Math.toRadians(latitude) ? Math.PI : 0.0;
        }
        double cosAz = (Math.sin(declination) - Math.sin(alt) * Math.sin(phi)) / denominator;
        double az = Math.acos(Math.max(-1.0, Math.min(1.0, cosAz)));
        // The morning sun stands east of the meridian and the afternoon sun west of it.
        return hourAngle > 0.0 ? 2.0 * Math.PI - az : az;
    }

    /**
     * Hours that the solar time at a longitude is ahead of the standard time of its time zone,
     * whose meridian is the nearest multiple of 15 degrees.
     */
    private static double solarCorrectionHours(double longitude) {
        double meridian = 15.0 * Math.round(longitude / 15.0);
        return (longitude - meridian) / 15.0;
    }

    /**
     * The whole standard-time hour in which the sun rises.
     *
     * @param julianDay day of the year
     * @param latitude latitude, in degrees
     * @param longitude longitude, in degrees east
     * @return the hour, 0 to 23
     */
    public static int startHour(int julianDay, double latitude, double longitude) {
        double delta = declination(SolarDeclinationMethod.HANDBOOK_OF_HYDROLOGY, julianDay);
        double sunrise = 12.0 - Math.toDegrees(sunsetHourAngle(delta, latitude)) / 15.0;
        int hour = (int) Math.floor(sunrise - solarCorrectionHours(longitude));
        return Math.max(0, Math.min(23, hour));
    }

    /**
     * The whole standard-time hour by which the sun has set.
     *
     * @param julianDay day of the year
     * @param latitude latitude, in degrees
     * @param longitude longitude, in degrees east
     * @return the hour, 0 to 24
     */
    public static int endHour(int julianDay, double latitude, double longitude) {
        double delta = declination(SolarDeclinationMethod.HANDBOOK_OF_HYDROLOGY, julianDay);
        double sunset = 12.0 + Math.toDegrees(sunsetHourAngle(delta, latitude)) / 15.0;
        int hour = (int) Math.ceil(sunset - solarCorrectionHours(longitude));
        return Math.max(0, Math.min(24, hour));
    }

    /**
     * Minute of the day at which the sun rises on a surface tilted toward the equator, in solar
     * time plus an offset. The tilted surface sees the sun no earlier than the horizontal one
     * (Duffie and Beckman, 1991).
     *
     * @param julianDay day of the year
     * @param offsetMinutes minutes added to the solar time
     * @param latitude latitude, in degrees
     * @param slope slope of the surface, in degrees
     * @return minutes after midnight
     */
    public static int solarIndex(int julianDay, int offsetMinutes, double latitude, double slope) {
        double delta = declination(SolarDeclinationMethod.HANDBOOK_OF_HYDROLOGY, julianDay);
        double horizontal = sunsetHourAngle(delta, latitude);
        double tiltedLatitude = latitude >= 0.0 ? latitude - slope : latitude + slope;
        double omega = Math.min(horizontal, sunsetHourAngle(delta, tiltedLatitude));
        double sunriseHours = 12.0 - Math.toDegrees(omega) / 15.0;
        return (int) Math.round(sunriseHours * 60.0) + offsetMinutes;
    }

    /**
     * Hours that the clock of a method's computations, the standard time of this computer's time
     * zone, is ahead of universal time. Subtracting them turns a step time into universal time.
     *
     * @param method the shortwave method computing the sun's position
     * @return the offset, in whole hours
     */
    public static int getTimeOffsetHours(ShortwaveMethodType method) {
        return TimeZone.getDefault().getRawOffset() / 3_600_000;
    }
}
