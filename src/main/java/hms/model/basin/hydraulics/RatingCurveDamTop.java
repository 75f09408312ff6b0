package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement;
import hms.model.data.grid.DataType;

import java.io.PrintWriter;

/**
 * A dam top whose flow a rating curve of pool elevation gives.
 */
public class RatingCurveDamTop extends DamTopElement {

    private String ratingCurve = "";
    private double[][] curve;

    /**
     * @param owner the reservoir that owns the dam
     */
    public RatingCurveDamTop(BasinElement owner) {
        super(owner);
    }

    @Override
    public DamTopType getType() {
        return DamTopType.RATING_CURVE_DAM_TOP;
    }

    @Override
    public double getFlow(double stage) {
        if (curve == null) {
            curve = readTable(ratingCurve, DataType.STAGE_FLOW_TABLE);
        }
        return curve == null ? 0.0 : Math.max(0.0, lookup(curve[0], curve[1], stage));
    }

    @Override
    public void reset() {
        curve = null;
    }

    /** @return the name of the elevation-discharge table */
    public String getRatingCurve() {
        return ratingCurve;
    }

    /** @return the name of the elevation-discharge table */
    public String getRatingCurveName() {
        return ratingCurve;
    }

    /** @param name the name of the elevation-discharge table */
    public void setRatingCurve(String name) {
        ratingCurve = name == null ? "" : name;
        curve = null;
        markModified();
    }

    @Override
    protected boolean readProperty(String key, String value) {
        if (key.equalsIgnoreCase("RatingCurve")) {
            setRatingCurve(value);
            return true;
        }
        return false;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     Rating Curve: " + ratingCurve);
    }
}
