/*
 * Runs the compute for one forecast alternative. doCompute opens the log writer, validates the
 * time window, counts work and computes meteorology once over the whole run. It then computes the
 * basin in two parts, from start to forecast time and from forecast time to end, applying the
 * alternative's adjustments at the forecast time. A snapshot may be saved at a chosen time inside
 * either part. The whole basin loop repeats while the basin asks for another pass, and the finally
 * block of doCompute releases the log, the computing flag and the alternative's DSS file whatever
 * the outcome.
 */
package hms.model.forecast;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.SimulationMessageProcessor;
import hms.model.ModelException;
import hms.model.Project;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.VariantSource;
import hms.model.data.DataStore;
import hms.model.data.DataVariant;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.data.grid2.RecordLocation;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeSpecification;
import hms.model.project.SaveStateType;
import hms.model.project.ProgressTracker;
import hms.model.project.RunVariant;
import hms.model.project.Snapshot;
import hms.model.project.TimeWindow;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ForecastComputation extends AbstractComputeRun {
    /**
     * The same alternative passed to the superclass, kept with its forecast type so forecast-only
     * accessors need no cast.
     */
    ForecastAlternative alternative;

    /**
     * False while the part before the forecast time runs and true from the forecast time on, as
     * set by notifyHooks; supportsSnapshots reports it. It stays true after the loop ends.
     */
    private boolean active;

    public ForecastComputation(Project project, ForecastAlternative alternative, boolean margin) {
        super(project, alternative, margin);
        this.alternative = alternative;
        active = false;
        registerMessages();
    }

    /**
     * Returns the alternative field unchanged; every forecast-specific lookup in this class goes
     * through it.
     */
    private ForecastAlternative selectChangedSubbasins() {
        return alternative;
    }

    /**
     * The alternative's model directory serves as the run name and as the first argument of the
     * start, finish and failure messages.
     */
    private String notifyStart() {
        return selectChangedSubbasins().getModelDirectory();
    }

    @Override
    public String getRunName() {
        return notifyStart();
    }

    /**
     * The alternative's own F part, which is the host's output F part in a compute for a host:
     * the records are written where the alternative's copy and deletion look for them.
     */
    @Override
    public String getSpecificationNote() {
        return alternative.getDssFPart();
    }

    /**
     * Resolves the specification's output file name against the run directory. A null resolved
     * path returns null with no message, an empty one reports 15454 and throws ModelException, and
     * an IOException is logged and also returns null, so callers must accept a null writer.
     */
    @Override
    public PrintWriter openOutputWriter() {
        ComputeSpecification bundle = getSpecification();
        String value = bundle.getOutputFileName();
        String str = StringUtil.resolvePath(DataPaths.getRunDirectory(), value);
        if (str != null) {
            if (str.length() == 0) {
                Object[] args = new Object[] {bundle.getOutputFileName()};
                ErrorProcessor.notifyError(15454, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException(ErrorProcessor.getMessage(15454, args));
            }
            File file = new File(str);

            try {
                return new PrintWriter(new FileWriter(file));
            } catch (IOException e) {
                Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
                return null;
            }
        }
        return null;
    }

    @Override
    public void prepare(boolean pause) {
        DataStore.getComputeManager().prepare(alternative, pause);
    }

    @Override
    public ProgressTracker getComputeKind() {
        return selectChangedSubbasins().getProgressTracker();
    }

    /**
     * Sets the progress threshold to the meteorology work over the full window plus the basin work
     * per basin window. With a run from 00:00 to 24:00 and a forecast at 12:00, the basin is
     * counted for 00:00–12:00 and for 12:00–24:00; a forecast equal to the start or end, or null,
     * gives one count over 00:00–24:00.
     */
    @Override
    protected void execute() {
        ProgressTracker progress = getComputeKind();
        progress.setSource(this);
        TimeWindow timeWindowBundle = getSpecification().getTimeWindow();
        LocalDateTime st = timeWindowBundle.getStart();
        LocalDateTime end = timeWindowBundle.getEnd();
        List elements = getSubbasins();
        // Meteorology uses the full run window even when the basin window is split.
        setMetWindow(st, end);
        int count = getMet().getWorkCount(elements);
        BasinModel basin = getBasin();
        LocalDateTime forecastTime = selectChangedSubbasins().getForecastDate();
        // The basin is computed in two windows when the forecast time splits the run.
        if (forecastTime != null && forecastTime.isAfter(st) && forecastTime.isBefore(end)) {
            setWindow(st, forecastTime);
            count += basin.getWorkCount(elements);
            setWindow(forecastTime, end);
            count += basin.getWorkCount(elements);
        } else {
            setWindow(st, end);
            count += basin.getWorkCount(elements);
        }

        progress.setThreshold(count);
        // The basin window is left at the last one set above when applyToModels runs.
        applyToModels(progress);
    }

    /**
     * Only changes the progress tracker's label.
     */
    private void logProgress(String lbl) {
        ProgressTracker v = getComputeKind();
        v.setName(lbl);
    }

    /**
     * Returns true on success and false when any ModelException or other Throwable is caught; each
     * failure is reported rather than rethrown.
     */
    @Override
    protected boolean doCompute() {
        PrintWriter log = openOutputWriter();
        SimulationMessageProcessor messages = getMessageLog();
        messages.setLogWriter(log);
        // The finally block closes this same DSS file name.
        DataPaths.setCurrentDssFile(alternative.getDssFileName());
        ZonedDateTime zdt = ZonedDateTime.now();

        try {
            Object[] startArgs = new Object[] {notifyStart(), DateTimes.formatZonedDateAndTime(zdt)};
            ErrorProcessor.notifyError(15451, startArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            // The start time stored here is what getLastTime returns when the execution timestamp
            // is recorded after the loop.
            setLastTime(zdt);
            resetState();
            // Pass numbering starts at 1; the unregulated label below depends on reaching pass 2.
            setStepCount(1);
            // Throws ModelException on any window or alignment error, which the first catch
            // handles.
            checkTimeWindow();
            BasinModel basin = getBasin();
            List elements = getSubbasins();
            prepareRun();
            execute();
            getComputeKind().finishPrimary();
            logProgress(Messages.getString("FP_Forecasting_Precip_L"));
            computeMeteorology();
            ComputeSpecification bundle = getSpecification();
            RunVariant runVariant = bundle.getRunVariant();

            // Each pass computes up to the forecast time and then on to the end time,
            // optionally saving a snapshot; repeated while the basin requests another pass.
            while (true) {
                // Only on the second pass, and only when the basin computes unregulated flow, is
                // the unregulated label shown; every other pass shows the basin label.
                if (getStepCount() == 2 && basin.computesUnregulated()) {
                    logProgress(Messages.getString("FP_Forecasting_Unregulated_L"));
                } else {
                    logProgress(Messages.getString("FP_Forecasting_Basin_L"));
                }

                // The window and forecast time are reread on every pass, so each pass starts again
                // from the specification's start time.
                TimeWindow timeWindowBundle = bundle.getTimeWindow();
                LocalDateTime startTime = timeWindowBundle.getStart();
                LocalDateTime endTime = timeWindowBundle.getEnd();
                boolean applySnapshot = bundle.isStartFromSnapshot();
                if (applySnapshot) {
                    Snapshot snapshot = getProject()
                            .snapshotAlbum()
                            .findSnapshot(bundle.getSnapshotName());
                    // A snapshot dated away from the start time still gets loaded; only warning
                    // 15311 is posted.
                    if (!startTime.isEqual(snapshot.getDate())) {
                        Object[] args = new Object[] {DateTimes.formatDateAndLocalHourMinute(snapshot.getDate())
                        , DateTimes.formatDateAndLocalHourMinute(startTime)};
                        postMessage(15311, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }

                    // A load result of -2 posts 15304 and initializes the basin without the
                    // snapshot on this pass.
                    if (basin.loadSnapshot(snapshot) == -2) {
                        Object[] args = new Object[] {bundle.getSnapshotName(), DateTimes.formatDateAndLocalHourMinute(snapshot.getDate(
                        ))};
                        postMessage(15304, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        applySnapshot = false;
                    }
                }

                LocalDateTime forecastTime = selectChangedSubbasins().getForecastDate();
                // A save time after the start and at or before the forecast time splits the first
                // part. With start 00:00, forecast 12:00 and save 06:00, the basin is initialized
                // over 00:00–06:00, the snapshot written, then computed over 06:00–12:00; a save
                // time of exactly 12:00 skips the second piece.
                if (bundle.isSaveSnapshot() && bundle.getSaveSnapshotTime() != null && bundle.getSaveSnapshotTime()
                        .isAfter(startTime) && (bundle.getSaveSnapshotTime().isBefore(forecastTime) || bundle.getSaveSnapshotTime()
                        .isEqual(forecastTime))) {
                    setWindow(startTime, bundle.getSaveSnapshotTime());
                    // Before initialization, so supportsSnapshots reports false for the part ahead
                    // of the forecast time.
                    notifyHooks(false);
                    basin.initialize(elements, isSkipRun(), startTime, applySnapshot, runVariant);
                    refreshBasin();
                    // Applied after each computed piece so the basin's parameters are updated
                    // before the superclass step.
                    applyParameterMode();
                    if (writeSnapshot(bundle.getSaveSnapshotTime()) < 0) {
                        Object[] args = new Object[] {bundle.getSaveSnapshotName(), bundle.getSaveSnapshotTime()};
                        postMessage(15305, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }

                    if (bundle.getSaveSnapshotTime().isBefore(forecastTime)) {
                        setWindow(bundle.getSaveSnapshotTime(), forecastTime);
                        refreshBasin();
                        basin.compute(elements);
                        applyParameterMode();
                    }
                } else {
                    setWindow(startTime, forecastTime);
                    notifyHooks(false);
                    basin.initialize(elements, isSkipRun(), startTime, applySnapshot, runVariant);
                    refreshBasin();
                    applyParameterMode();
                    // Without a save time inside the first part, a snapshot is written at the
                    // forecast time only when the save option is AT_FORECAST_TIME.
                    if (bundle.isSaveSnapshot() && bundle.getSaveSnapshotOption().equals(SaveStateType.AT_FORECAST_TIME) && writeSnapshot(forecastTime) < 0) {
                        Object[] args = new Object[] {bundle.getSaveSnapshotName(), bundle.getSaveSnapshotTime()};
                        postMessage(15305, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                }

                // From here on supportsSnapshots reports true.
                notifyHooks(true);
                // The same split applies after the forecast time. With forecast 12:00, end 24:00
                // and save 18:00, adjustments are applied at 12:00, the basin computed over
                // 12:00–18:00, the snapshot written, then computed over 18:00–24:00; a save at
                // 24:00 skips the last piece.
                if (bundle.isSaveSnapshot() && bundle.getSaveSnapshotTime() != null && bundle.getSaveSnapshotTime()
                        .isAfter(forecastTime) && (bundle.getSaveSnapshotTime().isBefore(endTime) || bundle.getSaveSnapshotTime().isEqual(endTime))) {
                    setWindow(forecastTime, bundle.getSaveSnapshotTime());
                    // Adjustments are applied once, at the forecast time, before the refresh and
                    // compute, so they are in effect for the whole part after it.
                    selectChangedSubbasins().applyAdjustments(forecastTime, elements);
                    refreshBasin();
                    basin.compute(elements);
                    applyParameterMode();
                    if (writeSnapshot(bundle.getSaveSnapshotTime()) < 0) {
                        Object[] args = new Object[] {bundle.getSaveSnapshotName(), bundle.getSaveSnapshotTime()};
                        postMessage(15305, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }

                    if (bundle.getSaveSnapshotTime().isBefore(endTime)) {
                        setWindow(bundle.getSaveSnapshotTime(), endTime);
                        refreshBasin();
                        basin.compute(elements);
                        applyParameterMode();
                    }
                } else {
                    setWindow(forecastTime, endTime);
                    selectChangedSubbasins().applyAdjustments(forecastTime, elements);
                    refreshBasin();
                    basin.compute(elements);
                    applyParameterMode();
                    // Without a save time inside the second part, a snapshot is written at the end
                    // time only when the save option is AT_END_TIME.
                    if (bundle.isSaveSnapshot() && bundle.getSaveSnapshotOption().equals(SaveStateType.AT_END_TIME) && writeSnapshot(endTime) < 0) {
                        Object[] args = new Object[] {bundle.getSaveSnapshotName(), bundle.getSaveSnapshotTime()};
                        postMessage(15305, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                }

                if (!basin.requiresAnotherPass(elements)) {
                    break;
                }

                // The next pass runs with a higher step count and restarted primary progress.
                incrementStepCount();
                getComputeKind().restartPrimary();
            }

            // Stores the start time from getLastTime for this run variant.
            selectChangedSubbasins().setExecutionTimestamp(runVariant, getLastTime());
            writeResults();
            logProgress(Messages.getString("FP_ForecastingDone_L"));
            getComputeKind().setPrimaryFinished(true);
            ZonedDateTime finished = ZonedDateTime.now();
            Object[] doneArgs = new Object[] {notifyStart(), DateTimes.formatZonedDateAndTime(finished)};
            ErrorProcessor.notifyError(15452, doneArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            // Elapsed seconds are split into minutes and remaining seconds, each at least two
            // digits: 125 s gives "02" and "05", and 6000 s gives "100" and "00".
            long sec = zdt.until(finished, ChronoUnit.SECONDS);
            int minutes = (int) sec / 60;
            sec -= minutes * 60;
            String minute = String.format("%02d", minutes);
            String sec0 = String.format("%02d", sec);
            Object[] r = new Object[] {minute, sec0};
            postMessage(15312, r, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            computeWith(true);
        } catch (ModelException me) {
            getComputeKind().setPrimaryFinished(false);
            zdt = ZonedDateTime.now();
            Object[] args = new Object[] {notifyStart(), DateTimes.formatZonedDateAndTime(zdt)};
            ErrorProcessor.notifyError(15453, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            computeWith(false);
            if (DataStore.isDebug()) {
                me.printStackTrace();
            }

            return false;
        } catch (Throwable ex) {
            getComputeKind().setPrimaryFinished(false);
            // Out of memory posts message 100 in place of the run's failure note.
            if (ex instanceof OutOfMemoryError) {
                postMessage(100, new Object[] {}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                zdt = ZonedDateTime.now();
                Object[] args = new Object[] {notifyStart(), DateTimes.formatZonedDateAndTime(zdt)};
                ErrorProcessor.notifyError(15453, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }

            computeWith(false);
            if (DataStore.isDebug()) {
                ex.printStackTrace();
            }

            return false;
        } finally {
            disposeRun();
            messages.setLogWriter((PrintWriter) null);
            if (log != null) {
                log.close();
            }
            DataPaths.setComputing(false);
            HecDSSFileAccess.close(alternative.getDssFileName(), false);
        }

        return true;
    }

    /**
     * The subbasins' parameters are updated on the basin before the superclass handling.
     */
    @Override
    protected void applyParameterMode() {
        List elements = getSubbasins();
        getBasin().updateParameters(elements);
        super.applyParameterMode();
    }

    /**
     * Applies the alternative's adjustments at the given time to the subbasins.
     */
    @Override
    public void onStart(LocalDateTime st) {
        selectChangedSubbasins().applyAdjustments(st, getSubbasins());
    }

    @Override
    public boolean supportsSnapshots() {
        return active;
    }

    private void notifyHooks(boolean state) {
        active = state;
    }

    /**
     * Returns the alternative's storage mode.
     */
    @Override
    public MissingOutflowOption getComputeState() {
        return selectChangedSubbasins().getStorageMode();
    }

    /**
     * Points each data change at the data variant's records where it can and reloads the rest. A
     * non-empty variant name with no variant found posts warning 15450 and continues with none, so
     * every change is reloaded from its own record.
     */
    @Override
    protected void prepareData(List<BasinElement> elements, ComputeSpecification bundle) {
        String storeName = bundle.getDataVariantName();
        DataVariant config = DataStore.getDataVariant(storeName);
        if (!storeName.isEmpty() && config == null) {
            Object[] args = new Object[] {storeName};
            ErrorProcessor.notifyError(15450, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        DataChangeSet changes = getMet().getDataChanges();
        // When outputs are not reused, each element adds its own changes to the meteorology's
        // change set before the loop.
        if (!isReuseOutputs()) {
            for (BasinElement subbasin : elements) {
                subbasin.addDataChanges(changes);
            }
        }

        for (Iterator iterator = changes.iterator(); iterator.hasNext();) {
            DataChange transition = (DataChange) iterator.next();
            // The variant source is looked up by the change's name and data type; with no variant
            // it is null.
            VariantSource config2 = Optional.ofNullable(config)
                    .map(v -> v.getSource(transition.getName(), transition.getDataType()))
                    .orElse(null);
            DataReference gridTarget = transition.getGridData();
            SeriesRecord gageTarget = transition.getGageData();
            // Grid data gives the record location first, then gage data; a change with neither is
            // skipped.
            RecordLocation base = Optional.ofNullable(gridTarget)
                    .map(DataReference::getRecordRef)
                    .orElseGet(() -> Optional.ofNullable(gageTarget)
                            .map(SeriesRecord::getRecordRef)
                            .orElse(null));
            if (base == null) {
                continue;
            }

            // Only DSS records that have a variant source are redirected; the alternate file and
            // pathname are set and the stored data cleared, so later reads go to the replacement.
            if (base.getSourceType().isDss() && config2 != null) {
                RecordLocation replacement = computeAdjustedPath(base, config2, bundle.getRunVariant()
                        .getInputDssFileName(), alternative.getComputeName2());
                if (gridTarget != null) {
                    gridTarget.setAlternateDssFile(replacement.getDssFileName());
                    gridTarget.setAlternatePathname(replacement.getPathname());
                    gridTarget.clearStore();
                }

                if (gageTarget != null) {
                    gageTarget.setPartEAlt(replacement.getDssFileName());
                    gageTarget.setPartFAlt(replacement.getPathname());
                    gageTarget.clearStore();
                }
                continue;
            }

            // Any other record, including a DSS record with no variant source, is reloaded from
            // its original location.
            if (gridTarget != null) {
                gridTarget.reloadRecord();
            }

            if (gageTarget != null) {
                gageTarget.reloadRecord();
            }
        }
    }

    // The DSS file comes from the variant, else the run's input file, else the original record;
    // linked variants take their F part from the given text.
    private static RecordLocation computeAdjustedPath(RecordLocation reference, VariantSource config
            , String computeName, String fpart) {
        // A variant file name of only spaces falls through to the compute name, but a compute name
        // of only spaces is used as given.
        String dssFileName = config.getDssFileName();
        String selectedDssFileName;
        if (dssFileName != null && !dssFileName.isBlank()) {
            selectedDssFileName = dssFileName;
        } else if (computeName != null && !computeName.isEmpty()) {
            selectedDssFileName = computeName;
        } else {
            selectedDssFileName = reference.getDssFileName();
        }

        String targetPart;
        if (config.isUseLink()) {
            DSSPathname pathname = new DSSPathname(config.getDssPathname());
            // The given text is cut to the length of the variant pathname's existing F part: an F
            // part of 5 characters and text "FORECAST1" give "FOREC", while shorter text is kept
            // whole.
            String modifiedFPart = fpart.substring(0, Math.min(pathname.fPart()
                    .length(), fpart.length()));
            pathname.setFPart(modifiedFPart);
            targetPart = pathname.getPathname();
        } else {
            targetPart = config.getDssPathname();
        }

        return reference.withDssFileName(selectedDssFileName).withPathname(targetPart);
    }

    /**
     * Counts errors from validateWindow over the specification window and from alignment of the
     * forecast time with the alternative's own start and end times, then throws ModelException
     * when any were found. A forecast time equal to the start time is only warning 15457 and skips
     * the start alignment check; the end alignment is always checked.
     */
    @Override
    protected void checkTimeWindow() {
        TimeWindow timeWindowBundle = getSpecification().getTimeWindow();
        int interval = timeWindowBundle.getInterval();
        int errors = validateWindow(timeWindowBundle.getStart(), timeWindowBundle.getEnd(), interval);
        LocalDateTime modelStart = selectChangedSubbasins().getStartTime();
        LocalDateTime forecastTime = selectChangedSubbasins().getForecastDate();
        if (forecastTime.isEqual(modelStart)) {
            String[] args = new String[] {DateTimes.formatDateAndLocalHourMinute(modelStart), DateTimes.formatDateAndLocalHourMinute(forecastTime)};
            ErrorProcessor.notifyError(15457, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        } else if (!StringUtil.isAligned(modelStart, forecastTime, interval)) {
            Object[] args = new Object[] {DateTimes.formatDateAndLocalHourMinute(modelStart), DateTimes.formatDateAndLocalHourMinute(forecastTime), Integer.toString(interval)};
            ErrorProcessor.notifyError(15455, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        }

        LocalDateTime modelEnd = selectChangedSubbasins().getEndTime();
        if (!StringUtil.isAligned(forecastTime, modelEnd, interval)) {
            Object[] args = new Object[] {DateTimes.formatDateAndLocalHourMinute(forecastTime), DateTimes.formatDateAndLocalHourMinute(modelEnd), Integer.toString(interval)};
            ErrorProcessor.notifyError(15456, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        }

        if (errors > 0) {
            throw new ModelException();
        }
    }
}
