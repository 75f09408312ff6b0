package hms.model.met.depthArea;

import hms.model.data.DataChangeSet;
import hms.model.data.PrecipGageGroup;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.util.DateTimes;

import java.time.ZonedDateTime;

/**
 * Implementation class for excess precipitation calculations which signifies 
 * that no precipitation is being specified as input to the model.
 */
public class NoPrecipModel extends PrecipitationMethod {

	/**
	 * Base constructor
	 * @param meteorologicModel parent meteorologic model
	 */
	NoPrecipModel(MeteorologicModel meteorologicModel) {
		super(meteorologicModel);
	}

	/**
	 * Returns the type of precipitation enumeration.
	 *
	 * @return The type, one of the enumerations
	 */
	@Override
	public PrecipMethodType getMethod() {
		// Marks this method as supplying no precipitation input.
		return PrecipMethodType.NONE_PRECIP;
	}

	@Override
	public boolean getParent() {
		return false;
	}

	@Override
	public boolean isFinished() {
		// This method never reports itself finished.
		return false;
	}

	/**
	 * Constructs the computation object which stores the actual point precip
	 * data.
	 *
	 * @param model The parent meteorologic model.
	 * @return The computation object.
	 */
	@Override
	public synchronized PrecipComputation createComputation(MetStation model) {
		// Start time comes from getLastModifiedTime, which always returns the minimum date-time.
		PrecipComputation result = new NoPrecipGrid(getUnitSystem(), model);
		result.setStartTime(getLastModifiedTime());
		return result;
	}

	/**
	 * Copies the grid, using the parameter as the precipitation method.
	 * @param source original grid to copy
	 * @param target model to tie copy to
	 * @return The new grid.
	 */
	public synchronized PrecipComputation createCopy(PrecipComputation source, MetStation target) {
		// The source must be a NoPrecipGrid, or the cast throws ClassCastException.
		PrecipComputation result = new NoPrecipGrid((NoPrecipGrid) source, target);
		result.setTimeWindow(target.getTimeWindow());
		return result;
	}

	/**
	 * Makes a special copy of a structure for a simulation run, so that user changes
	 * to structure do not affect the run.  This is the same as copy.
	 *
	 * @param element - target for the copy
	 * @param model - model to tie copy to
	 * @param seriesGroup - not used
	 *
	 * @return The new grid.
	 */
	@Override
	public PrecipComputation createComputationFrom(PrecipComputation element, MetStation model, PrecipGageGroup seriesGroup)
	{
		// There is no series data to isolate, so a plain copy is enough for a run.
		return createCopy(element, model);
	}

	@Override
	public void collectItems(DataChangeSet event) {
	}

	@Override
	public ZonedDateTime getLastModifiedTime() {
		return DateTimes.minDateTime;
	}
}
