package hms.basin.flow;

import hms.geo.flow.NormalDepthResult;

/**
 * The normal-depth channel the elevation-table report found for one reach, as text: the length
 * from the reach's highest elevation, the slope, the channel values from the reach's feature, and
 * the name of the distance-elevation table built for it.
 */
public class ReachRow implements NormalDepthResult {
    private final String reachName;
    private final String length;
    private final String slope;
    private final String manningsN;
    private final String shape;
    private final String diameter;
    private final String width;
    private final String sideSlope;
    private final String leftManningsN;
    private final String rightManningsN;
    private final String crossSection;

    /**
     * The builder's values in its order, from the reach's name to the table's name.
     */
    ReachRow(ReachRowBuilder builder) {
        this.reachName = builder.name;
        this.length = builder.basinName;
        this.slope = builder.subbasinName;
        this.manningsN = builder.value1;
        this.shape = builder.value2;
        this.diameter = builder.value3;
        this.width = builder.value4;
        this.sideSlope = builder.value5;
        this.leftManningsN = builder.value6;
        this.rightManningsN = builder.value7;
        this.crossSection = builder.value8;
    }

    /**
     * @return a builder for one reach's row
     */
    public static ReachRowBuilder newBuilder() {
        return new ReachRowBuilder();
    }

    @Override
    public String getReachName() {
        return reachName;
    }

    @Override
    public String getLength() {
        return length;
    }

    @Override
    public String getSlope() {
        return slope;
    }

    @Override
    public String getManningsN() {
        return manningsN;
    }

    @Override
    public String getShape() {
        return shape;
    }

    @Override
    public String getDiameter() {
        return diameter;
    }

    @Override
    public String getWidth() {
        return width;
    }

    @Override
    public String getSideSlope() {
        return sideSlope;
    }

    @Override
    public String getLeftManningsN() {
        return leftManningsN;
    }

    @Override
    public String getRightManningsN() {
        return rightManningsN;
    }

    @Override
    public String getCrossSection() {
        return crossSection;
    }
}
