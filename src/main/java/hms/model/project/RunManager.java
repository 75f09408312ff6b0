package hms.model.project;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.data.DataPaths;
import hms.model.text.HmsTextFiles;
import hms.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The run manager of a project: it holds the project's simulation runs, keeps them in the
 * project's .run file and tells its listeners when a run is added, renamed, removed or computed.
 */
public class RunManager {

    private final Project project;
    private final List<SimulationRun> runs;
    private final List<RunManagerListenerBase> listeners;

    /**
     * @param project the project whose runs this manager holds
     */
    public RunManager(Project project) {
        this.project = project;
        this.runs = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }

    /**
     * @return a copy of the list of runs, in the order they were added
     */
    public synchronized List<SimulationRun> getRuns() {
        return new ArrayList<>(runs);
    }

    /**
     * @return a copy of the list of runs; see getRuns
     */
    public List<SimulationRun> getRunList() {
        return getRuns();
    }

    /**
     * @param name run name, matched with the project's name comparator
     * @return the run, or null when there is none of that name
     */
    public synchronized SimulationRun getRun(String name) {
        for (SimulationRun run : runs) {
            if (DataPaths.nameComparator().equals(run.getName(), name)) {
                return run;
            }
        }
        return null;
    }

    /**
     * @return the snapshot album of the project
     */
    public SnapshotAlbum getSnapshotAlbum() {
        return project.snapshotAlbum();
    }

    /**
     * Counts the problems of a run name: an empty name, or a slash, which would break the record
     * paths of the results.
     *
     * @param name run name
     * @return 0 when the name can be used
     */
    public int checkName(String name) {
        int problems = 0;
        if (name == null || name.trim().isEmpty()) {
            problems++;
        } else if (name.indexOf('/') >= 0) {
            problems++;
        }
        return problems;
    }

    /**
     * Takes a run, replacing a run of the same name, and tells the listeners.
     *
     * @param run the run to add
     */
    public void addRun(SimulationRun run) {
        SimulationRun old;
        synchronized (this) {
            old = getRun(run.getName());
            if (old != null) {
                runs.remove(old);
            }
            runs.add(run);
            run.setManager(this);
        }
        if (old != null && old != run) {
            old.dispose();
        }
        // A run read from the run file names its models without watching them yet.
        run.watchModels();
        new RunWatcher(this, run);
        for (RunManagerListenerBase listener : copyListeners()) {
            listener.modelAdded(run);
            listener.onProjectAdded(run);
        }
    }

    /**
     * Removes a run and tells the listeners.
     *
     * @param name run name
     * @return true when a run was removed
     */
    public boolean removeRun(String name) {
        SimulationRun run;
        synchronized (this) {
            run = getRun(name);
            if (run == null) {
                return false;
            }
            runs.remove(run);
        }
        String oldName = run.getName();
        run.dispose();
        for (RunManagerListenerBase listener : copyListeners()) {
            listener.modelRemoved(oldName);
        }
        return true;
    }

    /**
     * Renames a run and tells the listeners. A name in use or failing checkName is refused.
     *
     * @param oldName current run name
     * @param newName new run name
     * @return true when the run was renamed
     */
    public boolean renameRun(String oldName, String newName) {
        SimulationRun run = getRun(oldName);
        if (run == null || checkName(newName) > 0 || getRun(newName) != null) {
            return false;
        }
        run.setName(newName);
        for (RunManagerListenerBase listener : copyListeners()) {
            listener.modelRenamed(run, oldName);
        }
        return true;
    }

    /**
     * Tells the listeners that a run was computed.
     *
     * @param run the computed run
     */
    void notifyRunComputed(SimulationRun run) {
        for (RunManagerListenerBase listener : copyListeners()) {
            listener.onProjectRun(run);
        }
    }

    /**
     * @param listener listener to tell of run changes
     */
    public synchronized void addListener(RunManagerListenerBase listener) {
        listeners.add(listener);
    }

    /**
     * @param listener listener to stop telling
     */
    public synchronized void removeListener(RunManagerListenerBase listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are told over a copy, so one may stop listening while being told.
     */
    private synchronized List<RunManagerListenerBase> copyListeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * Writes every run to the project's run file, named after the project.
     *
     * @return 0 when written, -1 when the file could not be written
     */
    public int save() {
        String path = StringUtil.joinPath(project.projectDirectory(), StringUtil.withSuffix(project.name(), ".run"));
        File file = new File(path);
        try (PrintWriter writer = HmsTextFiles.openPrintWriter(file)) {
            for (SimulationRun run : getRuns()) {
                run.writeSummary(writer);
            }
        } catch (IOException e) {
            ErrorProcessor.notifyError(10954, new Object[] {path}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        return 0;
    }

    /**
     * Releases every run and listener.
     */
    public void dispose() {
        for (RunManagerListenerBase listener : copyListeners()) {
            listener.dispose();
        }
        synchronized (this) {
            for (SimulationRun run : runs) {
                run.dispose();
            }
            runs.clear();
            listeners.clear();
        }
    }

    /**
     * Forwards the execution of a run to the manager's listeners.
     */
    private static final class RunWatcher extends ProjectListener {
        private final RunManager manager;

        RunWatcher(RunManager manager, SimulationRun run) {
            super(run);
            this.manager = manager;
        }

        @Override
        public void onExecuted(ZonedDateTime time) {
            if (getProject() instanceof SimulationRun run) {
                manager.notifyRunComputed(run);
            }
        }
    }
}
