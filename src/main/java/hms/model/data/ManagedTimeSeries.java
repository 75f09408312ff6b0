package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;

import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.project.AbstractComputeRun;
import hms.model.project.OutputControl;
import hms.results.cache.TimeSeriesResultsManager;
import hms.util.ControlIntervals;
import hms.util.HecTimeConverter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Encapsulates an {@link HmsTimeSeries} and provides a set of methods to easily manage the time series.
 */
@SuppressWarnings({"SameParameterValue", "unchecked", "UnusedReturnValue"})
public class ManagedTimeSeries {

    private final Logger log = Logger.getLogger(ManagedTimeSeries.class.getName());

    private TimeSeriesResultsManager<?> results;

    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private int interval;
    private int valueCount;
    // This is the reference day for the daily accessors, where slot 1 holds the first day. Only
    // setTimeWindow sets it, so the daily methods need a window first.
    private LocalDate startDate;

    /**
     * The units of the enclosed time series.
     */
    private final DataUnits units;

    /**
     * The label of the units that the values are to be displayed in.
     */
    private String unitLabel;
    /**
     * Unit system in which to display values (1 for US Customary, 2 for SI, as everywhere in the
     * program).
     */
    private int unitSystem;
    /**
     * Unit system in which to write the calculation results (1 for US Customary, 2 for SI).
     */
    private int outputUnitSystem;

    /**
     * The underlying time series that is being managed
     */
    private final HmsTimeSeries timeSeries;
    /**
     * The type of data managed by the time series
     */
    private final DssDataType dataType;

    private final SeriesValues values;
    // Every value change sets this, and only writeDerived clears it. Derived intervals are
    // therefore rebuilt once per batch of changes rather than on every flush.
    private boolean dirty = false;

    // This is passed to SeriesValues.getBuffer when writing. Reads always pass true instead.
    private boolean fillMissing;
    // Decimal places of the values written, as the element's settings ask; -1 leaves them open.
    private int decimalPlaces = -1;

    /**
     * Creates a managed time series of the given data type, unit system and units.
     */
    public ManagedTimeSeries(DssDataType dataType, int unitSystem, DataUnits units) {
        this.dataType = dataType;
        this.unitSystem = unitSystem;
        this.units = units;
        timeSeries = new HmsTimeSeries();
        timeSeries.setDssDataType(dataType);
        if (unitSystem == 2) {
            unitLabel = units.getSiLabel();
        } else if (unitSystem == 1) {
            unitLabel = units.getUsLabel();
        } else {
            unitLabel = " ";
        }
        // The interval is still 0 at this point. setTimeWindow later passes the real interval to
        // the buffer through values.setInterval.
        values = new SeriesValues(this, this.interval);
        fillMissing = false;
    }

    /**
     * Copy constructor.
     *
     * @param original Original ManagedTimeSeries to clone
     */
    public ManagedTimeSeries(ManagedTimeSeries original, boolean cloneValues) {
        this.dataType = original.dataType;
        this.units = new DataUnits(original.units);
        this.unitSystem = original.unitSystem;
        this.unitLabel = original.unitLabel;
        this.timeSeries = new HmsTimeSeries(original.timeSeries, cloneValues);
        this.results = original.results;
        this.startTime = original.startTime;
        this.endTime = original.endTime;
        this.interval = original.interval;
        this.valueCount = original.getValueCount();
        this.startDate = original.startDate;
        this.outputUnitSystem = original.outputUnitSystem;
        // Each copy gets its own SeriesValues bound to itself. fillMissing is not taken from the
        // original and starts false.
        this.values = new SeriesValues(this, this.interval);
        this.fillMissing = false;
    }

    public void setFillMissing(boolean fillMissing) {
        this.fillMissing = fillMissing;
    }

    public void setSpec(SeriesType type) {
        timeSeries.setDescriptor(SeriesDescriptor.forType(type));
    }

    /**
     * Same as {@link #setResults(TimeSeriesResultsManager)}: the compute's results manager, which
     * decides what the buffer writes.
     *
     * @param results the results manager of the compute
     */
    public void setSpec(TimeSeriesResultsManager<?> results) {
        setResults(results);
    }

    /**
     * Clears the values from the underlying time series without changing the time window.
     */
    public synchronized void clearValues() {
        timeSeries.clear();
        values.invalidate();
    }

    public synchronized void invalidate() {
        values.invalidate();
    }

    public boolean hasResults() {
        SeriesDescriptor descriptor = getTimeSeries().getDescriptor();
        // Without a results manager, the answer falls back to whether the ALL output control
        // allows results. The missing manager is only logged at FINE level.
        if (results == null) {
            boolean allCalculated = TimeSeriesResultsManager.allowsResults(OutputControl.ALL);
            Logger.getLogger(ManagedTimeSeries.class.getName()).log(Level.FINE,
                    () -> "Time Series Results Manager not properly initialized on time series: "
                            + descriptor.toString()
            );
            return allCalculated;
        }
        return results.hasResults(getBPart(), descriptor, -9999, OutputControl.ALL);
    }

    /**
     * Returns true if the time series is instantaneous, false otherwise
     */
    public boolean isInstantaneous() {
        return dataType.equals(DssDataType.INST_VAL) || dataType.equals(DssDataType.INST_CUM);
    }

    /**
     * Returns true if the time series is periodic, false otherwise.
     */
    public boolean isPeriodic() {
        return dataType.equals(DssDataType.PER_CUM) || dataType.equals(DssDataType.PER_AVER);
    }

    public void setValueCount(int cnt) {
        valueCount = cnt;
        values.invalidate();
    }

    /**
     * Get the number of values "shown" by the time series. This is different from the number of time slots because
     * instantaneous time series have one additional slot, which contains the value at the end of the time window
     * and which is shown, but not included in, the value count.
     */
    public int getValueCount() {
        return valueCount;
    }

    /**
     * Get the number of slots containing time series values (i.e. the array length).
     */
    public int getSlotCount() {
        // For example, a 24-hour window at 60 minutes has 24 values. An instantaneous series also
        // stores the value at the window end, which gives 25 slots.
        int count = getValueCount();
        if (isInstantaneous())
            ++count;
        return count;
    }

    private int slotIndex(int slot) {
        // position of the slot within the buffer returned for it
        return slot - values.getFirstSlot();
    }

    /**
     * The slot that holds the value at a step's end: the step's number counted from the start of
     * this series' window, which need not be where the step's window starts, as the
     * meteorology's series cover the whole forecast while its leg after the forecast time counts
     * its steps from there. A series without a window, or of another interval, takes the number.
     */
    private int endSlot(TimeStep timeStep) {
        if (startTime == null || timeStep.getInterval() != interval) {
            return timeStep.getIndex();
        }
        int slot = (int) (startTime.until(timeStep.getEndTime(), ChronoUnit.MINUTES) / interval);
        // A periodic series' window starts one interval before its first value.
        return isPeriodic() ? slot + 1 : slot;
    }

    public synchronized double getStartValue(TimeStep timeStep) {
        // Step i ends on slot i, so its start value sits in slot i - 1. Other intervals are
        // resolved by time through getAggregateValue.
        if (timeStep.getInterval() == getInterval()) {
            return valueAtSlot(endSlot(timeStep) - 1);
        }

        return getAggregateValue(timeStep.getStartTime(), timeStep.getInterval());
    }

    public synchronized double getEndValue(TimeStep timeStep) {

        if (timeStep.getInterval() == getInterval()) {
            return valueAtSlot(endSlot(timeStep));
        }
        return getAggregateValue(timeStep.getEndTime(), timeStep.getInterval());
    }

    /**
     * Get the value at the given slot.
     *
     * @param slot
     * @return the value at the given slot
     */
    private synchronized double valueAtSlot(int slot) {
        double[] vals = values.getBuffer(slot, true);
        return vals[slotIndex(slot)];
    }


    /**
     * Get time series value at a time with respect to the interval.
     * <p>
     * If these are instantaneous, then interpolation is needed.
     * <p>
     * If they are periodic, the value of the containing base interval is used.
     *
     * @param in    The time to get the time series value
     * @param interval The interval, in minutes, of the time series to return. This
     *                 interval may the time series basic interval, or some sub-multiple of
     *                 it.
     * @return the applicable time series value
     */
    private synchronized double getAggregateValue(LocalDateTime in, int interval) {
        if (interval == getInterval()) {  // if it is the same as ours
            // For example, 90 minutes after the start at a 30-minute interval reads slot 3.
            // Periodic series read one slot later, to match setSlotValue never writing slot 0 for
            // them.
            int slot = (int) (getStartTime().until(in, ChronoUnit.MINUTES) / interval);
            if (isPeriodic()) {
                ++slot;
            }
            return valueAtSlot(slot);
        }

        // if not the same, then must be sub-divided

        int baseInterval = getInterval();
        // This value is returned unchanged when the data type matches none of the branches below.
        double value = -3.4028234663852886E38;
        LocalDateTime tts = getStartTime();

        if (interval < baseInterval) // typical usage, because interval could not be bigger
        {
            // Cumulative amounts are split evenly across sub-intervals. Take a 60-minute base and
            // a 15-minute request at 90 minutes after the start: 90 / 60 + 1 = 2, and the
            // remainder of 30 raises it to 3. A quarter (15 / 60) of that slot's total is then
            // returned.
            if (getDataType().equals(DssDataType.PER_CUM)) {
                int slot = (int) (tts.until(in, ChronoUnit.MINUTES) / baseInterval + 1);
                if (tts.until(in, ChronoUnit.MINUTES) % baseInterval > 0) {
                    ++slot;
                }
                value = valueAtSlot(slot) * interval / baseInterval;
            } else if (getDataType().equals(DssDataType.PER_AVER)) {
                int slot = (int) (tts.until(in, ChronoUnit.MINUTES) / baseInterval + 1);
                if (tts.until(in, ChronoUnit.MINUTES) % baseInterval > 0) {
                    ++slot;
                }
                value = valueAtSlot(slot);
            } else if (getDataType().equals(DssDataType.INST_VAL) || getDataType().equals(DssDataType.INST_CUM)) {
                // need to interpolate
                int slot = (int) (tts.until(in, ChronoUnit.MINUTES) / baseInterval);
                // For example, a 60-minute base at 90 minutes after the start gives slot 1 and
                // partial 30, so the result lies halfway between slots 1 and 2. On an exact
                // boundary, slot + 1 is never read.
                int partial = (int) (tts.until(in, ChronoUnit.MINUTES) % baseInterval);
                if (partial == 0) {
                    value = valueAtSlot(slot);
                } else {
                    double slotVal = valueAtSlot(slot);
                    value = (valueAtSlot(slot + 1) - slotVal) * ((double) partial / baseInterval) + slotVal;
                }
            }
        } else {
            // Only equal or finer intervals can be derived, so a coarser request is an error.
            throw new UnsupportedOperationException("Requested interval, " + interval
                    + ", is greater than time series interval, " + baseInterval);
        }
        return value;
    }

    /**
     * Get the values of this managed time series. To change values use {@link #setValues(double[])}.
     *
     * @return all of this time series values.
     */
    public synchronized double[] getValues() {
        return values.copyValues();
    }

    /** @return true when the series holds at least one value that is not missing */
    public synchronized boolean hasValues() {
        for (double value : getValues()) {
            if (value != DataRecord.UNDEFINED) {
                return true;
            }
        }
        return false;
    }

    /** @return true when a value of the series is missing, as no data could be found for it */
    public synchronized boolean hasMissingValues() {
        for (double value : getValues()) {
            if (value == DataRecord.UNDEFINED || Double.isNaN(value)) {
                return true;
            }
        }
        return false;
    }

    /** @return true when the series holds values of the present compute, as {@link #hasValues()} */
    public boolean isFilled() {
        return hasValues();
    }

    public synchronized void setStartValue(TimeStep timeStep, double value) {
        int slot = endSlot(timeStep) - 1;
        // Step 0 has no preceding slot, so its start value is dropped without notice.
        if (slot < 0) {
            return; // nothing to set
        }
        setSlotValue(slot, value);
    }

    public synchronized void setEndValue(TimeStep timeStep, double value) {
        setSlotValue(endSlot(timeStep), value);
    }

    synchronized void setSlotValue(int slot, double value) {

        // the first slot of a periodic time series is ignored
        if (slot == 0 && isPeriodic()) {
            return;
        }

        // An empty buffer means the slot cannot be written. The value is then dropped without
        // marking anything modified or dirty.
        double[] vals = values.getBuffer(slot, fillMissing);
        if (vals.length == 0) {
            return;
        }

        vals[slotIndex(slot)] = value;
        // The modified flag makes setTimeWindow flush before changing the window. The dirty flag
        // makes writeDerived rebuild the derived intervals.
        values.setModified(true);
        dirty = true;
    }

    /**
     * Set multiple time series values in bulk.
     */
    public synchronized void setValues(double[] vals) {
        int count = vals.length;
        // An instantaneous array includes the end-of-window slot, which the value count leaves
        // out. For example, 25 values give a count of 24.
        if (isInstantaneous()) {
            setValueCount(count - 1);
        } else {
            setValueCount(count);
        }
        // setValueCount has already invalidated the buffer before the new values are stored.
        values.setValues(vals);
        dirty = true;
        // The values are written out at once, but flush does nothing unless the series has
        // results.
        flush();
    }

    /**
     * Set the value of this time series at the given date.
     *
     * @param date the date to set the value for
     * @param value the value to set
     */
    public synchronized void setDailyValue(LocalDate date, double value) {
        // With startDate as the first day, that day is slot 1 and the next day slot 2. Dates
        // before startDate give slot 0 or less and are ignored.
        int slot = (int) (date.toEpochDay() - startDate.toEpochDay() + 1);
        if (slot > 0) {
            setSlotValue(slot, value);
        }
    }

    public synchronized void setDailyValueFor(TimeStep timeStep, double value) {
        int slot = (int) (timeStep.getDate().toEpochDay() - startDate.toEpochDay() + 1);
        if (slot > 0) {
            setSlotValue(slot, value);
        }
    }

    public synchronized double getDailyValue(TimeStep timeStep) {
        return getValueOnDate(timeStep.getDate());
    }

    /**
     * Get the value at the given date.
     *
     * @param date the date to get the value for
     * @return the value
     */
    public synchronized double getValueOnDate(LocalDate date) {
        return valueAtSlot((int) (date.toEpochDay() - startDate.toEpochDay() + 1));
    }

    public TimeSeriesContainer toContainer() {

        TimeSeriesContainer tsc = new TimeSeriesContainer();
        int outputInterval = getInterval();
        HecTime time = HecTimeConverter.localToHecTime(getStartTime());
        double[] vals = getValues();

        int n = vals.length;
        HecTimeArray times = new HecTimeArray(n);
        // Times are spaced by the base interval from getStartTime, one for each returned value.
        for (int i = 0; i < n; i++) {
            times.set(i, time);
            time.addMinutes(outputInterval);
        }

        tsc.setValues(vals);
        tsc.setTimes(times);
        // A granularity of 60 seconds matches the minute-based interval and times.
        tsc.setTimeGranularitySeconds(60);
        tsc.interval = outputInterval;
        tsc.setType(getDataType().toString());
        tsc.setUnits(getUnitLabel());
        tsc.precision = decimalPlaces;
        tsc.setName(getPathname());
        return tsc;
    }

    /**
     * Set the unit system for displayed values and update the unit label accordingly.
     * <p>
     * {@code unitSystem} should be 1 (US Customary) or 2 (SI); any other value gives a blank label.
     *
     * @param unitSystem the unit system in which to display time series values.
     */
    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
        if (unitSystem == 1) {
            unitLabel = units.getUsLabel();
        } else if (unitSystem == 2) {
            unitLabel = units.getSiLabel();
        } else {
            unitLabel = " ";
        }
    }

    public int getUnitSystem() {
        return unitSystem;
    }

    public String getUnitLabel() {
        return unitLabel;
    }

    public String getUnitLabelFor(int us) {
        // Unlike setUnitSystem, an unknown system gives an empty label here rather than a single
        // space.
        String unitLab = "";
        if (us == 1) {
            unitLab = units.getUsLabel();
        } else if (us == 2) {
            unitLab = units.getSiLabel();
        }
        return unitLab;
    }

    protected DataUnits getUnits() {
        return units;
    }

    public void setOutputUnitSystem(int outputUnitSystem) {
        this.outputUnitSystem = outputUnitSystem;
    }

    protected int getOutputUnitSystem() {
        int us;
        // Only 1 and 2 are accepted. The field stays 0 until setOutputUnitSystem runs, so flush
        // throws a ModelException if the output system was never set.
        switch (outputUnitSystem) {
            case 1:
            case 2:
                us = outputUnitSystem;
                break;
            default:
                ModelException me = new ModelException("Output Unit System is not defined for SimulationTimeSeries");
                me.printStackTrace();
                throw me;
        }
        return us;
    }

    public DssDataType getDataType() {
        return dataType;
    }

    public HmsTimeSeries getWindowedSeries() {
        // The managed series itself is returned and windowed in place. The window is applied only
        // when results exist and both ends are set.
        HmsTimeSeries result = timeSeries;

        if (hasResults()) {
            if (startTime != null && endTime != null) {
                result.setTimeWindow(HecTimeConverter.localToHecTime(startTime), HecTimeConverter.localToHecTime(endTime));
            }
        }

        return result;
    }

    HmsTimeSeries getTimeSeries() {
        return timeSeries;
    }

    public String getDssFileName() {
        return timeSeries.DSSFileName();
    }

    public String getPathname() {
        return timeSeries.pathname();
    }

    public String getBPart() {
        return timeSeries.bPart();
    }

    public String getCPart() {
        return timeSeries.cPart();
    }

    public String getFPart() {
        return timeSeries.fPart();
    }

    public void setFPart(String fPart) {
        timeSeries.setFPart(fPart);
    }

    public void setPathnameParts(final String fName, final String bPart, final String cPart, final String fPart) {
        // build the pathname and replace unsupported characters in its parts
        DSSPathname dssPathname = new DSSPathname();
        // Only the B, C and F parts are set here.
        dssPathname.setBPart(bPart);
        dssPathname.setCPart(cPart);
        dssPathname.setFPart(fPart);
        String sanitized = buildPathname(dssPathname.pathname());
        HmsTimeSeries timeSeries = this.timeSeries;
        timeSeries.setDSSFileName(fName);
        timeSeries.setPathname(sanitized);
    }

    private static String sanitizePart(String part) {
        // This keeps printable ASCII from space to tilde except '/'. Everything else, including
        // control and non-ASCII characters, becomes a space.
        return part.replaceAll("[^ -+\\-.,0-~]", " ");
    }

    @SuppressWarnings("SpellCheckingInspection")
    private static String buildPathname(String pathnameStr) {
        // A pathname with any number of slashes other than seven yields null, and that null is
        // what setPathnameParts stores.
        if (pathnameStr.codePoints().filter(ch -> ch == '/').count() != 7) {
            return null;
        }
        List<String> sanitizedParts = new ArrayList<>();
        List<String> parts = new ArrayList<>(Arrays.asList(pathnameStr.split("/", -1)));
        parts.remove(0); // remove leading empty string
        parts.remove(parts.size() - 1); // remove trailing empty string
        for (String part : parts) {
            sanitizedParts.add(sanitizePart(part));
        }
        return '/' + String.join("/", sanitizedParts) + '/';
    }

    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        // Pending values are written under the old window first, because any change below
        // invalidates the buffer.
        if (values.isModified()) {
            flush();
        }

        boolean clear = false;
        HmsTimeSeries timeSeries = this.timeSeries;
        if (isPeriodic()) {
            LocalDateTime periodStart = start.plusMinutes(interval); // periodic values are stamped at the end of each interval
            if (startTime == null || !startTime.isEqual(periodStart)) {
                this.startTime = periodStart;
                timeSeries.setStartTime(HecTimeConverter.localToHecTime(periodStart));
                startDate = this.startTime.toLocalDate();
                // When the first period ends at midnight, that period belongs to the previous day.
                // For example, a daily window starting at midnight has its first period end at the
                // next midnight. startDate then stays on the window's first day, and that day's
                // value goes in slot 1.
                if (this.startTime.getHour() == 0 && this.startTime.getMinute() == 0) {
                    startDate = startDate.minusDays(1);
                }
                clear = true;
            }
        } else {
            if (startTime == null || !startTime.isEqual(start)) {
                this.startTime = start;
                timeSeries.setStartTime(HecTimeConverter.localToHecTime(start));
                startDate = this.startTime.toLocalDate();
                clear = true;
            }
        }

        if (this.endTime == null || !this.endTime.isEqual(end)) {
            this.endTime = end;
            timeSeries.setEndTime(HecTimeConverter.localToHecTime(end));
            clear = true;
        }
        if (this.interval != interval) {
            this.interval = interval;
            values.setInterval(interval);
            timeSeries.setInterval(interval);
            clear = true;
        }

        if (clear) {
            timeSeries.resetArrayTime();
            // The count uses the unshifted start, so a periodic window keeps the same count. For
            // example, 00:00 to 24:00 at 60 minutes gives 24, and integer division drops a
            // trailing partial interval.
            setValueCount((int) (start.until(end, ChronoUnit.MINUTES) / interval));
            invalidate();
        }
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public int getInterval() {
        return interval;
    }

    public synchronized void changeUnitSystem(int us) {
        int sourceUnitSystem = this.getUnitSystem();
        int targetUnitSystem = us;
        if (targetUnitSystem == sourceUnitSystem) {
            return;
        }

        // Buffered values are converted before the label is switched to the target system.
        values.convertUnitSystem(targetUnitSystem);
        setUnitSystem(targetUnitSystem);
    }

    public void applyOutputUnitSystem(int outputUnitSystem) {
        setOutputUnitSystem(outputUnitSystem);
        // Without results, records left over in the file that overlap the window are deleted
        // instead.
        if (hasResults()) {
            flush();
        } else {
            deleteStaleRecords();
        }
    }

    /**
     * Writes pending values of this time series.
     */
    public synchronized void flush() {
        // Without results nothing is written, and dirty stays set.
        if (!hasResults()) {
            return;
        }

        // convert to output unit system and effective interval
        values.write(getOutputUnitSystem(), getEffectiveInterval());
        // The derived intervals are read back from what values.write just stored, so this call
        // must come after it.
        writeDerived();
    }


    /**
     * Aggregates values for the other output intervals and writes them to DSS.
     */
    private void writeDerived() {
        if (!dirty) {
            return;
        }
        if (results == null) {
            return;
        }

        HmsTimeSeries hts = getTimeSeries();
        String bPart = getBPart();
        SeriesDescriptor ts = hts.getDescriptor();
        // The list is copied so the removal below does not change the list held by the results
        // manager.
        List<String> derivedControls = new ArrayList<>(results.getControlsFor(bPart, ts));
        if (derivedControls.size() <= 1) {
            dirty = false;
            return; // only one control, nothing to derive
        }

        String DSSFileName = hts.DSSFileName();
        String pathname = hts.pathname();
        // flush already wrote the effective interval, so it is not derived again.
        derivedControls.remove(ControlIntervals.intervalName(getEffectiveInterval()));
        updateSeries(DSSFileName, pathname, getStartTime(), getEndTime(), derivedControls);
        dirty = false;
    }


    /**
     * Reads the stored time series and writes the series derived for each of the given controls.
     */
    private static void updateSeries(
            String DSSFileName,
                                     String pathname,
            LocalDateTime startTime, LocalDateTime endTime, List<String> controls) {
        TimeSeriesContainer container = new TimeSeriesContainer();

        container.setName(pathname);

        HecTimeSeries hecTimeSeries = new HecTimeSeries(DSSFileName);
        hecTimeSeries.setStartTime(HecTimeConverter.localToHecTime(startTime));
        hecTimeSeries.setEndTime(HecTimeConverter.localToHecTime(endTime));
        // Every transformer works from this single read of the window.
        hecTimeSeries.read(container, false);

        for (String output : controls) {
            SeriesTransformer transformer = SeriesTransformer.forControl(output);
            TimeSeriesContainer derived = transformer.transform(container);
            // A transformer that returns null is skipped, and the remaining controls are still
            // written.
            if (derived == null) {
                continue;
            }

            hecTimeSeries.write(derived);
            hecTimeSeries.clear();
        }
        hecTimeSeries.done();
    }

    /**
     * Deletes the records of this pathname whose blocks overlap the simulation time window.
     */
    private void deleteStaleRecords() {
        HecDSSUtilities dssFile = new HecDSSUtilities();
        dssFile.setDSSFileName(getDssFileName());

        DSSPathname pathname = new DSSPathname();
        pathname.setPathname(getPathname());
        // Wildcard D and E parts catalog every block and interval stored under this pathname.
        pathname.setDPart("*");
        pathname.setEPart("*");

        String[] catalog = dssFile.getCatalog(false, pathname.toString());

        // select intervals to delete
        List<String> staleIntervals = new ArrayList<>();
        for (String path : catalog) {
            pathname.setPathname(path);
            int[] interval = new int[1];
            // The E part gives the interval, which sets the length of one record block.
            DSSPathname.getTSIntervalSeconds(pathname.ePart(), interval);
            TemporalUnit unit = HecTimeConverter.blockSizeUnit(interval[0]);
            String dParts = pathname.dPart();
            DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                    .parseCaseInsensitive()
                    .appendPattern("ddMMMyyyy")
                    .toFormatter(Locale.ENGLISH);
            try {
                LocalDateTime start = LocalDateTime.of(LocalDate.parse(dParts, formatter), LocalTime.MIDNIGHT);
                LocalDateTime end = start.plus(1, unit);

                // The overlap test is inclusive at both ends, so a block that only touches the
                // window is deleted too.
                if (!start.isAfter(endTime) && !end.isBefore(startTime)) {
                    staleIntervals.add(path);
                }
            } catch (DateTimeParseException ex) {
                // A D part that cannot be parsed is logged, and that record is kept.
                log.log(Level.WARNING, ex, ex::getMessage);
            }
        }

        dssFile.delete(new Vector<>(staleIntervals));
        dssFile.done();
    }

    int getEffectiveInterval() {
        int effectiveInterval;
        if (results == null || results.isNotSelected()) {
            effectiveInterval = interval;
        } else {
            // return interval which results will be written to DSS.
            String bPart = getBPart();
            SeriesDescriptor ts = timeSeries.getDescriptor();
            effectiveInterval = ControlIntervals.intervalMinutes(results.getEarliestControl(bPart, ts));
        }
        // fall back to the base interval unless the effective one is a positive multiple of it
        if (effectiveInterval <= 0) {
            return interval;
        }
        if (interval <= 0) {
            return interval;
        }
        // For example, a base of 15 and an earliest control of 60 give 60. A control of 50 gives
        // 15, because 50 is not a multiple of 15.
        if (effectiveInterval % interval != 0) {
            return interval;
        }
        return effectiveInterval;
    }

    public SeriesValues getValueBuffer() {
        return values;
    }

    public int getBaseInterval() {
        return interval;
    }

    public void setResults(TimeSeriesResultsManager<?> results) {
        this.results = results;

        // The stored series takes the effective interval, which can be coarser than the base
        // interval used by the buffer.
        getTimeSeries().setInterval(getEffectiveInterval());
    }

    public boolean hasCoarserInterval() {
        return getEffectiveInterval() > interval;
    }

    public boolean isPercent() {
        // Either a "%" label, ignoring surrounding whitespace, or a percent series type counts.
        if (getUnitLabel().strip().equals("%")) return true;
        return getTimeSeries().getDescriptor().getSeriesType().isPercent();
    }

    // ----------------------------------------------------------------------
    // The same operations under the names other callers use
    // ----------------------------------------------------------------------

    /** Writes the values, as {@link #flush()}. */
    public void commit() {
        flush();
    }

    /** Writes the values, as {@link #flush()}. */
    public void complete() {
        flush();
    }

    /** Writes the values, as {@link #flush()}. */
    public void finish() {
        flush();
    }

    /**
     * Writes the values once an interval of the compute is done, as {@link #flush()}.
     *
     * @param interval the interval done
     */
    public void finalizeInterval(int interval) {
        flush();
    }

    /** @return the kind of series */
    public SeriesDescriptor getDescriptor() {
        return timeSeries.getDescriptor();
    }

    /** @return the .dss series the values are written to */
    public HmsTimeSeries getSeries() {
        return timeSeries;
    }

    /** @return the series over the window, as {@link #getWindowedSeries()} */
    public HmsTimeSeries toTimeSeries() {
        return getWindowedSeries();
    }

    /**
     * @param timeStep a step
     * @return the value at the step's end, as {@link #getEndValue(TimeStep)}
     */
    public double getValue(TimeStep timeStep) {
        return getEndValue(timeStep);
    }

    /**
     * @param timeStep a step
     * @return the value at the step's end, as {@link #getEndValue(TimeStep)}
     */
    public double getValueAt(TimeStep timeStep) {
        return getEndValue(timeStep);
    }

    /**
     * @param timeStep a step
     * @return the value at the step's end, as {@link #getEndValue(TimeStep)}
     */
    public double valueAt(TimeStep timeStep) {
        return getEndValue(timeStep);
    }

    /**
     * @param timeStep a step
     * @return the value at the step's end, as {@link #getEndValue(TimeStep)}
     */
    public double lookup(TimeStep timeStep) {
        return getEndValue(timeStep);
    }

    /**
     * @param timeStep a step
     * @return the value at the step's end, as {@link #getEndValue(TimeStep)}
     */
    public double getInflow(TimeStep timeStep) {
        return getEndValue(timeStep);
    }

    /**
     * @param timeStep a step
     * @return the value at the step's start, as {@link #getStartValue(TimeStep)}
     */
    public double getStartInflow(TimeStep timeStep) {
        return getStartValue(timeStep);
    }

    /**
     * @param timeStep a step
     * @param value the value at the step's end, as {@link #setEndValue(TimeStep, double)}
     */
    public void setValue(TimeStep timeStep, double value) {
        setEndValue(timeStep, value);
    }

    /**
     * @param timeStep a step
     * @param value the value at the step's end, as {@link #setEndValue(TimeStep, double)}
     */
    public void setValueAt(TimeStep timeStep, double value) {
        setEndValue(timeStep, value);
    }

    /**
     * @param timeStep a step
     * @param value the value at the step's end, as {@link #setEndValue(TimeStep, double)}
     */
    public void store(TimeStep timeStep, double value) {
        setEndValue(timeStep, value);
    }

    /**
     * @param type the kind of series, as {@link #setSpec(SeriesType)}
     */
    public void setSeriesType(SeriesType type) {
        setSpec(type);
    }

    /**
     * @param count the number of values, as {@link #setValueCount(int)}
     */
    public void setSize(int count) {
        setValueCount(count);
    }

    /**
     * Writes the values in a unit system, as {@link #applyOutputUnitSystem(int)}.
     *
     * @param unitSystem 1 for English units, 2 for SI
     */
    public void setStorageType(int unitSystem) {
        applyOutputUnitSystem(unitSystem);
    }

    /**
     * @param decimals the decimal places the values are written with
     */
    public void setDecimalPlaces(int decimals) {
        decimalPlaces = decimals;
    }

    /**
     * Changes the interval, keeping the window when one is set.
     *
     * @param minutes the interval between values
     */
    public void setTimeInterval(int minutes) {
        if (startTime != null && endTime != null) {
            LocalDateTime start = isPeriodic() ? startTime.minusMinutes(interval) : startTime;
            setTimeWindow(start, endTime, minutes);
        } else {
            interval = minutes;
            values.setInterval(minutes);
            timeSeries.setInterval(minutes);
        }
    }

    /**
     * @param minutes the interval between values, as {@link #setTimeInterval(int)}
     */
    public void setInterval2(int minutes) {
        setTimeInterval(minutes);
    }

    /**
     * @param fileName the .dss file
     * @param bPart the B part
     * @param cPart the C part
     * @param fPart the F part, as {@link #setPathnameParts(String, String, String, String)}
     */
    public void setPathname(String fileName, String bPart, String cPart, String fPart) {
        setPathnameParts(fileName, bPart, cPart, fPart);
    }

    /**
     * Writes the values where the compute's results go.
     *
     * @param run the compute
     */
    public void setSeriesContext(AbstractComputeRun run) {
        if (run != null && run.getSpecification() != null) {
            setResults(run.getSpecification().getResultWriter());
        }
    }
}
