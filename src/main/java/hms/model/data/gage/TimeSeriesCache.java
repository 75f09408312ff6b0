package hms.model.data.gage;

import hec.heclib.dss.DSSErrorMessage;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.doubleContainer;
import hec.heclib.util.stringContainer;
import hec.hecmath.HecMath;
import hec.hecmath.HecMathException;
import hec.hecmath.TimeSeriesMath;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.DssCatalog;
import hms.model.data.FileStatus;
import hms.model.data.FileStatusCache;
import hms.model.data.HmsTimeSeries;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.time.TimeWindow;
import hms.util.HecTimeConverter;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Internal implementation of time series read services backed by DSS.
 *
 * <p>This enum caches readers and metadata per series source.
 */
enum TimeSeriesCache
{
    /** Singleton instance. */
    INSTANCE;

    /** Log instance. */
    private static final Logger LOGGER =
            Logger.getLogger(TimeSeriesCache.class.getName());

    /** File status cache. */
    private static final FileStatusCache FILE_STATUS_CACHE =
            FileStatusCache.getInstance();

    /** Map of CacheKey to HmsTimeSeries. */
    private final Map<CacheKey, HmsTimeSeries> readerCache =
            new ConcurrentHashMap<>();

    /** Map of CacheKey to SeriesMetadata. */
    private final Map<CacheKey, SeriesMetadata> metadataCache =
            new ConcurrentHashMap<>();

    /** Last modified time for DSS. */
    private final Map<CacheKey, Instant> lastModifiedTimeCache =
            new ConcurrentHashMap<>();

    /**
     * The series of a source, to read its values over a window.
     *
     * @param series the series source
     * @return the time series, as {@link #getReader(SeriesSource)} gives it
     */
    HmsTimeSeries getTimeSeries(SeriesSource series)
    {
        return getReader(series);
    }

    /**
     * Returns the {@link HmsTimeSeries} for the {@link SeriesSource}.
     *
     * @param series the series source
     * @return time-series reader (or {@code null} on error)
     */
    synchronized HmsTimeSeries getReader(SeriesSource series)
    {
        // Retrieve any existing cached reader
        CacheKey key = new CacheKey(CacheKind.HMS_TIME_SERIES, series);

        // Get status for source file
        RecordLocation source = series.getSource();
        // Each CacheKind has its own entry in lastModifiedTimeCache. Refreshing the reader
        // therefore never marks the metadata as current, and the reverse holds too.
        FileStatus status = FILE_STATUS_CACHE.getStatus(source.getFileName());

        // File does not exist or not enough permissions to read it
        if (!status.isReadable())
            return null;

        // Refresh reader if file time has changed
        Instant lastModified = status.getLastModified();
        // Instant.MIN as the default forces a reader to be built the first time a key is seen.
        Instant last = lastModifiedTimeCache.getOrDefault(key, Instant.MIN);
        if (!lastModified.equals(last))
        {
            // Close existing reader if we have one
            Optional.ofNullable(readerCache.get(key))
                    .ifPresent(HecDSSFileAccess::done);

            // Create new reader
            HmsTimeSeries reader = createTimeSeries(source);

            lastModifiedTimeCache.put(key, lastModified);
            readerCache.put(key, reader);

            return reader;
        }

        return readerCache.get(key);
    }

    /**
     * Returns the {@link SeriesMetadata} for the {@link SeriesSource}.
     *
     * @param series the series source
     * @return series metadata
     */
    SeriesMetadata getMetadata(SeriesSource series)
    {
        // Key for any existing cached metadata
        CacheKey key = new CacheKey(CacheKind.METADATA, series);

        // Get status for source file
        RecordLocation source = series.getSource();
        // With no source, or an unreadable file, this returns empty units and INVAL rather than
        // null.
        if (source == null)
            return new SeriesMetadata("", DssDataType.INVAL);

        FileStatus status = FILE_STATUS_CACHE.getStatus(source.getFileName());

        // File does not exist or not enough permissions to read it
        if (!status.isReadable())
            return new SeriesMetadata("", DssDataType.INVAL);

        // Refresh metadata if file time has changed
        Instant lastModified = status.getLastModified();
        Instant last = lastModifiedTimeCache.getOrDefault(key, Instant.MIN);
        if (!lastModified.equals(last))
        {
            // Create new metadata
            SeriesMetadata meta = readMetadata(series);

            lastModifiedTimeCache.put(key, lastModified);
            metadataCache.put(key, meta);
            return meta;
        }

        return metadataCache.get(key);
    }

    /**
     * Clears <i>all</i> file readers and metadata.
     */
    void clearCache()
    {
        // Close the existing readers so we don't leave the files open
        for (var entry : readerCache.entrySet())
        {
            // Each cached reader is closed, and its file status is dropped so the next lookup
            // checks the file again.
            entry.getValue().done();

            // Invalidate the file status
            String path = entry.getKey().getSeries()
                    .getSource()
                    .getFileName();

            FILE_STATUS_CACHE.invalidate(path);
        }

        // Empty the caches
        readerCache.clear();
        metadataCache.clear();
        // The timestamps are cleared with the caches, so every later lookup rebuilds its entry.
        lastModifiedTimeCache.clear();
    }

    /**
     * Invalidates any cached reader or metadata for a {@link SeriesSource}.
     * This should be used when significant changes are made to a source.
     *
     * @param series the series source
     */
    void invalidate(SeriesSource series)
    {
        // The reader and metadata keys differ only by CacheKind. Both entries and both timestamps
        // are removed, so the next getReader or getMetadata call rebuilds them.
        CacheKey key = new CacheKey(CacheKind.HMS_TIME_SERIES, series);

        // Close DSS
        Optional.ofNullable(readerCache.get(key))
                .ifPresent(HecDataManager::done);

        // Invalidate the file status
        String path = key.getSeries()
                .getSource()
                .getFileName();

        FILE_STATUS_CACHE.invalidate(path);

        // Remove any cached series
        readerCache.remove(key);

        // Explicitly remove last modified time
        lastModifiedTimeCache.remove(key);

        // Remove any cached metadata
        CacheKey mk = new CacheKey(CacheKind.METADATA, series);
        metadataCache.remove(mk);

        // Explicitly remove last modified time
        lastModifiedTimeCache.remove(mk);
    }

    /**
     * Returns the start time for a time-series in the DSS file.
     *
     * @param series a {@link SeriesSource}
     * @return the start time
     */
    ZonedDateTime getStartTime(SeriesSource series)
    {
        // Returns null when the file cannot be read.
        return Optional.ofNullable(getReader(series))
                .map(HmsTimeSeries::getFirstTime)
                .map(HecTimeConverter::toZonedDateTime2)
                .orElse(null);
    }

    /**
     * Returns the end time for a time-series in the DSS file.
     *
     * @param series a {@link SeriesSource}
     * @return the end time
     */
    ZonedDateTime getEndTime(SeriesSource series)
    {
        return Optional.ofNullable(getReader(series))
                .map(HmsTimeSeries::getLastTime)
                .map(HecTimeConverter::toZonedDateTime2)
                .orElse(null);
    }

    /**
     * Reads the value of the time-series record beginning at {@code beginInterval},
     * ending at {@code endInterval}, and transformed by {@code dur},
     * and <b><i>always converts the returned value to {@code units}</i></b>.
     *
     * @param series a {@link SeriesSource}
     * @param beginInterval the first time of interest
     * @param endInterval the last time of interest
     * @param units the units to convert to
     * @param dur the transform to apply (0 interpolate, 1 average, 2 accumulate)
     * @param value the resulting time-series value
     * @return {@code 1} on success, otherwise {@code 0}
     */
    int readValue(SeriesSource series, HecTime beginInterval, HecTime endInterval,
            int units, int dur, doubleContainer value)
    {
        // Reads a single value using the int unit code; readValuesInUnits below converts by unit
        // name instead.
        return readSingleValue(series, beginInterval, endInterval, dur, value,
                tsc -> HecDataConversion.convertUnits(tsc, units));
    }

    /**
     * Reads the values (inclusive) of the time-series record beginning at
     * {@code beginInterval}, ending at {@code endInterval}, and transformed
     * by {@code dur} into array {@code values}, and <b><i>always
     * converts the returned values to {@code units}</i></b>.
     *
     * @param series a {@link SeriesSource}
     * @param beginInterval the first time of interest (included)
     * @param endInterval the last time of interest (included)
     * @param interval the interval (minutes) of the resulting values
     * @param units the units to convert to
     * @param dur the transform to apply (0 interpolate, 1 average, 2 accumulate)
     * @param values the resulting array
     * @return the number of values read, or {@code 0} on error
     */
    int readValues(SeriesSource series, HecTime beginInterval, HecTime endInterval,
            int interval, int units, int dur, doubleArrayContainer values)
    {
        return readValuesInto(series, beginInterval, endInterval, interval,
                dur, values, tsc -> HecDataConversion.convertUnits(tsc, units));
    }

    /**
     * Reads the values (inclusive) of the time-series record beginning at
     * {@code beginInterval}, ending at {@code endInterval}, and transformed
     * by {@code dur} into array {@code values}, and <b><i>always
     * converts the returned values to</i></b> {@code units}.
     *
     * @param series a {@link SeriesSource}
     * @param beginInterval the first time of interest (included)
     * @param endInterval the last time of interest (included)
     * @param interval the interval (minutes) of the resulting values
     * @param units the units to convert to
     * @param dur the transform to apply (0 interpolate, 1 average, 2 accumulate)
     * @param values the resulting array
     * @return the number of values read, or {@code 0} on error
     */
    int readValuesInUnits(SeriesSource series, HecTime beginInterval, HecTime endInterval,
            int interval, String units, int dur, doubleArrayContainer values)
    {
        return readValuesInto(series, beginInterval, endInterval, interval,
                dur, values, tsc -> convertUnits(tsc, units));
    }

    /**
     * Reads the values beginning at the window start and ending at
     * the window end into a {@link TimeSeriesContainer}.
     *
     * @param series a {@link SeriesSource}
     * @param window the time window of interest
     * @return time-series container
     */
    TimeSeriesContainer readSeries(SeriesSource series, TimeWindow window)
    {
        return readRawSeries(series, HecTimeConverter.localToHecTime(window.getLocalStart()),
                HecTimeConverter.localToHecTime(window.getLocalEnd()));
    }

    /**
     * Returns the data type of the specified series.
     *
     * <p>
     *     If the series cannot be read, an invalid type is returned.
     * </p>
     *
     * @param series The series to get the data type of.
     * @return The data type of the specified series.
     *<br><br>
     *See {@link DssDataType#fromString}.
     */
    private DssDataType getDataType(SeriesSource series)
    {
        // A null reader leaves the container unread, and its type string is still passed to
        // fromString.
        HmsTimeSeries reader = getReader(series);
        TimeSeriesContainer values = new TimeSeriesContainer();

        if (reader != null)
        {
            reader.read(values, true);
        }

        String type = values.getType();

        return DssDataType.fromString(type);
    }

    /**
     * Reads the values beginning just prior to {@code beginInterval}
     * and ending just after {@code endInterval} into a {@link TimeSeriesContainer}.
     *
     * @param series a {@link SeriesSource}
     * @param beginInterval the first time of interest (included)
     * @param endInterval the last time of interest (included)
     * @param interval the interval (minutes) of the resulting values
     * @return time-series container
     */
    private TimeSeriesContainer readSeriesWithPadding(SeriesSource series,
            HecTime beginInterval, HecTime endInterval, int interval)
    {
        // Determine the padding relative to the native interval and the interval of interest!
        int padding = Math.max(interval, getInterval(series.getSource()));

        // Get padded start time
        HecTime start = new HecTime(beginInterval);
        start.subtractMinutes(padding);

        // Get padded end time
        HecTime end = new HecTime(endInterval);
        end.addMinutes(padding);

        return readRawSeries(series, start, end);
    }

    /**
     * Reads the local values for a {@link SeriesSource} within a time window.
     *
     * @param series a {@link SeriesSource}
     * @param start local start time
     * @param end local end time
     * @return time series container
     */
    private TimeSeriesContainer readRawSeries(SeriesSource series,
            HecTime start, HecTime end)
    {
        // Create DSS reader (ok to not cache)
        RecordLocation source = series.getSource();
        // A fresh reader per call, closed below, so nothing here depends on the cached readers.
        HecTimeSeries reader = new HecTimeSeries();
        reader.setDSSFileName(source.getFileName());

        // Begin reading
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.setStartTime(start);
        tsc.setEndTime(end);
        tsc.setFullName(source.getPathname());

        int code = reader.read(tsc, false);

        // Check for errors
        DSSErrorMessage error = reader.getLastError();
        // Read errors are only logged. The container is still returned, possibly with no values,
        // and the later steps decide what to do with it.
        if (code < 0
                && error.errorCode != 0)
        {
            // Log error, but don't block reading
            LOGGER.warning(error::message);
        }

        // Closed on every path before returning, since this reader is never cached.
        reader.done();

        // Drop quality flags
        tsc.quality = null;
        tsc.quality7 = null;

        return tsc;
    }

    /**
     * Reads the value of the time-series record beginning at {@code beginInterval},
     * ending at {@code endInterval}, and transformed by {@code dur},
     * using the specified unit conversion strategy.
     *
     * @param series a {@link SeriesSource}
     * @param beginInterval the first time of interest (included)
     * @param endInterval the last time of interest (included)
     * @param dur the transform to apply (0 interpolate, 1 average, 2 accumulate)
     * @param value the resulting value
     * @param converter a unit conversion strategy
     * @return {@code 1} on success, otherwise {@code 0}
     */
    private int readSingleValue(SeriesSource series, HecTime beginInterval,
            HecTime endInterval, int dur, doubleContainer value,
            Consumer<TimeSeriesContainer> converter)
    {
        // The interval is the whole span, so the grid holds two points: the start and the end.
        // Example: 12:00 to 13:00 gives interval 60 and two values.
        int interval = minutesBetween(beginInterval, endInterval);
        doubleArrayContainer values = new doubleArrayContainer();

        int count = readValuesInto(series, beginInterval, endInterval, interval,
                dur, values, converter);
        if (count == 0)
        {
            return 0;
        }

        // Set final value
        DssDataType type = getDataType(series);

        // Accumulated INST_CUM data comes from successive differences over a grid started one
        // interval early, and its value is taken from the last index, the end of the span. Every
        // other case takes index 1, the end of the span.
        if (dur == 2 && type.equals(DssDataType.INST_CUM))
        {
            value.value = values.array[count - 1];
        }
        else
        {
            value.value = values.array[1];
        }

        return 1;
    }

    /**
     * Reads the values of the time-series record beginning at {@code beginInterval},
     * ending at {@code endInterval}, and transformed by {@code dur},
     * using the specified unit conversion strategy.
     *
     * @param series a {@link SeriesSource}
     * @param beginInterval the first time of interest (included)
     * @param endInterval the last time of interest (included)
     * @param interval the interval (minutes) of the resulting values
     * @param dur the transform to apply (0 interpolate, 1 average, 2 accumulate)
     * @param values the resulting array
     * @param converter a unit conversion strategy
     * @return the number of values read, or {@code 0} on error
     */
    private int readValuesInto(SeriesSource series, HecTime beginInterval,
            HecTime endInterval, int interval, int dur,
            doubleArrayContainer values, Consumer<TimeSeriesContainer> converter)
    {
        // Create array reference
        prepareArray(values, beginInterval, endInterval, interval);

        // Read the time-series values and handle errors
        TimeSeriesContainer tsc = readSeriesWithPadding(series, beginInterval,
                endInterval, interval);

        // Special cases
        if (!validateNonNegative(tsc))
            return 0;

        // Compute the time series
        tsc = computeTransform(tsc, beginInterval, endInterval, interval, dur);
        // Null comes from an unsupported dur or a HecMathException.
        if (tsc == null)
            return 0;

        // Convert values and update the supplied array
        converter.accept(tsc);

        // The container's count replaces the size set by prepareArray.
        int count = tsc.numberValues;
        values.resize(count);
        System.arraycopy(tsc.values, 0, values.array, 0, count);

        return count;
    }

    /**
     * Returns the interval of the time-series in minutes.
     *
     * @param source a {@link RecordLocation}
     * @return the interval (minutes)
     */
    static int getIntervalMinutes(RecordLocation source)
    {
        // Unlike getInterval, this has no special cases for irregular E parts.
        return HecTimeSeriesBase.getIntervalFromEPart(new DSSPathname(
                source.getPathname()).ePart());
    }

    /**
     * Returns a new DSS time-series reader for the specified source.
     *
     * @param source a {@link RecordLocation}
     * @return DSS time series reader
     */
    private static HmsTimeSeries createTimeSeries(RecordLocation source)
    {
        // Invalid sources get an unconfigured reader
        if (!source.isValid())
        {
            // An invalid source still gets a reader, but one with no file or pathname set.
            LOGGER.warning(() -> "Invalid DSS DataSource: " + source);
            return new HmsTimeSeries();
        }

        HmsTimeSeries reader = new HmsTimeSeries();
        reader.setDSSFileName(source.getFileName());
        reader.setPathname(source.getPathname());

        return reader;
    }

    /**
     * Read the metadata for a series.
     *
     * @param series a {@link SeriesSource}
     * @return metadata for the series
     */
    private static SeriesMetadata readMetadata(SeriesSource series)
    {
        RecordLocation source = series.getSource();
        HecTimeSeries dss = new HecTimeSeries(source.getFileName());
        try
        {
            var earliest = new HecTime();
            var latest = new HecTime();
            var units = new stringContainer();
            var type = new stringContainer();

            // A return of 0 means success. The first try uses the pathname with the D part of the
            // earliest time window.
            if (dss.getTSRecordInfo(buildPathname(series), earliest, latest, units, type) == 0)
            {
                return new SeriesMetadata(units.toString(), DssDataType.fromString(type.toString()));
            }

            // Fall back to a matching pathname from the file's catalog
            var optional = findPathname(source);
            if (optional.isEmpty())
            {
                return new SeriesMetadata("", DssDataType.INVAL);
            }

            if (dss.getTSRecordInfo(optional.get(), earliest, latest, units, type) == 0)
            {
                return new SeriesMetadata(units.toString(), DssDataType.fromString(type.toString()));
            }

            // Set the found pathname and read the series values
            dss.setPathname(optional.get());

            var tsc = new TimeSeriesContainer();

            if (dss.read(tsc, false) == 0)
            {
                return new SeriesMetadata(tsc.getUnits(), DssDataType.fromString(tsc.getType()));
            }

            String message = "Failed to retrieve metadata for gage: " + series.getName();
            LOGGER.log(Level.WARNING, message);
            return new SeriesMetadata("", DssDataType.INVAL);
        }
        finally
        {
            dss.done();
        }
    }

    /**
     * Finds a pathname in the catalog of the source file whose A, B, C and
     * F parts match those of the source pathname.
     *
     * @param source a {@link RecordLocation}
     * @return the first matching pathname, if any
     */
    private static Optional<String> findPathname(RecordLocation source)
    {
        // Catalog lookup happens only when the source options enable it; otherwise the fallback is
        // skipped.
        boolean searchCatalog = source.getOptions().isCatalogSearchEnabled();
        if (!searchCatalog)
            return Optional.empty();

        String path = source.getPathname();
        DSSPathname pathname = new DSSPathname(path);

        return DssCatalog.INSTANCE
                .getPathnames(source.getFileName())
                .stream()
                .filter(p ->
                {
                    DSSPathname other = new DSSPathname(p);
                    String a = other.aPart();
                    String b = other.bPart();
                    String c = other.cPart();
                    String f = other.fPart();

                    // Parts are compared ignoring case. D and E are not compared, so a record with
                    // another date block or interval can match. The first match in catalog order
                    // wins.
                    return a.equalsIgnoreCase(pathname.aPart())
                            && b.equalsIgnoreCase(pathname.bPart())
                            && c.equalsIgnoreCase(pathname.cPart())
                            && f.equalsIgnoreCase(pathname.fPart());
                })
                .findFirst();
    }

    /**
     * Returns the source pathname with its D part replaced by that of the
     * first time window of the series, or the unchanged source pathname if
     * the series has no time windows.
     *
     * @param series a {@link SeriesSource}
     * @return the built pathname
     */
    private static String buildPathname(SeriesSource series)
    {
        // The earliest window is chosen by getSortKey, not by list order.
        var optional = series.getTimeWindows()
                .stream()
                .min(Comparator.comparing(TimeWindow::getSortKey));

        if (optional.isEmpty())
        {
            var source = series.getSource();
            return source.getPathname();
        }

        // Replace the D part with the one of the first time window
        String dPart = optional
                .map(TimeWindow::getDatePart)
                .orElse("");

        DSSPathname pathname = new DSSPathname(series.getSource().getPathname());
        pathname.setDPart(dPart);

        return pathname.getPathname();
    }

    /**
     * Returns the interval (minutes) used when reading from the time-series
     * in a DSS file.
     *
     * @param source a {@link RecordLocation}
     * @return the interval (minutes)
     */
    private static int getInterval(RecordLocation source)
    {
        String ePart = new DSSPathname(source.getPathname()).ePart().toUpperCase();
        int i;

        switch (ePart)
        {
            // Irregular-interval E parts get fixed padding widths. All other E parts use the
            // interval the library derives from them.
            case "IR-MONTH" -> i = 1440;
            case "IR-YEAR" -> i = 14400;
            case "IR-DECADE" -> i = 44640;
            case "IR-CENTURY" -> i = 525600;
            default -> i = HecTimeSeriesBase.getIntervalFromEPart(ePart);
        }

        return i;
    }

    /**
     * Convert the units of the container values.
     *
     * @param tsc the time-series container
     * @param to  units to convert to
     */
    private static void convertUnits(TimeSeriesContainer tsc, String to)
    {
        // Get the data and requested units
        String from = tsc.units.toLowerCase().trim();
        // Both unit names are compared in lower case with spaces trimmed.
        to = to.toLowerCase();
        to = to.trim();

        // No conversion is needed if the units are the same
        if (from.equals(to))
            return;

        int fromUnits = -1;
        int toUnits = -1;

        // Only these four speed units are recognised. Any other name leaves -1, and the values are
        // returned unconverted.
        switch (from)
        {
            case "mph" ->
            {
                fromUnits = 290;
            }
            case "ft/s" ->
            {
                fromUnits = 291;
            }
            case "kph" ->
            {
                fromUnits = 190;
            }
            case "m/s" ->
            {
                fromUnits = 191;
            }
        }

        switch (to)
        {
            case "mph" ->
            {
                toUnits = 290;
            }
            case "ft/s" ->
            {
                toUnits = 291;
            }
            case "kph" ->
            {
                toUnits = 190;
            }
            case "m/s" ->
            {
                toUnits = 191;
            }
        }

        /*
         * If the units types are not recognized, this part of the method will
         * be skipped.
         */
        if (fromUnits == -1 || toUnits == -1)
            return;

        // Get the conversion factor
        double convFactor = HecDataConversion.conversionFactor(fromUnits, toUnits);

        // When the factor equals either of these values, no conversion is applied.
        if (convFactor != -3.4028234663852886E38
                && convFactor != -1.0d)
        {
            for (int i = 0; i < tsc.numberValues; i++)
            {
                // Make sure the value isn't undefined
                if (tsc.values[i] != -3.4028234663852886E38)
                {
                    tsc.values[i] *= convFactor;
                }
            }
        }
    }

    /**
     * Returns the number of minutes between two HecTime objects.
     *
     * @param start the first time
     * @param end   the last time
     * @return the computed interval
     */
    private static int minutesBetween(HecTime start, HecTime end)
    {
        LocalDateTime f = start.getLocalDateTime();
        LocalDateTime l = end.getLocalDateTime();

        // Partial minutes are truncated, and the result is cast to int.
        return (int) Duration.between(f, l).toMinutes();
    }

    /**
     * Prepares a double array reference for values in a range of time-series
     * data.
     *
     * @param array    the database array reference
     * @param start    the first time (inclusive)
     * @param end      the last time (inclusive)
     * @param interval the interval
     */
    private static void prepareArray(doubleArrayContainer array,
            HecTime start, HecTime end, int interval)
    {
        int intervals = countIntervals(start, end, interval);
        array.resize(intervals);
        Arrays.fill(array.array, -3.4028234663852886E38);
    }

    /**
     * Returns the number of intervals between two times (inclusive).
     *
     * @param beginInterval the first time (inclusive)
     * @param endInterval   the last time (inclusive)
     * @param interval      the interval of the data
     * @return the number of intervals
     */
    private static int countIntervals(HecTime beginInterval,
            HecTime endInterval, int interval)
    {
        // Equal times still give two slots, so readSingleValue's index 1 always exists.
        int intervals = 2;
        if (!beginInterval.equalTo(endInterval))
        {
            // The +1 counts both endpoints. Example: 00:00 to 06:00 at 60 minutes gives 6
            // intervals, so 7 values.
            intervals = beginInterval.computeNumberIntervals(endInterval, interval);
            intervals++;
        }

        return intervals;
    }

    /**
     * Validates a container of values to ensure none are negative - if its an
     * Instantaneous-Cumulative type.
     *
     * @param tsc the series
     * @return true if valid, otherwise false
     */
    private static boolean validateNonNegative(TimeSeriesContainer tsc)
    {
        // Is this an Instantaneous-Cumulative type?
        String dt = tsc.getType();
        // Only INST_CUM data is checked. Undefined values are skipped, and the first negative
        // value stops the check.
        if (DssDataType.fromString(dt).equals(DssDataType.INST_CUM))
        {
            // Walk the series checking for negative values - which are invalid
            // in this specific case only
            for (int i = 0; i < tsc.values.length; i++)
            {
                if (tsc.values[i] != -3.4028234663852886E38
                        && tsc.values[i] < 0.0d)
                {
                    ErrorProcessor.notifyError(10620,
                            new Object[]
                                    {
                                            "<Gage Name>"
                                    }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Compute the time series using the container, the interval, and the duration
     * specified
     *
     * @param tsc      the container to use
     * @param start    the first time of interest (inclusive)
     * @param end      the last time of interest (inclusive)
     * @param interval the interval to use
     * @param dur      the transform to calculate
     * @return the resulting container
     */
    private static TimeSeriesContainer computeTransform(TimeSeriesContainer tsc,
            HecTime start, HecTime end, int interval, int dur)
    {
        try
        {
            TimeSeriesMath math = new TimeSeriesMath();
            math.setData(tsc);

            // Create time-series container
            TimeSeriesContainer result = new TimeSeriesContainer();

            HecTime actStart = new HecTime(start);
            HecTime actEnd = new HecTime(end);

            // Cumulative data starts one interval earlier
            String type0 = tsc.getType();
            DssDataType type = DssDataType.fromString(type0);
            // The extra slot at the start gives successive differences a value before the first
            // time of interest.
            if (type.equals(DssDataType.INST_CUM))
            {
                actStart.subtractMinutes(interval);
            }

            // Create times
            int nvals = countIntervals(actStart, actEnd, interval);

            // Create data
            result.interval = interval;
            result.numberValues = nvals;
            result.values = new double[result.numberValues];
            result.times = new int[result.numberValues];

            // Assign start time to result
            HecTime startTime = new HecTime(actStart);
            // Grid times are stored as HecTime values at granularity 1, stepped by interval
            // minutes from the start.
            startTime.setTimeGranularity(1);
            result.times[0] = startTime.value();

            // Increment and assign times
            HecTime current = new HecTime(startTime);
            for (int i = 1; i < nvals; i++)
            {
                current.addMinutes(interval);
                result.times[i] = current.value();
            }

            // Set data for time-series math operations
            TimeSeriesMath m2 = new TimeSeriesMath();
            m2.setData(result);

            HecMath hecMath = null;

            // dur values other than 0, 1 and 2 leave hecMath null, so null is returned.
            if (dur == 0)
            {
                hecMath = math.transformTimeSeries(m2, "INT", true);
            }
            else if (dur == 1)
            {
                hecMath = math.transformTimeSeries(m2, "AVE", true);
            }
            else if (dur == 2)
            {
                if (type.equals(DssDataType.INST_CUM))
                {
                    // Cumulative readings are interpolated onto the grid, and per-interval amounts
                    // are then taken as successive differences.
                    HecMath prev = math.transformTimeSeries(m2, "INT", true);

                    if (prev != null)
                    {
                        hecMath = prev.successiveDifferences();
                    }

                }
                else
                {
                    hecMath = math.transformTimeSeries(m2, "ACC", true);
                }
            }

            // Extract back the actual container
            TimeSeriesContainer tsc2 = null;
            // A transform that fails or does not yield a TimeSeriesContainer returns null.
            if (hecMath != null && hecMath.getData() instanceof TimeSeriesContainer container)
            {
                tsc2 = container;
            }

            return tsc2;
        }
        catch (HecMathException e)
        {
            LOGGER.severe(() -> "Failed to compute time series: " + e.getMessage());
            return null;
        }
    }
}
