package hms.model.met.evapotranspiration;

import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.gage.SeriesSource;
import hms.model.met.MetListener;
import hms.model.met.MetStation;
import hms.model.met.Measure;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Implementation of the specified ET time series method.
 */
public class SpecifiedEtMethod extends BaseEtMethod {


    /** Data path of evapotranspiration record to use. */
    private String gageName;
    /** Listener to the source of data. */
    private SpecifiedEtSeriesListener gageListener;


    /**
     * Constructor.
     * 
     * @param number Order of this object in its containing list.
     * @param parent Containing object.
     */
    public SpecifiedEtMethod(int number, MetStation parent) {
        // A new method starts with an empty gage name and no listener, so getItemCount reports one
        // error until a name is set.
        super(number, parent);
        gageName = "";
        gageListener = null;
    }


    /**
     * Copy constructor.
     * 
     * @param source Instance to copy.
     * @param parent Containing object.
     */
    public SpecifiedEtMethod(SpecifiedEtMethod source, MetStation parent) {
        super(source, parent);
        // Most done by superclass constructor.
        gageName = source.getGageName();
        gageListener = null;
        if (gageName != null && !gageName.isEmpty()) {
            // Look up the gage and listen to its record.
            SeriesSource theSource = findGage(gageName);
            if (theSource != null) {
                SeriesRecord theGage = DataStore.getSeriesManager().findRecord(theSource.getName(), theSource.getType());
                gageListener = new SpecifiedEtSeriesListener(this, theGage);
            }
        }
    }


    @Override
    public void dispose() {
        // The listener is detached before the superclass disposes, so the series record no longer
        // calls back into this method.
        if (gageListener != null) {
            gageListener.detach();
            gageListener = null;
        }
        super.dispose();
    }


    @Override
    public EvapotranspirationKind getType() {

        return EvapotranspirationKind.SPECIFIED_ET;
    }


    @Override
    public Set<Measure> getDependencies() {

        return Collections.emptySet();
    }


    @Override
    public int getItemCount() {

        // Check the ET gage name. Report an error if it is missing, not found, or holds invalid data.
        int result = 0;
        // Returns an error count. A missing name counts 1 and a name with no matching ET gage
        // counts 1. Otherwise the count from getDataType2 is added, which may be more than 1. Zero
        // means the input passed.
        String gagePath = this.getGageName();
        if (gagePath == null || gagePath.isEmpty()) {
            Object[] args = { this.getName3() };
            this.postMessage(22552, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            result++;
        } else {
            SeriesSource theSource = this.findGage(gagePath);
            if (theSource == null) {
                Object[] args = { gagePath, this.getName3() };
                this.postMessage(22553, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result++;
            } else {
                // Check the number of errors in the series.
                int errors = theSource.getDataType2();
                if (errors > 0) {
                    // Found invalid data in the selected gage. Report in messages.
                    Object[] args = { this.getName3() };
                    this.postMessage(22554, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    result += errors;
                }
            }
        }

        return result;
    }


    /**
     * Look up the selected observed ET gage.
     * @param name Path to the gage record.
     * @return The gage found, or null if none found.
     */
    /* package */ SeriesSource findGage(String name) {

        // Lookup is limited to ET gages, so a record of another gage type with the same path is
        // not found.
        return DataStore.getSeriesManager().findSource(name, GageType.ET_GAGE);
    }


    @Override
    @Deprecated(since = "4.1")
    public int getRecordCount() {

        throw new UnsupportedOperationException("SpecifiedEt.compute()");
    }


    @Override
    public void initialize(AbstractComputeRun run) {

        // Get all the data for this simulation.
        this.computeAndStore();
    }


    @Override
    public int computeEt(TimeStep unit) {

        // Take the ET amount for this time step from the stored series.
        this.setEtForUnit(unit, this.getDataBuffer().getEndValue(unit));
        return 0;
    }


    @Override
    public void finalizeUnit(TimeStep unit) {

        // Rereads the whole simulation period, not only the given step.
        this.computeAndStore();
    }


    /**
     * Read all data from the ET series within the simulation period.
     */
    private void computeAndStore() {

        // Get all the data for this simulation.
        AbstractComputeRun run = this.getProject();
        int interval = run.getInterval();
        LocalDateTime start = run.getStartTime();
        LocalDateTime stop = run.getEndTime();
        // Whole steps only, so a trailing partial interval is dropped. For example, 00:00 to 10:00
        // at 60 minutes gives 600 / 60 = 10 steps.
        int stepCount = (int) (start.until(stop, ChronoUnit.MINUTES) / interval);
        int maxSize = DataStore.getSettings().getArrayBufferLength();
        String gagePath = this.getGageName();
        GageType gageType = GageType.ET_GAGE;
        double[] timeSeries;
        
        // Series that holds the ET data.
        ManagedTimeSeries series = this.getDataBuffer();
        int errors = 0;
        int total = 0;

        // Read in blocks when the run has more steps than the data store allows at once.
        // Each read starts one interval after the start of its window.
        if (maxSize < stepCount) {
            // Each pass covers at most maxSize steps, and the next window starts where this one
            // ended. With 10 steps and maxSize 4, windows end at 04:00, 08:00 and 10:00 and hold
            // 4, 4 and 2 steps. Their reads begin at 01:00, 05:00 and 09:00.
            for (LocalDateTime now = start; stepCount > 0; stepCount -= Math.min(stepCount, maxSize)) {
                LocalDateTime winStart = now.plusMinutes(interval);
                LocalDateTime winEnd = now.plusMinutes((long) interval * Math.min(stepCount, maxSize));
                timeSeries = this.readGageData(gagePath, gageType, winStart, winEnd, interval);
                // timeSeries is empty if no matching record is found.
                if (timeSeries.length > 0) {
                    if (total == 0) {
                        total += timeSeries.length;
                    } else {
                        total += timeSeries.length - 1;
                    }
                    // Count undefined values.
                    for (double value : timeSeries) {
                        // Values equal to this marker are counted as undefined. They are still
                        // written to the buffer, and the run fails only after every block has been
                        // read.
                        if (value == -3.4028234663852886E38) {
                            errors++;
                        }
                    }
                    // Only non-empty reads are written, and each block is flushed before the
                    // buffer takes the next block's values.
                    series.setTimeWindow(now, winEnd, interval);
                    series.setUnitSystem(2);
                    series.setOutputUnitSystem(this.getOrder());
                    series.setSpec(this.getProject().getSpecification().getSeriesSpec());
                    series.setValues(timeSeries);
                    series.flush();
                }

                // Advance the window parameters.
                now = winEnd;
            }

        } else {
            // If there are fewer time steps than allowed by the data store, process everything at once.
            timeSeries = this.readGageData(gagePath, gageType, start.plusMinutes(interval), stop, interval);
            if (timeSeries.length > 0) {
                // Count undefined values.
                for (double value : timeSeries) {
                    if (value == -3.4028234663852886E38) {
                        errors++;
                    }
                }
                // The window spans the whole run while the read began one interval after start.
                // This matches the blocked branch, where values sit at step ends.
                series.setTimeWindow(start, stop, interval);
                series.setUnitSystem(2);
                series.setOutputUnitSystem(this.getOrder());
                series.setSpec(this.getProject().getSpecification().getSeriesSpec());
                series.setValues(timeSeries);
                series.setInterval2(interval);
                series.flush();
            }
        }

        // Any undefined value posts a message and then aborts with a ModelException. The buffer
        // keeps the values already stored, and the final window reset below is skipped.
        if (errors > 0) {
            Object[] args = { this.getName3(), Integer.toString(errors) };
            ErrorProcessor.notifyError(22550, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException(ErrorProcessor.getMessage(22550, args));
        }

        // Set the window parameters to the start and end of the run.
        this.getDataBuffer().setTimeWindow(start, stop, interval);
    }


    /**
     * Read data from the gage source.
     * 
     * @return {@code double} values from the named gage within the desired time window, or an empty array if the
     *         selected gage does not exist in the model context.
     */
    /* package */ double[] readGageData(String path, GageType type, LocalDateTime start, LocalDateTime stop,
            int interval) {

        double[] result;

        SeriesRecord source = DataStore.getSeriesManager().findRecord(path, type);
        if (source == null) {
            // A missing record is reported and yields an empty array instead of an exception.
            // Callers then leave the buffer unchanged for that window.
            Object[] args = { type.toString(), path, this.getName2() };
            ErrorProcessor.notifyError(22551, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            result = new double[0];
        } else {
            var source2 = source.getSource();
            doubleArrayContainer buffer = new doubleArrayContainer();
            source2.readValues(start, stop, interval, 2, 2, buffer);
            result = new double[buffer.length];
            // Only the first buffer.length entries of the container's array are copied.
            System.arraycopy(buffer.array, 0, result, 0, result.length);
        }

        return result;
    }


    /**
     * Read ET algorithm definitions from a serialized text-based parameter file.
     * 
     * @param input Serialized model input.
     */
    @Override
    public void readCommands(List<ParameterLine> input) {
        // Modification tracking is cleared while lines are applied and set to true afterwards,
        // whether or not any line matched.
        this.setModified(false);

        for (ParameterLine command : input) {
            // Lines consumed by other readers are skipped. Keys match case-insensitively, a later
            // ETGage line overrides an earlier one, and reading stops at the first EndET.
            if (command.done) {
                continue;
            } else if (command.key.equalsIgnoreCase("ETGage")) {
                this.setGageName(command.value);
                command.done = true;
            } else if (command.key.equalsIgnoreCase("EndET")) {
                command.done = true;
                break;
            }
        }

        this.setModified(true);
    }


    /**
     * Write the modified attributes of this object out to a report file used for model input.
     * 
     * @param report The paper being written to.
     * @return 0, if all is well.
     */
    @Override
    public synchronized int writeModifiedInfo2(PrintWriter report) {

        report.println();
        report.println("     Begin ET: " + this.getType().toString());

        // Gage name
        String gagePath = this.getGageName();
        // The gage line is written only for a non-empty name.
        if (gagePath != null && gagePath.length() > 0) {
            report.println("     ET Gage: " + gagePath);
        }

        // Done
        report.println("     End ET:");

        return 0;
    }


    /**
     * Get the name of the gage to be used to estimate the evapotranspiration.
     */
    public synchronized String getGageName() {
        return gageName;
    }

    /**
     * @return the name of the gage the values are read from; see getGageName
     */
    @Override
    public String getSeriesName() {
        return getGageName();
    }


    /**
     * Set the name of the gage to be used to estimate the evapotranspiration. Registers an observer on the
     * new gage if and only if the new name is different from the current name.
     * 
     * @param name New value.
     */
    public synchronized void setGageName(String name) {
        // The name changes only when the DataPaths comparator finds it different. A path it treats
        // as equal keeps the stored spelling and fires no notifications. A null current name
        // always accepts the new value.
        if (gageName == null || DataPaths.getComparator().compare(gageName,name) != 0) {
            gageName = name;
            // The listener is replaced before propagateGage notifies dependents.
            updateGageListener(gageName);
            propagateGage(gageName);
        }
    }


    /**
     * Update the object listening to changes in the data series used by this method.
     * 
     * @param name New name of the source.
     */
    private void updateGageListener(String name) {

        // Get rid of any old listener.
        if (gageListener != null) {
            // Only one listener exists at a time. The old one is detached even when the new name
            // cannot be resolved, which leaves none.
            gageListener.detach();
            gageListener = null;
        }

        // Check to see if this name is eligible to generate a listener.
        if (name != null && name.length() > 0) {
            // Look up the gage and listen to its record.
            SeriesSource theSource = findGage(name);
            if (theSource != null) {
                SeriesRecord theGage = DataStore.getSeriesManager().findRecord(theSource.getName(), theSource.getType());
                gageListener = new SpecifiedEtSeriesListener(this, theGage);
            }
        }
    }


    /**
     * Replace references to a renamed data record.
     * 
     * @param parameterName the old record name.
     * @param parameterValue the new record name.
     * @param type the data type.
     * @return Number of references replaced.
     */
    @Override
    public int applyParameter(String parameterName, String parameterValue, GageType type) {

        // Do everything the superclass does.
        int matched = super.applyParameter(parameterName, parameterValue, type);

        // Check for observed evapotranspiration data.
        if (type.equals(GageType.ET_GAGE)) {
            String theName = this.getGageName();
            // Names are matched with the DataPaths comparator, not plain string equality. Each
            // matching reference adds one to the count.
            if (theName != null && DataPaths.getComparator().equals(parameterName, theName)) {
                if (parameterValue.length() > 0) {
                    this.setGageName(parameterValue);
                } else {
                    // Set value to an empty string to avoid NullPointerExceptions.
                    this.setGageName("");
                }
                matched++;
            }
        }

        return matched;
    }


    /**
     * Get gage field for others to compare with. First ensures the base class contributed changes.
     * 
     * @param output Container for changes to apply within a single save operation.
     */
    @Override
    public void collectItems2(DataChangeSet output) {

        super.collectItems2(output);

        // Check to see if the gage is specified by name.
        String theName = this.getGageName();
        // An empty name contributes no change.
        if (theName != null && theName.length() > 0) {
            output.addChange(new DataChange(output, theName, GageType.ET_GAGE));
        }
    }


    /**
     * Update listeners to new record name.
     * 
     * @param gage Path name to new series.
     */
    private void propagateGage(String gage) {

        // Dependents are marked and notified first. Then listeners that are not EtGageListener are
        // skipped by catching the failed cast.
        this.refreshDependents();
        
        // Tell listeners that follow the gage about the new name.
        for (MetListener listener : this.copyListeners()) {
            try {
                ((EtGageListener) listener).gageChanged(gage);
            } catch (ClassCastException cce) {
                continue;
            }
        }
    }

    /**
     * Marks this component modified and tells its listeners that the data of its gage changed.
     */
    void notifyDataChanged() {
        this.touch();
        for (MetListener listener : this.copyListeners()) {
            listener.onDataChanged();
        }
    }
}
