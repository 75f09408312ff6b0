package hms.model.optimization;

import hms.model.optimization.objective.ObjectiveWeights;
import hms.model.project.OutputControl;
import hms.model.project.ProjectListener;

import java.time.LocalDateTime;
import java.util.TimeZone;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * Project listener for an optimization analysis whose handlers all do nothing. The analysis tells
 * it of its changes as it tells its {@link OptimizationListener}s, and each change reaches the
 * handler of the setting it changed.
 */
public class OptimizationAnalysisListener extends ProjectListener implements OptimizationListener {
    /**
     * Instantiates a new optimization analysis listener.
     * @param calibration The optimization analysis.
     */
    public OptimizationAnalysisListener(OptimizationAnalysis calibration) {
        // The analysis is only handed to ProjectListener. Every setter and control method below
        // has an empty body, so calling them changes no state and raises no events.
        super(calibration);
    }

    public void setDescription(String newDesc) {
    }

    public void setNotes(String newNotes) {
    }

    public void setStartTime(LocalDateTime newTime) {
    }

    public void setEndTime(LocalDateTime newTime) {
    }

    public void setIterations(int iterations) {
    }

    public void setTimeZone(TimeZone zone) {
    }

    public void setLabel(String label) {

    }

    public void clear() {
    }


    public void reset() {
    }

    public void start() {
    }


    public void stop() {
    }

    public void setParameters(OptimizationVariable elements) {
    }

    public void setBounds(OptimizationVariable elements) {
    }


    public void setGoalType(GoalType goalType) {
    }

    public void setOptimizer(SearchType searchType) {
    }

    public void setObjectiveType(ObjectiveType objectiveType) {

    }

    public void setWeights(ObjectiveWeights weights) {
    }

    public void setLimits(OptimizationVariable limits) {
    }

    public void setConfig(OutputControl config) {
    }

    @Override
    public void goalChanged(GoalType type) {
        setGoalType(type);
    }

    @Override
    public void searchTypeChanged(SearchType type) {
        onSearchTypeChanged(type);
    }

    /**
     * A variable's parameter and bounds are told together, as the analysis tells which variable
     * changed but not what.
     */
    @Override
    public void variableChanged(OptimizationVariable variable) {
        setParameters(variable);
        setBounds(variable);
    }

    /**
     * Called when the analysis' name changes.
     * @param oldName the name before the change
     * @param newName the new name
     */
    public void onSettingChanged(String oldName, String newName) {
    }

    /**
     * Called when the analysis changes its search method.
     * @param searchType the new search method
     */
    public void onSearchTypeChanged(SearchType searchType) {
    }


}
