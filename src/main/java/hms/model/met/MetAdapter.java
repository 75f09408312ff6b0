/*
 * Base observer for a MeteorologicModel in which every event hook declared here has an empty body.
 * A subclass overrides only the hooks it needs and inherits no-op handling for the rest.
 * TimeListener in this package is one such subclass. Construction and detaching are passed
 * straight to ModelObserver, and this class adds no fields of its own.
 */
package hms.model.met;

import hms.model.ModelObserver;
import hms.model.basin.snow.SnowMethod;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.evapotranspiration.EvapotranspirationKind;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethodType;
import hms.model.met.temperature.TemperatureMethod;
import hms.model.met.wind.WindSpeedMethod;

/**
 * A class with empty methods to listen for updates to <code>MeteorologicModel</code> objects.
 */
public class MetAdapter extends ModelObserver {

	/**
	 * Constructor.
	 *
	 * @param model Observed model
	 */
	public MetAdapter(MeteorologicModel model) {
		// All wiring to the observed model is left to ModelObserver.
		super(model);
	}//end MetAdapter constructor

	//------------------------------------------------------------ Methods

	@Override
	public void detach() {
		// This only delegates, so subclasses can override detach and still chain to ModelObserver.
		super.detach();
	}//end detach

	/**
	 * Because every hook below is empty, a subclass that does not override one ignores that event.
	 */
	public void onCount(int n) {}

	public void onFlag(boolean flag) {}

	public void onName(String newName) {}

	public void onStation(MetStation model) {}

	public void onStationRemoved(MetStation model) {}

	public void onPair(String val1,
	                   String val2) {}

	public void onAggregate(PrecipMethodType newValue) {}

	public void onJob(EvapotranspirationKind newValue) {}

	@Deprecated
	public void onBasinChange(SnowMethod newValue) {
	}//end onBasinChange

	public void onRadiation(ShortwaveMethodType newValue) {
	}//end onRadiation

	public void onRadiationSeries(LongwaveMethod newValue) {
	}//end onRadiationSeries

	public void onLabel(String val) {}

	public void onTitle(String val) {}

	public void onBinGrid(TemperatureMethod val) {}

	public void onUnit(WindSpeedMethod newValue) {}

	public void onPressure(PressureMethod value) {}

	public void onDewPoint(DewPointMethod newValue) {
	}//end onDewPoint

}//end MetAdapter
