/*
 * Relays events from one PrecipGage to its group, which passes them on to each SeriesObserver
 * member. Change and update events hand over the gage itself. Gage assignment and data deletion
 * hand over only the gage's id, and the group looks that id up again. After dispose, owner is
 * null, so each handler's call throws and its NullPointerException handler takes it instead.
 */
package hms.model.data;

import hms.ParameterValue;

import java.util.logging.Level;
import java.util.logging.Logger;

class SeriesListener extends GageListener {
	private PrecipGageGroup owner;

	/**
	 * Creates a listener for the given series of the group.
	 */
	public SeriesListener(PrecipGageGroup owner, PrecipGageGroup mg, PrecipGage series) {
		super(series);
		this.owner = mg;
	}

	/**
	 * detaches the series and group.
	 */
	@Override
	public void dispose() {
		super.dispose();

		owner = null;
	}

	@Override
	public void onSeriesChanged(ParameterValue paramValueEvent) {
		try {
			PrecipGage series = (PrecipGage) source;
			owner.fireSeriesChanged(series);
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onSeriesUpdated(ParameterValue paramValueEvent) {
		try {
			PrecipGage series = (PrecipGage) source;
			owner.fireSeriesUpdated(series);
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}
	
	@Override
	public void onGageAssigned(hms.model.data.gage.SeriesRecord r)
	{
		try {
			PrecipGage series = (PrecipGage) source;
			// Observers are told only if the group still holds a gage with this id.
			owner.fireSeriesCleared(series.getId() );
		} catch (NullPointerException npe) {}
	}
        
        @Override
        public void onSeriesDeleted() {
            try {
                PrecipGage series = (PrecipGage) source;
                owner.fireSeriesDataRemoved(series.getId());
            } catch (NullPointerException npe) {
            }
        }
}
