package hms.model.optimization;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessagePoster;
import hms.model.objective.ObjectiveException;

import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.exception.TooManyIterationsException;
import org.apache.commons.math3.optim.BaseOptimizer;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.univariate.BrentOptimizer;
import org.apache.commons.math3.optim.univariate.SearchInterval;
import org.apache.commons.math3.optim.univariate.UnivariateObjectiveFunction;
import org.apache.commons.math3.optim.univariate.UnivariateOptimizer;
import org.apache.commons.math3.optim.univariate.UnivariatePointValuePair;

/**
 * Search method that implements Brent’s method
 */
public class BrentSearch extends SearchMethod {
    private static final Logger LOGGER = Logger.getLogger(BrentSearch.class.getName());

    /**
     * The Apache Commons Math Brent optimizer object
     */
    UnivariateOptimizer _optimizer;

    /**
     * Object for evaluating simulations and objective functions during a search
     */
    BrentEvaluator _evaluator;

    /**
     * Final objective function value
     */
    private UnivariatePointValuePair _bestPair = null;

    /**
     * Create Brent search method based on optimization analysis
     * @param a containing optimization analysis
     */
    public BrentSearch(OptimizationAnalysis a) {
        super(a);
    }

    /**
     * Create Brent search method from another Brent search method
     * @param m containing search method
     * @param a containing analyis
     */
    public BrentSearch(BrentSearch m, OptimizationAnalysis a) {
        // Only this constructor builds the optimizer and evaluator. Otherwise search creates the
        // optimizer and getEvaluator creates the evaluator on first use.
        super(m, a);
        createOptimizer();
        _evaluator = new BrentEvaluator(this);
    }

    @Override
    public SearchType getType() {
        return SearchType.UNIVARIATE;
    }

    /**
     * Validate that Brent Search as defined
     * @param mp MessagePoster for tracking validation errors
     * @return the number of validation errors
     */
    @Override
    public int validate(MessagePoster mp) {
        int errorCount = super.validate(mp);
        List<OptimizationVariable> paras = getVariables();
        // Brent's method is univariate, so exactly one variable is required.
        if (paras.size() != 1) {
            mp.postMessage(17150, new Object[0], ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        // A fixed sole variable would leave nothing to search.
        if (!paras.isEmpty() && paras.get(0).isFixed()) {
            mp.postMessage(17152, new Object[0], ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        return errorCount;
    }

    /**
     * Create child Brent search method from the parent ome
     * @param a containing analysis
     * @return List of created Search Methods
     */
    @Override
    public List<SearchMethod> createStages(OptimizationAnalysis a) {
        // The single child copies this method and also receives the analysis observers.
        SearchMethod child = new BrentSearch(this, a);
        child.getObservers().addAll(a.getObservers());
        child.getObjectiveSeries().addAll(a.getObjectiveVariables());
        return List.of(child);
    }

    /**
     * Creates a brent optimizer
     */
    private UnivariateOptimizer createOptimizer() {
        // The relative tolerance is pinned at the smallest value BrentOptimizer accepts, about
        // 4.4e-16, so the convergence tolerance acts as the absolute threshold.
        double absoluteTolerance = getConvergenceTolerance().doubleValue();
        // relative tolerance needs to be at least 2 * Math.ulp(1.0)
        _optimizer = new BrentOptimizer(2.0 * Math.ulp(1.0), absoluteTolerance);
        return _optimizer;
    }

    /**
     * return the internal optimizer
     */
    protected UnivariateOptimizer getOptimizer() {
        return _optimizer;
    }

    /**
     * Helper method to run search
     * @param task run task
     * @return boolean indicating if the search was 'successful'
     */
    @Override
    public boolean search(OptimizationTask task) {
        boolean success;

        GoalType goal = getGoalType();
        // Cleared so a failed run does not leave the previous run's best pair in place.
        _bestPair = null;
        BrentEvaluator evaluator = getEvaluator();
        evaluator.reset();
        UnivariateObjectiveFunction objectiveFunction = new UnivariateObjectiveFunction(new BrentObjectiveFunction(this, evaluator));
        int maxIter = getMaxIterations().intValue();
        MaxIter maxIterations = new MaxIter(maxIter);
        // Only the iteration limit bounds the search; function evaluations are unlimited.
        MaxEval maxFunctionCalls = MaxEval.unlimited();

        // get bounds and starting guess
        OptimizationVariable optVar = getVariables().get(0);
        optVar.initialize();
        double min = optVar.getMinimum().doubleValue();
        double max = optVar.getMaximum().doubleValue();
        double start;
        if (canContinue()) {
            loadPreviousResults();
            if (optVar.getOptimalValue().isDefined())
                start = optVar.getOptimalValue().doubleValue();
            else if (optVar.getLastValue().isDefined())
                start = optVar.getLastValue().doubleValue();
            else
                start = optVar.getInitialValue().doubleValue();
            // On continuation the interval is narrowed on one side: minimize replaces the upper
            // bound, any other goal replaces the lower bound.
            if (getGoalType().equals(GoalType.MINIMIZE))
                max = optVar.getContinuationMaximum();
            else
                min = optVar.getContinuationMinimum();
        } else {
            start = optVar.getInitialValue().doubleValue();
            // A fresh search numbers iterations and evaluations from zero.
            setStartIteration(0);
            setStartEvaluation(0);
        }
        // SearchInterval requires the lower bound below the upper bound and the start inside them,
        // otherwise it throws before any evaluation.
        SearchInterval searchInterval = new SearchInterval(min, max, start);

        // A new optimizer on each run picks up a changed convergence tolerance.
        UnivariateOptimizer optim = createOptimizer();
        UnivariatePointValuePair bestPair = null;
        setConverged(false);
        try {
            startSearch();
            bestPair = optim.optimize(new OptimizationData[]{goal, objectiveFunction,
                    maxIterations, maxFunctionCalls, searchInterval});
            success = true;
            setIterationCount(getIterationCount());
        } catch (TooManyIterationsException ex) {
            // Hitting the limit pins the iteration count to that limit and posts a warning, not an
            // error.
            setIterationCount(ex.getMax().intValue());
            ErrorProcessor.notifyError(17151, new Object[]{getCompletedIterations()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            success = false;
        } catch (ObjectiveException ex) {
            // The iteration whose objective could not be computed is not counted.
            setIterationCount(getIterationCount() - 1);
            LOGGER.log(Level.SEVERE, "Simulation failed due to problem computing the objective function", ex);
            success = false;
            stop();
        }

        setConverged(success);
        String msg = getStatusMessage();
        HecDouble vector = new HecDouble(optVar.getOptimalValue().getHecDouble());
        // A failed search marks the optimum undefined rather than keeping an older value.
        if (success && bestPair != null) {
            // The optimizer's point is in search space and is converted back before it is stored.
            vector.set(optVar.fromSearchSpace(bestPair.getPoint()));
            optVar.setOptimalValue(vector);
            _bestPair = bestPair;
        } else {
            vector.setUndefined();
            optVar.setOptimalValue(vector);
        }

        // If this is a sequential optimization, set defaults to the optimal value
        if (isSequentialParent() && _bestPair != null) 
            evaluator.value(_bestPair.getPoint());

        optVar.setMessage(msg);
        evaluator.finish();
        evaluator.saveResults();

        writeResults(ResultStage.FINAL);
        saveProgress(getCompletedIterations());
        applySequentialDefaults(isSequentialParent());
        // The return value reflects posted errors, not whether the search converged.
        return !hasErrors();
    }


    @Override
    public HecDouble getValue() {
        return new HecDouble(_bestPair.getValue());
    }

    /**
         * Write results of Brent Search to text object
         * @param out PrintWriter for object
         */
    @Override
    public void writeSummary(PrintWriter out) {
        super.writeSummary(out);

        out.println("End Search Method: ");
    }

    /**
     * Get external interface to evaluations data associated with search method
     * @return evaluator for current search
     */
    public BrentEvaluator getEvaluator() {
        // Created on first use when the base constructor left it unset.
        if (_evaluator == null) {
            _evaluator = new BrentEvaluator(this);
        }
        return _evaluator;
    }

    @Override
    protected BaseOptimizer getBaseOptimizer() {

        return getOptimizer();
    }

    @Override
    public OptimizationObjective getObjective() {
        return getEvaluator();
    }
}
