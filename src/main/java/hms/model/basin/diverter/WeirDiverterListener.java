package hms.model.basin.diverter;

import hms.ParameterValue;

/**
 * Listens to a lateral weir method; every callback does nothing here.
 */
public class WeirDiverterListener extends DiverterListener {

    /**
     * @param diverter the lateral weir method to listen to
     */
    public WeirDiverterListener(FlowDiversionMethod diverter) {
        super(diverter);
    }

    /** @param name the new name of the channel's stage-flow table */
    public void onRatingChanged(String name) {
    }

    /** @param name the new name of the tailwater's stage-flow table */
    public void onTailwaterChanged(String name) {
    }

    /** @param coefficient the new weir coefficient */
    public void onCoefChanged(ParameterValue coefficient) {
    }

    /** @param crest the new crest elevation */
    public void onCrestChanged(ParameterValue crest) {
    }

    /** @param length the new weir length */
    public void onLengthChanged(ParameterValue length) {
    }
}
