package hms.model.optimization;

import hec.heclib.dss.DSSPathname;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.ModelException;
import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.met.MeteorologicModel;
import hms.model.objective.DataSeries;
import hms.model.objective.ObjectiveException;
import hms.model.objective.ObjectiveFunction;
import hms.model.objective.ObjectiveResult;
import hms.model.objective.ObjectiveValue;
import hms.model.optimization.transform.DataTransform;
import hms.model.optimization.transform.DataTransforms;
import hms.model.project.ElementType;
import hms.model.project.ProgressTracker;
import hms.util.HecTimeConverter;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs one stage of an optimization trial: the stage's search method applies points to the
 * trial's copies of the basin and met models, and for each point this task computes the models
 * over the trial's window and measures the trial's objective function between the simulated flow
 * and the observed flow of each objective element.
 */
public class OptimizationTask extends hms.model.project.AbstractComputeRun {

    private final OptimizationAnalysis analysis;
    private final boolean reset;
    private OptimizationAnalysis owner;
    private List<BasinElement> searchElements = new ArrayList<>();
    private Set<BasinElement> targetElements = new HashSet<>();
    private int stage = 1;
    private int stageCount = 1;
    private ZonedDateTime timeStamp;
    private boolean converged;
    private boolean cancelled;
    /** The observed values of each objective element, by the HEC minute of their time. */
    private final Map<String, Map<Integer, Double>> observedCache = new HashMap<>();

    /**
     * @param project the project of the trial
     * @param analysis the trial
     * @param reset true to start the search afresh instead of continuing the last one
     */
    public OptimizationTask(Project project, OptimizationAnalysis analysis, boolean reset) {
        super(project, analysis, reset);
        this.analysis = analysis;
        this.owner = analysis;
        this.reset = reset;
        setSpecification(analysis);
        registerMessages();
    }

    /**
     * @return true when the search starts afresh instead of continuing the last one
     */
    boolean isReset() {
        return reset;
    }

    @Override
    public String getRunName() {
        return analysis.getName();
    }

    @Override
    public void prepare(boolean resume) {
        DataStore.getInstance().prepare(analysis, resume);
    }

    @Override
    public ProgressTracker getComputeKind() {
        return analysis.getProgress();
    }

    /**
     * @return the progress of the trial, which counts the evaluations
     */
    public ProgressTracker getMonitor() {
        return getComputeKind();
    }

    // ------------------------------------------------------------------ set up by the trial

    /**
     * @param owner the trial that receives the messages and results of the task
     */
    public void setOwner(OptimizationAnalysis owner) {
        this.owner = owner;
    }

    /**
     * @param stage the number of the stage, from 1
     * @param count the number of stages
     */
    public void setStage(int stage, int count) {
        this.stage = stage;
        this.stageCount = count;
    }

    /**
     * @param timeStamp the time of the trial's run, which marks its results
     */
    public void setTimeStamp(ZonedDateTime timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * @param model the copy of the basin model the task computes
     */
    public void setBasinModel(BasinModel model) {
        setBasin(model);
    }

    /**
     * @return the copy of the basin model the task computes
     */
    public BasinModel getBasinModel() {
        return getBasin();
    }

    /**
     * @param model the copy of the met model the task computes
     */
    public void setMetModel(MeteorologicModel model) {
        setMet(model);
    }

    /**
     * @return the copy of the met model the task computes
     */
    public MeteorologicModel getMetModel() {
        return getMet();
    }

    /**
     * @return the met model, whose data changes the task resolves before computing
     */
    protected MeteorologicModel getTarget() {
        return getMet();
    }

    /**
     * @param elements the elements the task computes: all those upstream of the objectives
     */
    public void setSearchElements(List<BasinElement> elements) {
        searchElements = new ArrayList<>(elements);
        setSubbasins(searchElements);
    }

    /**
     * @return the elements the task computes
     */
    public List<BasinElement> getElements() {
        return searchElements;
    }

    /**
     * @param elements the objective elements, whose results the task keeps
     */
    public void setTargetElements(Set<BasinElement> elements) {
        targetElements = new HashSet<>(elements);
    }

    /**
     * @return true when the task computes every subbasin of the basin model
     */
    protected boolean isAllSubbasins() {
        long subbasins = searchElements.stream().filter(e -> e instanceof Subbasin).count();
        return getBasin() != null && subbasins == getBasin().getElementsOfType(ElementType.SUBBASIN).size();
    }

    // ------------------------------------------------------------------ running

    /**
     * Runs the stage's search. Models are prepared once; each evaluation of the search then
     * computes them through {@link #execute()}.
     *
     * @return true when the search ended without an error
     */
    @Override
    protected boolean doCompute() {
        SearchMethod search = analysis.getSearchMethod();
        search.setTask(this);
        cancelled = false;
        observedCache.clear();
        try {
            resetState();
            setStepCount(1);
            prepareRun();
            getComputeKind().setThreshold(search.getMaximumSampleCount());
            boolean result = search.search(this);
            converged = search.isConverged() || search.isCompleted();
            // As a run's compute does, the trial records when it computed, so its results read as
            // current.
            analysis.setLastTime(getLastTime());
            publishResults();
            return result;
        } catch (ModelException | ObjectiveException ex) {
            postMessage(15303, new Object[] {getRunName(), LocalDateTime.now()}, ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return false;
        }
    }

    /**
     * Computes the met and basin models over the trial's window with the parameter values the
     * search applied.
     */
    @Override
    public void execute() {
        LocalDateTime start = analysis.getStartDateTime();
        LocalDateTime end = analysis.getEndDateTime();
        setMetWindow(start, end);
        computeMeteorology();
        setWindow(start, end);
        getBasin().compute(getSubbasins(), isSkipRun(), start, false, analysis.getRunVariant());
        refreshBasin();
    }

    /**
     * Tells the hooks of the run that an evaluation starts.
     */
    public void notifyStart() {
        getComputeKind().setSource(this);
    }

    /**
     * Measures the trial's objective function between the simulated and observed flows of each
     * objective series over the series' window. With several series the first values of their
     * results are added up; the other values are those of the first series.
     *
     * @param objectives the objective series of the stage
     * @return the objective result
     */
    public ObjectiveResult computeObjective(List<DataSeries> objectives) {
        ObjectiveFunction function = analysis.getObjectiveFunction();
        double total = 0.0;
        ObjectiveResult first = null;
        for (DataSeries series : objectives) {
            double[][] pair = collectValues(series);
            DataTransform transform = DataTransforms.create(function.getTransformation(), pair[1]);
            ObjectiveResult result = function.evaluate(transform.transform(pair[0]), transform.transform(pair[1]));
            total += result.getFirstValue();
            if (first == null) {
                first = result;
            }
        }
        if (first == null) {
            throw new ObjectiveException("The stage has no objective series");
        }
        if (objectives.size() == 1) {
            return first;
        }
        List<ObjectiveValue> values = new ArrayList<>(first.getTail());
        values.addFirst(ObjectiveValue.of(function.getType().name(), total));
        return ObjectiveResult.of(values.toArray(new ObjectiveValue[0]));
    }

    /**
     * Pairs the simulated outflow of a series' element at the end of each step inside the
     * series' window with the observed flow at that time. A step without an observed value gets
     * the missing-value marker, which the statistics skip.
     */
    private double[][] collectValues(DataSeries series) {
        BasinElement element = getBasin().getElement(series.getElementName());
        if (element == null) {
            throw new ObjectiveException("No element " + series.getElementName());
        }
        Map<Integer, Double> observed = observedValues(element, series);
        ManagedTimeSeries outflow = element.getOutflowSeries();
        List<Double> simulated = new ArrayList<>();
        List<Double> measured = new ArrayList<>();
        TimeStep step = TimeStep.first(this);
        for (int i = 1; i <= getStepTotal(); i++) {
            LocalDateTime time = step.getEndTime();
            if (!time.isBefore(series.getStart()) && !time.isAfter(series.getEnd())) {
                simulated.add(outflow.getEndValue(step));
                Double value = observed.get(HecTimeConverter.localToHecTime(time).value());
                measured.add(value == null ? -3.4028234663852886E38 : value);
            }
            step = step.next();
        }
        double[][] values = new double[2][simulated.size()];
        for (int i = 0; i < simulated.size(); i++) {
            values[0][i] = simulated.get(i);
            values[1][i] = measured.get(i);
        }
        return values;
    }

    /**
     * Reads the observed flow of an element over a window once per search.
     */
    private Map<Integer, Double> observedValues(BasinElement element, DataSeries series) {
        String key = element.getName() + "|" + series.getStart() + "|" + series.getEnd();
        Map<Integer, Double> cached = observedCache.get(key);
        if (cached != null) {
            return cached;
        }
        SeriesRecord gage = element.hasObservedFlow()
                ? DataStore.getGageStore().findGage(element.getObservedFlowGage(), GageType.FLOW_GAGE) : null;
        if (gage == null) {
            throw new ObjectiveException("No observed flow at " + element.getName());
        }
        HmsTimeSeries copy = new HmsTimeSeries(gage.getDataSet(), false);
        copy.setStartTime(HecTimeConverter.localToHecTime(series.getStart()));
        copy.setEndTime(HecTimeConverter.localToHecTime(series.getEnd()));
        TimeSeriesContainer container = new TimeSeriesContainer();
        copy.read(container, false);
        Map<Integer, Double> values = new HashMap<>();
        for (int i = 0; i < container.numberValues; i++) {
            values.put(container.times[i], container.values[i]);
        }
        observedCache.put(key, values);
        return values;
    }

    /**
     * @return true when the last search converged or its optimizer returned a point
     */
    public boolean isConverged() {
        return converged;
    }

    /**
     * Asks the search to end at its next check.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * @return true when the search was asked to end
     */
    public boolean isCancelled() {
        return cancelled;
    }

    // ------------------------------------------------------------------ results

    /**
     * Writes the results of the elements computed last to the trial's results store.
     */
    public void publishResults() {
        writeResiduals();
        analysis.getSearchMethod().keepTargetValues();
        writeResults();
    }

    /**
     * Writes the residual flow of each objective element beside its outflow, as the trial's
     * graph of observed data reads it: the simulated minus the observed flow at the end of each
     * step of the objective's window, missing where nothing was observed.
     */
    private void writeResiduals() {
        for (DataSeries series : analysis.getSearchMethod().getObjectiveSeries()) {
            BasinElement element = getBasin().getElement(series.getElementName());
            HmsTimeSeries outflow = element == null ? null : element.getOutflowSeries().getSeries();
            if (outflow == null || outflow.pathname() == null || !element.hasObservedFlow()) {
                continue;
            }
            Map<Integer, Double> observed = observedValues(element, series);
            TimeSeriesContainer tsc = new TimeSeriesContainer();
            List<Integer> times = new ArrayList<>();
            List<Double> residuals = new ArrayList<>();
            TimeStep step = TimeStep.first(this);
            for (int i = 1; i <= getStepTotal(); i++, step = step.next()) {
                LocalDateTime time = step.getEndTime();
                if (!time.isBefore(series.getStart()) && !time.isAfter(series.getEnd())) {
                    times.add(HecTimeConverter.localToHecTime(time).value());
                    Double value = observed.get(times.getLast());
                    residuals.add(value == null ? -Float.MAX_VALUE : element.getOutflowSeries().getEndValue(step) - value);
                }
            }
            DSSPathname path = new DSSPathname(outflow.pathname());
            path.setCPart(SeriesType.RESIDUAL_FLOW.getPartC());
            tsc.setName(path.pathname());
            tsc.times = times.stream().mapToInt(Integer::intValue).toArray();
            tsc.values = residuals.stream().mapToDouble(Double::doubleValue).toArray();
            tsc.numberValues = tsc.times.length;
            tsc.interval = getInterval();
            tsc.setUnits("M3/S");
            tsc.setType("INST-VAL");
            HmsTimeSeries residual = new HmsTimeSeries();
            residual.setDSSFileName(outflow.DSSFileName());
            residual.setPathname(path.pathname());
            residual.write(tsc);
        }
    }

    /**
     * Writes the results so far while a search runs, as {@link #publishResults()}.
     */
    public void updateIntermediateResults() {
        publishResults();
    }

    /**
     * Computes the models again with the values the trial holds and writes their results.
     */
    public void refreshResults() {
        execute();
        publishResults();
    }

    /**
     * Clears the temporary files of the models after a stage.
     */
    public void cleanup() {
        stopModels();
    }

    /**
     * Closes the message log of the task after the trial's run.
     */
    public void dispose() {
        flushMessages();
    }
}
