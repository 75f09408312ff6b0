package hms.model.optimization;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.data.DataStore;
import hms.model.objective.DataSeries;
import hms.model.objective.ObjectiveFunction;
import hms.model.objective.ObjectiveResult;
import hms.model.project.ProgressTracker;
import hms.results.OptimizationResultsFile;
import hms.results.OptimizationSettings;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.IOException;
import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.optim.BaseOptimizer;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.jdom.Element;

/**
 * The base of the search methods of an optimization trial. A search method holds the settings
 * common to all methods (the iteration limit and the convergence tolerance), the objective series
 * of its stage, the counters of a search under way and the listeners of its settings. Each
 * evaluation runs the trial's task over the window and measures the objective function on the
 * objective series; the penalty multiplier of the evaluation scales that measure.
 */
public abstract class SearchMethod {

    private static final Logger LOG = Logger.getLogger(SearchMethod.class.getName());

    /** The listeners of the settings; subclasses pick out their own kinds under this lock. */
    protected final List<SearchListener> listeners = new ArrayList<>();

    private final OptimizationAnalysis analysis;
    private final List<DataSeries> objectiveSeries = new ArrayList<>();
    private final ParameterValue maxIterations;
    private final ParameterValue tolerance;

    private ZonedDateTime searchModifiedTime;
    private ZonedDateTime maxIterationsModifiedTime;
    private ZonedDateTime toleranceModifiedTime;
    private boolean notifying = true;

    private OptimizationTask task;
    /**
     * The objective value at each objective target of the search, by element and target number,
     * in the models last published, as the results file gives it beside the target.
     */
    private final Map<String, Double> targetValues = new HashMap<>();
    private ResultStage resultStage = ResultStage.UNKNOWN;
    private double multiplier = 1.0;

    /** True from the start of a search until its iteration count is set from outside. */
    private boolean searching;
    private int iterationCount;
    private int evaluationCount;
    private int startIteration;
    private int startEvaluation;
    private int finalIterationCount = -1;
    private int finalEvaluationCount = -1;
    private boolean completed;
    private boolean failed;
    private boolean converged;
    private boolean stopRequested;
    private int errorCount;

    /**
     * Creates a search with the default settings: at most 50 iterations and a tolerance of 0.01.
     *
     * @param analysis the trial the search belongs to
     */
    protected SearchMethod(OptimizationAnalysis analysis) {
        this.analysis = analysis;
        maxIterations = new ParameterValue(1.0, 1_000_000.0, 0, UnitDimension.NON_DIMENSIONAL, "", "");
        maxIterations.setValue(50.0, 0);
        tolerance = new ParameterValue(0.0, 1.0E6, 4, UnitDimension.NON_DIMENSIONAL, "", "");
        tolerance.setValue(0.01, 2);
        searchModifiedTime = ZonedDateTime.now();
        maxIterationsModifiedTime = searchModifiedTime;
        toleranceModifiedTime = searchModifiedTime;
    }

    /**
     * Creates a search of another trial, or a stage of a trial, with the settings of another.
     *
     * @param other the search to copy the settings from
     * @param analysis the trial the new search belongs to
     */
    protected SearchMethod(SearchMethod other, OptimizationAnalysis analysis) {
        this(analysis);
        maxIterations.setValue(other.maxIterations.getValue());
        tolerance.setValue(other.tolerance.getValue());
        searchModifiedTime = other.searchModifiedTime;
        maxIterationsModifiedTime = other.maxIterationsModifiedTime;
        toleranceModifiedTime = other.toleranceModifiedTime;
    }

    // ------------------------------------------------------------------ kind and stages

    /**
     * @return the kind of the search
     */
    public abstract SearchType getType();

    /**
     * Creates the stages that run this search for a trial: a copy for a single search, or a
     * child for each objective in sequential searches.
     *
     * @param analysis the trial
     * @return the stages in the order they run
     */
    public abstract List<SearchMethod> createStages(OptimizationAnalysis analysis);

    /**
     * Creates a child stage for each objective of the trial, in the order of the objectives; each
     * child searches on its own objective.
     *
     * @param analysis the trial
     * @return the stages in the order they run
     */
    List<SearchMethod> createSequentialSearches(OptimizationAnalysis analysis) {
        List<SearchMethod> stages = new ArrayList<>();
        for (DataSeries series : analysis.getObjectiveVariables()) {
            SearchMethod child = createChildSearch(analysis);
            child.getObjectiveSeries().add(series);
            child.getObservers().addAll(analysis.getObservers());
            stages.add(child);
        }
        return stages;
    }

    /**
     * Creates a child stage of a sequential search. Only the multivariate methods have children.
     *
     * @param analysis the trial
     * @return the child
     */
    SearchMethod createChildSearch(OptimizationAnalysis analysis) {
        throw new UnsupportedOperationException(getType() + " has no sequential stages");
    }

    /**
     * Runs the search.
     *
     * @param task the task that computes the trial's models
     * @return true when the search ended without an error
     */
    public abstract boolean search(OptimizationTask task);

    /**
     * @return the objective value of the best point found
     */
    public abstract HecDouble getValue();

    /**
     * @return the objective that applies a point of the search to the models and evaluates it
     */
    public abstract OptimizationObjective getObjective();

    /**
     * @return the optimizer of the library that drives the search, or null when the search keeps
     * its own iterations
     */
    protected BaseOptimizer getBaseOptimizer() {
        return null;
    }

    // ------------------------------------------------------------------ trial and objectives

    /**
     * @return the trial the search belongs to
     */
    public OptimizationAnalysis getAnalysis() {
        return analysis;
    }

    /**
     * @return the variables of the search; by default the trial's own
     */
    public List<OptimizationVariable> getVariables() {
        return analysis.getVariables();
    }

    /**
     * @return the number of variables
     */
    public int getStepCount() {
        return getVariables().size();
    }

    /**
     * @return the number of variables, each a dimension of the search space
     */
    public int getDimensions() {
        return getVariables().size();
    }

    /**
     * @return the number of variables that are not locked
     */
    public int getFreeVariableCount() {
        return (int) getVariables().stream().filter(v -> !v.isLocked()).count();
    }

    /**
     * @return the objective series this stage searches on; the list may be changed
     */
    public List<DataSeries> getObjectiveSeries() {
        return objectiveSeries;
    }

    /**
     * @return the trial's objective function, the statistic that compares the series
     */
    public ObjectiveFunction getObjectiveFunction() {
        return analysis.getObjectiveFunction();
    }

    /**
     * @return the kind of objective of the trial
     */
    public ObjectiveType getObjectiveType() {
        return analysis.getObjectiveType();
    }

    /**
     * @return whether the trial minimizes or maximizes the objective
     */
    public GoalType getGoalType() {
        return analysis.getGoalType();
    }

    /**
     * @return the progress of the trial
     */
    public ProgressTracker getProgress() {
        return analysis.getProgress();
    }

    /**
     * @return the results file of the trial
     */
    public OptimizationResultsFile getResults() {
        return analysis.getResultsFile();
    }

    /**
     * @return the results file of the trial, as {@link #getResults()}
     */
    public OptimizationResultsFile getResultsFile() {
        return getResults();
    }

    /**
     * @return the search settings stored with the trial's last results
     */
    protected OptimizationSettings getBaseSearch() {
        return getResults().getOptimizer();
    }

    /**
     * @return true when the trial has run and kept its results
     */
    protected boolean hasResults() {
        return analysis.isExecuted();
    }

    /**
     * @return true when the last run left a state to continue from
     */
    protected boolean hasSavedState() {
        return hasResults();
    }

    /**
     * @return the task running the search, or null between searches
     */
    public OptimizationTask getTask() {
        return task;
    }

    /**
     * @param task the task running the search
     */
    void setTask(OptimizationTask task) {
        this.task = task;
    }

    // ------------------------------------------------------------------ settings

    /**
     * @return the largest number of iterations of a search
     */
    public ParameterValue getMaxIterations() {
        return maxIterations;
    }

    /**
     * @param value the largest number of iterations
     * @return 0, or the error of the value
     */
    public int setMaxIterations(HecDouble value) {
        if (maxIterations.getValue().equals(value)) {
            return 0;
        }
        int errors = maxIterations.setValue(value);
        maxIterationsChanged();
        return errors;
    }

    /**
     * @param text the largest number of iterations as typed
     * @return 0, or the error of the text
     */
    public int setMaxIterations(String text) {
        if (text == null || text.isEmpty() || maxIterations.toString().equalsIgnoreCase(text)) {
            return 0;
        }
        int errors = maxIterations.parse(text, 0);
        maxIterationsChanged();
        return errors;
    }

    private void maxIterationsChanged() {
        if (!notifying) {
            return;
        }
        maxIterationsModifiedTime = ZonedDateTime.now();
        analysis.markModified();
        ParameterValue proposed = new ParameterValue(maxIterations);
        for (SearchListener listener : copyListeners()) {
            listener.onStepChanged(proposed);
        }
    }

    /**
     * @return the convergence tolerance of the search
     */
    public ParameterValue getTolerance() {
        return tolerance;
    }

    /**
     * @return the convergence tolerance, which some methods keep apart from their own tolerance
     */
    public ParameterValue getConvergenceTolerance() {
        return tolerance;
    }

    /**
     * @param text the convergence tolerance as typed
     * @return 0, or the error of the text
     */
    public int setTolerance(String text) {
        if (text == null || text.isEmpty() || tolerance.toString().equalsIgnoreCase(text)) {
            return 0;
        }
        int errors = tolerance.parse(text, Math.max(DataStore.getInstance().getDecimalPlaces(), 4));
        if (notifying) {
            toleranceModifiedTime = ZonedDateTime.now();
            analysis.markModified();
            ParameterValue proposed = new ParameterValue(tolerance);
            for (SearchListener listener : copyListeners()) {
                listener.onStepFinished(proposed);
            }
        }
        return errors;
    }

    /**
     * @return true while setting changes mark the trial modified and reach the listeners
     */
    protected boolean isNotifying() {
        return notifying;
    }

    /**
     * Turns notices of setting changes off while a file is read, and back on after.
     *
     * @param notifying false while reading
     */
    protected void setNotifying(boolean notifying) {
        this.notifying = notifying;
    }

    /**
     * Marks the search settings changed, so earlier results no longer answer them.
     */
    public void invalidate() {
        searchModifiedTime = ZonedDateTime.now();
    }

    /**
     * Copies the common settings of another search.
     *
     * @param other the search to copy from
     */
    protected void copyFrom(SearchMethod other) {
        setMaxIterations(other.getMaxIterations().getValue());
        if (!tolerance.getValue().equals(other.tolerance.getValue())) {
            tolerance.setValue(other.tolerance.getValue());
            toleranceModifiedTime = ZonedDateTime.now();
        }
    }

    /**
     * Checks the common settings.
     *
     * @param poster receives the error messages
     * @return the number of errors found
     */
    public int validate(MessagePoster poster) {
        int errors = 0;
        if (!maxIterations.isDefined() || maxIterations.intValue() < 1 || !tolerance.isDefined()) {
            poster.postMessage(16964, new Object[] {analysis.getName()}, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errors++;
        }
        return errors;
    }

    /**
     * @return the time the search settings last changed
     */
    public ZonedDateTime getSearchModifiedTime() {
        return searchModifiedTime;
    }

    /**
     * @return the time the search settings last changed, as {@link #getSearchModifiedTime()}
     */
    public ZonedDateTime getLastModifiedTime() {
        return searchModifiedTime;
    }

    /**
     * @return the time the trial, whose models and window the search runs on, last changed
     */
    public ZonedDateTime getSimulationModifiedTime() {
        return analysis.getLastModified();
    }

    /**
     * @return the time the trial last changed, as {@link #getSimulationModifiedTime()}
     */
    public ZonedDateTime getLastDependentModifiedTime() {
        return getSimulationModifiedTime();
    }

    /**
     * @return the time the variables last changed; they are part of the trial
     */
    public ZonedDateTime getParametersModifiedTime() {
        return analysis.getLastModified();
    }

    /**
     * @return the time the variables last changed, as {@link #getParametersModifiedTime()}
     */
    public ZonedDateTime getVariableModifiedTime() {
        return getParametersModifiedTime();
    }

    /**
     * @return the time the tolerance last changed
     */
    public ZonedDateTime getToleranceModifiedTime() {
        return toleranceModifiedTime;
    }

    /**
     * @return the time the iteration limit last changed
     */
    public ZonedDateTime getMaxIterationsModifiedTime() {
        return maxIterationsModifiedTime;
    }

    /**
     * @return the time the iteration limit last changed, as
     * {@link #getMaxIterationsModifiedTime()}
     */
    public ZonedDateTime getIterationModifiedTime() {
        return maxIterationsModifiedTime;
    }

    // ------------------------------------------------------------------ listeners

    /**
     * @param listener a listener of the settings
     */
    public void addListener(SearchListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * @param listener a listener of the settings
     */
    public void removeListener(SearchListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Stages of a trial share the listeners of the trial's search, so the views follow them.
     *
     * @return the listeners; the list may be changed
     */
    public List<SearchListener> getObservers() {
        return listeners;
    }

    private List<SearchListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    // ------------------------------------------------------------------ a search under way

    /**
     * Marks the start of a search: until the count is set again the iterations are those of the
     * library's optimizer, counted on from the start iteration.
     */
    protected void startSearch() {
        searching = true;
        stopRequested = false;
        failed = false;
        errorCount = 0;
    }

    /**
     * Marks the start of a search, as {@link #startSearch()}.
     */
    protected void notifyStarted() {
        startSearch();
    }

    /**
     * Marks the start of a search, as {@link #startSearch()}.
     */
    protected void beginSearch() {
        startSearch();
    }

    /**
     * @return the iterations done, counted on from the start iteration
     */
    protected int getIterationCount() {
        BaseOptimizer<?> optimizer = getBaseOptimizer();
        if (searching && optimizer != null) {
            return startIteration + optimizer.getIterations();
        }
        return iterationCount;
    }

    /**
     * Fixes the iteration count, which ends counting through the optimizer.
     *
     * @param count the iterations done
     */
    protected void setIterationCount(int count) {
        iterationCount = count;
        searching = false;
    }

    /**
     * @return the evaluations of the objective in this search
     */
    public int getEvaluationCount() {
        return evaluationCount;
    }

    /**
     * @param count the evaluations of the objective in this search
     */
    protected void setEvaluationCount(int count) {
        evaluationCount = count;
    }

    /**
     * @param iteration the iteration a continued search counts on from
     */
    protected void setStartIteration(int iteration) {
        startIteration = iteration;
    }

    /**
     * @param evaluation the evaluation a continued search counts on from
     */
    protected void setStartEvaluation(int evaluation) {
        startEvaluation = evaluation;
    }

    /**
     * A continued search counts on from the iterations and evaluations of the search before.
     */
    protected void resumeCounters() {
        setStartIteration(Math.max(getCompletedIterations(), 0));
        setStartEvaluation(Math.max(finalEvaluationCount, 0));
        iterationCount = startIteration;
        evaluationCount = 0;
    }

    /**
     * @param count the iterations of the finished search
     */
    protected void setFinalIterationCount(int count) {
        finalIterationCount = count;
        iterationCount = count;
        searching = false;
    }

    /**
     * @param count the evaluations of the finished search
     */
    protected void setFinalEvaluationCount(int count) {
        finalEvaluationCount = count;
    }

    /**
     * @return the iterations of the finished search, or the iterations so far while it runs
     */
    public int getCompletedIterations() {
        return finalIterationCount >= 0 && !searching ? finalIterationCount : getIterationCount();
    }

    /**
     * @return the label of the current iteration, under which values are saved
     */
    public String getIterationLabel() {
        return Integer.toString(getIterationCount());
    }

    /**
     * @return the status of the search for its variables, the iterations it took
     */
    public String getStatusMessage() {
        return Integer.toString(getCompletedIterations());
    }

    /**
     * @param completed true when the optimizer returned a point
     */
    protected void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * @return true when the optimizer returned a point
     */
    protected boolean isCompleted() {
        return completed;
    }

    /**
     * Marks the search failed: an evaluation could not be computed.
     */
    protected void markFailed() {
        failed = true;
    }

    /**
     * @return true when an evaluation could not be computed
     */
    protected boolean isFailed() {
        return failed;
    }

    /**
     * @param converged true when the search met its convergence test
     */
    protected void setConverged(boolean converged) {
        this.converged = converged;
    }

    /**
     * @return true when the search met its convergence test
     */
    protected boolean isConverged() {
        return converged;
    }

    /**
     * Sets the convergence of a finished search, as {@link #setConverged(boolean)}.
     *
     * @param converged true when the search met its convergence test
     */
    protected void setFinalConvergence(boolean converged) {
        setConverged(converged);
    }

    /**
     * Asks the search to stop; a stopped search cannot be continued.
     */
    public void stop() {
        stopRequested = true;
    }

    /**
     * @return true when a stop was asked for
     */
    protected boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * @return true when the run was asked to start afresh instead of continuing
     */
    protected boolean isRestartRequested() {
        return task != null && task.isReset();
    }

    /**
     * @return true when the stored results already answer the settings, so no search is needed
     */
    protected boolean isResultValid() {
        return false;
    }

    /**
     * A search may continue from the last results when they exist, nothing asked for a fresh
     * start or a stop, and the settings did not change since they were computed.
     *
     * @return true when the search may continue
     */
    protected boolean canContinue() {
        ZonedDateTime executed = analysis.getLastExecuted();
        return hasResults() && !isRestartRequested() && !isStopRequested() && DateTimes.isValid(executed)
                && !getSearchModifiedTime().isAfter(executed) && !getSimulationModifiedTime().isAfter(executed);
    }

    /**
     * @return true when the search continues the one before
     */
    protected boolean isContinuation() {
        return canContinue();
    }

    /**
     * Takes the counters of the search before, so a continued search counts on from them.
     */
    protected void loadPreviousResults() {
        resumeCounters();
    }

    /**
     * @return true when the search is a stage of sequential searches, whose optimum later stages
     * start from
     */
    protected boolean isSequentialParent() {
        return analysis.getSearchMode() == hms.model.objective.SearchMode.SEQUENTIAL_SEARCHES;
    }

    /**
     * @return the largest number of evaluations the search may take
     */
    public int getMaximumSampleCount() {
        return maxIterations.intValue() * Math.max(getFreeVariableCount() + 1, 1);
    }

    // ------------------------------------------------------------------ evaluation

    /**
     * @param multiplier the penalty of the point being evaluated, applied to its objective value
     */
    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    /**
     * Computes the trial's models for the point applied and evaluates the objective.
     *
     * @return the objective result, its first value scaled by the penalty
     */
    public ObjectiveResult evaluateObjective() {
        task.execute();
        return computeObjective();
    }

    /**
     * Evaluates the objective on the results of the models just computed, counting the
     * evaluation.
     *
     * @return the objective result, its first value scaled by the penalty
     */
    public ObjectiveResult computeObjective() {
        evaluationCount++;
        getProgress().incrementPrimary();
        ObjectiveResult result = task.computeObjective(getObjectiveSeries());
        if (multiplier != 1.0) {
            result.scaleFirst(multiplier);
        }
        return result;
    }

    /**
     * Keeps the objective value at each objective target in the models just computed, before
     * their results are published.
     */
    void keepTargetValues() {
        for (DataSeries series : objectiveSeries) {
            targetValues.put(series.getElementName() + "|" + series.getIndex(),
                    task.computeObjective(List.of(series)).getFirstValue());
        }
    }

    /**
     * @return the units of the objective value, which has none
     */
    public String getObjectiveUnits() {
        return "";
    }

    /**
     * Starts a paired-data record of the search in the trial's DSS file: the B part is the first
     * objective element, the C part the given name and the F part the trial's compute name.
     *
     * @param specName the C part
     * @return the record, ready to write
     */
    protected HecPairedData createPairedData(String specName) {
        DSSPathname path = new DSSPathname();
        path.setBPart(objectiveSeries.isEmpty() ? "" : objectiveSeries.getFirst().getBPart());
        path.setCPart(specName);
        path.setFPart(analysis.getComputeName());
        HecPairedData data = new HecPairedData();
        data.setDSSFileName(analysis.getDssFileName());
        data.setPathname(path.getPathname());
        return data;
    }

    // ------------------------------------------------------------------ results

    /**
     * @param stage how far the results of the search are
     */
    public void setResultStage(ResultStage stage) {
        this.resultStage = stage;
    }

    /**
     * @return how far the results of the search are
     */
    public ResultStage getStatus() {
        return resultStage;
    }

    /**
     * Reaches the listeners at a reporting iteration, through the task's progress.
     *
     * @param iteration the iteration reached
     */
    protected void notifyIteration(int iteration) {
        getProgress().setName(getType() + " " + iteration);
        getProgress().notifyUpdated();
    }

    /**
     * Reaches the listeners at the end of a search.
     *
     * @param completed true when the optimizer returned a point
     */
    protected void notifyCompleted(boolean completed) {
        getProgress().notifyUpdated();
    }

    /**
     * Sets how far the results are and publishes them.
     *
     * @param stage how far the results are
     */
    protected void writeResults(ResultStage stage) {
        setResultStage(stage);
        if (task != null) {
            task.publishResults();
        }
    }

    /**
     * Keeps the point found, or the best point seen when the search ended early.
     *
     * @param global the point the optimizer returned, or null
     * @param residual the best point seen, used when no point was returned
     */
    void writeResults(PointValuePair global, PointValuePair residual) {
        writeResults(this, global, residual);
    }

    /**
     * Stores a point as the optimized values of the search's variables. Locked variables keep their
     * initial value.
     *
     * @param search the search whose variables take the point
     * @param global the point the optimizer returned, or null
     * @param residual the best point seen, used when no point was returned
     */
    void writeResults(SearchMethod search, PointValuePair global, PointValuePair residual) {
        PointValuePair point = global != null ? global : residual;
        if (point == null) {
            return;
        }
        double[] values = point.getPointRef();
        for (OptimizationVariable variable : search.getVariables()) {
            int index = variable.getIndex();
            HecDouble value = index < 0 ? variable.getInitialValue().getValue()
                    : new HecDouble(variable.toValue(values[index]));
            variable.setOptimizedValue(value);
            variable.setBestValue(value);
        }
    }

    /**
     * Keeps the point found, as {@link #writeResults(PointValuePair, PointValuePair)}.
     *
     * @param global the point the optimizer returned, or null
     * @param residual the best point seen
     */
    void storeResult(PointValuePair global, PointValuePair residual) {
        writeResults(global, residual);
    }

    /**
     * Later stages of sequential searches start from the optimum of this one: each free variable
     * takes its optimized value as its saved value.
     *
     * @param sequential true when the search is a sequential stage
     */
    protected void applySequentialDefaults(boolean sequential) {
        if (!sequential) {
            return;
        }
        for (OptimizationVariable variable : getVariables()) {
            if (!variable.isLocked() && variable.getOptimizedValue().isDefined()) {
                variable.setActiveValue(variable.getOptimizedValue().getValue());
                variable.saveValues(getIterationLabel());
            }
        }
    }

    /**
     * Saves the trial at a reporting iteration, so the results so far survive.
     *
     * @param iteration the iteration reached
     */
    protected void saveProgress(int iteration) {
        try {
            analysis.saveOptimFile(true);
        } catch (IOException ex) {
            LOG.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Saves the trial at a reporting point of a Markov chain search, as {@link #saveProgress(int)}.
     *
     * @param iteration the evolution reached
     */
    protected void saveResults(int iteration) {
        saveProgress(iteration);
    }

    /**
     * Posts a message of the search to the run and counts the errors.
     *
     * @param code the message number
     * @param args the message arguments
     * @param level the level
     * @param destination where the message goes
     */
    public void postMessage(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        if (level == ErrorLevel.ERROR) {
            errorCount++;
        }
        analysis.postMessage(code, args, level, destination);
    }

    /**
     * @return true when the search posted an error or failed
     */
    protected boolean hasErrors() {
        return errorCount > 0 || failed;
    }

    // ------------------------------------------------------------------ files

    /**
     * Reads the common settings from the lines of the search method's block and takes its end
     * line, where the subclasses stop reading theirs.
     *
     * @param lines the lines of the trial file
     */
    public void readParameters(List<ParameterLine> lines) {
        setNotifying(false);
        for (ParameterLine line : lines) {
            if (line.key.equalsIgnoreCase("EndSearchMethod")) {
                line.done = true;
                break;
            }
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("MaximumIterations")) {
                maxIterations.parse(line.value, 0);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("Tolerance")) {
                tolerance.parse(line.value, 6);
                line.done = true;
            }
        }
        setNotifying(true);
    }

    /**
     * Writes the start of the search method's block with the common settings; each method adds
     * its own and ends the block.
     *
     * @param output the trial file
     */
    public void writeSummary(PrintWriter output) {
        output.println();
        output.println("Search Method: " + getType());
        output.println("     Maximum Iterations: " + maxIterations.format(0));
        output.println("     Tolerance: " + tolerance.format(6));
    }

    /**
     * Adds the search to the trial's XML element, in the form that the results file reads back:
     * its type, whether it converged, its tolerance and counts, and the objective's targets with
     * their windows, final values and the record of the objective's evaluations, by which the
     * objective function summary finds its values.
     *
     * @param element the element of the trial
     */
    protected void writeXml(Element element) {
        addSearchElement(element);
    }

    /**
     * Adds the search's element, as {@link #writeXml(Element)} describes it, to the trial's, so
     * that a method can add its own state inside it.
     *
     * @param element the element of the trial
     * @return the search's element
     */
    protected Element addSearchElement(Element element) {
        Element search = new Element("Search");
        search.setAttribute("type", getType().toString());
        search.setAttribute("converged", Boolean.toString(isConverged()));
        search.setAttribute("tolerance", tolerance.format(6));
        search.setAttribute("numberIterations", Integer.toString(getCompletedIterations()));
        search.setAttribute("numberEvaluations", Integer.toString(getEvaluationCount()));
        for (DataSeries series : analysis.getObjectiveVariables()) {
            Element target = new Element("ObjectiveTarget");
            target.addContent(new Element("StartTime").addContent(DateTimes.formatDateAndHourMinute(series.getStart())));
            target.addContent(new Element("EndTime").addContent(DateTimes.formatDateAndHourMinute(series.getEnd())));
            target.addContent(new Element("TargetElementName").addContent(series.getElementName()));
            target.addContent(new Element("TargetNumber").addContent(Integer.toString(series.getIndex())));
            Double value = targetValues.get(series.getElementName() + "|" + series.getIndex());
            if (value != null) {
                target.addContent(new Element("FinalValue").setAttribute("units", getObjectiveUnits())
                        .addContent(String.format("%.6f", value)));
            }
            // The record of the objective's evaluations, which the objective writes in the trial's
            // DSS file as the search goes.
            if (getEvaluationCount() > 0) {
                Element record = new Element("EvaluationValueRecord");
                record.addContent(new Element("DssFileName").addContent(analysis.getDssFileName()));
                record.addContent(new Element("DssPathname").addContent(createPairedData("EVALUATION").pathname()));
                target.addContent(record);
            }
            search.addContent(target);
        }
        element.addContent(search);
        return search;
    }
}
