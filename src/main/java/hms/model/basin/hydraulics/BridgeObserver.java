package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * Watches an ogee spillway; every callback does nothing here.
 */
public class BridgeObserver extends StructureObserver {

    /**
     * @param bridge the spillway to watch
     */
    public BridgeObserver(Bridge bridge) {
        super(bridge);
    }

    /** Called when the outlet changed between main and auxiliary. */
    public void onAuxiliaryChanged(boolean auxiliary) {
    }

    /** Called when the number of abutments changed. */
    public void onAbutCountChanged(ParameterValue abutCount) {
    }

    /** Called when the abutment type changed. */
    public void onAbutTypeChanged(AbutmentType abutType) {
    }

    /** Called when the approach depth changed. */
    public void onDepthChanged(ParameterValue depth) {
    }

    /** Called when the approach loss changed. */
    public void onLossChanged(ParameterValue loss) {
    }

    /** Called when the crest elevation changed. */
    public void onElevChanged(ParameterValue elev) {
    }

    /** Called when the crest length changed. */
    public void onLengthChanged(ParameterValue length) {
    }

    /** Called when the apron elevation changed. */
    public void onAbutElevChanged(ParameterValue abutElev) {
    }

    /** Called when the apron width changed. */
    public void onAbutWidthChanged(ParameterValue abutWidth) {
    }

    /** Called when the design head changed. */
    public void onDesignChanged(ParameterValue design) {
    }
}
