package hms.model.ensemble;

import hms.model.Project;
import hms.model.data.DataPaths;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.text.HmsTextFiles;
import hms.model.text.HmsTextWriter;
import hms.model.text.TextSection;
import hms.results.EnsembleAnalysisResults;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The ensemble analyses of a project. They are kept in one file in the project directory, named
 * after the project, with an "Ensemble Analysis" section for each; each analysis point's line is
 * followed by the kinds of series it takes.
 */
public class EnsembleAnalysisStore {

    private static final String SECTION = "Ensemble Analysis";
    /** The key of a series of the analysis point above it. */
    private static final String SERIES = "Time Series Type";

    private final Project project;
    private final List<EnsembleAnalysis> analyses;
    private final List<EnsembleAnalysisListener> listeners;

    /**
     * Reads the analyses of a project from its ensemble file.
     *
     * @param project the project that holds the analyses
     */
    public EnsembleAnalysisStore(Project project) {
        this.project = project;
        this.analyses = new ArrayList<>();
        this.listeners = new ArrayList<>();
        for (TextSection section : HmsTextFiles.readSections(fileName())) {
            if (section.getName().equalsIgnoreCase(SECTION)) {
                EnsembleAnalysis analysis = new EnsembleAnalysis(section.get(SECTION));
                analysis.setDescription(section.get("Description"));
                analysis.setBasinName(section.get("Basin"));
                analysis.setMetName(section.get("Meteorology"));
                analysis.getMemberNames().addAll(section.getAll("Member"));
                // Each point's series follow it in the file.
                AnalysisPoint point = null;
                for (ParameterLine line : section.getParameters()) {
                    if (line.getKey().equalsIgnoreCase("Analysis Point")) {
                        point = analysis.addPoint(line.getValue());
                    } else if (point != null && line.getKey().equalsIgnoreCase(SERIES)) {
                        point.addTimeSeriesType(SeriesDescriptor.of(SeriesType.fromName(line.getValue())));
                    }
                }
                analyses.add(analysis);
            }
        }
    }

    /**
     * @return the ensemble file, named after the project
     */
    private String fileName() {
        return StringUtil.joinPath(project.projectDirectory(), StringUtil.withSuffix(project.name(), ".eas"));
    }

    /**
     * @return a copy of the list of analyses
     */
    public synchronized List<EnsembleAnalysis> getAnalyses() {
        return new ArrayList<>(analyses);
    }

    /**
     * @param name analysis name
     * @return the analysis, or null when the project has none of that name
     */
    public synchronized EnsembleAnalysis findAnalysis(String name) {
        for (EnsembleAnalysis analysis : analyses) {
            if (DataPaths.nameComparator().equals(analysis.getName(), name)) {
                return analysis;
            }
        }
        return null;
    }

    /**
     * Adds an analysis, writes the ensemble file and tells the listeners.
     *
     * @param analysis the new analysis
     */
    public void add(EnsembleAnalysis analysis) {
        List<EnsembleAnalysisListener> copy;
        synchronized (this) {
            analyses.add(analysis);
            copy = new ArrayList<>(listeners);
        }
        save();
        copy.forEach(listener -> listener.analysisAdded(analysis));
    }

    /**
     * Writes every analysis to the ensemble file. Nothing is written for a project without
     * analyses.
     *
     * @return 0, or -1 when the file could not be written
     */
    public int save() {
        List<TextSection> sections = new ArrayList<>();
        for (EnsembleAnalysis analysis : getAnalyses()) {
            List<ParameterLine> lines = new ArrayList<>();
            lines.add(ParameterLine.of(SECTION, analysis.getName()));
            lines.add(ParameterLine.of("Description", analysis.getDescription()));
            lines.add(ParameterLine.of("Basin", analysis.getBasinName()));
            lines.add(ParameterLine.of("Meteorology", analysis.getMetName()));
            for (String member : analysis.getMemberNames()) {
                lines.add(ParameterLine.of("Member", member));
            }
            for (AnalysisPoint point : analysis.getAnalysisPoints()) {
                lines.add(ParameterLine.of("Analysis Point", point.getName()));
                for (SeriesDescriptor type : point.getTimeSeriesTypes()) {
                    lines.add(ParameterLine.of(SERIES, type.getType().toString()));
                }
            }
            sections.add(TextSection.of(lines));
        }
        if (!sections.isEmpty() && !HmsTextWriter.writeFile(sections, fileName())) {
            return -1;
        }
        return 0;
    }

    /**
     * Copies the results file of every analysis into the results directory of a destination
     * project.
     *
     * @param destination directory of the destination project
     * @return the number of files that could not be copied
     */
    public int archiveFiles(String destination) {
        int errors = 0;
        for (EnsembleAnalysis analysis : getAnalyses()) {
            File from = new File(EnsembleAnalysisResults.buildFileName(analysis.getName(), true));
            if (!from.exists()) {
                continue;
            }
            String relative = StringUtil.relativize(project.projectDirectory(), from.getPath());
            Path to = Path.of(destination, relative);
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
    synchronized void addListener(EnsembleAnalysisListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener; called by the listener itself.
     */
    synchronized void removeListener(EnsembleAnalysisListener listener) {
        listeners.remove(listener);
    }
}
