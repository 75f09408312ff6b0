package hms.model.data.grid;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Locale;

import mil.army.usace.hec.vortex.VortexGrid;

/**
 * What the first grid of a record tells about the record, as the validators check it: the file's
 * format, the variable read, the time the grid covers and how its values are meant.
 */
public final class SampleValues {

	/** How a grid's values relate to the time it covers. */
	public enum Kind {
		/** Values at one instant. */
		INSTANTANEOUS,
		/** Values summed over the time covered. */
		ACCUMULATION,
		/** Values averaged over the time covered. */
		AVERAGE
	}

	private final String format;
	private final String variable;
	private final ZonedDateTime startTime;
	private final ZonedDateTime endTime;
	private final Duration interval;
	private final Kind kind;

	private SampleValues(VortexGrid grid) {
		String file = grid.fileName() == null ? "" : grid.fileName();
		int dot = file.lastIndexOf('.');
		format = dot < 0 ? "" : file.substring(dot + 1).toLowerCase(Locale.ROOT);
		variable = grid.shortName() == null ? "" : grid.shortName();
		startTime = grid.startTime();
		endTime = grid.endTime();
		interval = grid.interval();
		kind = kindOf(grid);
	}

	/**
	 * The kind follows what the grid's name or description says ("INST", "AVER"); a grid that
	 * covers a time span and says neither holds accumulations.
	 */
	private static Kind kindOf(VortexGrid grid) {
		String text = ((grid.fullName() == null ? "" : grid.fullName()) + " "
				+ (grid.description() == null ? "" : grid.description())).toUpperCase(Locale.ROOT);
		if (text.contains("INST")) {
			return Kind.INSTANTANEOUS;
		}
		if (text.contains("AVER") || text.contains("MEAN")) {
			return Kind.AVERAGE;
		}
		boolean span = grid.startTime() != null && grid.endTime() != null && grid.endTime().isAfter(grid.startTime());
		return span ? Kind.ACCUMULATION : Kind.INSTANTANEOUS;
	}

	/**
	 * @param grid a grid read from a record
	 * @return what it tells about the record
	 */
	static SampleValues fromGrid(VortexGrid grid) {
		return new SampleValues(grid);
	}

	/** @return the file's format: its extension, such as "nc" */
	public String getFormat() {
		return format;
	}

	/** @return the variable read */
	public String getVariable() {
		return variable;
	}

	/** @return true when the grid states the time it covers */
	public boolean isEnabled() {
		return startTime != null && endTime != null;
	}

	/** @return the start of the time the grid covers */
	public ZonedDateTime getStartTime() {
		return startTime;
	}

	/** @return the end of the time the grid covers */
	public ZonedDateTime getEndTime() {
		return endTime;
	}

	/** @return the interval between the record's grids, or null */
	public Duration getInterval() {
		return interval;
	}

	/** @return how the values relate to the time the grid covers */
	public Kind getDataType() {
		return kind;
	}
}
