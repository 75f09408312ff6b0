package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement;
import hms.model.data.grid.DataType;

import java.io.PrintWriter;

/**
 * An outlet whose flow a rating curve of pool elevation gives.
 */
public class RatingCurveConduit extends Conduit {

    private String ratingCurveName = "";
    private double[][] curve;

    /**
     * @param owner the reservoir that owns the outlet
     */
    public RatingCurveConduit(BasinElement owner) {
        super(owner);
    }

    @Override
    public ControlStructureMethod getType() {
        return ControlStructureMethod.RATING_CURVE_OUTLET;
    }

    /** @return the name of the elevation-discharge table */
    public String getRatingCurveName() {
        return ratingCurveName;
    }

    /** @param name the name of the elevation-discharge table */
    public void setRatingCurveName(String name) {
        ratingCurveName = name == null ? "" : name;
        curve = null;
        markModified();
    }

    @Override
    public double getFlow(double stage) {
        if (curve == null) {
            curve = readTable(ratingCurveName, DataType.STAGE_FLOW_TABLE);
        }
        return curve == null ? 0.0 : Math.max(0.0, lookup(curve[0], curve[1], stage));
    }

    @Override
    public void reset() {
        curve = null;
    }

    @Override
    protected boolean readProperty(String key, String value) {
        if (key.equalsIgnoreCase("RatingCurve")) {
            setRatingCurveName(value);
            return true;
        }
        return false;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     Rating Curve: " + ratingCurveName);
    }
}
