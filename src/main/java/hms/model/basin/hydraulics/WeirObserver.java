package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * Watches a broad-crested spillway; every callback does nothing here.
 */
public class WeirObserver extends StructureObserver {

    /**
     * @param weir the spillway to watch
     */
    public WeirObserver(Weir weir) {
        super(weir);
    }

    /** Called when the outlet changed between main and auxiliary. */
    public void onAuxiliaryChanged(boolean auxiliary) {
    }

    /** Called when the crest elevation changed. */
    public void onCrestChanged(ParameterValue crest) {
    }

    /** Called when the crest length changed. */
    public void onLengthChanged(ParameterValue length) {
    }

    /** Called when the weir coefficient changed. */
    public void onCoefChanged(ParameterValue coef) {
    }
}
