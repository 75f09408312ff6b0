package hms.model.project;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessagePoster;
import hms.SimulationMessageProcessor;
import hms.model.ModelException;
import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinFilter;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinRegistry;
import hms.model.basin.ComputeStatus;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.SpatialVariable;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.forecast.MissingOutflowOption;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.PrecipMethodType;
import hms.results.ComputeFileWriter;
import hms.results.ElementStore;
import hms.util.DateTimes;
import hms.util.StringUtil;
import hms.util.Timer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for a compute run.
 */
public abstract class AbstractComputeRun implements MessagePoster, Callable, RunInfo {

  // The compute specification for this run
  private ComputeSpecification specification;
  /**
   * Cleared by releaseProject; after that getProjectDirectory and getSnapshotAlbum throw
   * NullPointerException.
   */
  private Project project;
  // basin elements included in this run
  private List<BasinElement> subbasins;
  // subbasin skipping enabled
  private boolean skipRun;

  private BasinModel basin;
  private MeteorologicModel met;

  // variables for a time-override mode
  private boolean timeOverridden;
  private LocalDateTime startOverride;
  private LocalDateTime endOverride;
  // hooks this run is notifying of updates
  private final List<ComputeHook> listeners;
  // to make listeners thread safe
  private final ReentrantLock lock;
  /**
   * Set by requestNotify during a run; resetState clears both notify flags before each run.
   */
  private boolean notifyRequested;
  /**
   * True once the note for the current request is posted, so consumeNotify posts it at most once
   * per run.
   */
  private boolean noteSent;
  // step counter
  private int stepCount;
  // reuse the outputs from the last run
  private boolean reuseOutputs;

  /**
   * Never null: it starts at DateTimes.minDateTime, and setSimStart maps null back to that
   * minimum.
   */
  private ZonedDateTime simStart;
  /**
   * Holds the wall-clock time at construction until the run sets the end of its last period.
   */
  private ZonedDateTime lastTime;

  private final SimulationMessageProcessor messages;

  /**
   * Create the AbstractComputeRun
   *
   * @param project Project reference
   * @param preRun ProjectBase child to compute from
   * @param override skip check for run needed, forcing
   */
  public AbstractComputeRun(Project project, ProjectBase preRun, boolean override) {
    // project reference
    this.project = project;
    // the run computes by the specification it is given
    this.specification = preRun;
    // skip subbasin processing flag
    this.skipRun = canSkip(override, preRun);
    // set up override times
    this.timeOverridden = false;
    // The overrides are read by getStartTime and getEndTime only after setTimeOverride has set
    // timeOverridden.
    this.startOverride = null;
    this.endOverride = null;
    // no outputs to re-use at start
    this.reuseOutputs = false;
    // minimum for simStart at start
    this.simStart = DateTimes.minDateTime;
    // current time as last time at start
    this.lastTime = ZonedDateTime.now();
    // message log init to new
    this.messages = new SimulationMessageProcessor();

    // hooks for this run
    listeners = new ArrayList<>();
    // hook lock for thread safety
    lock = new ReentrantLock();
  }

  /**
   * When true, attachSubbasinData writes every selected subbasin instead of only the changed ones,
   * and both model updates receive the flag.
   */
  protected boolean isSkipRun() {
    return skipRun;
  }

  /**
   * Enable the skip-run flag
   */
  public void enableSkipRun() {
    skipRun = true;
  }

  /**
   * Return true if skip run will be
   * enabled for this preRun
   *
   * @param setting skip setting
   * @param preRun ProjectBase preRun
   * @return true if skipping checks
   */
  private static boolean canSkip(boolean setting, ProjectBase preRun) {
    // Because && binds tighter than ||, the missing-file test counts only when the preRun requires
    // an output file. Skipping is on for a caller override, an updating current project, a preRun
    // that is not up to date, or a required output file that is absent.
    return setting
            || (DataStore.getCurrentProject() != null && DataStore.getCurrentProject().isUpdating())
            || !preRun.isUpToDate()
            || preRun.requiresOutputFile()
            && Files.notExists(Paths.get(preRun.specificationFor(null).getFilePath(true)));
  }

  /**
   * registers the compute with main messages
   */
  public void registerMessages() {
    // Installs this run's log as the simulation message processor on ErrorProcessor.
    ErrorProcessor.setSimulationMessageProcessor(messages);
  }

  /**
   * Creates a new list of the listeners for this run.  This should be used
   * by accessors immediately before they perform the listener operations.
   * Doing so effectively makes this thread safe.
   *
   * @return the list of listeners registered for this run
   */
  protected List<ComputeHook> copyListeners() {
    // The copy is taken under the lock and callers iterate the copy, so list changes during a
    // notification cannot disturb the loop.
    lock.lock();
    try {
      // make list copy to allow for list updates
      List newList = new ArrayList();
      newList.addAll(this.listeners);
      return newList;
    } finally {
      lock.unlock();
    }
  }

  protected void releaseProject() {
    this.project = null;
  }

  /**
   * retrieves the reference project
   *
   * @return the Project reference this compute references
   */
  protected Project getProject() {
    return this.project;
  }

  /**
   * retrieves the project directory path
   *
   * @return folder path of the compute project reference
   */
  protected String getProjectDirectory() {
    // Throws NullPointerException once releaseProject has run.
    return getProject().projectDirectory();
  }

  /**
   * returns the start time for the run
   *
   * @return Date representing the simulation start
   */
  public ZonedDateTime getSimStart() {
    return simStart;
  }

  /**
   * sets the simulation start used by the run
   *
   * @param simStart Date representing simulation start
   */
  public void setSimStart(ZonedDateTime simStart) {
    // check for absent value
    simStart = Objects.requireNonNullElse(simStart, DateTimes.minDateTime);
    // assign start
    this.simStart = simStart;
  }

  /**
   * returns the time the period ended or the run stopped
   *
   * @return Date representing time of the last period
   */
  public ZonedDateTime getLastTime() {
    return lastTime;
  }

  /**
   * sets the time of the last period
   *
   * @param cal time used for the end of the last period
   */
  protected void setLastTime(ZonedDateTime cal) {
    lastTime = cal;
  }

  public BasinModel getBasin() {
    return basin;
  }

  /**
   * Only a non-null basin is told about the run, so passing null does not detach it; disposeRun
   * calls registerRun(null) itself.
   */
  public void setBasin(BasinModel basin) {
    this.basin = basin;
    if (basin != null) {
      basin.registerRun(this);
    }
  }

  public MeteorologicModel getMet() {
    return met;
  }

  /**
   * Likewise, null does not detach the met model; disposeRun calls met.setProject(null) itself.
   */
  public void setMet(MeteorologicModel met) {
    this.met = met;
    if (met != null) {
      met.setProject(this);
    }
  }

  public ComputeSpecification getSpecification() {
    return specification;
  }

  public void setSpecification(ComputeSpecification spec) {
    this.specification = spec;
  }

  public List<BasinElement> getSubbasins() {
    return subbasins;
  }

  public void setSubbasins(List<BasinElement> list) {
    this.subbasins = list;
  }

  /**
   * Find subbasins from element list.  Ignores junctions and reaches.
   *
   * @return list of subbasins
   */
  public List<BasinElement> selectSubbasins() {
    // setSubbasins must have been called; after disposeRun the list is null and this throws. The
    // input order is kept, and every non-subbasin type is dropped.
    List<BasinElement> subbasins = new ArrayList<>();
    var e = getSubbasins();
    for(BasinElement el : e) {
      if(el.getElementType().equals(ElementType.SUBBASIN)) {
        subbasins.add(el);
      }
    }
    return subbasins;
  }

  /**
   * Return the name of the run, used in messages
   *
   * @return run name
   */
  public abstract String getRunName();

  public SimulationMessageProcessor getMessageLog() {
    return messages;
  }

  @Override
  public void postMessage(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
    getMessageLog().postMessage(code, args, level, destination);
  }

  public void postMessageText(String text, ErrorDestination destination) {
    getMessageLog().postText(text, destination);
  }

  /**
   * open an output file print writer for this run. Sets various types of errors
   * if the process cannot complete.
   *
   * @return writer for output file
   */
  public PrintWriter openOutputWriter() {
    var spec = getSpecification();
    String filename = StringUtil.resolvePath(getProjectDirectory(), spec.getOutputFileName());

    PrintWriter w = null;
    // A null path yields a null writer with no message, and an empty path posts 15255 and throws.
    // A failed open also returns null, so callers must check for null.
    if (filename != null) {
      if (filename.isEmpty()) {
        var args = new Object[]{spec.getOutputFileName()};
        postMessage(15255, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        String txt = SimulationMessageProcessor.getMessage(15255, args);
        throw new ModelException(txt);
      } else {
        File file = new File(filename);
        try {
          w = new PrintWriter(new FileWriter(file));
        } catch (java.io.IOException e) {
          // writer stays null on failure
          Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
      }
    }

    return w;
  }

  /**
   * checks the start and end time for pre-run analysis for errors
   *
   * @throws hms.model.ModelException when errors occur
   */
  protected void checkTimeWindow() {
    // The specification window
    TimeWindow window = getSpecification().getTimeWindow();
    // The interval between basin results
    int interval = window.getInterval();

    // validateWindow has already posted its messages, so the exception carries no text.
    if (validateWindow(window.getStart(), window.getEnd(), interval) > 0) {
      throw new ModelException();
    }
  }

  /**
   * Validate a time window from start, end, and interval values.  Will
   * return a count of detected errors.  Will report messages about
   * errors in the start-end period.  Message list clearing is not done.
   *
   * @param start period start time
   * @param end period end time
   * @param interval step interval
   * @return count of detected errors
   */
  protected int validateWindow(LocalDateTime start, LocalDateTime end, int interval) {
    int errors = 0;

    // One combined check, so any failure counts as a single error whichever part was wrong.
    if (!StringUtil.isValidWindow(start, end, interval)) {
      var args = new Object[]{DateTimes.formatDateAndLocalHourMinute(start), DateTimes.formatDateAndLocalHourMinute(end), Integer.toString(interval)};
      postMessage(15257, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    }

    return errors;
  }

  /**
   * Check state snapshot setup for computes. See if snapshot time lines up
   * with the start of the run.  Return non-zero if error is found.
   *
   * @return count of errors discovered
   */
  protected int checkSnapshot(ComputeSpecification spec) {
    // error count
    int errors = 0;

    // A missing snapshot counts as an error. A snapshot whose time differs from the run start only
    // posts a warning and is not counted.
    if (spec.hasSnapshot()) {
      // snapshot to load
      var name = spec.getSnapshotRef();
      // album reference
      SnapshotAlbum album = DataStore.getActiveProject().snapshotAlbum();

      Snapshot entry = album.findSnapshot(name);
      if (entry == null) {
        var args = new Object[]{name};
        ErrorProcessor.notifyError(15254, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      } else {
        // snapshot time
        LocalDateTime snapTime = entry.getDate();
        // run start
        LocalDateTime runTime = spec.getTimeWindow().getStart();

        if (!snapTime.isEqual(runTime)) {
          var args = new Object[]{
                  DateTimes.formatDateAndLocalHourMinute(snapTime),
                  DateTimes.formatDateAndLocalHourMinute(runTime)
          };
          ErrorProcessor.notifyError(15258, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
      }
    }

    return errors;
  }

  protected boolean isReuseOutputs() {
    return reuseOutputs;
  }

  public void setReuseOutputs(boolean b) {
    reuseOutputs = b;
  }

  /**
   * sets up the run with current inputs and data selections.
   *
   * @param resume skip models with basin results
   */
  public abstract void prepare(boolean resume);

  /**
   * Performs the actual compute steps.
   */
  protected abstract void execute();

  /**
   * Get compute kind tracker
   *
   * @return compute kind tracker
   */
  public abstract ProgressTracker getComputeKind();

  /**
   * Procedure to connect basin and met models to the compute.  This provides
   * hooks of the compute to trigger messages showing progress of the runs.
   */
  protected void applyToModels(ProgressTracker tracker) {
    // linked to subbasin and met models
    List<BasinElement> list = getSubbasins();
    // use run master for basin models
    getBasin().applyTracker(list, tracker);
    // use run master for met models
    getMet().setCurrentRun(tracker);
  }

  /**
   * used for cleanup after running compute. This empties variables used for
   * step tracking to the basin or meteorology.
   */
  protected void unlinkModels() {
    // linked to subbasin and met models
    List<BasinElement> list = getSubbasins();
    // use run master for basin models
    getBasin().unlinkSubbasins(list);
    // use run master for met models
    getMet().clearCurrentRun();
  }

  /**
   * close the message log of this run
   */
  public void flushMessages() {
    try {
      getMessageLog().close();
    } catch(java.lang.NullPointerException ex) {
      Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
    }
  }

  /**
   * prepares the run using meteorology and basin for start up these are actions
   * not required for step by step actions. This initializes the compute using
   * the basin and met projects
   */
  public void prepareRun() {

    var met = getMet();
    var basin = getBasin();

    // check to see if the met has subbasins assigned for precip only
    if (met.hasDataRequired() && !met.isBasinUsed(basin.name())) {
      // A met model that needs data must have this basin selected; otherwise the run stops before
      // either model is updated.
      Object[] args = new Object[]{met.name(), basin.name()};
      // if data is required, basin selection is required.
      postMessage(15256, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      String txt = SimulationMessageProcessor.getMessage(15256, args);
      // flag error for post-run
      throw new ModelException(txt);
    }

    // check subbasin parameters
    prepareData(getSubbasins(), getSpecification());

    // update the MeteorologicModel
    met.applyProject(this);
    // update the BasinModel
    basin.applyProject(this);
    // update subbasins to the basin model
    basin.applySubbasins(getSubbasins());

    // attach subbasin data to the writer
    attachSubbasinData();

  }

  /**
   * Prepare writing of subbasin spatial results.
   */
  void attachSubbasinData() {
    // No spatial results are wanted, so no writer is created and nothing is written.
    if(!specification.requiresResults()) {
      return;
    }

    Collection<SpatialVariable> vars = getSpecification().getSpatialVariables();
    int writeInterval = getSpecification().getWriteInterval();

    for (SpatialVariable variable: vars) {
      // Variables without their own interval (zero or negative) inherit the specification write
      // interval.
      if (variable.getWriteInterval() <= 0) {
        variable.setWriteInterval(writeInterval);
      }
    }

    // recorder for writing subbasin results
    ComputeFileWriter writer = getSpecification().createWriter(this);
    // subbasins on the element list, skip read may happen
    List<BasinElement> subbasins;

    // With skipping on, every subbasin on the run list is written; otherwise only those not marked
    // COMPUTED_NO_CHANGE.
    if (skipRun) {
      // select all subbasins
      subbasins = selectSubbasins();

      // delete the existing file when every subbasin of the basin is selected
      int elementTotal = basin.getElementsOfType(ElementType.SUBBASIN).size();
      // The existing file is deleted only when the run covers all subbasins of the basin model; a
      // partial run keeps it.
      if (elementTotal == subbasins.size()) {
        writer.deleteFile();
      }

    } else {
      subbasins = this.selectChangedSubbasins();
    }

    for (BasinElement element: subbasins) {
      // Elements typed SUBBASIN that are not Subbasin instances are passed over here.
      if (element instanceof Subbasin subbasin) {
        // manage variables
        subbasin.setVariables(vars);
        // write variables to the file; a subbasin without cells has none, and writing none would
        // drop the time windows of the subbasins written before it
        if (!subbasin.getVariables().isEmpty()) {
          writer.writeSubbasin(this, subbasin.getVariables());
        }
      }
    }
  }

  /**
   * Select all subbasins for a run whose compute status is not
   * computed without change.
   *
   * @return list of changed subbasins
   */
  private List<BasinElement> selectChangedSubbasins() {
    List<BasinElement> list = new ArrayList<>();

    for(BasinElement e: getSubbasins()) {
      // Objects.equals tolerates a null status, and a null status counts as changed.
      if (e.getElementType().equals(ElementType.SUBBASIN) && !Objects.equals(e.getComputeStatus(), ComputeStatus.COMPUTED_NO_CHANGE)) {
        list.add(e);
      }
    }

    return list;
  }

  protected void setDataFlags(boolean enabled) {

    for(BasinElement elem: getSubbasins()) {

      // Only Subbasin instances carry spatial variables; other elements are left alone.
      if (elem instanceof Subbasin sb) {

        for (SpatialVariable variable : sb.getVariables()) {
          // enable or disable the variable
          variable.setEnabled(enabled);
        }
      }
    }

  }

  /**
   * clear temp files from models
   */
  public void stopModels() {
    var met = getMet();

    // The null checks let this run before the models are set or after disposeRun.
    if (met != null) {
      met.cleanupTempFiles();
    }

    var basin = getBasin();

    if (basin != null) {
      basin.cleanupTempFiles();
    }
  }

  /**
   * clears out the compute run after compute is done
   */
  public void disposeRun() {
    // Clear registries on the basin
    unlinkModels();

    // Precondition: basin and met are both still set, because unlinkModels above dereferences them
    // before these null checks.
    var met = getMet();

    if (met != null) {
      met.releaseReferences();
      met.setProject(null);
      setMet(null);
    }

    var basin = getBasin();

    // this variable tracks when the registry should be cleared
    boolean twoD = false;

    // The 2D diffusion-wave query must happen before releaseReferences and setBasin(null), while
    // the basin is still reachable.
    if (basin != null) {
      // if the basin has registry use, a clear is needed below
      twoD = !basin.listBasinsUsing(TransformMethod.TWO_D_DIFFUSION_WAVE).isEmpty();
      basin.releaseReferences();
      basin.registerRun(null);
      setBasin(null);
    }

    setSubbasins(null);

    // The shared BasinRegistry is cleared only when the basin used the 2D diffusion-wave
    // transform.
    if (twoD) {
      BasinRegistry.getInstance().clear();
    }

    // specification is read directly here, so it must still be set.
    if(specification.requiresResults()) {
      closeRecorder();
    }
  }

  /**
   * Notify the computation listeners that compute is starting
   */
  private void notifyStart() {
    // get a copy of the listeners in a thread safe way
    List<ComputeHook> list = copyListeners();
    // use copy for notification
    for(ComputeHook l: list) {
      // Hooks run on the caller's thread, and an exception from one propagates and skips the
      // remaining hooks.
      l.onStart();
    }
  }

  /**
   * Notifying the computation listeners that compute is done
   * @param success success state of compute
   */
  private void notifyHooks(boolean success) {
    // get a copy of the listeners in a thread safe way
    List<ComputeHook> list = copyListeners();
    // use copy for notification
    for(ComputeHook l: list) {
      l.onFlag(success);
    }
  }

  /**
   * Starts from a full prepare without resuming, clears the notify flags for the new run, then
   * tells hooks the compute started.
   */
  protected void resetState() {
    // prepare without resuming
    prepare(false);
    // set flag to send message only when detected during the run
    setNotifyRequested(false);
    setNoteSent(false);
    // allow for compute listeners to get a start message
    notifyStart();
  }

  // no action by default
  public void onStart(LocalDateTime currentWindowStart) {

  }

  /**
   * @return the time window of the compute's specification
   */
  public TimeWindow getTimeWindow() {
    return getSpecification().getTimeWindow();
  }

  /**
   * @return the time window of the compute's specification, whose interval elements read; see
   *         getTimeWindow
   */
  public TimeWindow getSettings() {
    return getTimeWindow();
  }

  /**
   * @return the earliest time of the simulation, its start
   */
  public ZonedDateTime getEarliestTime() {
    return getSimStart();
  }

  /**
   * The time the compute has reached: the start of the step its basin model computes now, or the
   * start of the window before the basin model computes a step.
   *
   * @return current compute time
   */
  public LocalDateTime getCurrentTime() {
    TimeStep step = basin == null ? null : basin.getCurrentStep();
    return step == null ? getStartTime() : step.getStart();
  }

  // no action by default; called when the progress tracker of the run finishes
  public void progressFinished() {

  }

  protected abstract boolean doCompute();

  /**
   * Run a compute with common handling for starting and notification.
   * @param resume use last results
   */
  protected void computeWith(boolean resume) {
    prepare(resume);
    notifyHooks(resume);
  }

  /**
   * A compute supports snapshot writing
   * @return true if snapshot is supported
   */
  public boolean supportsSnapshots() {
    return false;
  }

  /**
   * Get the compute state for record keeping.
   * @return compute record state
   */
  public MissingOutflowOption getComputeState() {
    return MissingOutflowOption.UNDEFINED;
  }

  public Boolean runCompute() throws Exception {
    try {
      // Any Throwable, Errors included, is reported through ErrorProcessor and turned into false,
      // so call() completes normally.
      return doCompute();
    } catch(Throwable t) {
      ErrorProcessor.notifyError(t);
      return false;
    }
  }

  /**
   * Announce that special output condition warrants informing the user.
   */
  public void requestNotify() {
    setNotifyRequested(true);
  }

  /**
   * If notify was requested, a note is posted once.
   * @return true if notify was requested.
   */
  public boolean consumeNotify() {
    // The note is posted once per run, but the return value still reports whether notification was
    // requested.
    if (notifyRequested && !isNoteSent()) {
      Object[] args = new Object[] {
              getRunName(),
      };
      postMessage(15250, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
      setNoteSent(true);
    }
    return notifyRequested;
  }

  private void setNotifyRequested(boolean notifyRequested) {
    this.notifyRequested = notifyRequested;
  }

  private boolean isNoteSent() {
    return noteSent;
  }

  private void setNoteSent(boolean noteSent) {
    this.noteSent = noteSent;
  }

  public int getStepCount() {
    return stepCount;
  }

  protected void incrementStepCount() {
    this.stepCount++;
  }

  protected void setStepCount(int stepCount) {
    this.stepCount = stepCount;
  }

  /**
   * Executing the meteorology of the compute and prep data for use
   */
  protected void computeMeteorology() {
    // The MeteorologicModel in use
    MeteorologicModel met = getMet();
    // current compute
    ComputeSpecification spec = getSpecification();
    // run variant 
    RunVariant vari = new RunVariant(spec.getRunVariant());
    vari.setExecutionDateTime(spec.getExecutionDateTime());

    // Only SUBBASIN-type elements feed the meteorology checks and update.
    List<BasinElement> children = BasinFilter.filterByType(getSubbasins(), ElementType.SUBBASIN);

    // Must have definition
    if (!met.getSnowMethod().equals(SnowMethod.NONE)
            && !met.getSnowModel().isActive()
            && BasinFilter.hasNoneSet(children)) {
      // error on undefined snow
      var args = new Object[]{met.name(), getBasin().name()};
      // This snow check runs before the recompute test below, so it applies even when meteorology
      // is not recomputed.
      postMessage(15251, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      // Stop on pre-run check
      throw new ModelException(SimulationMessageProcessor.getMessage(15251, args));
    }

    // Meteorology is skipped only when all of these hold: hasDataChanged is false, no child is
    // flagged, there are no basin changes, precipitation is gridded and no update is pending.
    if (met.hasDataChanged() || BasinFilter.hasAnySet(children) || met.hasBasinChanges() ||
            !met.getPrecipMethod().isGridded() || met.isPendingUpdate()) {
      Timer timer = null;
      // The timer stays null when timing is off. The stop below repeats the same check, so both
      // checks must see the same setting.
      if (DataStore.isTimingEnabled()) {
        timer = new Timer("compute meteorology");
        timer.reset();
        timer.start();
      }
      // With subbasins present, a NONE precipitation method is an error. Without subbasins, a set
      // method only posts a note.
      if (children.size() > 0) {
        if (met.getPrecipMethod().equals(PrecipMethodType.NONE_PRECIP)) {
          var args = new Object[]{getBasin().name(), met.name()};
          postMessage(15252, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          throw new ModelException(SimulationMessageProcessor.getMessage(15252, args));
        }

        TimeWindow window = spec.getTimeWindow();
        // This also sets the time override, so getStartTime and getEndTime return these values
        // from now on.
        setMetWindow(window.getStart(), window.getEnd());
        // The results, to be checked for success
        int exit = met.updateFromProject(children, skipRun, vari);
        // A negative exit code aborts the run; zero and positive codes continue.
        if (exit < 0) {
          throw new ModelException();
        }
      } else {
        if (!met.getPrecipMethod().equals(PrecipMethodType.NONE_PRECIP)) {
          Object[] args = new Object[] { met.name(), getBasin().name() };
          postMessage(15253, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }
      }
      if (DataStore.isTimingEnabled()) {
        timer.stop();
        // present time to the messages.
        timer.printIfEnabled();
      }

      // The F part comparison ignores case; on a match the execution time is dropped from the
      // specification.
      if (vari.getOutputFPart().equalsIgnoreCase(spec.getOutputFPart())) {
        spec.setExecutionDateTime(null);
      }
    }
  }

  protected void applyParameterMode() {
    // The BasinModel to manage the compute
    BasinModel basin = getBasin();
    // specifications for this compute
    ComputeSpecification spec = getSpecification();
    // version data for compute
    RunVariant vari = spec.getRunVariant();

    // Scaled mode applies a factor to the basin
    if (spec.getMode().equals(ComputeMode.SCALED)) {
      // Scaled mode uses the parameter value as the basin factor and posts a warning; every other
      // mode sets the factor to 1.0.
      postMessage(15260, new Object[]{spec.getRunId(), spec.getParameter().getValue()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      basin.setFactor(spec.getParameter().value());
    } else {
      // no scaling
      basin.setFactor(1.0D);
    }

    // Limited mode applies minimum and maximum thresholds
    if (spec.getMode().equals(ComputeMode.LIMITED)) {
      // When enabled, the minimum and the maximum both take the same parameter value.
      if (spec.isMinimumEnabled()) {
        postMessage(15261, new Object[]{spec.getRunId(), spec.getParameter().getValue()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        basin.setMinimum((float) spec.getParameter().value());
      } else {
        basin.setMinimum(-Float.MAX_VALUE);
      }

      if (spec.isMaximumEnabled()) {
        postMessage(15262, new Object[]{spec.getRunId(), spec.getParameter().getValue()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        basin.setMaximum((float) spec.getParameter().value());
      } else {
        basin.setMaximum(-Float.MAX_VALUE);
      }
    } else {
      basin.setMinimum(-Float.MAX_VALUE);
      basin.setMaximum(-Float.MAX_VALUE);
    }

    // The results, to be checked for success
    int exit = basin.updateFromProject(getSubbasins(), skipRun, vari);
    // A negative exit code aborts the run before the execution time is touched.
    if (exit < 0) {
      throw new ModelException();
    }

    // clear the execution time when the output F parts match
    if (vari.getOutputFPart().equalsIgnoreCase(spec.getOutputFPart())) {
      spec.setExecutionDateTime(null);
    }
  }

  /**
   * The key of the compute specification.
   *
   * @return specification key
   */
  public String getSpecificationKey() {
    return getSpecification().getKey();
  }

  /**
   * Output F part of the compute specification.
   *
   * @return output F part
   */
  public String getSpecificationNote() {
    return getSpecification().getOutputFPart();
  }

  /**
   * Get the start time for the compute.  If the time window is overridden,
   * the override start is returned.
   *
   * @return the starting time for the run
   */
  public synchronized LocalDateTime getStartTime() {
    LocalDateTime start;
    // Once set, the override replaces the specification window; nothing in this class clears
    // timeOverridden.
    if (isTimeOverridden()) {
      start = startOverride;
    } else {
      start = getSpecification().getTimeWindow().getStart();
    }
    return start;
  }

  /**
   * Get the end time for the compute.  If the time window is overridden,
   * the override end is returned.
   *
   * @return the ending time for the run
   */
  public synchronized LocalDateTime getEndTime() {
    LocalDateTime end;
    if (isTimeOverridden()) {
      end = endOverride;
    } else {
      end = getSpecification().getTimeWindow().getEnd();
    }
    return end;
  }

  /**
   * Get the time interval of the specification time window.
   *
   * @return the interval time in minutes for the run
   */
  public int getInterval() {
    return getSpecification().getTimeWindow().getInterval();
  }

  /**
   * Set time window of the basin elements to the given start and end times.
   * @param start start time
   * @param end end time
   */
  protected void setWindow(LocalDateTime start, LocalDateTime end) {
    int interval = getInterval();
    List<BasinElement> list = getSubbasins();

    // Entire set of BasinElement of this subbasin model with given start and end
    // times
    getBasin().setTimeWindow(list, start, end, interval);

    // Changing the basin window also switches the start and end getters to these times.
    setTimeOverride(start, end);
  }

  protected void refreshBasin() {
    List<BasinElement> list = getSubbasins();
    getBasin().refreshElements(list);
  }

  /**
   * Set time window of Met model to given start and end times.
   *
   * @param start LocalDateTime start
   * @param end LocalDateTime end
   */
  protected void setMetWindow(LocalDateTime start, LocalDateTime end) {
    int interval = getInterval();

    getMet().setTimeWindow(start, end, interval);

    setTimeOverride(start, end);
  }

  /**
   * Set the option to override the standard defined time window. Makes the
   * start and end getters return the given times.
   */
  public synchronized void setTimeOverride(LocalDateTime start, LocalDateTime end) {
    startOverride = start;
    endOverride = end;
    setTimeOverridden(true);
  }

  private boolean isTimeOverridden() {
    return timeOverridden;
  }

  private void setTimeOverridden(boolean timeOverridden) {
    this.timeOverridden = timeOverridden;
  }

  /**
   * Number of time steps for the run.
   *
   * @return time steps for the run
   */
  public int getStepTotal() {
    LocalDateTime start = getStartTime();
    LocalDateTime end = getEndTime();
    int interval = getInterval();

    // Integer division drops a partial step, e.g. 00:00 to 06:10 at 15 minutes is 370 / 15 = 24
    // steps. A zero interval throws ArithmeticException.
    return (int) (start.until(end, ChronoUnit.MINUTES) / interval);
  }

  /**
   * Update state of subbasins and model to prepare for compute.
   *
   * @param subbasins subbasins used in the compute
   * @param spec specification for the compute
   */
  protected void prepareData(List<BasinElement> subbasins, ComputeSpecification spec) {
    // list of changes at the time of the call
    DataChangeSet changes = getMet().collectSummary();

    // apply changes from met and subbasins
    if (!isReuseOutputs()) {
      // Changes reach the elements only when outputs are not reused; grids and records below are
      // refreshed either way.
      for(BasinElement b: subbasins) {
        b.applyChanges(changes);
      }
    }

    // Refresh the grids and records seen
    for (DataChange e: changes) {
      // grid change
      if (e.getKind().getCode() == 2) {
        // Kind code 2 entries carry a grid reference, refreshed only when present and its data set
        // is up to date.
        DataReference ref = e.getGridReference();
        if (ref != null && ref.getDataSet().getState().isUpToDate()) {
          ref.refresh();
        }
      } else if (e.getKind().getCode() == 0) {
        // Kind code 0 entries carry a series record; all other codes are ignored.
        SeriesRecord entry = e.getRecord();
        if (entry == null) {
          // record for the data set is blank,
          // no reloading possible
          continue;
        }
        if (entry.getRecordRef().getState().isUpToDate() ) {
          entry.reloadRecord();
        }
      }
    }

  }

  /**
   * the element store of the specification
   * @return element store
   */
  protected ElementStore getElementStore() {
    return getSpecification().getElementStore();
  }

  /**
   * Create the result recorder of the specification for this run.
   */
  public ComputeFileWriter createRunRecorder() {
     return getSpecification().createRecorder(this);
  }

  /**
   * Update the element store with the run elements at the last time.
   */
  public void writeResults() {
    var list = getSubbasins();

    // use subbasins on the update
    getElementStore().updateElements(list, getLastTime());
  }

  /**
   * Flush remaining records to disk.
   */
  private void closeRecorder() {
    // the writer to be flushed
    ComputeFileWriter writer = getSpecification().getFileWriter();
    // This only flushes; the writer is not closed here.
    if(writer != null) {
      writer.flush();
    }
  }

  /**
   * Get the last computed time of an element from the element store
   *
   * @param key element key
   * @return last calc time of the element
   */
  public ZonedDateTime parseTime(String key) {
    return getElementStore().getElementTime(key);
  }

  /**
   * Write a snapshot of the basin state at the given time. The album entry is
   * found or created, its state file is created if needed and checked for
   * write access, then the basin states are written. Returns non-zero on error
   *
   * @param snapTime time used to choose state
   * @return exit code
   */
  protected int writeSnapshot(LocalDateTime snapTime) {
    // The album to contain information about the entry
    SnapshotAlbum album = getSnapshotAlbum();
    // specifications for this compute
    ComputeSpecification spec = getSpecification();
    // see if compute has a defined snapshot entry
    Snapshot entry = album.findSnapshot(spec.getSnapshotName());
    // An existing entry is reused; otherwise one is created at snapTime, and a failed creation
    // returns -2.
    if (entry == null) {
      // create the album entry and file
      entry = album.getOrCreateSnapshot(spec.getSnapshotName(), snapTime, true);
      if (entry == null) {
        return -2;
      }
    }

    // Sync basin to album
    entry.setBasinName(spec.getBasinName());
    // Sync description to album
    entry.setDescription(spec.getDescription());
    // Set to snapshot time
    entry.setDate(snapTime);

    // snapshot file in data folder
    String dataName = entry.getStateFileName();
    // qualified path to snapshot
    String qualifiedDataPath = StringUtil.resolvePath(DataPaths.getDataDirectory(), dataName);
    // file to write state
    File stateFile = new File(qualifiedDataPath);

    // The exit code for the write procedure
    int exit;

    // Logic branches for all write preconditions.
    if (!stateFile.exists()) {
      // Make this writable before first use

      try {
        // File.canWrite returns false for a missing file, so an empty file is created first. Exit
        // codes: -3 create failed, -4 not writable, -6 I/O failure, otherwise the basin writer's
        // code.
        stateFile.createNewFile();
      } catch (IOException ex) {
        var args = new Object[]{dataName};
        postMessage(15259, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        exit = -3;
        return exit;
        // error for not creation of new state file
      }
    }

    if (!stateFile.canWrite()) {
      var args = new Object[]{qualifiedDataPath};
      postMessage(15308, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      exit = -4;
      return exit;
      // error for not writable existing state file
    }

    PrintWriter writer = null;
    try {
      // Writer to capture elements
      writer = new PrintWriter(new FileWriter(stateFile));

      // Note compute attributes that cannot be edited on this file.
      writer.println("Snapshot: " + entry.getName());
      writer.println("  Run ID: " + spec.getRunId());
      writer.println("  Snapshot Time: " + snapTime);
      writer.println("  Execution Time: " + spec.getExecutionDateTime());
      writer.println("  Basin Model: " + spec.getBasinName());
      writer.println("  Version: " + AppVersion.getVersionString(3) );
      
      // Write to snapshot file.
      exit = getBasin().writeOutput(writer, qualifiedDataPath);

      // Make sure we close the file.
      writer.close();

      // A failed basin write removes the entry before the album is saved, so the saved album does
      // not list it.
      if (exit != 0) {
        // remove the entry on error
        album.removeSnapshot(entry.getName());
      }

      // Save the changes to the album. Must happen always
      album.save(true);
      return exit;
    } catch (IOException ioe) {
      var args = new Object[]{qualifiedDataPath};
      postMessage(15259, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      exit = -6;
      return exit;
      // cannot write snapshot
    } finally {
      // Closing a PrintWriter a second time has no effect; this covers the case where writeOutput
      // throws.
      if (writer != null) {
        writer.close();
      }
    }
  }

  /**
   * the snapshot album of the project run manager
   *
   * @return snapshot album
   */
  private SnapshotAlbum getSnapshotAlbum() {
    return getProject().getRunManager().getSnapshotAlbum();
  }

  @Override
  public Object call() throws Exception {
    return runCompute();
  }

}
