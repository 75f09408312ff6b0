package hms.model.data.gage;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.doubleContainer;
import hec.io.TimeSeriesContainer;

import hms.model.data.HmsTimeSeries;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.time.TimeWindow;
import hms.model.met.depthArea.PrecipAccumulation;
import hms.util.HecTimeConverter;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.List;

/**
 * Contracts for objects that behave as gage (TimeSeries) data sources.
 *
 * <p>Reads and metadata lookups are delegated to {@link TimeSeriesCache}.
 */
public interface SeriesSource
{
//	======================================================================
//	Default get methods
//	======================================================================

	/**
	 * Returns the start time of the series.
	 *
	 * @return start time
	 */
	default ZonedDateTime getStart() { return TimeSeriesCache.INSTANCE.getStartTime(this); }

	/**
	 * Returns the end time of the series.
	 * @return end time
	 */
	default ZonedDateTime getEnd() { return TimeSeriesCache.INSTANCE.getEndTime(this); }

	/**
	 * Gets a {@link TimeSeriesContainer} containing the values within the specified window.
	 *
	 * @param window window
	 * @return time series container
	 */
	default TimeSeriesContainer getSeries(TimeWindow window)
	{
		// Reads and metadata lookups pass this source to the shared TimeSeriesCache instance.
		return TimeSeriesCache.INSTANCE.readSeries(this, window);
	}

	/**
	 * Reads series values into a container using local date-times.
	 *
	 * <p>The method converts the provided {@link LocalDateTime} bounds to {@link HecTime},
	 * then reads values into {@code containerValue}.
	 *
	 * @param minimumHecTime first date
	 * @param maximumHecTime last date
	 * @param timeOperation  time operation option
	 * @param optionFlag     read operation option
	 * @param containerValue output container for values
	 * @return status of the read operation
	 */
	default int readValues(
		LocalDateTime minimumHecTime,
		LocalDateTime maximumHecTime,
		int timeOperation,
		int optionFlag,
		doubleContainer containerValue)
	{
		// Both bounds are converted first, so the cache receives HecTime values, not local
		// date-times.
		var start = HecTimeConverter.localToHecTime(minimumHecTime);
		var end = HecTimeConverter.localToHecTime(maximumHecTime);
		return TimeSeriesCache.INSTANCE.readValue(this, start, end, timeOperation, optionFlag, containerValue);
	}

	/**
	 * Reads the value over a span, as {@link #readValues(LocalDateTime, LocalDateTime, int, int, doubleContainer)}.
	 *
	 * @param start the span's start
	 * @param end the span's end
	 * @param timeOperation how the value is taken over the span
	 * @param optionFlag read options
	 * @param container receives the value
	 * @return status of the read operation
	 */
	default int readValue(LocalDateTime start, LocalDateTime end, int timeOperation, int optionFlag,
			doubleContainer container)
	{
		return readValues(start, end, timeOperation, optionFlag, container);
	}

	/**
	 * Takes the value over a span, as {@link #readValues(LocalDateTime, LocalDateTime, int, int, doubleContainer)}.
	 *
	 * @param start the span's start
	 * @param end the span's end
	 * @param timeOperation how the value is taken over the span
	 * @param optionFlag read options
	 * @param container receives the value
	 * @return status of the read operation
	 */
	default int computeValue(LocalDateTime start, LocalDateTime end, int timeOperation, int optionFlag,
			doubleContainer container)
	{
		return readValues(start, end, timeOperation, optionFlag, container);
	}

	/**
	 * Reads values into arrays using local date-times.
	 *
	 * <p>The method converts the provided {@link LocalDateTime} bounds to {@link HecTime}
	 * and delegates to {@link #readValues(HecTime, HecTime, int, int, int, doubleArrayContainer)}.
	 *
	 * @param minimumHecTime   first date
	 * @param maximumHecTime   last date
	 * @param timeOperation    time operation option
	 * @param unitIndex        unit index
	 * @param optionFlag       read operation option
	 * @param containerValue   output container for values
	 * @return status of the read operation
	 */
	default int readValues(
		LocalDateTime minimumHecTime,
		LocalDateTime maximumHecTime,
		int timeOperation,
		int unitIndex,
		int optionFlag,
		doubleArrayContainer containerValue)
	{
		var minimum = HecTimeConverter.localToHecTime(minimumHecTime);
		var maximum = HecTimeConverter.localToHecTime(maximumHecTime);
		return this.readValues(minimum, maximum, timeOperation, unitIndex, optionFlag, containerValue);
	}

	/**
	 * Reads values into arrays using local date-times with explicit units.
	 *
	 * <p>The method converts the provided {@link LocalDateTime} bounds to {@link HecTime}
	 * and reads the values in the requested unit.
	 *
	 * @param minimumHecTime  first date
	 * @param maximumHecTime   last date
	 * @param timeOperation    time operation option
	 * @param valueUnit        desired unit
	 * @param optionFlag       read operation option
	 * @param containerValue   output container for values
	 * @return status of the read operation
	 */
	default int readValues(
		LocalDateTime minimumHecTime,
		LocalDateTime maximumHecTime,
		int timeOperation,
		String  valueUnit,
		int optionFlag,
		doubleArrayContainer containerValue)
	{
		var start = HecTimeConverter.localToHecTime(minimumHecTime);
		var end = HecTimeConverter.localToHecTime(maximumHecTime);

		// The unit string goes to the cache unchanged.
		return TimeSeriesCache.INSTANCE.readValuesInUnits(this, start, end, timeOperation, valueUnit, optionFlag, containerValue);
	}

	/**
	 * Reads time series values between start time and end time
	 * @param startTime Start time to read data
	 * @param endTime End time to read data
	 * @return status of the read operation
	 */
	/**
	 * Reads values over a window, as {@link #readValues(LocalDateTime, LocalDateTime, int, int, int, doubleArrayContainer)}.
	 *
	 * @param start the window's start
	 * @param end the window's end
	 * @param timeOperation how values are taken over each interval
	 * @param unitIndex the unit system of the values
	 * @param optionFlag read options
	 * @param container receives the values
	 * @return the number of values read
	 */
	default int read(LocalDateTime start, LocalDateTime end, int timeOperation, int unitIndex, int optionFlag,
			doubleArrayContainer container)
	{
		return readValues(start, end, timeOperation, unitIndex, optionFlag, container);
	}

	/**
	 * Reads the values over a window at an interval: a period-cumulative record is accumulated
	 * over each interval, a period average averaged, and instantaneous values interpolated.
	 *
	 * @param start the window's start
	 * @param end the window's end
	 * @param interval the interval of the values, in minutes
	 * @param units the unit label of the values; null for the unit system's units
	 * @param unitSystem 1 for English units, 2 for SI; used when no label is given
	 * @param container receives the values
	 * @return the number of values read, 0 on error
	 */
	default int fetchValues(LocalDateTime start, LocalDateTime end, int interval, String units, int unitSystem,
			doubleArrayContainer container)
	{
		DssDataType type = getDataType();
		int transform = DssDataType.PER_CUM.equals(type) ? 2 : DssDataType.PER_AVER.equals(type) ? 1 : 0;
		HecTime first = HecTimeConverter.localToHecTime(start);
		HecTime last = HecTimeConverter.localToHecTime(end);
		return units == null
				? TimeSeriesCache.INSTANCE.readValues(this, first, last, interval, unitSystem, transform, container)
				: TimeSeriesCache.INSTANCE.readValuesInUnits(this, first, last, interval, units, transform, container);
	}

	default int readValues(HecTime startTime, HecTime endTime, int interval, int timeOperation, int option, doubleArrayContainer container)
	{
		// Every LocalDateTime overload ends in a cache call with HecTime bounds; this overload
		// passes its bounds straight through.
		return TimeSeriesCache.INSTANCE.readValues(this, startTime, endTime, interval, timeOperation, option, container);
	}

	/**
	 * Sends this source to a validation check. If invalid, error messages will be developed.
	 *
	 * @return True if this source is valid.
	 */
	default boolean isValid() { return SeriesValidator.checkDssFile(getName(), getType(), getSource()); }

	/**
	 * Checks the source's record, posting a message for each problem found.
	 *
	 * @return the number of problems, as {@link #getDataType2()}
	 */
	default int getErrorCount() { return getDataType2(); }

	/**
	 * Gets the precipitation accumulation, derived from the data type of precipitation gages.
	 * @return precipitation accumulation
	 */
	default PrecipAccumulation getPrecipType()
	{
		// A gage that is not a precipitation gage yields UNSPECIFIED_PRECIP without looking up its
		// data type.
		if (!getType().equals(GageType.PRECIP_GAGE)) return PrecipAccumulation.UNSPECIFIED_PRECIP;
		var dataType = getDataType();
		// The data type comes from cached metadata. A precipitation data type that matches neither
		// accumulation also falls back to UNSPECIFIED_PRECIP.
		if (dataType.equals(PrecipAccumulation.INCREMENTAL_PRECIP.getDataType())) return PrecipAccumulation.INCREMENTAL_PRECIP;
		if (dataType.equals(PrecipAccumulation.CUMULATIVE_PRECIP.getDataType())) return PrecipAccumulation.CUMULATIVE_PRECIP;
		return PrecipAccumulation.UNSPECIFIED_PRECIP;
	}

	/**
	 * Returns the time interval of the source, or 0 when no pathname is set.
	 *
	 * @return time interval
	 */
	default int getInterval()
	{
		var source = getSource();
		// A null source, a null pathname or an empty pathname yields 0 without a cache lookup, so
		// 0 means "no interval".
		if (source == null || source.getPathname() == null || source.getPathname().isEmpty()) return 0;
		return TimeSeriesCache.getIntervalMinutes(source);
	}

//	======================================================================
//		Abstract Methods
//	======================================================================

	/**
	 * Name identifying this source
	 *
	 * @return Series name
	 */
	String getName();

	/**
	 * Type of this source
	 *
	 * @return Series type
	 */
	GageType getType();

	/**
	 * Gets the DSS record of this source.
	 *
	 * @return RecordLocation containing DSS path information
	 */
	RecordLocation getSource();

	/**
	 * Gets the time windows of this source.
	 *
	 * @return time windows
	 */
	List<TimeWindow> getTimeWindows();

	/**
	 * Gets the {@link HmsTimeSeries} associated with this series specification.
	 *
	 * @return the equivalent {@link HmsTimeSeries} for this series.
	 */
	default HmsTimeSeries getTimeSeries() { return TimeSeriesCache.INSTANCE.getTimeSeries(this); }

	/**
	 * Validates the source's record, posting a message for each problem found.
	 * @return the number of problems; 0 when the record is valid
	 */
	int getDataType2();

//	======================================================================
//	Cached metadata
//	======================================================================

	/**
	 * Gets the data type of the series.
	 *
	 * @return data type of the series
	 */
	default DssDataType getDataType() { return TimeSeriesCache.INSTANCE.getMetadata(this).getDataType(); }

	/**
	 * Gets the units name of the series.
	 *
	 * @return units name of the series
	 */
	default String getUnits() { return TimeSeriesCache.INSTANCE.getMetadata(this).getUnits(); }

}
