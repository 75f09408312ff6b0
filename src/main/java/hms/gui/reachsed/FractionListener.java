package hms.gui.reachsed;

import hms.ParameterValue;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.FractionTransportModel;
import hms.model.basin.erosion.FractionTransportModelAdapter;

/**
 * Refreshes the row of a grain class when the transport model's dispersion or travel value of that
 * class changes. Each callback ignores the passed value and rereads the model through the panel.
 */
class FractionListener extends FractionTransportModelAdapter {

	final SedimentFractionPanel owner;

	FractionListener(SedimentFractionPanel owner, FractionTransportModel model) {
		super(model);
		this.owner = owner;
	}

	@Override
	public void onDispersionChanged(GrainSizeGroup kind, ParameterValue value) {
		switch (kind) {
			case CLAY -> owner.refreshClayDispersion();
			case SILT -> owner.refreshSiltDispersion();
			case SAND -> owner.refreshSandDispersion();
			case GRAVEL -> owner.refreshGravelDispersion();
			case COBBLE -> owner.refreshCobbleDispersion();
			case BOULDER -> owner.refreshBoulderDispersion();
			default -> {
				// no row for an unspecified class
			}
		}
	}

	@Override
	public void onTravelChanged(GrainSizeGroup kind, ParameterValue value) {
		switch (kind) {
			case CLAY -> owner.refreshClayTravel();
			case SILT -> owner.refreshSiltTravel();
			case SAND -> owner.refreshSandTravel();
			case GRAVEL -> owner.refreshGravelTravel();
			case COBBLE -> owner.refreshCobbleTravel();
			case BOULDER -> owner.refreshBoulderTravel();
			default -> {
				// no row for an unspecified class
			}
		}
	}
}
