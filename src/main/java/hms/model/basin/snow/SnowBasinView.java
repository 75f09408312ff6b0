package hms.model.basin.snow;

import hms.ParameterValue;

/**
 * Class extending SnowElementObserver providing a simple implementation of a
 * view on basin model input and output data.
 */
public class SnowBasinView extends SnowElementObserver {

	/**
	 * Constructor.
	 * @param context The TemperatureIndexBase for the model.
	 * @see TemperatureIndexBase
	 */
	public SnowBasinView(TemperatureIndexBase context) {
		// All state is held by SnowElementObserver. reset and onValueUpdated stay empty, so this view
		// neither clears data nor reacts to changes.
		super(context);
	}

	/**
	 * Method to reset the data; does nothing here.
	 */
	public void reset() {}

	/**
	 * Method called when a basin value changed; does nothing here.
	 * @param value The value which changed.
	 */
	public void onValueUpdated(ParameterValue value) {}
}
