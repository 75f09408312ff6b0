package hms.model.basin.hydraulics;

/**
 * A spillway whose flow a rating curve gives, as the basin report names it; {@link RatingCurve} is
 * the spillway.
 */
public interface RatingCurveSpillway {

    /**
     * @return the name of the elevation-discharge table
     */
    String getRatingCurveName();
}
