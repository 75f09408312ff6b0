package hms.model.basin.routing;

import hms.util.StringUtil;

/**
 * The cross-section shapes of a channel that the channel routing methods compute depth, area and
 * wetted perimeter for. The width of a circular channel is its diameter; a deep channel is a
 * rectangle whose hydraulic radius is its depth.
 */
public enum ChannelShape {
    /** A trapezoid of bottom width and side slope. */
    TRAPEZOID("Trapezoid"),
    /** A rectangle of bottom width. */
    RECTANGULAR("Rectangle"),
    /** A triangle of side slope. */
    TRIANGULAR("Triangle"),
    /** A circular conduit of diameter. */
    CIRCULAR("Circle"),
    /** A rectangle so deep that the hydraulic radius is the flow depth. */
    DEEP("Deep"),
    /** A cross section of station-elevation points from a table. */
    EIGHT_POINT("Eight Point");

    private final String internalName;

    ChannelShape(String internalName) {
        this.internalName = internalName;
    }

    /** @return the name the .basin file writes */
    @Override
    public String toString() {
        return internalName;
    }

    /**
     * @param name a shape name as the file writes it, blanks and case ignored
     * @return the shape, or TRAPEZOID for an unknown name
     */
    public static ChannelShape fromName(String name) {
        for (ChannelShape shape : values()) {
            if (StringUtil.removeBlanks(shape.internalName).equalsIgnoreCase(StringUtil.removeBlanks(name))) {
                return shape;
            }
        }
        return TRAPEZOID;
    }
}
