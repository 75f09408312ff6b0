package hms.model.analysis;

import hms.model.Project;
import hms.model.data.DataPaths;
import hms.model.project.OutputControl;
import hms.model.text.HmsTextFiles;
import hms.model.text.HmsTextWriter;
import hms.model.text.TextSection;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * The depth-area analyses of a project. They are kept in one file in the project directory, named
 * after the project, with a "Depth Area Analysis" section for each analysis; listeners are told
 * when an analysis changes or its results do.
 */
public class DepthAreaAnalysisManager {

    private static final String SECTION = "Depth Area Analysis";

    private final Project project;
    private final List<DepthAreaAnalysis> analyses;
    private final List<DepthAreaAnalysisListener> viewListeners;
    private final List<AnalysisListener> resultListeners;
    private DepthAreaAnalysis current;

    /**
     * Reads the analyses of a project from its analysis file.
     *
     * @param project the project that holds the analyses
     */
    public DepthAreaAnalysisManager(Project project) {
        this.project = project;
        this.analyses = new ArrayList<>();
        this.viewListeners = new ArrayList<>();
        this.resultListeners = new ArrayList<>();
        load();
    }

    /**
     * @return the analysis file, named after the project
     */
    private String fileName() {
        return StringUtil.joinPath(project.projectDirectory(), StringUtil.withSuffix(project.name(), ".daa"));
    }

    /**
     * Reads the analyses of the analysis file.
     */
    private void load() {
        for (TextSection section : HmsTextFiles.readSections(fileName())) {
            if (!section.getName().equalsIgnoreCase(SECTION)) {
                continue;
            }
            DepthAreaAnalysis analysis = new DepthAreaAnalysis(section.get(SECTION), this);
            analysis.setEnabled(false);
            analysis.setDescription(section.get("Description"));
            analysis.setBasinName(section.get("Basin"));
            analysis.setMetModel(section.get("Meteorology"));
            analysis.setStartDate(parseTime(section.get("Start")));
            analysis.setEndDate(parseTime(section.get("End Time")));
            String interval = section.get("Time Interval");
            if (interval != null) {
                analysis.setTimeInterval(Integer.parseInt(interval.trim()));
            }
            String output = section.get("Output File");
            if (output != null) {
                analysis.setOutputFile(output);
            }
            String control = section.get("Output Control");
            if (control != null) {
                analysis.setOutputType(OutputControl.fromString(control));
            }
            for (String point : section.getAll("Analysis Point")) {
                analysis.addPoint(point);
            }
            analysis.setEnabled(true);
            analyses.add(analysis);
        }
    }

    /**
     * @return the time written in ISO form, or null when there is none
     */
    private static LocalDateTime parseTime(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return LocalDateTime.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * Writes every analysis to the analysis file. Nothing is written for a project without
     * analyses.
     *
     * @return 0, or -1 when the file could not be written
     */
    public synchronized int save() {
        List<TextSection> sections = new ArrayList<>();
        for (DepthAreaAnalysis analysis : getAnalyses()) {
            List<ParameterLine> lines = new ArrayList<>();
            lines.add(ParameterLine.of(SECTION, analysis.getName()));
            lines.add(ParameterLine.of("Description", analysis.getDescription()));
            lines.add(ParameterLine.of("Basin", analysis.getBasinName()));
            lines.add(ParameterLine.of("Meteorology", analysis.getMetName()));
            if (analysis.getStartDate() != null) {
                lines.add(ParameterLine.of("Start", analysis.getStartDate().toString()));
            }
            if (analysis.getEndDate() != null) {
                lines.add(ParameterLine.of("End Time", analysis.getEndDate().toString()));
            }
            lines.add(ParameterLine.of("Time Interval", Integer.toString(analysis.getTimeInterval())));
            lines.add(ParameterLine.of("Output File", analysis.getOutputFile()));
            lines.add(ParameterLine.of("Output Control", analysis.getOutputControl().getName()));
            for (AnalysisPoint point : analysis.getPoints()) {
                lines.add(ParameterLine.of("Analysis Point", point.getName()));
            }
            sections.add(TextSection.of(lines));
        }
        if (!sections.isEmpty() && !HmsTextWriter.writeFile(sections, fileName())) {
            return -1;
        }
        return 0;
    }

    /**
     * Adds an analysis and writes the analyses' file.
     *
     * @param analysis the analysis to add
     */
    public void add(DepthAreaAnalysis analysis) {
        synchronized (this) {
            analyses.add(analysis);
        }
        save();
    }

    /**
     * @return a copy of the list of analyses
     */
    public synchronized List<DepthAreaAnalysis> getAnalyses() {
        return new ArrayList<>(analyses);
    }

    /**
     * @return the analysis loaded last, or null
     */
    public synchronized DepthAreaAnalysis getCurrentAnalysis() {
        return current;
    }

    /**
     * Finds an analysis and makes it the current one.
     *
     * @param name analysis name
     * @param force true to make it current even when it already is
     * @return the analysis, or null when the project has none of that name
     */
    public synchronized DepthAreaAnalysis loadAnalysis(String name, boolean force) {
        if (!force && current != null && DataPaths.nameComparator().equals(current.getName(), name)) {
            return current;
        }
        for (DepthAreaAnalysis analysis : analyses) {
            if (DataPaths.nameComparator().equals(analysis.getName(), name)) {
                current = analysis;
                return analysis;
            }
        }
        return null;
    }

    /**
     * Finds an analysis by name.
     *
     * @param name analysis name
     * @param load true to make it the current one as well
     * @return the analysis, or null when the project has none of that name
     */
    public synchronized DepthAreaAnalysis getAnalysis(String name, boolean load) {
        if (load) {
            return loadAnalysis(name, false);
        }
        for (DepthAreaAnalysis analysis : analyses) {
            if (DataPaths.nameComparator().equals(analysis.getName(), name)) {
                return analysis;
            }
        }
        return null;
    }

    /**
     * Registers a view listener; called by the listener itself.
     */
    synchronized void addListener(DepthAreaAnalysisListener listener) {
        viewListeners.add(listener);
    }

    /**
     * Removes a view listener; called by the listener itself.
     */
    synchronized void removeListener(DepthAreaAnalysisListener listener) {
        viewListeners.remove(listener);
    }

    /**
     * Registers a result listener; called by the listener itself.
     */
    synchronized void addListener(AnalysisListener listener) {
        resultListeners.add(listener);
    }

    /**
     * Removes a result listener; called by the listener itself.
     */
    synchronized void removeListener(AnalysisListener listener) {
        resultListeners.remove(listener);
    }

    /**
     * Tells the view listeners that an analysis changed.
     */
    void notifyChanged(DepthAreaAnalysis analysis) {
        List<DepthAreaAnalysisListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(viewListeners);
        }
        for (DepthAreaAnalysisListener listener : copy) {
            listener.analysisChanged(analysis);
        }
    }

    /**
     * Tells the result listeners that an analysis's results changed.
     */
    void notifyStatusChanged(DepthAreaAnalysis analysis) {
        List<AnalysisListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(resultListeners);
        }
        for (AnalysisListener listener : copy) {
            listener.onStatusChanged(analysis);
        }
    }
}
