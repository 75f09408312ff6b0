package hms.model.met.depthArea;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.grid.FloatGrid;
import hms.model.GeometryIndexCache;
import hms.model.ModelException;
import hms.model.Parameter;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.PrecipGageGroup;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridDataSet;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

/**
 * MetSim precipitation: daily depths read from a precipitation grid are spread over the day by
 * the method of Bohn et al. (2019), as a triangular storm of a given duration whose peak falls at
 * a given time of day. The part of the triangle outside the day is dropped and the rest scaled up,
 * so the day keeps its depth. The duration and the time of the peak each come from a fixed value,
 * an annual pattern by day of the year, or a grid.
 */
public class MetSimPrecip extends PrecipitationMethod
{
	/** minutes in a day */
	private static final double DAY = 1440.0;

	private String gridName = "";
	private DisaggMethod disaggregation = DisaggMethod.BOHN_2019;
	private final Characteristic duration = new Characteristic("StormDuration", DataType.PRECIPITATION_STORM_DURATION, 360.0);
	private final Characteristic peak = new Characteristic("TimeToPeak", DataType.PRECIPITATION_STORM_TIME_TO_PEAK, 720.0);
	private GeometryIndexCache sampler;

	/**
	 * One storm characteristic: where it comes from, and its value, pattern or grid.
	 */
	private static final class Characteristic
	{
		private final String key;
		private final DataType gridType;
		private StormCharacteristic source = StormCharacteristic.FIXED_VALUE;
		private double value;
		private String name = "";

		private Characteristic(String key, DataType gridType, double value)
		{
			this.key = key;
			this.gridType = gridType;
			this.value = value;
		}

		private void copy(Characteristic other)
		{
			source = other.source;
			value = other.value;
			name = other.name;
		}

		/**
		 * @param element the place
		 * @param day the start of the day
		 * @return the characteristic, in minutes
		 */
		private double valueAt(SpatialElement element, LocalDateTime day)
		{
			switch (source)
			{
			case ANNUAL_PATTERN:
				RatingTable table = DataStore.find(name, DataType.PARAMETER_VALUE_PATTERN);
				return table == null ? PrecipComputation.MISSING : table.interpolate(day.getDayOfYear(), 1);
			case GRID:
				GridDataSet data = DataStore.getInstance().getGridData(name, gridType);
				if (data == null)
				{
					return PrecipComputation.MISSING;
				}
				FloatGrid grid = data.getGrid(data.getStartTime().toLocalDateTime(), data.getEndTime().toLocalDateTime(), 2);
				return grid.valueAt(new GeometryIndexCache(data.getGridDefinition()).getIndices(element));
			default:
				return value;
			}
		}

		private boolean read(ParameterLine line)
		{
			if (line.key.equalsIgnoreCase(key + "Method"))
			{
				source = StormCharacteristic.fromInternalString(line.value);
			}
			else if (line.key.equalsIgnoreCase(key))
			{
				value = Double.parseDouble(line.value.trim());
			}
			else if (line.key.equalsIgnoreCase(key + "Source"))
			{
				name = line.value;
			}
			else
			{
				return false;
			}
			return true;
		}

		private void write(PrintWriter out, String label)
		{
			out.println("     " + label + " Method: " + source.getInternalName());
			if (source == StormCharacteristic.FIXED_VALUE)
			{
				out.println("     " + label + ": " + value);
			}
			else
			{
				out.println("     " + label + " Source: " + name);
			}
		}
	}

	/**
	 * @param parent the meteorologic model
	 */
	MetSimPrecip(MeteorologicModel parent)
	{
		super(parent);
	}

	/**
	 * @param source the method to copy
	 * @param parent the meteorologic model of the copy
	 */
	MetSimPrecip(MetSimPrecip source, MeteorologicModel parent)
	{
		super(source, parent);
		gridName = source.gridName;
		disaggregation = source.disaggregation;
		duration.copy(source.duration);
		peak.copy(source.peak);
	}

	/**
	 * The method has no parameter a run may vary, so every name is unknown.
	 *
	 * @param name the name of a parameter
	 * @param decimals the precision of the copy
	 * @return never
	 */
	public static Parameter<?> createParameter(String name, int decimals)
	{
		return copyParameter(List.of(), name, decimals, PrecipMethodType.METSIM_PRECIP);
	}

	@Override
	public PrecipMethodType getMethod()
	{
		return PrecipMethodType.METSIM_PRECIP;
	}

	/**
	 * The cumulative fraction of a triangular storm by a time of day.
	 *
	 * @param minutes the time of day
	 * @param start the start of the storm
	 * @param top the peak of the storm
	 * @param end the end of the storm
	 * @return the fraction
	 */
	static double triangle(double minutes, double start, double top, double end)
	{
		if (minutes <= start)
		{
			return 0.0;
		}
		if (minutes >= end)
		{
			return 1.0;
		}
		if (minutes <= top)
		{
			return top == start ? 0.0 : (minutes - start) * (minutes - start) / ((end - start) * (top - start));
		}
		return end == top ? 1.0 : 1.0 - (end - minutes) * (end - minutes) / ((end - start) * (end - top));
	}

	/**
	 * The share of a day's depth that falls between two times of the day.
	 *
	 * @param from the start, in minutes after midnight
	 * @param to the end, in minutes after midnight
	 * @param length the duration of the storm, in minutes
	 * @param time the time of the peak, in minutes after midnight
	 * @return the share
	 */
	static double share(double from, double to, double length, double time)
	{
		double start = time - length / 2.0;
		double end = time + length / 2.0;
		double day = triangle(DAY, start, time, end) - triangle(0.0, start, time, end);
		if (day <= 0.0)
		{
			return from <= 0.0 ? 1.0 : 0.0;
		}
		return (triangle(to, start, time, end) - triangle(from, start, time, end)) / day;
	}

	@Override
	public double getValue(SpatialElement element, TimeStep step)
	{
		return getValues(new SpatialElement[] {element}, step)[0];
	}

	@Override
	public double[] getValues(SpatialElement[] elements, TimeStep step)
	{
		GridDataSet data = DataStore.getInstance().getGridData(gridName, DataType.PRECIPITATION);
		if (data == null)
		{
			postMessage(24253, new Object[] {gridName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException();
		}
		LocalDateTime day = step.getStart().toLocalDate().atStartOfDay();
		FloatGrid daily = data.getGrid(day, day.plusDays(1), getUnitSystem());
		GeometryIndexCache cells = sampler;
		if (cells == null || !cells.isValid())
		{
			cells = new GeometryIndexCache(data.getGridDefinition());
			sampler = cells;
		}
		double from = Duration.between(day, step.getStart()).toMinutes();
		double to = from + step.getInterval();
		double[] values = new double[elements.length];
		for (int i = 0; i < elements.length; i++)
		{
			double depth = daily == null ? PrecipComputation.MISSING : daily.valueAt(cells.getIndices(elements[i]));
			double length = duration.valueAt(elements[i], day);
			double time = peak.valueAt(elements[i], day);
			if (!StringUtil.isValid(depth) || !StringUtil.isValid(length) || !StringUtil.isValid(time))
			{
				values[i] = PrecipComputation.MISSING;
			}
			else
			{
				values[i] = depth * share(from, to, Math.max(length, 0.0), time);
			}
		}
		return values;
	}

	/**
	 * The subbasins of a gridded method keep no data of their own: their cells read the grid.
	 *
	 * @param station the station
	 * @return the station's computation
	 */
	@Override
	public PrecipComputation createComputation(MetStation station)
	{
		return new PrecipComputation(getUnitSystem(), station)
		{
			@Override
			public PrecipMethodType getPrecipType()
			{
				return PrecipMethodType.METSIM_PRECIP;
			}
		};
	}

	@Override
	public PrecipComputation createComputationFrom(PrecipComputation from, MetStation station, PrecipGageGroup parent)
	{
		return createComputation(station);
	}

	/**
	 * Reads the method's block: the grid, the disaggregation and the two storm characteristics.
	 *
	 * @param lines the lines of the block
	 */
	public void loadParameters(List<ParameterLine> lines)
	{
		for (ParameterLine line : lines)
		{
			if (line.done)
			{
				continue;
			}
			if (line.key.equalsIgnoreCase("GridName"))
			{
				gridName = line.value;
			}
			else if (line.key.equalsIgnoreCase("DisaggregationMethod"))
			{
				disaggregation = DisaggMethod.fromInternalString(line.value);
			}
			else if (!duration.read(line) && !peak.read(line))
			{
				if (line.key.equalsIgnoreCase("End"))
				{
					line.done = true;
					break;
				}
				continue;
			}
			line.done = true;
		}
	}

	@Override
	public int writeReport(PrintWriter out)
	{
		out.println();
		out.println("Precip Method Parameters: " + getMethod().toString());
		writeModifiedInfo(out);
		out.println("     Grid Name: " + gridName);
		out.println("     Disaggregation Method: " + disaggregation.getInternalName());
		duration.write(out, "Storm Duration");
		peak.write(out, "Time To Peak");
		out.println("End:");
		return super.writeReport(out);
	}

	@Override
	public void collectItems(DataChangeSet changes)
	{
		if (!gridName.isEmpty())
		{
			changes.add(new DataChange(changes, gridName, DataType.PRECIPITATION));
		}
	}
}
