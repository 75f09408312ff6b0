/*
 * Listener bound to a gridded soil moisture account. It accepts every setter call for layer
 * sources, layer grids, initial storages, the option index and the canopy, surface, soil and two
 * groundwater transforms, but none of those calls changes anything. Substituting it for a working
 * listener lets events arrive without altering any account settings.
 */
package app.model.basin.loss;

import hms.ParameterValue;
import hms.Transform;
import hms.model.basin.SourceType;

/*
 * Gridded soil moisture input handler whose setters do nothing.
 */

public class NoOpAccountListener extends LossRateMethodListener {

	/**
	 * The account goes only to the LossRateMethodListener constructor; this class keeps no fields
	 * of its own.
	 */
	public NoOpAccountListener( GriddedSoilMoistureAccount account ) {
		super( account );
	}

	/**
	 * Source-type setters for the soil layer and the two groundwater layers discard their
	 * argument, and none of them calls super.
	 */
	public void setSoilInfiltrationSource(SourceType st) {
		return;
	}
	public void setSoilStorageSource(SourceType st) {
		return;
	}
	public void setSoilTensionSource(SourceType st) {
		return;
	}
	public void setSoilPercolationSource(SourceType st) {
		return;
	}
	public void setGw1StorageSource(SourceType st) {
		return;
	}
	public void setGw1RoutingSource(SourceType st) {
		return;
	}
	public void setGw1PercolationSource(SourceType st) {
		return;
	}
	public void setGw2StorageSource(SourceType st) {
		return;
	}
	public void setGw2RoutingSource(SourceType st) {
		return;
	}
	public void setGw2PercolationSource(SourceType st) {
		return;
	}
	/**
	 * Grid-name and initial-storage setters below likewise ignore their values, null included.
	 */
	public void setSoilInfiltrationGrid(String s) {
	
		return;
	}
	public void setSoilInitialStorage(ParameterValue parameterValue){
		return;
	}
	public void setSoilStorageGrid(String s){
		return;
	}
	public void setSoilTensionGrid(String s) {
		return;
	}
	public void setSoilPercolationGrid(String s) {
		return;
	}
	public void setGw1StorageGrid(String s) {
		return;
	}
	public void setGw1InitialStorage(ParameterValue parameterValue) {
		return;
	}
	public void setGw1RoutingGrid(String s) {
		return;
	}
	public void setGw1PercolationGrid(String s){
		return;
	}
	public void setGw2StorageGrid(String s) {
		return;
	}
	public void setGw2InitialStorage(ParameterValue parameterValue) {
		return;
	}
	public void setGw2RoutingGrid(String s) {
		return;
	}
	public void setGw2PercolationGrid(String s) {
		return;
	}
	/**
	 * The option index is dropped without any range check.
	 */
	public void setOption(int i) {
		return;
	}
	/**
	 * Transform objects and transform names are both ignored, so a transform and its name can
	 * never disagree through this listener.
	 */
	public void setCanopyTransform(Transform transform) {
		return;
	}
	public void setCanopyTransformName(String s) {
		return;
	}
	public void setSurfaceTransform(Transform transform) {
		return;
	}
	public void setSurfaceTransformName(String s) {
		return;
	}
	public void setSoilTransform(Transform transform) {
		return;
	}
	public void setSoilTransformName(String s) {
		return;
	}
	public void setGw1Transform(Transform transform) {
		return;
	}
	public void setGw1TransformName(String s) {
		return;
	}
	public void setGw2Transform(Transform transform) {
		return;
	}
	public void setGw2TransformName(String s) {
		return;
	}
}
