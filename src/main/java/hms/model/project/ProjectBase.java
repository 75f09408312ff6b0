/*
 * Keeps the state that compute specifications share: the last-modified and last-executed times, a
 * listener list, watchers on the chosen basin and met file, the spatial result variables and the
 * result writers. Both times sit behind a ReentrantLock, and their setters only move them forward.
 * Each listener call happens after the lock is released and runs over a snapshot of the list, so a
 * listener may add or remove itself while it is being called. A compute counts as up to date when
 * its last execution is no earlier than its last modification. Spatial export checks the requested
 * range against the time window, builds one time per interval and hands each chosen variable to an
 * exporter.
 */
package hms.model.project;

import hec.heclib.dss.HecDSSFileAccess;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.gui.results.export.SpatialResultsExporter;
import hms.model.basin.BasinProxy;
import hms.model.data.DataStore;
import hms.model.data.SeriesType;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.met.MetFile;
import hms.results.ComputeFileWriter;
import hms.results.cache.ResultsManagerFactory;
import hms.results.cache.TimeSeriesResultsManager;
import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

public abstract class ProjectBase implements ComputeSpecification {

    /**
     * When false, setLastModified, setLastExecuted and updateExecutionTime return before locking,
     * so both times stay frozen and no notifications go out.
     */
    protected boolean enabled;
    /**
     * Guarded by lock, together with lastExecuted.
     */
    private ZonedDateTime lastModified;
    /**
     * Both constructors start this at DateTimes.MIN_DATE_TIME, so a copy never inherits the
     * execution time of its source.
     */
    private ZonedDateTime lastExecuted;

    // Spatial export errors already reported; each one is reported only once
    private final Set<String> errors;

    /**
     * Guarded by synchronizing on the list itself; notifications iterate over the snapshots that
     * copyListeners makes.
     */
    protected final List<ProjectListener> listeners;
    /**
     * Set only while a basin with the chosen name exists in the project; setBasin and clearBasin
     * replace it or detach it.
     */
    private BasinRunListener basinListener;
    private MetRunListener metListener;
    /**
     * Guards the two times and the creation of fileWriter; it is reentrant, so createRecorder can
     * call createWriter while holding it.
     */
    protected ReentrantLock lock;
    /**
     * Set by notifyRun and cleared by notifyEvent, through accessors that synchronize on this
     * object rather than on lock.
     */
    private boolean executing;
    private SpatialResultVariables spatialResultVariables;
    private TimeSeriesResultsManager<?> resultFiles;
    /** The writer of the spatial results, created when a compute first writes them. */
    private ComputeFileWriter fileWriter;


    /**
     * Starts with a modification time of now and an execution time of DateTimes.MIN_DATE_TIME.
     */
    public ProjectBase(){
        errors = new HashSet<>();
        lastModified = ZonedDateTime.now();
        enabled = true;
        lastExecuted = DateTimes.MIN_DATE_TIME;
        lock = new ReentrantLock();
        listeners = new ArrayList<>();
        basinListener = null;
        metListener = null;
        executing = false;
        spatialResultVariables = new SpatialResultVariables(this);
        resultFiles = ResultsManagerFactory.createManager(this, null);
    }

    /**
     * Copies the modification time and the spatial variables from base, and builds the results
     * manager from base's writer; listeners, watchers, reported errors and the execution time all
     * start fresh.
     */
    public ProjectBase(ProjectBase base){
        errors = new HashSet<>();
        lastModified = base.lastModified;
        enabled = true;
        lastExecuted = DateTimes.MIN_DATE_TIME;
        lock = new ReentrantLock();
        listeners = new ArrayList<>();
        basinListener = null;
        metListener = null;
        executing = false;
        spatialResultVariables = new SpatialResultVariables(base.getSpatialResultVariables(), this);
        resultFiles = ResultsManagerFactory.createManager(this, base.getResultWriter());
    }

    /**
     * Replaces the results manager outright, dropping the one built by the constructor.
     */
    public void setResultWriter(TimeSeriesResultsManager resultWriter){
        this.resultFiles = resultWriter;
    }

    /**
     * Detaches the basin and met watchers, then every listener, and forgets the export errors
     * already reported.
     */
    @Override
    public void dispose(){
        clearBasin();
        clearMet();
        if (listeners != null && !listeners.isEmpty()) {
            synchronized (listeners) {
                // ProjectListener.detach calls removeListener, which changes listeners, so the
                // loop runs over a copy; the monitor is reentrant, so that call does not block
                // here.
                List<ProjectListener> list = new ArrayList(listeners);
                Iterator iterator = list.iterator();

                while(iterator.hasNext()) {
                    ProjectListener listener = (ProjectListener)iterator.next();
                    listener.detach();
                }

                // Empties the list even of listeners whose detach did not remove them.
                listeners.clear();
            }
        }
        this.errors.clear();
    }

    /**
     * Returns a snapshot taken under the list's monitor, so callers can notify without holding it.
     */
    protected List<ProjectListener> copyListeners() {
        ArrayList listeners;
        synchronized (this.listeners) {
            listeners = new ArrayList(this.listeners);
            return listeners;
        }
    }

    public void addListener(ProjectListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(ProjectListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setLastModifiedNow() {
        this.setLastModified(ZonedDateTime.now());
    }

    /**
     * Moves the modification time forward only. A missing time becomes now; an earlier time is
     * refused with false; an equal or later time is stored. Example: with lastModified at 10:00,
     * passing 09:59 returns false and notifies nobody, while passing 10:00 stores it and returns
     * true. After a successful store, every listener gets onModified once the lock is released.
     */
    public boolean setLastModified(ZonedDateTime dt) {
        if (!this.enabled) {
            return false;
        } else {
            this.lock.lock();

            try {
                if (DateTimes.isMissing(dt)) {
                    dt = ZonedDateTime.now();
                } else if (dt.isBefore(this.lastModified)) {
                    // The return inside try still runs finally, so the lock is released and no
                    // listener is told.
                    return false;
                }

                this.lastModified = dt;
            } finally {
                this.lock.unlock();
            }

            List<ProjectListener> listeners = copyListeners();
            for(ProjectListener listener : listeners) {
                listener.onModified(this.lastModified);
            }
            return true;
        }
    }

    /**
     * Returns false and clears the execution time when the DSS file is absent or holds no records;
     * the file is closed even if counting its records throws.
     */
    protected boolean validateDssFile(String path) {
        boolean valid = true;
        if (!HecDSSFileAccess.doesDSSFileExist(path)) {
            this.clearLastExecuted();
            valid = false;
        } else {
            HecDSSFileAccess dssFile = new HecDSSFileAccess(path);
            try {
                if (dssFile.numberRecords() == 0) {
                    this.clearLastExecuted();
                    valid = false;
                }
            } finally {
                dssFile.close();
            }
        }

        return valid;
    }

    public void clearLastExecuted() {
        // Goes through setLastExecuted, so the enabled, missing and ordering checks there apply to
        // this call too.
        this.setLastExecuted(DateTimes.MIN_DATE_TIME);
    }

    @Override
    public void setLastTime(final ZonedDateTime dt) {
        setLastExecuted(dt);
    }

    /**
     * Stores dt only when the project is enabled, dt is not missing, and dt is not before a valid
     * current execution time. Each early return inside try still unlocks, and it skips the
     * onExecuted calls.
     */
    protected void setLastExecuted(ZonedDateTime dt) {
        if (!this.enabled) {
            return;
        }

        this.lock.lock();
        try {
            if (DateTimes.isMissing(dt)) {
                return;
            }
            if (DateTimes.isValid(this.lastExecuted) && dt.isBefore(this.lastExecuted)) {
                return;
            }
            this.lastExecuted = dt;
        } finally {
            this.lock.unlock();
        }


        List<ProjectListener> listeners = copyListeners();
        for (ProjectListener listener : listeners) {
            listener.onExecuted(this.lastExecuted);
        }
    }

    /**
     * Same forward-only rule as setLastExecuted, but the change is reported through onEvent along
     * with the run variant, rather than through onExecuted.
     */
    protected void updateExecutionTime(final RunVariant type, ZonedDateTime dt) {
        if (!enabled) {
            return;
        }
        lock.lock();
        try {
            if (DateTimes.isMissing(dt)) {
                return;
            }
            if (DateTimes.isValid(lastExecuted) && dt.isBefore(lastExecuted)) {
                return;
            }
            lastExecuted = dt;
        } finally {
            lock.unlock();
        }
        List<ProjectListener> listeners = copyListeners();
        for (ProjectListener listener : listeners) {
            listener.onEvent(type, lastExecuted);
        }
    }

    public void notifyRun(AbstractComputeRun run) {
        // Set before listeners hear of the run, so any listener that checks isExecuting sees true.
        this.setExecuting(true);
        List<ProjectListener> listeners = copyListeners();
        for (ProjectListener listener : listeners) {
            listener.onRunEvent(run);
        }
    }

    public void notifyEvent(AbstractComputeRun run, boolean status) {
        // Cleared before the status goes out, so listeners see the project as no longer executing.
        this.setExecuting(false);
        List<ProjectListener> listeners = copyListeners();
        for (final ProjectListener listener : listeners) {
            listener.onStatusEvent(run, status);
        }
    }

    /**
     * Called by the basin and met watchers on each time change; it sends onUpdate and leaves the
     * stored times untouched.
     */
    protected void notifyListenersUpdate() {
        List<ProjectListener> listeners = copyListeners();
        for (ProjectListener listener : listeners) {
            listener.onUpdate();
        }
    }

    protected void notifyChange(final String source, final String message){
        // The message goes out only if the modification time was advanced; a disabled project
        // sends nothing.
        boolean modified = this.setLastModified((ZonedDateTime)null);
        if (modified) {
            List<ProjectListener> listeners = this.copyListeners();
            for (ProjectListener listener : listeners) {
                listener.onMessage(source, message);
            }
        }
    }

    protected void notifyNameChanged() {
        List<ProjectListener> listeners = this.copyListeners();
        for (ProjectListener listener : listeners) {
            listener.onNameChange(this.getName());
        }
    }

    /**
     * Like notifyChange, it first advances the modification time and sends nothing when that is
     * refused; the message is delivered through onNameChange.
     */
    protected void notifyStatus(String message) {
        boolean modified = setLastModified((ZonedDateTime)null);
        if (modified) {
            List<ProjectListener> listeners = this.copyListeners();
            for (ProjectListener listener : listeners) {
                listener.onNameChange(message);
            }
        }
    }

    /**
     * Synchronized on this object rather than on lock, so reading the flag never waits on a time
     * update.
     */
    private synchronized void setExecuting(boolean status) {
        this.executing = status;
    }

    public synchronized boolean isExecuting() {
        return this.executing;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True when the execution time passes DateTimes.isValid; it is read under lock.
     */
    public boolean isExecuted() {
        this.lock.lock();

        boolean executed;
        try {
            executed = false;
            if (DateTimes.isValid(this.lastExecuted)) {
                executed = true;
            }
        } finally {
            this.lock.unlock();
        }

        return executed;
    }

    /**
     * True when both times are valid and the execution is at or after the last modification.
     * Example: modified at 10:00 and executed at 10:05 gives true; a later edit at 10:10 makes it
     * false until the next execution.
     */
    public boolean isUpToDate() {
        this.lock.lock();

        boolean upToDate;
        try {
            upToDate = false;
            if (DateTimes.isValid(this.lastModified) && DateTimes.isValid(this.lastExecuted) && (this.lastModified.isBefore(this.lastExecuted) || this.lastModified.isEqual(this.lastExecuted))) {
                upToDate = true;
            }
        } finally {
            this.lock.unlock();
        }

        return upToDate;
    }

    public ZonedDateTime getLastModified() {
        this.lock.lock();

        ZonedDateTime time;
        try {
            time = this.lastModified;
        } finally {
            this.lock.unlock();
        }

        return time;
    }

    @Override
    public ZonedDateTime getLastExecuted() {
        this.lock.lock();

        ZonedDateTime time;
        try {
            time = this.lastExecuted;
        } finally {
            this.lock.unlock();
        }

        return time;
    }

    /**
     * Looks the name up in the current project's basin list. Any existing watcher is detached in
     * both branches, and a new one is made only when the name is found; a null or empty name just
     * clears the watcher.
     */
    protected void setBasin(final String name) {
        if (name != null && name.length() >= 1) {
            BasinProxy basin = null;
            if (DataStore.getProject().getBasinNameList().contains(name)) {
                basin = DataStore.getProject().getBasinProxy(name);
            }
            this.clearBasin();
            if (basin != null) {
                // The project is passed twice: as the parent argument and as the project the
                // watcher notifies.
                this.basinListener = new BasinRunListener(this, basin, this);
            }
        } else {
            this.clearBasin();
        }
    }

    protected void clearBasin() {
        if (this.basinListener != null) {
            this.basinListener.detach();
            this.basinListener = null;
        }
    }

    /**
     * Follows the same rules as setBasin, using the project's met list and the met watcher.
     */
    protected void setMet(final String name) {
        if (name != null && name.length() >= 1) {
            MetFile file = null;
            if (DataStore.getProject().getMetNameList().contains(name)) {
                file = DataStore.getProject().getMetProxy(name);
            }
            this.clearMet();
            if (file != null) {
                this.metListener = new MetRunListener(this, file, this);
            }
        } else {
            this.clearMet();
        }
    }

    protected void clearMet() {
        if (this.metListener != null) {
            this.metListener.detach();
            this.metListener = null;
        }
    }

    /**
     * Writes each valid time in UTC as separate date and time lines; the getters take lock again,
     * which the reentrant lock allows.
     */
    protected void writeDateTimes(PrintWriter writer) {
        this.lock.lock();

        try {
            ZonedDateTime time;
            if (DateTimes.isValid(this.getLastModified())) {
                time = this.getLastModified();
                time = DateTimes.toUtc(time);
                writer.println("     Last Modified Date: " + DateTimes.formatDate(time));
                writer.println("     Last Modified Time: " + DateTimes.formatTime(time));
            }

            if (DateTimes.isValid(this.getLastExecuted())) {
                time = this.getLastExecuted();
                time = DateTimes.toUtc(time);
                writer.println("     Last Execution Date: " + DateTimes.formatDate(time));
                writer.println("     Last Execution Time: " + DateTimes.formatTime(time));
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Collects the four date and time keys, matched case-insensitively, and marks each line it
     * uses as done so other readers skip it. A time is set only when both its date part and its
     * time part were found. A line with an empty key is marked done; a known key with an empty
     * value is left for other readers.
     */
    protected void restoreDateTimes(List<ParameterLine> lines) {
        int count = lines.size();
        DateFields modifiedFields = DateFields.create();
        DateFields executedFields = DateFields.create();

        for(int index = 0; index < count; ++index) {
            ParameterLine line = lines.get(index);
            if (!line.done) {
                if (line.key != null && line.key.length() >= 1) {
                    if (line.key.compareToIgnoreCase("lastmodifieddate") == 0) {
                        if (line.value != null && line.value.length() > 0) {
                            modifiedFields.setDate(line.value);
                            line.done = true;
                        }
                    } else if (line.key.compareToIgnoreCase("lastmodifiedtime") == 0) {
                        if (line.value != null && line.value.length() > 0) {
                            modifiedFields.setTime(line.value);
                            line.done = true;
                        }
                    } else if (line.key.compareToIgnoreCase("lastexecutiondate") == 0) {
                        if (line.value != null && line.value.length() > 0) {
                            executedFields.setDate(line.value);
                            line.done = true;
                        }
                    } else if (line.key.compareToIgnoreCase("lastexecutiontime") == 0 && line.value != null && line.value.length() > 0) {
                        executedFields.setTime(line.value);
                        line.done = true;
                    }
                } else {
                    line.done = true;
                }
            }
        }

        if (modifiedFields.isComplete()) {
            // Assigned directly, skipping the forward-only rule, the lock and the notifications,
            // so a restored time replaces the one set at construction even when it is earlier.
            this.assignLastModified(DateTimes.parseZonedDateTime(modifiedFields.getDateTime()));
        }

        if (executedFields.isComplete()) {
            this.assignLastExecuted(DateTimes.parseZonedDateTime(executedFields.getDateTime()));
        }

    }

    private void assignLastModified(ZonedDateTime time) {
        this.lastModified = time;
    }

    private void assignLastExecuted(ZonedDateTime time) {
        this.lastExecuted = time;
    }

    public boolean validateEntry(final SeriesType type, final String data) {
        // Every entry is rejected here.
        return false;
    }

    /**
     * Whether the results of an element keep a series whose output is conditional (stage, snow
     * water equivalent, observed data). A compute keeps every such series its elements produce;
     * a subclass may keep fewer.
     *
     * @param type the kind of series
     * @param elementName the element
     * @return true when the series is kept
     */
    public boolean accepts(SeriesType type, String elementName) {
        return true;
    }

    /**
     * @return the F part that marks this compute's records in its DSS file
     */
    public String getDssFPart() {
        return getFPart();
    }

    /**
     * Replaces the writer of the compute's spatial results with a new one.
     *
     * @param run the compute run that writes
     * @return the new writer
     */
    @Override
    public ComputeFileWriter createWriter(AbstractComputeRun run) {
        // Runs under lock, so creating a writer cannot interleave with createRecorder's check.
        lock.lock();
        try {
            fileWriter = new ComputeFileWriter(this, run);
            return fileWriter;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @param run the compute run that writes
     * @return the writer of the compute's spatial results, created on the first call
     */
    @Override
    public ComputeFileWriter createRecorder(AbstractComputeRun run) {
        lock.lock();
        try {
            // The lock is held across the null check and the creation, so concurrent callers share
            // one writer; createWriter takes the reentrant lock again.
            return fileWriter != null ? fileWriter : createWriter(run);
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return the writer of the compute's spatial results, or null before one is created
     */
    @Override
    public ComputeFileWriter getFileWriter() {
        return fileWriter;
    }

    public SpatialResultVariables getSpatialResultVariables() {
        return this.spatialResultVariables;
    }

    public Collection<SpatialVariable> getDataObjects() {
        return this.getSpatialResultVariables().getDataObjects();
    }

    /**
     * @return the variables the compute writes as spatial results: those of its store that are
     *         enabled
     */
    @Override
    public Collection<SpatialVariable> getSpatialVariables() {
        return getDataObjects();
    }

    /**
     * @return true while the compute has a spatial variable enabled, which its gridded subbasins
     *         write
     */
    @Override
    public boolean requiresResults() {
        // An empty collection means no spatial variable is enabled, so there is nothing to write.
        return !getDataObjects().isEmpty();
    }

    @Override
    public Collection<SpatialVariable> getAllDataObjects() {
        return this.getSpatialResultVariables().getAllDataObjects();
    }

    @Override
    public TimeSeriesResultsManager<?> getResultWriter() {
        return this.resultFiles;
    }

    protected void writeRecords(final List<ParameterLine> options) {
        // Loads only when the basin can be obtained, and releases it even if loading the records
        // throws.
        final BasinProxy basin = DataStore.getProject().getBasinProxy(getBasinName());
        if (basin != null) {
            try {
                getResultWriter().loadFromRecords(options, getResultsKey());
            } finally {
                basin.release();
            }
        }
    }

    @Override
    public void exportSpatialResults(String path, Set<SpatialVariableType> vars)
            throws IllegalArgumentException {
        // Exports over the whole time window.
        LocalDateTime start = getTimeWindow().getStart();
        LocalDateTime end = getTimeWindow().getEnd();
        this.exportSpatial(path, vars, start, end);
    }

    /**
     * Throws IllegalArgumentException when the range falls outside the time window or does not
     * increase; otherwise it exports at the end of each interval after start.
     */
    public void exportSpatial(String directory, Set<SpatialVariableType> vars, LocalDateTime start, LocalDateTime end) throws IllegalArgumentException {
        LocalDateTime global_start = getTimeWindow().getStart();
        LocalDateTime global_end = getTimeWindow().getEnd();

        // The requested range must lie inside the time window and have start before end. Each
        // distinct message is reported only the first time it occurs, and thrown every time.
        if (start.isBefore(global_start)) {
            String base = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 50000, getDisplayName());
            if (!errors.contains(base)) {
                ErrorProcessor.notifyError(base, ErrorDestination.UNKNOWN);
                errors.add(base);
            }
            throw new IllegalArgumentException(base);
        }

        if (end.isAfter(global_end)) {
            String base = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 50001, getDisplayName());
            if (!errors.contains(base)) {
                ErrorProcessor.notifyError(base, ErrorDestination.UNKNOWN);
                errors.add(base);
            }
            throw new IllegalArgumentException(base);
        }

        if (!start.isBefore(end)) {
            String base = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 50002, getDisplayName());
            if (!errors.contains(base)) {
                ErrorProcessor.notifyError(base, ErrorDestination.UNKNOWN);
                errors.add(base);
            }
            throw new IllegalArgumentException(base);
        }

        int interval_minutes = getTimeInterval();
        // One export time at the end of each whole interval after the start
        List<ZonedDateTime> dates = new ArrayList<>();
        // Counts whole intervals only, so a trailing partial interval is dropped. Example: start
        // 00:00, end 01:45 and a 30-minute interval give 105 / 30 = 3 times, at 00:30, 01:00 and
        // 01:30. The local times are taken as UTC.
        int count = (int) (Duration.between(start, end).toMinutes() / interval_minutes);
        for (int i = 0; i < count; ++i) {
            dates.add(ZonedDateTime.of(start.plusMinutes((long) (i + 1) * interval_minutes), ZoneOffset.UTC));
        }
        this.exportSpatialTimes(directory, vars, dates);
    }

    private void exportSpatialTimes(String directory, Set<SpatialVariableType> vars, List<ZonedDateTime> dates) {
        // Keeps only the enabled variables whose type was requested, so an empty vars set exports
        // nothing; every kept variable is exported at the same times.
        final Set<SpatialVariable> spatial = getDataObjects().stream().filter(sp -> vars.contains(sp.getType())).collect(Collectors.toSet());
        SpatialResultsExporter exporter = new SpatialResultsExporter(directory, this);
        for (SpatialVariable p : spatial) {
            exporter.export(p, dates.toArray(size -> new ZonedDateTime[size]));
        }
    }

}
