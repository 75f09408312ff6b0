package hms.model.basin.hydraulics;

/**
 * Watches a spillway whose flow a rating curve gives; every callback does nothing here.
 */
public class RatingCurveObserver extends StructureObserver {

    /**
     * @param curve the spillway to watch
     */
    public RatingCurveObserver(RatingCurve curve) {
        super(curve);
    }

    /** Called when the outlet changed between main and auxiliary. */
    public void onAuxiliaryChanged(boolean auxiliary) {
    }

    /** Called when the rating curve's name changed. */
    public void onCurveChanged(String table) {
    }
}
