/*
 * Runs one event instance of a sampling model and saves its results. doCompute drives the run: it
 * opens a per-run log file, points DataPaths at a per-run DSS file in the project directory,
 * resets and prepares the models, sizes the progress tracker through execute, and computes
 * meteorology and then the basin. It then applies parameters, copies the chosen hydrograph records
 * for each analysis point into the model's output DSS file, and writes results. The DSS and log
 * file names are both built from the run name and cached in fields on first use. prepareData
 * decides, for each changed gridded reference or gage record, whether to keep or drop its loaded
 * data, based on the spec's data variant.
 */
package hms.model.sampling;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;

import hms.ErrorDestination;
import hms.ErrorLevel;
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
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesGroup;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.project.ComputeSpecification;
import hms.model.project.ProgressTracker;
import hms.model.project.RunVariant;
import hms.model.project.TimeWindow;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class EventSimulation extends AbstractSimulation
{
    /**
     * Same object passed to the superclass, kept typed as SamplingModel for the name, directory,
     * progress, output and instance lookups.
     */
    private final SamplingModel context;

    /**
     * Analysis points whose hydrographs copyRecords transfers; stays null until setRecords is
     * called, and while null copyRecords does nothing.
     */
    private List<AnalysisPoint> records;

    /**
     * Cached full path of the run's DSS file; the empty string marks it as not yet built, see
     * getDssPath.
     */
    private String dssPath;

    /**
     * Cached log file name, not a full path, built lazily by getLogFileName with the same
     * empty-string convention.
     */
    private String logPath;

    public EventSimulation(Project project, SamplingModel context, boolean preparedFlag)
    {
        super(project, context, preparedFlag);
        this.context = context;
        dssPath = "";
        logPath = "";
    }

    @Override
    public void postMessage(int id, Object[] args, ErrorLevel severity, ErrorDestination destination)
    {
        super.postMessage(id, args, severity, destination);
    }

    private SamplingModel getContext()
    {
        return context;
    }

    /* @see hms.model.sampling.AbstractSimulation#getRunName() */
    @Override
    public String getRunName()
    {
        return getContext().getName();
    }

    /**
     * Instance number as text, used as the first token of the start and finish notes.
     */
    private String getInstanceText()
    {
        return Integer.toString(getContext().getSimulation().getInstance());
    }

    /* @see hms.model.sampling.AbstractSimulation#getDssPath() */
    @Override
    public String getDssPath()
    {
        // Built once: for run name Run1 the path is the project directory joined with Run1 and the
        // .dss extension from StringUtil.appendExtension. Later calls return the cached value even
        // if the run name changes.
        if (dssPath.length() == 0)
        {
            dssPath = StringUtil.joinPath(getProjectDirectory(), StringUtil.appendExtension(getRunName(), "." + "dss"));
        }
        return dssPath;
    }

    @Override
    public void prepare(boolean archive)
    {
        // Nothing to prepare for an event run.
    }

    /* @see hms.model.sampling.AbstractSimulation#execute() */
    @Override
    protected void execute()
    {
        // Sets the meteorology and basin windows to the spec's time window before taking their
        // counts, then hands the sized tracker to applyToModels.
        ProgressTracker tracker = getProgress();
        tracker.setSource(this);
        TimeWindow window = getSpecification().getTimeWindow();
        List subbasins = getSubbasins();
        setMetWindow(window.getStart(), window.getEnd());
        int metCount = getMet().countSteps(subbasins);
        BasinModel basin = getBasin();
        setWindow(window.getStart(), window.getEnd());
        int basinCount = basin.countElements(subbasins);
        // The threshold is meteorology steps plus counted basin elements, so 48 steps and 12
        // elements give 60.
        tracker.setThreshold(metCount + basinCount);
        applyToModels(tracker);
    }

    /* @see hms.model.sampling.AbstractSimulation#getProgress() */
    @Override
    public ProgressTracker getProgress()
    {
        return getContext().getProgress();
    }


    @Override
    protected boolean doCompute()
    {
        boolean succeeded = false;
        // The writer is null if the log file cannot be opened. It is attached to the message log
        // so run messages go to the file, and finally detaches and closes it.
        PrintWriter out = openOutputWriter();
        SimulationMessageProcessor messages = getMessageLog();
        messages.setLogWriter(out);

        // getDssPath also fills the dssPath field, which the finally block uses to close the DSS
        // file.
        DataPaths.setPath(getDssPath());

        LocalDateTime startTime = LocalDateTime.now();
        // The tokens are instance, run name and time; the finish note keeps the first two and
        // replaces only the time.
        Object[] tokens = new Object[3];
        try
        {
            tokens[0] = getInstanceText();
            tokens[1] = getRunName();
            tokens[2] = DateTimes.formatDateAndLocalHourMinuteSecond(startTime);
            postMessage(15901, tokens, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

            // Initialize
            resetState();
            setStepCount(1);

            // From here on, a ModelException is reported by the first catch as a warning naming
            // the run and the failure time.
            checkTimeWindow();

            BasinModel basin = getBasin();
            List subbasins = getSubbasins();
            // execute sets the windows and the tracker threshold and runs applyToModels;
            // finishPrimary on the same tracker follows before meteorology is computed.
            prepareRun();
            execute();

            ProgressTracker tracker = getProgress();
            tracker.finishPrimary();

            computeMeteorology();

            ComputeSpecification spec = getSpecification();
            TimeWindow window = spec.getTimeWindow();
            LocalDateTime start = window.getStart();
            RunVariant runVariant = spec.getRunVariant();

            // Meteorology is computed first, then the basin from the window start with the spec's
            // run variant and skip flag.
            basin.compute(subbasins, isSkipRun(), start, false, runVariant);

            // The basin window is set again to the full spec window after the compute and before
            // refreshBasin.
            setWindow(start, window.getEnd());

            refreshBasin();

            // Apply parameters.
            applyParameterMode();

            // Copy records to the output file
            copyRecords(getDssPath(), getContext().getOutputName());

            // Set the run output
            getContext().setRunOutput(getOutputPath());

            // Results are written only after records are copied and run output is set. A
            // ModelException from copyRecords skips this and takes the warning path.
            writeResults();

            succeeded = true;
            tracker.setPrimaryFinished(succeeded);

            tokens[2] = DateTimes.formatDateAndLocalHourMinuteSecond(LocalDateTime.now());
            // The finish note keeps the instance and run name tokens, with the end time in place
            // of the start time.
            postMessage(15902, tokens, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

            complete(succeeded);
        }
        catch (ModelException e)
        {
            // Marks the run failed, posts a warning with the run name and failure time, and
            // completes it. The stack trace prints only when diagnostics are on.
            succeeded = false;
            getProgress().setPrimaryFinished(succeeded);
            LocalDateTime now = LocalDateTime.now();
            tokens = new Object[2];
            tokens[0] = getRunName();
            tokens[1] = DateTimes.formatDateAndLocalHourMinuteSecond(now);
            postMessage(15903, tokens, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            complete(succeeded);
            if (DataStore.isDiagnostics()) e.printStackTrace();
        }
        catch (Throwable t)
        {
            succeeded = false;
            getProgress().setPrimaryFinished(succeeded);
            // Out of memory posts a message with no tokens. Any other throwable posts the same
            // warning as a ModelException.
            if (t instanceof OutOfMemoryError)
            {
                postMessage(100, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            else
            {
                LocalDateTime now = LocalDateTime.now();
                tokens = new Object[2];
                tokens[0] = getRunName();
                tokens[1] = DateTimes.formatDateAndLocalHourMinuteSecond(now);
                postMessage(15903, tokens, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            complete(succeeded);
            if (DataStore.isDiagnostics()) t.printStackTrace();
        }
        finally
        {
            // The writer is detached from the message log before it is closed; out is null when
            // openOutputWriter failed. The DSS file is closed by the dssPath cached at the start
            // of the run.
            messages.setLogWriter(null);
            if (out != null) out.close();
            DataPaths.setEnabled(false);
            HecDSSFileAccess.close(dssPath, false);
        }
        return succeeded;
    }

    @Override
    protected void prepareData(List<BasinElement> elements, ComputeSpecification spec)
    {
        // Every element first applies the meteorology's change set; then each gridded or gage
        // change is checked against the spec's data variant.
        DataChangeSet changeEvent = getMet().getDataChanges();
        for (BasinElement element : elements)
        {
            element.applyChanges(changeEvent);
        }
        String vkey = spec.getVariantKey();
        // A null variant means every reference is cleared and every record reloaded.
        DataVariant variant = DataStore.getVariant(vkey);
        for (Iterator<?> iterator = changeEvent.iterator(); iterator.hasNext();)
        {
            DataChange change = (DataChange) iterator.next();
            // Gridded data reference
            if (change.getKind().getCode() == 2)
            {
                DataReference reference = change.getReference();
                if (reference != null)
                {
                    RecordLocation source = reference.getSource();
                    VariantSource altSource;
                    if (variant != null)
                    {
                        // Does this variant contain a data source
                        // matching that of the reference?
                        altSource = variant.findAny(reference.getName(), reference.getParameter());
                        // A reference is kept only if its source is read-only and the variant has
                        // a source with the same name and parameter; otherwise its data is
                        // cleared.
                        if (source.getPolicy().isReadOnly() && altSource != null)
                        {
                            reference.retain();
                        }
                        else
                        {
                            reference.clear();
                        }
                    }
                    else
                    {
                        reference.clear();
                    }
                }
            }
            // Gage series record
            else if (change.getKind().getCode() == 0)
            {
                SeriesRecord record = change.getRecord();
                if (record != null)
                {
                    RecordLocation source = record.getRecordRef();
                    VariantSource altSource;
                    if (variant != null)
                    {
                        altSource = variant.findAny(record.getName(), record.getVariableType());
                        // For gage records the same test chooses between the two actions: a
                        // read-only source with a matching variant source clears the store, and
                        // any other case reloads the record.
                        if (source.getPolicy().isReadOnly() && altSource != null)
                        {
                            record.clearStore();
                        }
                        else
                        {
                            record.reloadRecord();
                        }
                    }
                    else
                    {
                        record.reloadRecord();
                    }
                }
            }
        }
    }

    /**
     * Must be called before the run for copyRecords to copy anything.
     */
    protected void setRecords(List<AnalysisPoint> records)
    {
        this.records = records;
    }

    private List<AnalysisPoint> getRecords()
    {
        return records;
    }

    protected String getProjectDirectory()
    {
        return getContext().getProjectDirectory();
    }

    private String getLogFileName()
    {
        // On first call, creates the log file in the project directory if it is missing and checks
        // that it is readable and writable. Either failure posts an error, but the name is still
        // cached and returned.
        if (logPath.length() == 0)
        {
            String tmpName = getRunName();
            String path;
            tmpName = StringUtil.appendExtension(tmpName, "." + "log");
            path = StringUtil.joinPath(getProjectDirectory(), tmpName);
            File file = new File(path);

            if (!file.exists())
            {
                try
                {
                    file.createNewFile();

                }
                catch (IOException e)
                {
                    postMessage(15904, new Object[] {tmpName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }

            if (!file.canWrite() || !file.canRead())
            {
                postMessage(15905, new Object[] {tmpName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            // Only the file name is cached; callers join it with the project directory.
            logPath = tmpName;
        }
        return logPath;
    }

    /**
     * Overrides the simulation openOuputWriter() method to construct its own
     * name for the log file.
     */
    @Override
    public PrintWriter openOutputWriter()
    {
        String name = getLogFileName();
        String path = StringUtil.joinPath(getProjectDirectory(), name);
        PrintWriter pw = null;
        File file = new File(path);

        try
        {
            // FileWriter truncates any existing log, so each run starts a fresh file. On failure
            // the error goes to standard output and null is returned.
            pw = new PrintWriter(new FileWriter(file));
        }
        catch (IOException e)
        {
            System.out.println("FraEventSimulation.getLogFile: Exception creating PrintWriter for " + name);
            System.out.println(e.getMessage());
        }
        return pw;
    }

    /**
     * Copies the matching hydrograph records from the simulation DSS file to
     * the output DSS file.
     */
    private void copyRecords(String dssFrom, String dssTo)
    {
        List<AnalysisPoint> records = getRecords();
        // Both files must open, and a nonzero setDSSFileName result counts as failure. Otherwise
        // the open handles are closed and a ModelException is thrown.
        if (records == null) return;
        HecDSSUtilities hecFrom = new HecDSSUtilities();
        Object[] tokens;
        if (hecFrom.setDSSFileName(dssFrom, true) != 0)
        {
            hecFrom.close();
            tokens = new Object[1];
            tokens[0] = dssFrom;
            postMessage(15860, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException(SimulationMessageProcessor.getMessage(15860, tokens));
        }
        HecDSSUtilities hecTo = new HecDSSUtilities();
        if (hecTo.setDSSFileName(dssTo, false) != 0)
        {
            hecTo.close();
            hecFrom.close();
            tokens = new Object[1];
            tokens[0] = dssTo;
            postMessage(15860, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException(SimulationMessageProcessor.getMessage(15860, tokens));
        }
        for (AnalysisPoint record : records)
        {
            // For each analysis point, collects source catalog paths for every hydrograph series
            // of the same-named basin element whose descriptor matches one of the point's types.
            Vector<String> paths = new Vector<String>();
            List<HmsTimeSeries> terms = getBasin().getElement(record.getName()).getTimeSeries(SeriesGroup.HYDRO);
            for (SeriesDescriptor descript : record.getTimeSeriesTypes())
            {
                for (HmsTimeSeries item : terms)
                {
                    SeriesDescriptor descript1 = item.getDescriptor();
                    if (descript.equals(descript1))
                    {
                        String dssPath = item.pathname();
                        DSSPathname path = new DSSPathname(dssPath);
                        // Widens the pathname to a catalog pattern: the D part becomes * and the E
                        // part gets a trailing *, so E part 1HOUR becomes 1HOUR* and all D parts
                        // match.
                        path.setDPart("*");
                        String ePart = path.getEPart().concat("*");
                        path.setEPart(ePart);
                        dssPath = path.toString();
                        String[] tmpPaths = hecFrom.getCatalog(false, dssPath);
                        List<String> catalog = List.of(tmpPaths);
                        paths.addAll(catalog);
                    }
                }
            }
            // A point with no matching catalog entries is skipped without error.
            if (paths.isEmpty())
            {
                continue;
            }
            // Copy the records
            int ncopied = hecFrom.copyRecordsFrom(hecTo, paths);

            // Copying fewer than one record is an error: both files are closed and a
            // ModelException is thrown, so later points are not copied.
            if (ncopied < 1)
            {
                hecTo.close();
                hecFrom.close();
                tokens = new Object[2];
                tokens[0] = dssFrom;
                tokens[1] = dssTo;
                postMessage(15861, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException(SimulationMessageProcessor.getMessage(15861, tokens));
            }
        }
        hecFrom.close();
        hecTo.close();
    }

    /**
     * Reports the sampling instance number, the same value getInstanceText formats.
     */
    @Override
    int getStepCount2()
    {
        return context.getSimulation().getInstance();
    }
}
