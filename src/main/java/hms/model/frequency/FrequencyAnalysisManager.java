package hms.model.frequency;

import hms.model.Project;
import hms.model.data.DataPaths;
import hms.model.project.ProjectListener;
import hms.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the frequency analyses of a project, each read from its .fac file in the project
 * directory, and tells its listeners when one is added or has computed.
 */
public class FrequencyAnalysisManager {

    private static final Logger logger = Logger.getLogger(FrequencyAnalysisManager.class.getName());

    private final List<FrequencyAnalysis> analyses = new ArrayList<>();
    private final List<FrequencyManagerListener> listeners = new ArrayList<>();

    /**
     * Reads the analyses of the project. A file that cannot be read is logged and skipped.
     *
     * @param project the project the analyses belong to
     */
    public FrequencyAnalysisManager(Project project) {
        File[] files = new File(DataPaths.getWorkingDirectory()).listFiles((d, n) -> n.endsWith(".fac"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().substring(0, file.getName().length() - ".fac".length());
            FrequencyAnalysis analysis = new FrequencyAnalysis(name);
            try {
                analysis.loadFromFile(project.projectDirectory());
                add(analysis);
            } catch (IOException e) {
                logger.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    /**
     * @return the analyses, as a copy
     */
    public synchronized List<FrequencyAnalysis> getAnalyses() {
        return new ArrayList<>(analyses);
    }

    /**
     * @param name the name of an analysis
     * @return the analysis, or null
     */
    public synchronized FrequencyAnalysis getAnalysis(String name) {
        for (FrequencyAnalysis analysis : analyses) {
            if (DataPaths.nameComparator().equals(analysis.getName(), name)) {
                return analysis;
            }
        }
        return null;
    }

    /**
     * Adds an analysis, follows its computes and tells the listeners.
     *
     * @param analysis the analysis to add
     */
    public void add(FrequencyAnalysis analysis) {
        synchronized (this) {
            analyses.add(analysis);
        }
        new ProjectListener(analysis) {
            @Override
            public void onExecuted(ZonedDateTime time) {
                for (FrequencyManagerListener listener : copyListeners()) {
                    listener.onEntryUpdated(analysis);
                }
            }
        };
        for (FrequencyManagerListener listener : copyListeners()) {
            listener.analysisAdded(analysis);
        }
    }

    /**
     * Saves each analysis to its .fac file, as the project's other components are saved with the
     * project, whether or not the analysis has computed.
     *
     * @return 0, or -1 when a file could not be written
     */
    public int save() {
        int status = 0;
        for (FrequencyAnalysis analysis : getAnalyses()) {
            try {
                analysis.save();
            } catch (IOException e) {
                logger.log(Level.WARNING, e, e::getMessage);
                status = -1;
            }
        }
        return status;
    }

    /**
     * Copies the analysis files into a directory.
     *
     * @param destination the directory to copy into
     * @return the number of files that could not be copied
     */
    public int archiveFiles(String destination) {
        int errors = 0;
        for (FrequencyAnalysis analysis : getAnalyses()) {
            File file = new File(analysis.getAnalysisFilePath());
            if (file.exists() && !StringUtil.copyFile(file, new File(destination, file.getName()))) {
                errors++;
            }
        }
        return errors;
    }

    /**
     * @param listener a listener to tell of the analyses' events
     */
    synchronized void addListener(FrequencyManagerListener listener) {
        listeners.add(listener);
    }

    /**
     * @param listener a listener to tell no more
     */
    synchronized void removeListener(FrequencyManagerListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<FrequencyManagerListener> copyListeners() {
        return new ArrayList<>(listeners);
    }
}
