package hms.model.optimization;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.data.DataStore;
import hms.model.optimization.evolution.DifferentialEvolutionOptimizer;
import hms.model.optimization.evolution.StepListener;
import hms.model.objective.ObjectiveException;
import hms.model.objective.SearchMode;
import hms.results.OptimizationResultsFile;
import hms.results.SearchResult;
import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.exception.TooManyIterationsException;
import org.apache.commons.math3.optim.BaseOptimizer;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimpleBounds;
import org.apache.commons.math3.optim.SimpleValueChecker;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.jdom.Element;

/**
 * Implements a Genetic Algorithm search method that uses the Differential Evolution method for multivariate optimization.
 */
public class DifferentialEvolutionSearch extends SearchMethod {
    private static final Logger LOGGER = Logger.getLogger(DifferentialEvolutionSearch.class.getName());
    /**
     * The square root of 2^-53, about 1.05e-8, is passed as the convergence checker's relative tolerance.
     */
    private static final double SQRT_EPSILON = Math.sqrt(Math.pow(2, -53));

    /**
     * Object for evaluating simulations and objective functions during a search
     */
    private PopulationEvaluator evaluator;

    /**
     * The current population evolver helper object
     */
    private DifferentialEvolutionOptimizer optimizer = null;

    /**
     * copies of the parameters being varied
     */
    private List<OptimizationVariable> trials;

    /**
     * Tolerance as number of consecutive minimum iterations that needs to be satisfied for convergence
     */
    private final ParameterValue tolerance;

    /**
     * Time the iteration parameters were last modified
     */
    private ZonedDateTime modifiedTime;

    /**
     * Population size of evolver
     */
    private final ParameterValue populationSize;

    /**
     * Time the population size parameter was last modified
     */
    private ZonedDateTime populationTime;

    /**
     * Final objective function value
     */
    private PointValuePair bestPair;

    /**
     * Random number seed
     */
    private long seed;

    /**
     * Time that the random number seed was last modified
     */
    private ZonedDateTime seedTime;

    /**
     * Create Differential Evolution search method based on optimization analysis
     * @param a containing optimization analysis
     */
    public DifferentialEvolutionSearch(OptimizationAnalysis a) {
        super(a);
        optimizer = null;
        populationSize = new ParameterValue(2., 100., 1, UnitDimension.NON_DIMENSIONAL, "", "");
        // New searches default to a population of 30.
        populationSize.setValue(30., 0);
        populationTime = ZonedDateTime.now();
        tolerance = new ParameterValue(1., 1000000., 2, UnitDimension.NON_DIMENSIONAL, "", "");
        // The default requires one converged iteration.
        tolerance.setValue(1., 0);
        modifiedTime = ZonedDateTime.now();
        bestPair = null;
        // The clock-based seed differs between new searches unless a seed is read or set.
        seed = System.currentTimeMillis();
        seedTime= ZonedDateTime.now();
    }

    /**
     * Create Differential Evolution search method from another Differential Evolution search method
     * @param m containing search method
     * @param a containing analyis
     */
    public DifferentialEvolutionSearch(DifferentialEvolutionSearch m, OptimizationAnalysis a) {
        super(m, a);
        populationSize = new ParameterValue(m.populationSize);
        populationTime = ZonedDateTime.now();
        tolerance = new ParameterValue(m.tolerance);
        modifiedTime = ZonedDateTime.now();
        bestPair = null;
        seed = m.seed;
        seedTime = ZonedDateTime.now();
        optimizer = null;
        // The child gets separate OptimizationVariable objects bound to its own specification, so
        // the index, offset and scale it sets are held apart from the parent's list.
        trials = m.getAnalysis().getVariables().stream()
                .map(s -> new OptimizationVariable(s, getAnalysis()))
                .collect(Collectors.toList());
    }

    @Override
    public SearchType getType() {
        return SearchType.DIFFERENTIALEVOLUTION;
    }

    @Override
    public List<OptimizationVariable> getVariables() {
        // Without a copied list this wraps the specification's own variables in a new list, so
        // index, offset and scale changes apply to those objects.
        if (trials == null) {
            trials = new ArrayList<>(getAnalysis().getVariables());
        }
        return trials;
    }

    /**
     * Validate that Differential Evolution Search as defined
     * @param mp MessagePoster for tracking validation errors
     * @return the number of validation errors
     */
    @Override
    public int validate(MessagePoster mp) {
        int errorCount = super.validate(mp);
        // Differential evolution needs at least two free variables.
        if (getFreeVariableCount() < 2) {
            mp.postMessage(17125, new Object[0], ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        return errorCount;
    }

    @Override
    protected void copyFrom(SearchMethod m){
        super.copyFrom(m);
        // Only a differential evolution source carries minimum iterations, population size and
        // seed. Other types leave these settings unchanged.
        if (m.getType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
            DifferentialEvolutionSearch dm = (DifferentialEvolutionSearch)m;
            setTolerance(dm.getTolerance().getHecDouble());
            setPopulationSize(dm.getPopulationSize().getHecDouble().value());
            setSeed(dm.getSeed());
        }
    }

    /**
     * Create child Differential Evolution Search method from this one
     * @param a containing analysis
     * @return List of created Search Methods
     */
    @Override
    public List<SearchMethod> createStages(OptimizationAnalysis a) {
        // Sequential mode builds one child per sequence step; every other mode yields a single
        // child.
        if (a.getSearchMode() == SearchMode.SEQUENTIAL_SEARCHES) {
            return createSequentialSearches(a);
        }
        return List.of(createChild(a));
    }

    @Override
    SearchMethod createChildSearch(OptimizationAnalysis a){
        return new ChildSearch(this, a);
    }

    private SearchMethod createChild(OptimizationAnalysis a) {
        SearchMethod child = new DifferentialEvolutionSearch(this, a);
        child.getObservers().addAll(a.getObservers());
        child.getObjectiveSeries().addAll(a.getObjectiveVariables());
        return child;
    }

    /**
     * Helper method to run search
     * @param task run task
     * @return boolean indicating if the search was 'successful'
     */
    @Override
    public boolean search(OptimizationTask task) {
        boolean success;

        bestPair = null;
        double absoluteTolerance = getConvergenceTolerance().doubleValue();
        // A new optimizer per run, so the tolerance and population of an earlier run are not
        // reused.
        optimizer = new DifferentialEvolutionOptimizer(new SimpleValueChecker(SQRT_EPSILON, absoluteTolerance));
        GoalType goal = getGoalType();
        PopulationEvaluator searchState = getSearchState();
        searchState.reset();

        // Get search bounds
        int freeParameters = 0;
        List<OptimizationVariable> optVars = getVariables();
        // First pass: fixed variables get their initial value and index -1, which marks them for
        // applyParameters and writeXml to skip.
        for (OptimizationVariable optVar : optVars) {
            optVar.initialize();
            if (optVar.isFixed()) {
                // Ignore the fixed parameter, assign it a default value
                searchState.applyStep(optVar, optVar.getInitialValue().doubleValue());
                optVar.setIndex(-1);
            } else
                ++freeParameters;
        }
        double[] min = new double[freeParameters];
        double[] max = new double[freeParameters];
        int column = 0;
        // Second pass: free variables get consecutive indices in list order, e.g. free, fixed,
        // free gives 0, -1, 1, with matching bounds slots.
        for (OptimizationVariable optVar : optVars) {
            if (!optVar.isFixed()) {
                min[column] = optVar.getMinimum().getHecDouble().value();
                max[column] = optVar.getMaximum().getHecDouble().value();
                optVar.setIndex(column);
                ++column;
            }
        }
        SimpleBounds searchBounds = new SimpleBounds(min, max);
        resetPopulation();
        ObjectiveFunction objectiveFunction = new ObjectiveFunction(searchState);

        MaxIter initialIterations;
        MaxEval maxEvaluations;
        if (canContinue()) {
            loadPreviousResults();
            // Continuation grants only the remaining iterations. The evaluation budget is
            // population × (max iterations + 1) minus evaluations done, e.g. 30 × 101 − 1200 =
            // 1830.
            initialIterations = new MaxIter(getMaxIterations().intValue() - getIterationCount());
            maxEvaluations = new MaxEval(populationSize.intValue()*(getMaxIterations().intValue() + 1) - getEvaluationCount());
            // The stored population is resumed instead of drawing a new one.
            optimizer.setInitialPopulation(getResults().getOptimizer().getSearchResult().getPopulation());
        } else {
            setStartIteration(0);
            setStartEvaluation(0);
            initialIterations = new MaxIter(getMaxIterations().intValue());
            maxEvaluations = new MaxEval(populationSize.intValue()*(getMaxIterations().intValue() + 1));
            PopulationInitializer populator = new PopulationInitializer(seed, populationSize.intValue(), freeParameters, min, max);
            optimizer.setInitialPopulation(populator.create());
        }

        // The convergence tolerance serves as both the relative and the absolute threshold, as
        // well as the sampling method's absolute tolerance.
        double relativeThresh = getConvergenceTolerance().doubleValue();
        int realTolerance = getTolerance().intValue();
        PointValuePair bestPair = null;
        setConverged(false);
        try {
            startSearch();
            optimizer.setPopulationSize(populationSize.intValue());
            optimizer.setSeed(seed);
            optimizer.setRelativeTolerance(relativeThresh);
            optimizer.setAbsoluteTolerance(relativeThresh);
            // The tolerance parameter is the number of consecutive converged iterations required.
            optimizer.setMinimumIterations(realTolerance);
            bestPair = optimizer.optimize(objectiveFunction, goal, searchBounds, initialIterations, maxEvaluations);
            success = true;
            setIterationCount(getIterationCount());
            setEvaluationCount(getEvaluationCount());
        } catch (TooManyIterationsException ex) {
            // Hitting the iteration limit pins the count to that limit and posts a warning.
            setIterationCount(getMaxIterations().intValue());
            setEvaluationCount(getEvaluationCount());
            ErrorProcessor.notifyError(17126, new Object[]{getIterationCount()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            success = false;
        } catch (TooManyEvaluationsException ex ) {
            // The evaluation that exceeded the budget is not counted.
            setEvaluationCount(getEvaluationCount() - 1);
            setIterationCount(getIterationCount());
            ErrorProcessor.notifyError(17127, new Object[]{getEvaluationCount()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            success = false;
        }catch (ObjectiveException ex) {
            // Both counts drop the step whose objective could not be computed.
            setIterationCount(getIterationCount() - 1);
            setEvaluationCount(getEvaluationCount() - 1);
            LOGGER.log(Level.SEVERE, "Simulation failed due to problem computing the objective function", ex);
            success = false;
            stop();
        }
        setConverged(success);
        PointValuePair bestRun = null;
        // The optimizer's best point is kept even after an exception, so getValue and sequential
        // defaults see the best individual found.
        this.bestPair = optimizer.getBestPoint();
        // bestRun is set only when optimize returned nothing, i.e. after an exception.
        if (bestPair == null)
            bestRun = this.bestPair;
        // If this is a sequential optimization, set defaults to the optimal value
        if (isSequentialParent()) {
            searchState.value(this.bestPair.getPoint());
        }
        storeResult(bestPair, bestRun);
        searchState.finish();
        searchState.saveResults();

        writeResults(ResultStage.FINAL);
        saveProgress(getCompletedIterations());
        applySequentialDefaults(isSequentialParent());
        return !hasErrors();
    }

    @Override
    public HecDouble getValue() {
        // The stored value is multiplied by the optimizer's objective scale before it is reported.
        return new HecDouble((bestPair.getValue() * optimizer.getObjectiveScale()));
    }

    /**
     * Check whether the stored results already satisfy the convergence criteria
     * @return  boolean indicating if the search is complete
     */
    @Override
    protected boolean isResultValid() {
        // get the results
        OptimizationResultsFile results = getResults();

        ZonedDateTime lastTime = results.getRunTime();
        // Without a valid stored run time the search is never treated as converged.
        if (DateTimes.isValid(lastTime)) {
            // The start iteration is taken from the results even when this returns false.
            setStartIteration(results.getIteration());

            // if search parameters changed, return false
            if (getSearchModifiedTime().isAfter(lastTime))
                return false;
            if (getSimulationModifiedTime().isAfter(lastTime))
                return false;
            // check to see if any parameters changed since the last run
            if (!getToleranceModifiedTime().isAfter(lastTime))
                if (!getMaxIterationsModifiedTime().isAfter(lastTime))
                    if (!getModifiedTime().isAfter(lastTime))
                        if (!getParametersModifiedTime().isAfter(lastTime))
                            if (!getPopulationTime().isAfter(lastTime))
                                if (!getSeedTime().isAfter(lastTime))
                                    return true;

            // parameters changed, compare against the stored results
            double tolerance = getConvergenceTolerance().doubleValue();
            // Reached only when some setting changed after the stored run, since an unchanged set
            // returns true above.
            SearchResult result = results.getOptimizer().getSearchResult();
            double resultsTolerance = result.getTolerance();
            int totalConvergedIterations = result.getConvergedIterations();

            if (!isSequentialParent()) {
                // if the results are still at the old tolerance,
                // check with the new iteration limit to see if the search is converged
                if (tolerance == resultsTolerance) {
                    // At the same tolerance, stored results count only if they ran past the new
                    // limit, e.g. 120 stored against a limit of 100. A limit of 120 or more
                    // reruns.
                    int iterations = getMaxIterations().intValue();
                    if (iterations >= totalConvergedIterations)
                        return false;
                    else {
                        postMessage(17055, new Object[]{Integer.toString(totalConvergedIterations),
                                Integer.toString(iterations)}, ErrorLevel.NOTE,
                                ErrorDestination.DISPLAYLIST);
                        return true;
                    }
                }
            } else {
                // last parent in an open-loop sequential search
                int realTolerance = getTolerance().intValue();
                // Sequential parent: converged when the tolerance is no tighter and the stored
                // converged iterations meet the required minimum.
                if (tolerance >= resultsTolerance && realTolerance <= totalConvergedIterations)
                    return true;
            }
        }

        return false;
    }

    @Override
    protected boolean canContinue() {
        boolean converged = false;

        // check to see if the search parameters or simulation parameters have changed
        // that would affect the search before continuing - search parameters can invalidate
        // the results, simulation parameters invalidate the objective function.

        // get the results
        OptimizationResultsFile results = getResults();

        ZonedDateTime lastTime = results.getRunTime();
        // These checks come before the results check, so changed settings block continuation even
        // when results exist.
        if (getSearchModifiedTime().isAfter(lastTime)) {
            // search parameters changed, can't use old results
            return false;
        }
        if (getSimulationModifiedTime().isAfter(lastTime)) {
            // simulation parameters changed, old results aren't valid
            return false;
        }

        // search parameters and simulation parameters haven't changed
        // Need results to continue
        if (!hasResults()) {
            // no results available
            return false;
        }
        if (DateTimes.isValid(lastTime)) {
            // The start iteration is set from the results before deciding whether to continue.
            setStartIteration(results.getIteration());

            // check to see if any parameters changed since the last run
            if (!getToleranceModifiedTime().isAfter(lastTime))
                if (!getMaxIterationsModifiedTime().isAfter(lastTime))
                    if (!getModifiedTime().isAfter(lastTime))
                        if (!getParametersModifiedTime().isAfter(lastTime))
                            if (!getPopulationTime().isAfter(lastTime))
                                if (!getSeedTime().isAfter(lastTime))
                                    converged = true;

            // parameters changed, compare against the stored results
            SearchResult result = results.getOptimizer().getSearchResult();
            if (!converged && result != null) {
                double tolerance = getConvergenceTolerance().doubleValue();
                double resultsTolerance = result.getTolerance();
                int totalConvergedIterations = result.getConvergedIterations();
                if (!isSequentialParent()) {
                    // if the results are still at the old tolerance,
                    // check with the new iteration limit
                    if (tolerance == resultsTolerance) {
                        // At the same tolerance, continue only if the new limit exceeds the stored
                        // converged iterations. A changed tolerance leaves this false.
                        converged = exceedsIterations(totalConvergedIterations);
                    }
                } else {
                    // last parent in an open-loop sequential search
                    int realTolerance = getTolerance().intValue();
                    // Exact negation of the test in isConverged: continue when the tolerance
                    // tightened or more converged iterations are required.
                    converged = (tolerance < resultsTolerance || realTolerance > totalConvergedIterations);
                }
            }
            if (converged) {
                // Every path also needs the limit above the stored converged iteration count. With
                // no stored search result there is no population to resume, so it cannot continue.
                converged = result != null && exceedsIterations(resultLimit(results));
            }
        }
        // A pending stop request always blocks continuation.
        return converged && !isStopRequested();
    }

    /**
     * Returns true if the maximum number of iterations exceeds the given count
     * @param iter the iteration count to check
     * @return true if the maximum number of iterations exceeds the count, false otherwise
     */
    private boolean exceedsIterations(int iter){
        // Strictly greater: a limit equal to the count does not allow more iterations.
        return getMaxIterations().intValue() > iter;
    }

    /**
     * Returns the limit stored in the results
     * @param results the results data holder
     * @return the limit stored in the results
     */
    private int resultLimit(OptimizationResultsFile results){
        SearchResult result = results.getOptimizer().getSearchResult();
        return result == null ? 0 : result.getConvergedIterations();
    }

    public synchronized ParameterValue getTolerance() {
        return tolerance;
    }

    public int setTolerance(HecDouble tol) {
        // An equal value is a no-op: no listener call and no timestamp change.
        if (tolerance.getHecDouble().equals(tol)) {
            return 0;
        }
        int errors = tolerance.setValue(tol);
        notifyListenersSet(tolerance);
        return errors;
    }

    public int setToleranceText(final String tol) {
        // Empty text, or the same text ignoring case, leaves the tolerance and its timestamp
        // unchanged.
        if (tolerance.toString().equalsIgnoreCase(tol) || tol.isEmpty())
            return 0;
        int dcs = DataStore.getInstance().getDecimalPlaces();
        int errors = tolerance.parse(tol, dcs);
        notifyListenersSet(tolerance);
        return errors;
    }

    private void touchModifiedTime() {
        modifiedTime = ZonedDateTime.now();
    }

    protected  ZonedDateTime getModifiedTime() {
        return modifiedTime;
    }

    private ZonedDateTime getPopulationTime(){
        return populationTime;
    }

    public ParameterValue getPopulationSize() {
        return populationSize;
    }

    public void setPopulationSize(double nPop){
        if (populationSize.getHecDouble().value() == nPop)
            return;
        // Unlike the text setter, this does not touch the population time, so copies and file
        // reads leave it unchanged.
        populationSize.setValue(nPop, 0);
        notifyListenersChanged(populationSize);
    }

    /**
     * Set the population size
     * @param population the new population size
     */
    public void setPopulationSizeText(String population) {

        if (populationSize.toString().equalsIgnoreCase(population))
            return;
        int dcs = DataStore.getInstance().getDecimalPlaces();
        populationSize.parse(population, dcs);
        touchPopulationTime();
        notifyListenersChanged(populationSize);
    }

    private void touchPopulationTime(){
        populationTime = ZonedDateTime.now();
    }

    /**
     * Return the random number seed
     * @return the random number seed
     */
    public long getSeed() {
        return seed;
    }

    private ZonedDateTime getSeedTime(){
        return seedTime;
    }

    /**
     * Set the random number seed
     * @param seed the new random number seed value
     */
    public synchronized void setSeed(long seed) {
        if (this.seed == seed)
            return;
        // Unlike setSeedText, this does not touch the seed time.
        this.seed = seed;
        notifySeedChanged(this.seed);
    }

    public synchronized void setSeedText(final String newSeed) {
        // Long.parseLong throws NumberFormatException on empty or non-numeric text, leaving the
        // seed unchanged.
        long seed = Long.parseLong(newSeed);
        if (this.seed==seed)
            return;
        this.seed = seed;
        touchSeedTime();
        notifySeedChanged(this.seed);
    }

    private void touchSeedTime() {
        seedTime = ZonedDateTime.now();
    }

    /**
     * Write the search and its valid population to the trial's element
     */
    @Override
    protected void writeXml(Element trial) {
        // The population goes inside the search's element, where the results file reads it.
        Element element = addSearchElement(trial);

        // Each point records its objective value and its free coordinates converted from search
        // space, comma separated.
        List<PointValuePair> pop = optimizer == null ? null : optimizer.getPopulation();
        if (pop != null) {
            Element parent = new Element("Population");
            element.addContent(parent);

            List<OptimizationVariable> steps = getVariables();
            for (PointValuePair point : pop) {
                Element individual = new Element("Point");
                parent.addContent(individual);
                individual.setAttribute("value", Double.toString(point.getValue()));
                StringBuilder values = new StringBuilder();
                double[] vector = point.getPointRef();
                for (OptimizationVariable step : steps) {
                    int index = step.getIndex();
                    // Fixed variables have index -1 and no slot in the point vector.
                    if (index < 0) {
                        // a fixed parameter is always the same
                        continue;
                    }
                    values.append(step.fromSearchSpace(vector[index]));
                    values.append(", ");
                }
                int length = values.length();
                // Drops the trailing ", ", e.g. "1.0, 2.0, " becomes "1.0, 2.0". A point with no
                // free coordinates gets no text.
                if (length > 2)
                    individual.addContent(values.substring(0, length - 2));
            }
        }
    }

    private void notifyListenersSet(ParameterValue tolerance){
        // While notifying is off, as in readParameters, neither the modified time nor the
        // listeners are touched, so loading a file does not count as an edit.
        if (!isNotifying()) {
            return;
        }
        touchModifiedTime();
        List<StepListener> listeners = getListeners();
        // Listeners get a copy of the tolerance, not the field itself.
        ParameterValue proposed = new ParameterValue(tolerance);
        for (StepListener listener : listeners){
            listener.onPreStep(proposed);
        }
    }

    private void notifyListenersChanged(ParameterValue pop){
        // Population and seed changes mark the specification modified even while notifying is off.
        getAnalysis().markModified();
        List<StepListener> listeners = getListeners();
        ParameterValue proposed = new ParameterValue(pop);
        for (StepListener listener : listeners){
            listener.onPostStep(proposed);
        }
    }

    private void notifySeedChanged(long proposed){
        getAnalysis().markModified();
        List<StepListener> listeners = getListeners();
        for (StepListener listener : listeners){
            listener.onTick(proposed);
        }
    }

    /**
     * Get the step listeners among the registered search listeners
     * @return a list of step listeners
     */
    private List<StepListener> getListeners(){
        List<StepListener> result = new ArrayList<>();
        // The listener list is copied under its lock, so listeners are called without holding it.
        synchronized (listeners) {
            for (SearchListener searchListener : listeners) {
                if (searchListener instanceof StepListener)
                    result.add((StepListener) searchListener);
            }
        }
        return result;
    }


    @Override
    public void readParameters(List<ParameterLine> lines) {
        super.readParameters(lines);

        // Notifying is off while loading, so setTolerance keeps the stored modified time.
        setNotifying(false);

        // Process lines
        ParameterValue parameter = new ParameterValue();
        // Date and time arrive on separate lines and are applied only when both were read.
        DateFields modifiedTime = DateFields.create();

        for (ParameterLine line : lines) {
            // An end marker already consumed stops the scan at once; an unconsumed one is consumed
            // below and also ends it.
            if (line.done && line.key.equalsIgnoreCase("EndSearchMethod"))
                break;
            if (line.key.compareToIgnoreCase("MinimumIterations") == 0) {
                // Parsed with two decimal places, the same precision the summary writes.
                parameter.parse(line.value, 2);
                setTolerance(parameter.getHecDouble());
                line.done = true;
            } else if (line.key.equalsIgnoreCase("MinimumIterationsModifiedDate")) {
                modifiedTime.setDate(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("MinimumIterationsModifiedTime")) {
                modifiedTime.setTime(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("PopulationSize")) {
                parameter.parse(line.value, 2);
                setPopulationSize(parameter.getHecDouble().value());
                line.done = true;
            } else if (line.key.equalsIgnoreCase("InitialSeed")) {
                setSeed(Long.parseLong(line.value));
                line.done = true;
            } else if (line.key.equalsIgnoreCase("EndSearchMethod")) {
                line.done = true;
                break;
            }
        }

        if (modifiedTime.isComplete()) {
            // Set directly, so the stored time wins over any time set while reading.
            setModifiedTime(DateTimes.parseZonedDateTime(modifiedTime.getDateTime()));
        }

        // Later edits notify listeners and update timestamps again.
        setNotifying(true);

    }

    
    private void setModifiedTime(ZonedDateTime time) {
        modifiedTime = time;
    }
    
    /**
     * Write results of Differential Evolution Search to text object
     * @param out PrintWriter for object
     */
    @Override
    public void writeSummary(PrintWriter out) {
        super.writeSummary(out);
        ParameterValue tol = getTolerance();
        if (tol.isDefined()) {
            out.println("     Minimum Iterations: " + tol.format(2));
            ZonedDateTime modifiedTime = getModifiedTime();
            if (DateTimes.isValid(modifiedTime)) {
                modifiedTime = DateTimes.toUtc(modifiedTime);
                out.println("     Minimum Iterations Modified Date: " + DateTimes.formatDate(modifiedTime));
                out.println("     Minimum Iterations Modified Time: " + DateTimes.formatTime(modifiedTime));
            }
        }
        ParameterValue popSize = getPopulationSize();
        if (popSize.isDefined()) {
            out.println("     Population Size: " + popSize.format(2));
        }
        out.println("     Initial Seed: " + getSeed());
        out.println("End Search Method: ");
    }

    /**
     * Build the population state
     * @return the population state
     */
    public PopulationEvaluator getSearchState() {
        if (evaluator == null) {
            // Created on first use and reused across runs; search resets it each time.
            evaluator = new PopulationEvaluator(this);
        }
        return evaluator;
    }

    /**
     * Reset the offset and scale of each variable
     */
    private void resetPopulation(){
        List<OptimizationVariable> steps = getVariables();
        for (OptimizationVariable step : steps) {
            // Offset 0 and scale 1 are applied before the objective function is built.
            step.setOffset(0.0);
            step.setScale(1.0);
        }
    }

    /**
     * Return the differential evolution optimizer
     * @return the optimizer
     */
    protected MultivariateOptimizer getOptimizerInstance() {
        // Null until the first search creates it.
        return optimizer;
    }

    @Override
    protected BaseOptimizer getBaseOptimizer() {

        return getOptimizerInstance();
    }

    @Override
    public OptimizationObjective getObjective() {
        return getSearchState();
    }

}
