/*
 * Points at one DSS time series by file name, pathname and read window, and reads its data only on
 * first use. Any of the four synchronized data getters runs loadSeries once to fill values, times,
 * units and parameter; later calls return those cached fields.
 */
package hms.summary;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;

import hms.model.data.SeriesType;
import hms.util.HecTimeConverter;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeSeriesData
{

	// Logger
	private static final Logger LOGGER = Logger.getLogger(TimeSeriesData.class.getName());

	// Fields (initialized in constructor)
	private final SeriesType source;
	private final String dssFileName;
	private final String pathname;
	private final HecTime startTime;
	private final HecTime endTime;

	// State fields (lazy loading)
	private double[] values;
	private List<ZonedDateTime> times;
	/**
	 * Units and parameter stay null when the read fails or the record is not found, while values
	 * and times get empty defaults.
	 */
	private String units;
	private String parameter;
	/**
	 * Set true in loadSeries's finally block, so a failed read is not retried on later calls.
	 */
	private boolean loaded;

	// Constructor
	TimeSeriesData(TimeSeriesDataBuilder builder)
	{
		this.source = builder.source;
		this.dssFileName = builder.dssFileName;
		this.pathname = builder.pathname;
		this.startTime = builder.startTime;
		this.endTime = builder.endTime;
	}

	public static TimeSeriesDataBuilder builder()
	{
		return new TimeSeriesDataBuilder();
	}

	// Getters
	public SeriesType getSource()
	{
		return source;
	}

	public String getSourceName()
	{
		return source.getName();
	}

	/**
	 * Locking on the instance makes concurrent first calls load only once; loadSeries holds no
	 * lock of its own and is reached only through these getters.
	 */
	public synchronized List<ZonedDateTime> getTimes()
	{
		if (!loaded)
		{
			loadSeries();
		}
		return times;
	}

	public synchronized double[] getValues()
	{
		if (!loaded) loadSeries();
		return values;
	}

	public synchronized String getParameter()
	{
		if (!loaded) loadSeries();
		return parameter;
	}

	public synchronized String getUnits()
	{
		if (!loaded) loadSeries();
		return units;
	}

	private void loadSeries()
	{
		// Initialize empty defaults
		times = Collections.emptyList();
		values = new double[0];

		HecTimeSeries timeSeries = new HecTimeSeries();
		try
		{
			TimeSeriesContainer tsc = new TimeSeriesContainer();
			tsc.setFullName(pathname);
			tsc.setStartTime(startTime);
			tsc.setEndTime(endTime);
			timeSeries.setDSSFileName(dssFileName);
			// A status of 0 means the record was read; any other status keeps the empty defaults
			// and logs a warning.
			int status = timeSeries.read(tsc, true);
			if (status == 0)
			{
				values = tsc.getValues();
				times = toZonedTimes(tsc.getTimes());
				units = tsc.getUnits();

				// A pathname of the form /A/B/C/D/E/F/ splits with an empty first entry, so for
				// "/X/Y/FLOW/D/E/F/" split[3] is "FLOW".
				String[] split = pathname.split("/");
				parameter = split.length > 3 ? split[3] : "";
			} else
			{
				LOGGER.log(Level.WARNING, String.format("%s: Not Found", pathname));
			}
		} catch (Throwable e)
		{
			// Any Throwable is logged and swallowed, leaving the empty defaults in place.
			LOGGER.log(Level.SEVERE, String.format("Failed to read DSS time series: %s from %s", pathname, dssFileName), e);
		} finally
		{
			// Releases the HecTimeSeries on every path, success or failure.
			timeSeries.done();
			// Mark as loaded even on failure
			this.loaded = true;
		}
	}

	private List<ZonedDateTime> toZonedTimes(final HecTimeArray timeArray)
	{
		List<ZonedDateTime> times = new ArrayList<>();
		// Entries that convert to null are dropped, so times can hold fewer entries than values.
		for (int i = 0; i < timeArray.numberElements(); ++i)
		{
			final ZonedDateTime zonedDateTime = HecTimeConverter.toZonedDateTime2(timeArray.element(i));
			if (zonedDateTime != null)
			{
				times.add(zonedDateTime);
			}
		}
		return times;
	}
}
