package hms.model.met.depthArea;

import hms.model.met.MetStation;
import hms.util.DateTimes;

import java.time.ZonedDateTime;

/**
 * Computation with no precipitation: zero values and a fixed start time.
 */
public class NoPrecipGrid extends PrecipComputation {
	/**
	 * Initializes the grid with empty values.
	 *
	 * @param unitSystem   Unit system of the owning precipitation method
	 * @param model Model to which this grid is tied.
	 */
	public NoPrecipGrid(int unitSystem, MetStation model) {
		super(unitSystem, model);
	}

	/**
	 * Copy constructor.
	 *
	 * @param grid   The grid to copy.
	 * @param model The model to which this grid is tied.
	 */
	public NoPrecipGrid(NoPrecipGrid grid, MetStation model) {
		super(grid, model);
	}

	@Override
	public PrecipMethodType getPrecipType() {
		return PrecipMethodType.NONE_PRECIP;
	}

	@Override
	public int getCount() {
		// There is nothing to check, so no problem is ever counted.
		return 0;
	}

	@Override
	public ZonedDateTime getStartTime() {
		// Always the minimum date-time, whatever start time was set.
		return DateTimes.minDateTime;
	}
}
