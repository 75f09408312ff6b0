package hms.model.met.interp;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.doubleArrayContainer;

import hms.geo.adjust.CoordinateList;
import hms.geo.adjust.Gage;
import hms.geo.adjust.GageSet;
import hms.geo.adjust.GridSelection;
import hms.geo.adjust.InterpolationMethod;
import hms.geo.transform.CoordinateTransformer;
import hms.grid.GridGeometry;
import hms.grid.FloatGrid;
import hms.met.adjust.AdjustmentType;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridDataSet;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.quantity.Length;
import javax.measure.quantity.Temperature;

import mil.army.usace.hec.vortex.geo.WktFactory;

import org.locationtech.jts.geom.Coordinate;

import systems.uom.common.USCustomary;
import tech.units.indriya.unit.Units;

/**
 * What an interpolation of gage series onto the records of a met model is made of: the kind of
 * gage, the gages, how values are interpolated between them and adjusted, the grid the values go
 * to, the source of a bias adjustment, the label of the series written, and the unit system the
 * gages are read in. A model file keeps the settings as lines of the method's block.
 */
public class InterpolationSettings
{
	private GageType gageType = GageType.PRECIP_GAGE;
	private GridSelection gridSelection;
	private AdjustmentType adjustmentType;
	private InterpolationMethod interpolation;
	private final List<String> gageNames = new ArrayList<>();
	private String sourceName = "";
	private String label = "";
	private int unitSystem = 2;
	private ZonedDateTime lastModified;

	/**
	 * Collects the settings an interpolator starts with.
	 */
	public static final class Builder
	{
		private final InterpolationSettings settings = new InterpolationSettings();

		/** @param type the kind of gage @return this builder */
		public Builder gageType(GageType type)
		{
			settings.gageType = type;
			return this;
		}

		/** @param selection how the grid is chosen @return this builder */
		public Builder gridSelection(GridSelection selection)
		{
			settings.gridSelection = selection;
			return this;
		}

		/** @param type the adjustment @return this builder */
		public Builder adjustmentType(AdjustmentType type)
		{
			settings.adjustmentType = type;
			return this;
		}

		/** @return the settings */
		public InterpolationSettings build()
		{
			return settings;
		}
	}

	private InterpolationSettings()
	{
	}

	/**
	 * @param source the settings to copy
	 */
	public InterpolationSettings(InterpolationSettings source)
	{
		gageType = source.gageType;
		gridSelection = source.gridSelection;
		adjustmentType = source.adjustmentType;
		interpolation = source.interpolation;
		gageNames.addAll(source.gageNames);
		sourceName = source.sourceName;
		label = source.label;
		unitSystem = source.unitSystem;
		lastModified = source.lastModified;
	}

	/**
	 * @return a builder of settings
	 */
	public static Builder builder()
	{
		return new Builder();
	}

	/**
	 * @return a copy of the settings
	 */
	public InterpolationSettings copy()
	{
		return new InterpolationSettings(this);
	}

	/**
	 * @param <E> an enumeration
	 * @param values its values
	 * @param text a name
	 * @return the value whose name or text matches, ignoring case and blanks, or null
	 */
	private static <E extends Enum<E>> E match(E[] values, String text)
	{
		String key = text.replace(" ", "");
		for (E value : values)
		{
			if (value.name().replace("_", "").equalsIgnoreCase(key)
					|| value.toString().replace(" ", "").equalsIgnoreCase(key))
			{
				return value;
			}
		}
		return null;
	}

	/**
	 * Reads settings from the lines of a method's block, marking the lines it takes.
	 *
	 * @param lines the lines
	 * @return the settings
	 */
	public static InterpolationSettings parse(List<ParameterLine> lines)
	{
		InterpolationSettings settings = new InterpolationSettings();
		for (ParameterLine line : lines)
		{
			if (line.done)
			{
				continue;
			}
			String key = line.key;
			if (key.equalsIgnoreCase("GageType"))
			{
				settings.gageType = GageType.fromName(line.value);
			}
			else if (key.equalsIgnoreCase("InterpolationMethod"))
			{
				settings.interpolation = match(InterpolationMethod.values(), line.value);
			}
			else if (key.equalsIgnoreCase("AdjustmentMethod"))
			{
				settings.adjustmentType = match(AdjustmentType.values(), line.value);
			}
			else if (key.equalsIgnoreCase("GridSelection"))
			{
				settings.gridSelection = match(GridSelection.values(), line.value);
			}
			else if (key.equalsIgnoreCase("InterpolationGage"))
			{
				settings.gageNames.add(line.value);
			}
			else if (key.equalsIgnoreCase("AdjustmentSource"))
			{
				settings.sourceName = line.value;
			}
			else if (key.equalsIgnoreCase("InterpolationLabel"))
			{
				settings.label = line.value;
			}
			else if (key.equalsIgnoreCase("GageUnitSystem"))
			{
				settings.unitSystem = line.value.equalsIgnoreCase("English") ? 1 : 2;
			}
			else
			{
				continue;
			}
			line.done = true;
		}
		return settings;
	}

	/**
	 * Reads settings from the lines of a method's block; see parse.
	 *
	 * @param lines the lines
	 * @return the settings
	 */
	public static InterpolationSettings fromLines(List<ParameterLine> lines)
	{
		return parse(lines);
	}

	/**
	 * Writes the settings as lines of a method's block.
	 *
	 * @param out the writer
	 * @return 0
	 */
	public int write(PrintWriter out)
	{
		out.println("     Gage Type: " + gageType);
		if (interpolation != null)
		{
			out.println("     Interpolation Method: " + interpolation);
		}
		if (adjustmentType != null)
		{
			out.println("     Adjustment Method: " + adjustmentType);
		}
		if (gridSelection != null)
		{
			out.println("     Grid Selection: " + gridSelection);
		}
		for (String name : gageNames)
		{
			out.println("     Interpolation Gage: " + name);
		}
		if (!sourceName.isEmpty())
		{
			out.println("     Adjustment Source: " + sourceName);
		}
		if (!label.isEmpty())
		{
			out.println("     Interpolation Label: " + label);
		}
		out.println("     Gage Unit System: " + (unitSystem == 1 ? "English" : "Metric"));
		return 0;
	}

	/**
	 * Writes the settings as lines of a method's block; see write.
	 *
	 * @param out the writer
	 * @return 0
	 */
	public int writeSettings(PrintWriter out)
	{
		return write(out);
	}

	/**
	 * @param other other settings
	 * @return true when both make the same interpolation
	 */
	public boolean isSameAs(InterpolationSettings other)
	{
		return other != null && gageType == other.gageType && gridSelection == other.gridSelection
				&& adjustmentType == other.adjustmentType && interpolation == other.interpolation
				&& gageNames.equals(other.gageNames) && sourceName.equals(other.sourceName)
				&& label.equals(other.label) && unitSystem == other.unitSystem
				&& Objects.equals(lastModified, other.lastModified);
	}

	/**
	 * @return the kind of gage interpolated
	 */
	public GageType getGageType()
	{
		return gageType;
	}

	/**
	 * @return the adjustment of the interpolated values
	 */
	public AdjustmentType getAdjustmentType()
	{
		return adjustmentType;
	}

	/**
	 * @return the adjustment of the interpolated values; see getAdjustmentType
	 */
	public AdjustmentType getAdjustment()
	{
		return getAdjustmentType();
	}

	/**
	 * @return how values are interpolated between the gages
	 */
	public InterpolationMethod getInterpolation()
	{
		return interpolation;
	}

	/**
	 * @param gridPath the grid the values go to; every grid takes the same method
	 * @return how values are interpolated between the gages
	 */
	public InterpolationMethod getInterpolation(String gridPath)
	{
		return interpolation;
	}

	/**
	 * @return the gages interpolated, those the data store does not have left out
	 */
	public List<SeriesRecord> getSeriesRecords()
	{
		List<SeriesRecord> records = new ArrayList<>();
		for (String name : gageNames)
		{
			SeriesRecord record = DataStore.getInstance().findRecord(name, gageType);
			if (record != null)
			{
				records.add(record);
			}
		}
		return records;
	}

	/**
	 * @return the gages interpolated; see getSeriesRecords
	 */
	public List<SeriesRecord> getSeries()
	{
		return getSeriesRecords();
	}

	/**
	 * The gages are read as incremental depths for precipitation and evapotranspiration, and as
	 * instantaneous values otherwise.
	 *
	 * @return the kind of value the gages hold
	 */
	public DssDataType getDataType()
	{
		return gageType == GageType.PRECIP_GAGE || gageType == GageType.ET_GAGE ? DssDataType.PER_CUM
				: DssDataType.INST_VAL;
	}

	/**
	 * @return the name of the source of a bias adjustment
	 */
	public String getSourceName()
	{
		return sourceName;
	}

	/**
	 * @return the label of the series written
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * @return the unit system the gages are read in
	 */
	public int getUnitSystem()
	{
		return unitSystem;
	}

	/**
	 * @return when the settings last changed, or null
	 */
	public ZonedDateTime getLastModified()
	{
		return lastModified;
	}

	/**
	 * @param time when the settings last changed
	 */
	public void setLastModifiedTime(ZonedDateTime time)
	{
		lastModified = time;
	}

	/**
	 * @return the shortest positive interval of the gages, in minutes
	 * @throws IllegalStateException when no gage has a positive interval
	 */
	public int minimumInterval()
	{
		int min = Integer.MAX_VALUE;
		for (SeriesRecord record : getSeriesRecords())
		{
			if (record.getInterval() > 0)
			{
				min = Math.min(min, record.getInterval());
			}
		}
		if (min == Integer.MAX_VALUE)
		{
			throw new IllegalStateException("No gage has an interval");
		}
		return min;
	}

	/**
	 * Reads the values of each gage over a window.
	 *
	 * @param start the start of the window
	 * @param end the end of the window
	 * @param interval the interval the values are read at, in minutes
	 * @param units the unit label the values are read in
	 * @return the values of each gage, in the gages' order
	 */
	public List<doubleArrayContainer> readValues(LocalDateTime start, LocalDateTime end, int interval, String units)
	{
		List<doubleArrayContainer> values = new ArrayList<>();
		for (SeriesRecord record : getSeriesRecords())
		{
			doubleArrayContainer container = new doubleArrayContainer();
			record.getSource().fetchValues(start, end, interval, units, unitSystem, container);
			values.add(container);
		}
		return values;
	}

	/**
	 * The gages stand at their longitude and latitude; they are moved into the coordinate system
	 * of the grid the values go to.
	 *
	 * @param reference the coordinate system of the grid, as well-known text or a file that
	 *        states it; null or blank keeps longitude and latitude
	 * @return the locations of the gages, in the gages' order
	 */
	public CoordinateList getCoordinates(String reference)
	{
		List<Coordinate> points = new ArrayList<>();
		try (CoordinateTransformer transformer = CoordinateTransformer.builder()
				.from(WktFactory.fromEpsg(4326)).to(reference).build())
		{
			for (SeriesRecord record : getSeriesRecords())
			{
				points.add(transformer.transform(new Coordinate(record.getLongitude().getValue(),
						record.getLatitude().getValue())));
			}
		}
		return new CoordinateList(points);
	}

	/**
	 * @param reference the coordinate system of the grid the values go to; see getCoordinates
	 * @return the gages with their locations in that system and their elevations, NaN where a gage
	 *         has none
	 */
	public GageSet getOptions(String reference)
	{
		List<SeriesRecord> records = getSeriesRecords();
		CoordinateList points = getCoordinates(reference);
		Gage[] gages = new Gage[records.size()];
		for (int i = 0; i < gages.length; i++)
		{
			// SeriesRecord gives the gage's elevation under getEndTime.
			double elevation = records.get(i).getEndTime().value();
			gages[i] = new Gage(points.getX(i), points.getY(i),
					StringUtil.isValid(elevation) ? (float) elevation : Float.NaN);
		}
		return new GageSet(gages);
	}

	/**
	 * @return the bias grid the adjustment source names, or null when the data store has none
	 */
	private FloatGrid readBias()
	{
		GridDataSet data = DataStore.getInstance().getGridData(sourceName, DataType.PRECIPITATION);
		return data == null ? null : data.getGeometry();
	}

	/**
	 * The bias grid is read as it is stored, so it must be in the coordinate system of the grid
	 * the values go to.
	 *
	 * @param reference the coordinate system of the grid the values go to
	 * @param unit the length unit of that grid's coordinates
	 * @return the bias multipliers on their grid, or null when the source has none
	 */
	public FloatGrid getBias(String reference, Unit<Length> unit)
	{
		return readBias();
	}

	/**
	 * Bias values are multipliers without units, so they need no conversion.
	 *
	 * @param reference the coordinate system of the grid the values go to
	 * @param unit the length unit of that grid's coordinates
	 * @return null: the values are used as they are
	 */
	public UnitConverter getConversion(String reference, Unit<Length> unit)
	{
		return null;
	}

	/**
	 * The lapse adjustment gives temperature differences in the unit of the lapse rate, per unit
	 * of elevation; this converts them to the temperature unit the gages are read in.
	 *
	 * @param from the temperature unit of the lapse rate
	 * @param elevationUnit the unit of the elevations the rate was multiplied by
	 * @return the conversion, or null when the gages are read in the rate's unit
	 */
	public UnitConverter getUnitConversion(Unit<Temperature> from, Unit<?> elevationUnit)
	{
		Unit<Temperature> gageUnit = unitSystem == 1 ? USCustomary.FAHRENHEIT : Units.CELSIUS;
		return from.equals(gageUnit) ? null : from.getConverterTo(gageUnit);
	}

	/**
	 * @param reference the coordinate system of the grid the values go to
	 * @param count the number of points the values go to
	 * @return the cells of the bias grid, or null when the source has none
	 */
	public GridGeometry getGrid(String reference, int count)
	{
		FloatGrid bias = readBias();
		return bias == null ? null : bias.getCoverage();
	}

	/**
	 * @param reference the coordinate system of the grid the values go to
	 * @param count the number of points the values go to
	 * @return the bias multiplier of each cell, or null when the source has none
	 */
	public float[] getValues(String reference, int count)
	{
		FloatGrid bias = readBias();
		return bias == null ? null : bias.getData();
	}
}
