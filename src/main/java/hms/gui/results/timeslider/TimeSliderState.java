package hms.gui.results.timeslider;

import hms.map.layer.grid.GridIndex;
import hms.map.layer.grid.cell.ElementIndex;
import hms.model.data.SpatialVariable;

/**
 * What the time slider shows at one moment: the spatial result variable chosen, the span of time
 * it covers, and the indexes that place the grid cells of the results on the map and within their
 * elements. Each part is null while the slider shows no spatial results.
 */
public final class TimeSliderState {

	private final GridIndex gridIndex;
	private final ElementIndex elementIndex;
	private final SpatialVariable variable;
	private final TimeWindow timeWindow;

	/**
	 * @param gridIndex    the index of the result grid's cells on the map
	 * @param elementIndex the index of the cells within their elements
	 * @param variable     the variable chosen
	 * @param timeWindow   the span of time covered
	 */
	TimeSliderState(GridIndex gridIndex, ElementIndex elementIndex, SpatialVariable variable, TimeWindow timeWindow) {
		this.gridIndex = gridIndex;
		this.elementIndex = elementIndex;
		this.variable = variable;
		this.timeWindow = timeWindow;
	}

	/**
	 * @return the index of the result grid's cells on the map
	 */
	public GridIndex getGridIndex() {
		return gridIndex;
	}

	/**
	 * @return the index of the cells within their elements
	 */
	public ElementIndex getElementIndex() {
		return elementIndex;
	}

	/**
	 * @return the variable chosen
	 */
	public SpatialVariable getVariable() {
		return variable;
	}

	/**
	 * @return the span of time covered
	 */
	public TimeWindow getTimeWindow() {
		return timeWindow;
	}
}
