package hms.model.data.grid.timing;

import hms.model.data.grid.GridDataSet;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.Duration;
import java.util.List;

/**
 * How a meteorologic method reads the times of a gridded record: as the record says, or as a
 * data type set by the user. It is written to and read from the method's section of the
 * meteorologic file as a "Grid Data Type" line.
 */
public final class GridTimeMode {

	private static final String KEY = "Grid Data Type";

	private final TimeSeriesDataType type;

	private GridTimeMode(TimeSeriesDataType type) {
		this.type = type;
	}

	/**
	 * @param type the data type set, or {@link TimeSeriesDataType#NONE} to take the record's
	 * @return the mode
	 */
	public static GridTimeMode of(TimeSeriesDataType type) {
		return new GridTimeMode(type == null ? TimeSeriesDataType.NONE : type);
	}

	/**
	 * Reads the mode from a method's lines, marking the line read.
	 *
	 * @param lines the lines
	 * @return the mode; {@link TimeSeriesDataType#NONE} when no line names one
	 */
	public static GridTimeMode parse(List<ParameterLine> lines) {
		for (ParameterLine line : lines) {
			if (!line.done && line.key.equalsIgnoreCase(KEY)) {
				line.done = true;
				return of(TimeSeriesDataType.fromDisplayName(line.value));
			}
		}
		return of(TimeSeriesDataType.NONE);
	}

	/** @return the data type set */
	public TimeSeriesDataType getType() {
		return type;
	}

	/** @return the data type set */
	public TimeSeriesDataType getTimeSeriesDataType() {
		return type;
	}

	/**
	 * The minutes by which the grids of a record lie after the compute's steps: the time from the
	 * compute's start to the record's first grid, within one interval of the record. A record of
	 * daily grids that start at 06:00 lies 360 minutes after a compute that starts at 00:00.
	 *
	 * @param run the compute reading the record
	 * @param series the record's data
	 * @return the offset in minutes; 0 when the record's start or interval is unknown
	 */
	public int offsetMinutes(AbstractComputeRun run, GridDataSet series) {
		if (run == null || series == null || series.getStartTime() == null || run.getStartTime() == null) {
			return 0;
		}
		Duration interval = series.getInterval();
		long step = interval == null ? 0 : interval.toMinutes();
		if (step <= 0) {
			return 0;
		}
		long minutes = Duration.between(run.getStartTime(), series.getStartTime().toLocalDateTime()).toMinutes();
		return (int) Math.floorMod(minutes, step);
	}

	/**
	 * @param run the compute reading the record
	 * @param series the record's data
	 * @return the offset in minutes, as {@link #offsetMinutes(AbstractComputeRun, GridDataSet)}
	 */
	public int getOffset(AbstractComputeRun run, GridDataSet series) {
		return offsetMinutes(run, series);
	}

	/**
	 * @param run the compute reading the record
	 * @param series the record's data
	 * @return the offset in minutes, as {@link #offsetMinutes(AbstractComputeRun, GridDataSet)}
	 */
	public int getTimeOffset(AbstractComputeRun run, GridDataSet series) {
		return offsetMinutes(run, series);
	}

	/**
	 * @param run the compute reading the record
	 * @param series the record's data
	 * @return the offset in minutes, as {@link #offsetMinutes(AbstractComputeRun, GridDataSet)}
	 */
	public int resolve(AbstractComputeRun run, GridDataSet series) {
		return offsetMinutes(run, series);
	}

	/**
	 * Writes the mode's line; the mode that takes the record's data type writes none.
	 *
	 * @param writer the meteorologic file
	 */
	public void write(PrintWriter writer) {
		if (type != TimeSeriesDataType.NONE) {
			writer.println("     " + KEY + ": " + type.displayName());
		}
	}

	/**
	 * @param writer the meteorologic file, as {@link #write(PrintWriter)}
	 */
	public void writeTo(PrintWriter writer) {
		write(writer);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof GridTimeMode mode && mode.type == type;
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}
}
