package hms.model.met.radiation;

/**
 * Computes the angle at which the beam of the sun strikes a surface of given slope and aspect,
 * with the chosen method.
 */
public final class AspectReductionFactory {

    /** The method used. */
    private final AspectReductionMethod method;

    private AspectReductionFactory(AspectReductionMethod method) {
        this.method = method;
    }

    /**
     * @param method how to compute the reduction; it must be defined
     * @return the calculator for the method
     */
    public static AspectReductionFactory forMethod(AspectReductionMethod method) {
        if (method == null || !method.isDefined()) {
            throw new IllegalArgumentException("Aspect reduction method = " + method);
        }
        return new AspectReductionFactory(method);
    }

    /**
     * Cosine of the angle of incidence of the beam on a tilted surface (Duffie and Beckman, 1991,
     * eq. 1.6.2). A surface turned away from the sun gives zero.
     *
     * @param declination declination of the sun, in radians
     * @param hourAngle hour angle, in radians, zero at solar noon and positive in the afternoon
     * @param latitude latitude, in degrees
     * @param slope slope of the surface, in degrees
     * @param aspect direction the surface faces, in degrees clockwise from north
     * @return the cosine, 0 to 1
     */
    public double cosIncidence(double declination, double hourAngle, double latitude, double slope,
                               double aspect) {
        double phi = Math.toRadians(latitude);
        double beta = Math.toRadians(slope);
        // Duffie and Beckman count the surface azimuth from south, west positive.
        double gamma = Math.toRadians(aspect - 180.0);
        double sd = Math.sin(declination);
        double cd = Math.cos(declination);
        double cosTheta = sd * Math.sin(phi) * Math.cos(beta)
                - sd * Math.cos(phi) * Math.sin(beta) * Math.cos(gamma)
                + cd * Math.cos(phi) * Math.cos(beta) * Math.cos(hourAngle)
                + cd * Math.sin(phi) * Math.sin(beta) * Math.cos(gamma) * Math.cos(hourAngle)
                + cd * Math.sin(beta) * Math.sin(gamma) * Math.sin(hourAngle);
        return Math.max(0.0, cosTheta);
    }

    /**
     * @return the method this factory computes with
     */
    public AspectReductionMethod getMethod() {
        return method;
    }
}
