package hms.model.data.grid.timing;

import hec.heclib.dss.DssDataType;

import hms.model.data.grid.GridData2;
import hms.model.data.grid.SampleValues;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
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
	 * The data type that a record is read as: the one set, else the one the record says, else
	 * instantaneous values.
	 *
	 * @param run the compute reading the record
	 * @param series the record's data
	 * @return the .dss data type's code
	 */
	public int resolve(AbstractComputeRun run, GridData2 series) {
		if (type != TimeSeriesDataType.NONE) {
			return type.getDssDataType().value();
		}
		SampleValues.Kind kind = series == null ? SampleValues.Kind.INSTANTANEOUS
				: series.getSampleValues().map(SampleValues::getDataType).orElse(SampleValues.Kind.INSTANTANEOUS);
		return switch (kind) {
			case ACCUMULATION -> DssDataType.PER_CUM.value();
			case AVERAGE -> DssDataType.PER_AVER.value();
			case INSTANTANEOUS -> DssDataType.INST_VAL.value();
		};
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
