package hms.geo;

/**
 * Where an element of a gridded computation lies, as solar radiation needs it: its latitude, the
 * direction its ground faces and how open it is to the sky.
 */
public class GridPoint
{
    private final double latitude;
    private final double aspect;
    private final double exposure;

    /**
     * @param latitude the latitude, in degrees
     * @param aspect   the direction the ground faces, in degrees clockwise from north
     * @param exposure the share of the sky open to the point, 0 to 1
     */
    GridPoint(double latitude, double aspect, double exposure)
    {
        this.latitude = latitude;
        this.aspect = aspect;
        this.exposure = exposure;
    }

    /** @return the latitude, in degrees */
    public double getLatitude()
    {
        return latitude;
    }

    /** @return the direction the ground faces, in degrees clockwise from north */
    public double getAspect()
    {
        return aspect;
    }

    /** @return the share of the sky open to the point, 0 to 1 */
    public double getExposure()
    {
        return exposure;
    }
}
