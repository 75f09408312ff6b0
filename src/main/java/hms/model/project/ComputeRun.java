/*
 * Runs one simulation from start to finish, then redirects the changed input records that the run
 * reads. doCompute attaches an output log and marks the run's DSS file as active. It then checks
 * the time window and save-state times, prepares the models, and sizes the progress tracker in
 * execute. After that it computes meteorology and then the basin in one or more passes, writes the
 * results and reports the elapsed time. The basin model, its subbasin list and the window set
 * through setWindow are shared across every pass. The finally block undoes the log, path and file
 * setup on every exit. prepareData collects data changes from the meteorology model and each
 * element, then points each grid or gage record at an alternate path from the dataset's mapping,
 * or reloads it.
 */
package hms.model.project;

import hec.heclib.dss.HecDSSFileAccess;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.SimulationMessageProcessor;
import hms.model.Project;
import hms.model.ModelException;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataVariant;
import hms.model.data.DataPaths;
import hms.model.data.VariantSource;
import hms.model.data.DataStore;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.data.grid2.RecordLocation;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComputeRun extends AbstractComputeRun {
    private static final Logger log = Logger.getLogger(ComputeRun.class.getName());
    /**
     * Kept here so getRun returns the same run given to the superclass; its name, manager, tracker
     * and DSS file name are read through it.
     */
    private final SimulationRun run;
    public ComputeRun(Project project, SimulationRun run, boolean flag) {
        super(project, run, flag);
        this.run = run;
        registerMessages();
    }
    public SimulationRun getRun() {
        return run;
    }
    protected String getSimulationName() {
        return getRun().getName();
    }
    @Override
    public String getRunName() {
        return getSimulationName();
    }
    @Override
    public void prepare(boolean flag) {
        // Data preparation is delegated to the shared DataStore instance with this run and the
        // caller's flag.
        DataStore.getInstance().prepare(run, flag);
    }
    /**
     * The tracker is fetched from the run on every call, so each caller sees whatever tracker the
     * run holds at that moment.
     */
    @Override
    public ProgressTracker getComputeKind() {
        SimulationRun simulationRun = getRun();
        return simulationRun.getProgressTracker();
    }

    @Override
    protected void execute() {
        // Sizes the tracker threshold as meteorology steps plus basin steps, counting basin steps
        // only when outputs are not reused; for example, 10 meteorology steps and 40 basin steps
        // give a threshold of 50, or 10 when reusing.
        ProgressTracker tracker = getComputeKind();
        tracker.setSource(this);
        TimeWindow window = getSpecification().getTimeWindow();
        LocalDateTime start = window.getStart();
        LocalDateTime end = window.getEnd();
        List<BasinElement> elements = getSubbasins();
        // The meteorology window is set before counting so the count covers the simulation span;
        // the basin window is likewise set before its count.
        setMetWindow(start, end);
        int steps = getMet().countSteps(elements);
        if (!isReuseOutputs()) {
            BasinModel basin = getBasin();
            setWindow(start, end);
            steps += basin.countSteps(elements);
        }
        tracker.setThreshold(steps);
        applyToModels(tracker);
    }
    /**
     * The status text is shown by renaming the tracker.
     */
    private void updateStatus(String s) {
        getComputeKind().setName(s);
    }
    @Override
    protected void checkTimeWindow() {
        ComputeSpecification specification = getSpecification();
        TimeWindow window = specification.getTimeWindow();
        int interval = window.getInterval();
        // Errors are summed rather than thrown at once, so every window problem is reported in one
        // go before the single exception.
        int errors = validateWindow(window.getStart(), window.getEnd(), interval);
        if (specification.getStateOptions().hasStartState()) {
            errors += checkSnapshot(specification);
        }
        // The split-window check applies only when state is saved somewhere other than the end of
        // the run.
        if (specification.getStateOptions().hasSaveState() && !specification.getStateOptions().isSaveAtEnd()) {
            LocalDateTime saveTime = specification.getSaveStateTime();
            // Both parts of the split window must be whole multiples of the interval
            if (saveTime != null && !saveTime.isEqual(window.getEnd())) {
                // Each part that fails adds one error; a null save time, or one equal to the
                // window end, skips both checks because no split takes place.
                if (!StringUtil.isWholeIntervals(window.getStart(), saveTime, interval)) {
                    ErrorProcessor.notifyError(15309, new Object[]{DateTimes.formatDateAndLocalHourMinute(window.getStart()), DateTimes.formatDateAndLocalHourMinute(saveTime), Integer.toString(interval)}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errors++;
                }
                if (!StringUtil.isWholeIntervals(saveTime, window.getEnd(), interval)) {
                    ErrorProcessor.notifyError(15310, new Object[]{DateTimes.formatDateAndLocalHourMinute(saveTime), DateTimes.formatDateAndLocalHourMinute(window.getEnd()), Integer.toString(interval)}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errors++;
                }
            }
        }
        // The ModelException is caught by doCompute, which then reports failure and returns false.
        if (errors > 0) {
            throw new ModelException();
        }
    }
    @Override
    protected boolean doCompute() {
        // The writer may be null, which the finally block allows for; it is attached to the
        // message log only for the length of this run.
        PrintWriter writer = openOutputWriter();
        SimulationMessageProcessor messageLog = getMessageLog();
        messageLog.setLogWriter(writer);
        // Paths are activated for this run's DSS file; the finally block deactivates them and
        // closes that file whatever the outcome.
        DataPaths.setActive(run.getDssFileName());
        try {
            LocalDateTime startTime = LocalDateTime.now();
            postMessage(15301, new Object[]{getSimulationName(), DateTimes.formatDateAndLocalHourMinuteSecond(startTime)}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            resetState();
            // A step count of 1 marks the first basin pass; the loop below picks its special
            // status labels only when the count is 2.
            setStepCount(1);
            // Validation runs before any model preparation, so a bad window stops the run before
            // models are built.
            checkTimeWindow();
            updateStatus(Messages.getString("CP_Preparing_Models_L"));
            // The basin and subbasin list are fetched once and reused by every pass of the loop.
            BasinModel basin = getBasin();
            List<BasinElement> elements = getSubbasins();
            prepareRun();
            execute();
            // Marks the preparation portion of the tracker as finished before meteorology is
            // computed.
            getComputeKind().finishPrimary();
            updateStatus(Messages.getString("CP_Computing_Precip_L"));
            computeMeteorology();
            // When outputs are reused, basin passes are skipped entirely and only meteorology is
            // computed.
            if (!isReuseOutputs()) {
                // Repeat while the basin model asks for another pass
                do {
                    // On the second pass an unregulated pass takes priority over a sediment pass;
                    // the first pass and any later passes show the general basin label.
                    if (getStepCount() == 2 && basin.hasUnregulatedPass()) {
                        updateStatus(Messages.getString("CP_Computing_Unregulated_L"));
                    } else if (getStepCount() == 2 && basin.hasSedimentPass()) {
                        updateStatus(Messages.getString("CP_Computing_Basin_Sediment_L"));
                    } else {
                        updateStatus(Messages.getString("CP_Computing_Basin_L"));
                    }
                    ComputeSpecification specification = getSpecification();
                    TimeWindow window = specification.getTimeWindow();
                    LocalDateTime start = window.getStart();
                    RunVariant variant = specification.getRunVariant();
                    boolean fromState = specification.isStartFromState();
                    // A start date that differs from the snapshot date only warns; a load result
                    // of -2 warns and makes this pass start without state.
                    if (fromState) {
                        Snapshot snapshot = getProject().snapshotAlbum().findSnapshot(specification.getStartStateName());
                        if (!start.isEqual(snapshot.getDate())) {
                            postMessage(15311, new Object[]{DateTimes.formatDateAndLocalHourMinute(snapshot.getDate()), DateTimes.formatDateAndLocalHourMinute(start)}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        }
                        if (basin.loadSnapshot(snapshot) == -2) {
                            postMessage(15304, new Object[]{specification.getStartStateName(), DateTimes.formatDateAndLocalHourMinute(snapshot.getDate())}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                            fromState = false;
                        }
                    }
                    // Splits only when the save time lies strictly inside the window; a window of
                    // 00:00 to 24:00 with a save time of 12:00 computes up to 12:00, writes the
                    // snapshot, then continues from 12:00 to 24:00.
                    if (specification.isSaveState() && specification.getSaveStateTime() != null && specification.getSaveStateTime().isAfter(start) && specification.getSaveStateTime().isBefore(window.getEnd())) {
                        setWindow(start, specification.getSaveStateTime());
                        basin.compute(elements, isSkipRun(), start, fromState, variant);
                        refreshBasin();
                        applyParameterMode();
                        // A failed snapshot write only posts a warning, and the remaining half of
                        // the window is still computed.
                        if (writeSnapshot(specification.getSaveStateTime()) < 0) {
                            postMessage(15305, new Object[]{specification.getSaveStateName(), specification.getSaveStateTime()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        }
                        setWindow(specification.getSaveStateTime(), window.getEnd());
                        refreshBasin();
                        basin.continueCompute(elements);
                        applyParameterMode();
                        // The full window is restored so that later passes and the results step
                        // see the whole span, not the second half.
                        setWindow(window.getStart(), window.getEnd());
                    } else {
                        setWindow(start, window.getEnd());
                        basin.compute(elements, isSkipRun(), start, fromState, variant);
                        refreshBasin();
                        applyParameterMode();
                        // A save time at or outside the window edges falls through to here, where
                        // the snapshot is written at the window end.
                        if (specification.isSaveState() && writeSnapshot(window.getEnd()) < 0) {
                            postMessage(15306, new Object[]{specification.getSaveStateName(), window.getEnd()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        }
                    }
                    // Each extra pass raises the step count and restarts the tracker's primary
                    // progress; the loop ends only when the basin asks for no further pass.
                    if (basin.needsAnotherPass(elements)) {
                        incrementStepCount();
                        getComputeKind().restartPrimary();
                    } else {
                        break;
                    }
                } while (true);
            }
            // The run's last time is recorded before results are written.
            getRun().setLastTime(getLastTime());
            writeResults();
            updateStatus(Messages.getString("CP_ComputingDone_L"));
            getComputeKind().setPrimaryFinished(true);
            LocalDateTime endTime = LocalDateTime.now();
            postMessage(15302, new Object[]{getSimulationName(), DateTimes.formatDateAndLocalHourMinuteSecond(endTime)}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            // Whole seconds are split into two-digit minutes and seconds; 754 seconds gives 12
            // minutes with 34 left, shown as "12" and "34", and minutes above 99 print more
            // digits.
            long elapsed = startTime.until(endTime, ChronoUnit.SECONDS);
            int minutes = (int) elapsed / 60;
            elapsed -= (minutes * 60);
            String minutesText = String.format("%02d", minutes);
            String secondsText = String.format("%02d", elapsed);
            postMessage(15312, new Object[]{minutesText, secondsText}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            // Success is passed to computeWith(true); both failure branches pass false.
            computeWith(true);
            return true;
        } catch (ModelException ex) {
            getComputeKind().setPrimaryFinished(false);
            LocalDateTime failTime = LocalDateTime.now();
            postMessage(15303, new Object[]{getSimulationName(), DateTimes.formatDateAndLocalHourMinuteSecond(failTime)}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            computeWith(false);
            log.log(Level.WARNING, ex, ex::getMessage);
            return false;
        } catch (Throwable ex) {
            getComputeKind().setPrimaryFinished(false);
            if (ex instanceof OutOfMemoryError) {
                postMessage( 100, new Object[0],  ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                LocalDateTime failTime = LocalDateTime.now();
                postMessage(15303, new Object[]{getSimulationName(), DateTimes.formatDateAndLocalHourMinuteSecond(failTime)}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            computeWith(false);
            log.log(Level.WARNING, ex, ex::getMessage);
            return false;
        } finally {
            stopModels();
            disposeRun();
            messageLog.setLogWriter(null);
            if (writer != null) {
                writer.close();
            }
            DataPaths.setActive(false);
            HecDSSFileAccess.close(run.getDssFileName(), false);
        }
    }
    /**
     * A name check result above zero counts as failure; the error is shown in the display list and
     * also thrown with the same text, so the superclass preparation runs only for a name that
     * passes.
     */
    @Override
    public void prepareRun() {
        // The run's name must pass the check before anything is computed
        if (getRun().getManager().checkName(getRun().getName()) > 0) {
            Object[] args = new Object[]{getRun().getName()};
            ErrorProcessor.notifyError(14957, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException(ErrorProcessor.getMessage(14957, args));
        }
        super.prepareRun();
    }
    /**
     * All changes share one set: the meteorology model's changes plus those each element adds.
     */
    @Override
    protected void prepareData(List<BasinElement> elements, ComputeSpecification specification) {
        DataChangeSet changes = getMet().getDataChanges();
        for (BasinElement element : elements) {
            element.collectDataChanges(changes);
        }
        // With no mapping for the dataset, every changed record is simply reloaded.
        DataVariant mapping = DataStore.getMapping(specification.getDataSetName());
        Iterator iterator = changes.iterator();
        // Point each changed record at its mapped alternate path, or reload it as is
        while (iterator.hasNext()) {
            DataChange change = (DataChange) iterator.next();
            // Descriptor type 2 is handled through grid references and type 0 through gage
            // records; any other type is left as it is, as is a change whose reference or record
            // is null.
            if (change.getDescriptor().getType() == 2) {
                DataReference reference = change.getGridReference();
                if (reference != null) {
                    RecordLocation source = reference.getRecordRef();
                    if (mapping == null) {
                        reference.reloadRecord();
                    } else {
                        VariantSource alternate = mapping.find(reference.getName(), reference.getVariableType());
                        // A record is redirected only if its source type is mappable and the
                        // mapping holds an entry for its name and variable type; its alternate E
                        // and F parts are set and clearStore is called instead of reloadRecord.
                        if (source.getType().isMappable() && alternate != null) {
                            reference.setPartEAlt(alternate.getPartE());
                            reference.setPartFAlt(alternate.getPartF());
                            reference.clearStore();
                        } else {
                            reference.reloadRecord();
                        }
                    }
                }
            } else if (change.getDescriptor().getType() == 0) {
                SeriesRecord record = change.getGageRecord();
                if (record != null) {
                    RecordLocation source;
                    source = record.getRecordRef();
                    if (mapping == null) {
                        record.reloadRecord();
                    } else {
                        VariantSource alternate = mapping.find(record.getName(), record.getVariableType());
                        // The gage path follows the same rule as grids: redirect on a mappable
                        // source with a matching entry, otherwise reload.
                        if (source.getType().isMappable() && alternate != null) {
                            record.setPartEAlt(alternate.getPartE());
                            record.setPartFAlt(alternate.getPartF());
                            record.clearStore();
                        } else {
                            record.reloadRecord();
                        }
                    }
                }
            }
        }
    }
}
