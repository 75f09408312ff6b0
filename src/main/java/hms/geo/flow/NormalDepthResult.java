package hms.geo.flow;

/**
 * The channel of one reach that a normal-depth analysis of a channel table found, each value as
 * the table gave it.
 */
public interface NormalDepthResult
{
    /** @return the reach's name */
    String getReachName();

    /** @return the reach's length */
    String getLength();

    /** @return the reach's slope */
    String getSlope();

    /** @return Manning's n of the channel */
    String getManningsN();

    /** @return the channel's shape */
    String getShape();

    /** @return the diameter of a circular channel */
    String getDiameter();

    /** @return the bottom width of the channel */
    String getWidth();

    /** @return the side slope of the channel */
    String getSideSlope();

    /** @return Manning's n of the left overbank */
    String getLeftManningsN();

    /** @return Manning's n of the right overbank */
    String getRightManningsN();

    /** @return the name of the eight-point cross section table */
    String getCrossSection();
}
