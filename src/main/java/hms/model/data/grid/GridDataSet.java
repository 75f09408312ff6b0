package hms.model.data.grid;

import hms.grid.GridGeometry;
import hms.grid.FloatGrid;
import hms.model.ModelException;
import hms.model.SpatialElement;
import hms.model.data.grid2.RecordLocation;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import mil.army.usace.hec.vortex.VortexGrid;

/**
 * The values of a grid, read from its record through the shared reader cache: the time span the
 * record covers, the grid's geometry, and the grid cells over a time step, converted to the unit
 * system asked for. A record that cannot be read gives a data set that is not valid and tells
 * why.
 */
public class GridDataSet {

	/** Whether a data set still matches its record's file. */
	public enum State {
		/** The file has not changed since it was read. */
		UP_TO_DATE,
		/** The file changed, or vanished, after it was read. */
		CHANGED;

		/** @return true for {@link #UP_TO_DATE} */
		public boolean isUpToDate() {
			return this == UP_TO_DATE;
		}
	}

	private final RecordLocation source;
	private final Instant readTime;
	private final List<String> messages = new ArrayList<>();
	private ZonedDateTime startTime;
	private ZonedDateTime endTime;
	private GridGeometry definition;

	/**
	 * Reads the time span and geometry of a record.
	 *
	 * @param source the record
	 */
	GridDataSet(RecordLocation source) {
		this.source = source;
		this.readTime = RecordLocation.getLastModifiedTime(source);
		if (!RecordLocation.isDefined(source)) {
			messages.add("No data source is set for the grid.");
			return;
		}
		try {
			startTime = GridReaderCache.INSTANCE.getStartTime(source);
			endTime = GridReaderCache.INSTANCE.getEndTime(source);
			definition = GridReaderCache.INSTANCE.getGridDefinition(source);
		} catch (ModelException ex) {
			messages.add(ex.getMessage());
		}
		if (messages.isEmpty() && (startTime == null || definition == null)) {
			messages.add("No grid could be read from " + source.getFilePath() + " " + source.getPathname());
		}
	}

	/** @return the record the values are read from */
	public RecordLocation getSource() {
		return source;
	}

	/** @return true when the record could be read */
	public boolean isValid() {
		return messages.isEmpty();
	}

	/** @return true when the record holds grids */
	public boolean hasData() {
		return isValid() && startTime != null;
	}

	/** @return true when the grid's coordinate system is known */
	public boolean hasCoordinateSystem() {
		return definition != null && Optional.ofNullable(getFullGrid()).map(VortexGrid::wkt).filter(w -> !w.isBlank()).isPresent();
	}

	/** @return why the record could not be read, or empty */
	public List<String> getMessages() {
		return List.copyOf(messages);
	}

	/** @return why the record could not be read, or empty */
	public List<String> getErrors() {
		return getMessages();
	}

	/** @return why the record could not be read, one line each, or empty */
	public String getReason() {
		return String.join(System.lineSeparator(), messages);
	}

	/** @return why the record could not be read, one line each, or empty */
	public String getStatus() {
		return getReason();
	}

	/** @return whether the record's file changed since it was read */
	public State getState() {
		Instant now = RecordLocation.getLastModifiedTime(source);
		return now != null && now.equals(readTime) ? State.UP_TO_DATE : State.CHANGED;
	}

	/** @return the units of the values, as the record states them */
	public String getUnits() {
		return isValid() ? GridReaderCache.INSTANCE.getDataUnits(source) : "";
	}

	// ----------------------------------------------------------------------
	// Time span
	// ----------------------------------------------------------------------

	/** @return the start of the first grid, or null when none was read */
	public ZonedDateTime getStartTime() {
		return startTime;
	}

	/** @return the start of the first grid, or null when none was read */
	public ZonedDateTime getStart() {
		return startTime;
	}

	/** @return the end of the last grid, or null when none was read */
	public ZonedDateTime getEndTime() {
		return endTime;
	}

	/** @return the end of the last grid, or null when none was read */
	public ZonedDateTime getLatestTime() {
		return endTime;
	}

	/** @return the end of the last grid, or null when none was read */
	public ZonedDateTime getStamp() {
		return endTime;
	}

	// ----------------------------------------------------------------------
	// Geometry
	// ----------------------------------------------------------------------

	/** @return the grid's cells and coordinate system, or null when none was read */
	public GridGeometry getGridDefinition() {
		return definition;
	}

	/** @return the grid's cells and coordinate system, or null when none was read */
	public GridGeometry getGridInfo() {
		return definition;
	}

	/** @return the whole record as one grid, or null when none was read */
	public FloatGrid getGeometry() {
		VortexGrid grid = getFullGrid();
		return grid == null ? null : GridConversions.toGridFloatData(grid);
	}

	/** The coordinate system of a grid. */
	public record CoordinateSystem(String definition) {

		/** @return the system, as well-known text; empty when the record states none */
		public String getDefinition() {
			return definition;
		}
	}

	/** @return the grid's coordinate system */
	public CoordinateSystem getCrs() {
		VortexGrid grid = getFullGrid();
		return new CoordinateSystem(grid == null || grid.wkt() == null ? "" : grid.wkt());
	}

	private VortexGrid getFullGrid() {
		return isValid() ? GridReaderCache.INSTANCE.getFullGrid(source) : null;
	}

	// ----------------------------------------------------------------------
	// Values
	// ----------------------------------------------------------------------

	/**
	 * The grid over a time step, in a unit system.
	 *
	 * @param start the step's start
	 * @param end the step's end
	 * @param unitSystem 1 for English units, 2 for SI
	 * @return the grid, or null when the record has none for the step
	 */
	public FloatGrid getGrid(LocalDateTime start, LocalDateTime end, int unitSystem) {
		VortexGrid grid = GridReaderCache.INSTANCE.getGrid(source, zoned(start), zoned(end));
		return grid == null ? null : GridConversions.toGridFloatData(GridConversions.convertUnits(grid, unitSystem));
	}

	/**
	 * The grid over a time step, as {@link #getGrid(LocalDateTime, LocalDateTime, int)}.
	 *
	 * @param start the step's start
	 * @param end the step's end
	 * @param unitSystem 1 for English units, 2 for SI
	 * @return the grid, or null when the record has none for the step
	 */
	public FloatGrid read(LocalDateTime start, LocalDateTime end, int unitSystem) {
		return getGrid(start, end, unitSystem);
	}

	/**
	 * The cell-by-cell minimum and maximum over a time span, in a unit system.
	 *
	 * @param start the span's start
	 * @param end the span's end
	 * @param unitSystem 1 for English units, 2 for SI
	 * @return the minimum grid and the maximum grid, both null when the record has none for the
	 *         span
	 */
	public FloatGrid[] getGrids(LocalDateTime start, LocalDateTime end, int unitSystem) {
		VortexGrid[] grids = GridReaderCache.INSTANCE.getMinMaxGrids(source, zoned(start), zoned(end));
		// The callers read both places, a null one as a span without data.
		FloatGrid[] converted = new FloatGrid[2];
		for (int i = 0; i < grids.length; i++) {
			converted[i] = GridConversions.toGridFloatData(GridConversions.convertUnits(grids[i], unitSystem));
		}
		return converted;
	}

	/**
	 * The value of each element at a time: the average of the grid's cells that the element
	 * covers, in the grid that lies nearest the time. Cells without data are left out.
	 *
	 * @param elements the elements, in the grid's coordinate system
	 * @param time the time
	 * @return a value for each element, NaN where the element covers no cell with data or the
	 *         record has no grid
	 */
	public double[] getValues(SpatialElement[] elements, ZonedDateTime time) {
		double[] values = new double[elements.length];
		Arrays.fill(values, Double.NaN);
		VortexGrid grid = isValid() && definition != null ? GridReaderCache.INSTANCE.getNearestGrid(source, time) : null;
		if (grid == null) {
			return values;
		}
		for (int i = 0; i < elements.length; i++) {
			double sum = 0.0;
			int count = 0;
			for (int cell : elements[i].getIndices(definition)) {
				double value = grid.getValue(cell);
				if (!Double.isNaN(value) && value != grid.noDataValue()) {
					sum += value;
					count++;
				}
			}
			if (count > 0) {
				values[i] = sum / count;
			}
		}
		return values;
	}

	/**
	 * Record times carry no zone of their own: the run's local times are read as UTC.
	 */
	private static ZonedDateTime zoned(LocalDateTime time) {
		return time == null ? null : time.atZone(ZoneOffset.UTC);
	}

	// ----------------------------------------------------------------------
	// Sample values, for the validators
	// ----------------------------------------------------------------------

	/** @return the first grid of the record, described for validation, or none */
	public Optional<SampleValues> getSampleValues() {
		return isValid() ? GridReaderCache.INSTANCE.readGrid(source) : Optional.empty();
	}

	/** @return the interval between the record's grids, or null when it has none */
	public java.time.Duration getInterval() {
		return getSampleValues().map(SampleValues::getInterval).orElse(null);
	}
}
