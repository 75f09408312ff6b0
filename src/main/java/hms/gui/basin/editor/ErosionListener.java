/*
 * Forwards cohesive transport change events to the editor's update methods. A whole-transport
 * change refreshes all four rows, and each single-value event refreshes only its own row by
 * rereading the model rather than using the value passed in.
 */
package hms.gui.basin.editor;

import hms.ParameterValue;
import hms.model.basin.erosion.CohesiveTransport;
import hms.model.basin.erosion.CohesiveTransportListener;

class ErosionListener extends CohesiveTransportListener {

	final ErosionDepositionEditor editor;

	ErosionListener(ErosionDepositionEditor model, CohesiveTransport data) {
		super(data);
		this.editor = model;
	}

	@Override
	public void onTransportChanged() {
		editor.updateErosionThreshold();
		editor.updateErosionRate();
		editor.updateWastingThreshold();
		editor.updateWastingRate();
	}

	@Override
	public void onShearThresholdChanged(ParameterValue value) {
		editor.updateErosionThreshold();
	}

	@Override
	public void onErosionRateChanged(ParameterValue value) {
		editor.updateErosionRate();
	}

	@Override
	public void onMassErosionThresholdChanged(ParameterValue value) {
		editor.updateWastingThreshold();
	}

	@Override
	public void onMassErosionRateChanged(ParameterValue value) {
		editor.updateWastingRate();
	}

}
