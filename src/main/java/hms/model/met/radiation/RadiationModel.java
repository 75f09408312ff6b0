package hms.model.met.radiation;

import hms.model.met.cloud.CloudCover;

import java.time.LocalDateTime;

/**
 * Shapiro shortwave radiation at a site: the sun's beam at the top of the atmosphere, passed
 * through the clear atmosphere and then through the high, middle and low cloud layers, each layer
 * reflecting and transmitting in proportion to its cloud cover. The layers are added with their
 * multiple reflections between them (Shapiro, 1987).
 */
public class RadiationModel {

    /** Transmissivity of the cloud-free atmosphere. */
    static final double CLEAR_TRANSMISSIVITY = 0.75;
    /** Reflectivity of an overcast high, middle and low layer. */
    static final double[] OVERCAST_REFLECTIVITY = {0.21, 0.48, 0.60};
    /** Transmissivity of an overcast high, middle and low layer. */
    static final double[] OVERCAST_TRANSMISSIVITY = {0.74, 0.41, 0.27};

    /** Latitude, in degrees north. */
    private final double latitude;
    /** Longitude, in degrees east. */
    private final double longitude;
    /** Cloud cover of the present step; null is a clear sky. */
    private CloudCover cloudCover;

    /**
     * @param latitude latitude of the site, in degrees north
     * @param longitude longitude of the site, in degrees east
     */
    public RadiationModel(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * @param cloud the cloud cover of the step computed next
     */
    public void setCloudCover(CloudCover cloud) {
        this.cloudCover = cloud;
    }

    /**
     * Shortwave radiation reaching the ground.
     *
     * @param time universal time
     * @return the radiation, in watts per square metre
     */
    public double radiationAt(LocalDateTime time) {
        // Local solar time runs ahead of universal time by the longitude over 15 degrees an hour.
        LocalDateTime solar = time.plusSeconds(Math.round(longitude / 15.0 * 3600.0));
        int julianDay = solar.getDayOfYear();
        double hour = solar.getHour() + solar.getMinute() / 60.0 + solar.getSecond() / 3600.0;
        double delta = Sol.declination(SolarDeclinationMethod.HANDBOOK_OF_HYDROLOGY, julianDay);
        double omega = Math.toRadians(15.0 * (hour - 12.0));
        double cosZenith = Math.sin(Sol.altitude(omega, delta, latitude));
        if (cosZenith <= 0.0) {
            return 0.0;
        }
        double top = Sol.SOLAR_CONSTANT * EarthDistanceFactory.forMethod(EarthDistanceMethod.BRAS_1990)
                .factor(julianDay) * cosZenith;
        return top * CLEAR_TRANSMISSIVITY * cloudTransmissivity();
    }

    /**
     * Transmissivity of the cloud layers together, added from the top down: a stack (R1, T1) over
     * a layer (R2, T2) transmits T1 T2 / (1 - R1 R2) and reflects R1 + T1^2 R2 / (1 - R1 R2).
     */
    double cloudTransmissivity() {
        if (cloudCover == null) {
            return 1.0;
        }
        double[] cover = {cloudCover.getHigh(), cloudCover.getMiddle(), cloudCover.getLow()};
        double stackR = 0.0;
        double stackT = 1.0;
        for (int i = 0; i < cover.length; i++) {
            double c = Double.isNaN(cover[i]) ? 0.0 : Math.max(0.0, Math.min(1.0, cover[i]));
            double r = c * OVERCAST_REFLECTIVITY[i];
            double t = 1.0 - c + c * OVERCAST_TRANSMISSIVITY[i];
            double denominator = 1.0 - stackR * r;
            double newT = stackT * t / denominator;
            stackR = stackR + stackT * stackT * r / denominator;
            stackT = newT;
        }
        return stackT;
    }
}
