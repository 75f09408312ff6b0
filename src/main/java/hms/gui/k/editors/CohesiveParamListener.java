package hms.gui.k.editors;

import hms.ParameterValue;
import hms.model.basin.erosion.CohesiveTransport;
import hms.model.basin.erosion.CohesiveTransportListener;

/**
 * Listens to changes to the parameters of {@link CohesiveTransport} model that is part of a {@link
 * KroneSedimentModel} view.
 */
class CohesiveParamListener extends CohesiveTransportListener {

    final KroneSedimentModel owner;
    CohesiveParamListener(KroneSedimentModel owner, CohesiveTransport cohesiveTransport) {
        // The listener is bound to this one cohesive model and keeps receiving its changes until
        // unregister() is called.
        super(cohesiveTransport);
        this.owner = owner;
    }

    /**
     * Invoked when the shear threshold has changed
     *
     * @param value The new shear threshold value
     */
    @Override
    public void onShearThresholdChanged(ParameterValue value) {
        // The model's text form is stored. It then matches the modified check, so a change coming
        // from the model does not show as modified.
        owner.setShear(value.toString());
    }

    /**
     * Invoked when the mass erosion threshold has changed
     *
     * @param value The new mass erosion threshold value
     */
    @Override
    public void onMassErosionThresholdChanged(ParameterValue value) {
        owner.setMassWasteThreshold(value.toString());
    }

    /**
     * Invoked when the erosion rate has changed
     *
     * @param value The new erosion rate
     */
    @Override
    public void onErosionRateChanged(ParameterValue value) {
        owner.setErosion(value.toString());
    }

    /**
     * Invoked when the mass erosion rate has changed
     *
     * @param value The new mass erosion rate
     */
    @Override
    public void onMassErosionRateChanged(ParameterValue value) {
        owner.setMassWastingRate(value.toString());
    }
}
