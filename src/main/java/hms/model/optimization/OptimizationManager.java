package hms.model.optimization;

import hms.model.Project;
import hms.model.data.DataPaths;
import hms.results.OptimizationResultsFile;
import hms.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The optimization trials of a project. Each trial keeps its settings in its own .optim file in
 * the project's run directory, so the trials are found by those files; the listeners hear of
 * trials added, removed and renamed.
 */
public class OptimizationManager {

    private static final Logger LOG = Logger.getLogger(OptimizationManager.class.getName());
    private static final String EXTENSION = ".optim";

    private final Project project;
    private final List<OptimizationAnalysis> analyses = new ArrayList<>();
    private final List<OptimizationManagerListener> listeners = new ArrayList<>();

    /**
     * Reads the trials of a project from the .optim files of its run directory.
     *
     * @param project the project that holds the trials
     */
    public OptimizationManager(Project project) {
        this.project = project;
        File[] files = new File(DataPaths.runDirectory()).listFiles((dir, name) -> name.toLowerCase().endsWith(EXTENSION));
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().substring(0, file.getName().length() - EXTENSION.length());
            OptimizationAnalysis analysis = new OptimizationAnalysis(name);
            try {
                analysis.readOptimFile(project.projectDirectory());
                analyses.add(analysis);
            } catch (IOException e) {
                LOG.log(Level.WARNING, e, e::getMessage);
            }
        }
        analyses.sort(new CalibrationComparator());
    }

    /**
     * @return a copy of the list of trials
     */
    public synchronized List<OptimizationAnalysis> getAnalyses() {
        return new ArrayList<>(analyses);
    }

    /**
     * @return a copy of the list of trials, as {@link #getAnalyses()}
     */
    public List<OptimizationAnalysis> getTrials() {
        return getAnalyses();
    }

    /**
     * @param name a trial name
     * @return the trial of that name, or null
     */
    public synchronized OptimizationAnalysis getAnalysis(String name) {
        for (OptimizationAnalysis analysis : analyses) {
            if (DataPaths.nameComparator().equals(analysis.getName(), name)) {
                return analysis;
            }
        }
        return null;
    }

    /**
     * @param name a trial name
     * @return the trial of that name, or null, as {@link #getAnalysis(String)}
     */
    public OptimizationAnalysis findAnalysis(String name) {
        return getAnalysis(name);
    }

    /**
     * @param name a trial name
     * @return the trial of that name, or null, as {@link #getAnalysis(String)}
     */
    public OptimizationAnalysis findRun(String name) {
        return getAnalysis(name);
    }

    /**
     * @return true when the project may write the trials' files
     */
    public boolean savePermitted() {
        return project.savePermitted();
    }

    /**
     * Makes a name no trial has by adding a number to it.
     *
     * @param name the wanted name
     * @return the name, or the name followed by the lowest free number from 1
     */
    public synchronized String getUniqueName(String name) {
        if (getAnalysis(name) == null) {
            return name;
        }
        int number = 1;
        while (getAnalysis(name + " " + number) != null) {
            number++;
        }
        return name + " " + number;
    }

    /**
     * Creates a trial and saves its file.
     *
     * @param name the name of the new trial
     * @return the trial, or null when a trial of that name exists
     */
    public OptimizationAnalysis createAnalysis(String name) {
        synchronized (this) {
            if (name == null || name.isBlank() || getAnalysis(name) != null) {
                return null;
            }
        }
        return add(new OptimizationAnalysis(name));
    }

    /**
     * Copies a trial under a new name.
     *
     * @param name the trial to copy
     * @param newName the name of the copy
     * @return true when the copy was made
     */
    public boolean copyAnalysis(String name, String newName) {
        OptimizationAnalysis source = getAnalysis(name);
        if (source == null || newName == null || newName.isBlank() || getAnalysis(newName) != null) {
            return false;
        }
        return add(new OptimizationAnalysis(source, newName)) != null;
    }

    private OptimizationAnalysis add(OptimizationAnalysis analysis) {
        synchronized (this) {
            analyses.add(analysis);
            analyses.sort(new CalibrationComparator());
        }
        save(analysis);
        for (OptimizationManagerListener listener : copyListeners()) {
            listener.onAdded(analysis);
        }
        return analysis;
    }

    /**
     * Removes a trial and deletes its files.
     *
     * @param name the trial to remove
     * @return 0, or -1 when there is no trial of that name
     */
    public int deleteAnalysis(String name) {
        OptimizationAnalysis analysis = getAnalysis(name);
        if (analysis == null) {
            return -1;
        }
        synchronized (this) {
            analyses.remove(analysis);
        }
        analysis.deleteResults();
        analysis.deleteOptimFile();
        analysis.releaseResources();
        for (OptimizationManagerListener listener : copyListeners()) {
            listener.onRemoved(analysis);
        }
        analysis.close();
        return 0;
    }

    /**
     * Renames a trial; its files move to the new name.
     *
     * @param analysis the trial
     * @param newName the new name
     */
    public void rename(OptimizationAnalysis analysis, String newName) {
        String oldName = analysis.getName();
        analysis.setName(newName);
        synchronized (this) {
            analyses.sort(new CalibrationComparator());
        }
        save(analysis);
        for (OptimizationManagerListener listener : copyListeners()) {
            listener.analysisRenamed(analysis, oldName);
        }
    }

    private int save(OptimizationAnalysis analysis) {
        if (!savePermitted()) {
            return 0;
        }
        try {
            analysis.saveOptimFile(true);
        } catch (IOException e) {
            LOG.log(Level.WARNING, e, e::getMessage);
            return -1;
        }
        return 0;
    }

    /**
     * Writes the .optim file of every trial, so settings made after a trial was created, such as
     * its basin and meteorologic model, are kept with the project.
     *
     * @return 0 when every trial was written, -1 when a file could not be written
     */
    public int saveAll() {
        int status = 0;
        for (OptimizationAnalysis analysis : getAnalyses()) {
            status = Math.min(status, save(analysis));
        }
        return status;
    }

    /**
     * Copies the results file of every trial into a destination project. The trials' own files
     * lie in the project directory, which the archive copies as a whole.
     *
     * @param prefix the prefix the archive gives the project's renamed files, which trials have none of
     * @param destination directory of the destination project
     * @return the number of files that could not be copied
     */
    public int archiveFiles(String prefix, String destination) {
        int errors = 0;
        for (OptimizationAnalysis analysis : getAnalyses()) {
            File from = new File(OptimizationResultsFile.getResultsPath(analysis.getName(), true));
            if (!from.exists()) {
                continue;
            }
            Path to = Path.of(destination, StringUtil.relativize(project.projectDirectory(), from.getPath()));
            try {
                Files.createDirectories(to.getParent());
                Files.copy(from.toPath(), to, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                errors++;
            }
        }
        return errors;
    }

    /**
     * Registers a listener; called by the listener itself.
     */
    synchronized void addListener(OptimizationManagerListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener; called by the listener itself.
     */
    synchronized void removeListener(OptimizationManagerListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<OptimizationManagerListener> copyListeners() {
        return new ArrayList<>(listeners);
    }
}
