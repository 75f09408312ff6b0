package hms.model.optimization;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.MessagePoster;
import hms.model.data.DataStore;
import hms.model.objective.DataSeries;
import hms.model.objective.ObjectiveException;
import hms.model.objective.SearchMode;
import hms.ParameterValue;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.exception.TooManyIterationsException;
import org.apache.commons.math3.optim.BaseOptimizer;
import org.apache.commons.math3.optim.ConvergenceChecker;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimpleValueChecker;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.AbstractSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;
import org.jdom.Element;

/**
 * The SimplexSearch class manages the Simplex optimization process.
 * <p>
 * A Simplex Search consists of a simplex of n + 1 vertices where n is the number
 * of parameters to optimize; hence the simplex must be built on a base vertex
 * from which n additional vertices are created.
 * <p>
 */
public class SimplexSearch extends SearchMethod {

    private static final Logger LOG = Logger.getLogger(SimplexSearch.class.getName());

    /** objective function. */
    private ObjectiveScaler objective;

    private MultivariateOptimizer optimizer;

    /** the variables being optimized. */
    private List<OptimizationVariable> steps;

    /** stores the vertices of simplex, dynamic communication with Apache Commons optimization codes */
    AbstractSimplex simplex;

    /** the best point read from optimizer */
    PointValuePair bestPoint;

    /** relative or absolute convergence tolerance */
    private ToleranceType toleranceType;

    /**
     * Constructs a <I>SimplexSearch</I> for the given <I>OptimizationAnalysis</I>.
     *
     * @param run middleware to compute and gather search data
     */
    public SimplexSearch(OptimizationAnalysis run) {
        super(run);
        // An undefined tolerance type is treated as absolute when the optimizer is built.
        toleranceType = ToleranceType.UNDEFINED;
        bestPoint = null;
    }

    /**
     * Constructs a <I>SimplexSearch</I> by copying a <I>SimplexSearch</I>
     * for the given <I>OptimizationAnalysis</I>.  The variables are copied from
     * the source's analysis.
     *
     * @param simplex the SimplexSearch object to copy.
     * @param run     the analysis of the new search.
     */
    public SimplexSearch(SimplexSearch simplex, OptimizationAnalysis run) {
        super(simplex, run);
        bestPoint = null;
        toleranceType = simplex.getToleranceType();
        // Each variable of the source's analysis is wrapped anew for this search's analysis.
        steps = simplex.getAnalysis().getVariables().stream()
                .map(step -> new OptimizationVariable(step, getAnalysis()))
                .collect(Collectors.toList());
        optimizer = null;
        this.simplex = null;
    }

    @Override
    public List<OptimizationVariable> getVariables() {
        // Built from the analysis once, and again after invalidate, as a variable is added or
        // removed.
        if (steps == null) {
            steps = new ArrayList<>(getAnalysis().getVariables());
        }
        return steps;
    }

    /**
     * Also drops the variables taken from the analysis, so the search sees those it has now.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        steps = null;
    }

    @Override
    public SearchType getType() {
        return SearchType.SIMPLEX;
    }

    /**
     * Gets toleranceType used in determining if the search has converged
     *
     * @return toleranceType
     */
    public ToleranceType getToleranceType() {
        return toleranceType;
    }

    /**
     * Sets the toleranceType.
     *
     * @param type <b>RELATIVE</b> or <b>ABSOLUTE</b>.
     */
    public void setToleranceType(ToleranceType type) {
        // Setting the same type again neither marks the analysis modified nor notifies listeners.
        if (type == toleranceType) {
            return;
        }
        toleranceType = type;
        applyToleranceType(toleranceType);
    }

    /**
     * Sets the toleranceType.
     *
     * @param type
     *            should be "Absolute" or "Relative", otherwise "Absolute" is set.
     */
    public void setToleranceTypeFromName(String type) {
        final ToleranceType localType;
        // Compared with the localized relative label. Any other text selects ABSOLUTE.
        if (type.compareTo(Messages.getString("OptimizationSearch_ToleranceType_Relative")) == 0) {
            localType = ToleranceType.RELATIVE;
        } else {
            localType = ToleranceType.ABSOLUTE;
        }
        if (localType == toleranceType) {
            return;
        }
        toleranceType = localType;
        applyToleranceType(toleranceType);
    }

    /**
     * Copy values.
     *
     * @param from the source of values
     */
    @Override
    protected void copyFrom(SearchMethod from) {
        super.copyFrom(from);
        // The tolerance type is copied only from another simplex search.
        if (from.getType().equals(SearchType.SIMPLEX)) {
            SimplexSearch tmp = (SimplexSearch) from;
            setToleranceType(tmp.getToleranceType());
        }
    }

    /**
     * Checks the validity of parameters and residual value.
     *
     * @param errorList accumulates messages found while checking.
     */
    @Override
    public int validate(MessagePoster errorList) {
        int total = super.validate(errorList);
        // Only one error is posted: fewer than two variables, or else fewer than two unlocked
        // ones.
        if (getStepCount() < 2) {
            errorList.postMessage(17100, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++total;
        } else if (countFreeParameters() < 2) {
            // need two free parameters to complete search
            errorList.postMessage(17102, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++total;
        }
        return total;
    }

    /**
     * Creates the searches to run for the given analysis.
     */
    @Override
    public List<SearchMethod> createStages(OptimizationAnalysis base) {
        if (base.getSearchMode() == SearchMode.SEQUENTIAL_SEARCHES) {
            return createSequentialSearches(base);
        }
        return List.of(copySearch(base));
    }

    /**
     * Creates a SimplexChild search for a Distribute Searches Search Mode
     */
    @Override
    SearchMethod createChildSearch(OptimizationAnalysis run) {
        return new SimplexChildSearch(this, run);
    }


    private SearchMethod copySearch(OptimizationAnalysis base) {
        SearchMethod search = new SimplexSearch(this, base);
        search.getObjectiveSeries().addAll(base.getObjectiveVariables());
        return search;
    }

    /**
     * Optimizes the objective function using the variables of this search.
     *
     * @param monitor the task running the search.
     * @return true if the search completes without an error.
     */
    @Override
    public boolean search(OptimizationTask monitor) {
        // Ranges and offsets must be set before the initial guess and simplex are built from the
        // variables.
        rescaleSteps();
        bestPoint = null;

        // build objective function

        GoalType goal = getGoalType();
        ObjectiveScaler function = getObjective();
        // Earlier evaluation results are dropped before the counters restart or resume.
        function.clearSteps();

        for (OptimizationVariable walk : getVariables()) {
            walk.reset();
        }
        final ObjectiveFunction objfun = new ObjectiveFunction(new ScalerObjective(this, function));

        MaxIter maxIteration = new MaxIter(getMaxIterations().intValue());
        // The evaluation limit is the simplex size times the iteration limit: 3 free variables and
        // 100 iterations allow 400 evaluations.
        MaxEval maxEvaluation = new MaxEval(getSimplexSize() * getMaxIterations().intValue());

        if (this.isContinuation()) {
            resumeCounters();
        } else {
            setIterationCount(0); // reset optimization iteration
            setEvaluationCount(0); // reset overall iteration
        }

        // Set up optimization algorithm and start optimizing factors

        MultivariateOptimizer optimizer = createOptimizer();
        InitialGuess guess = createInitialGuess();
        AbstractSimplex simplex = createSimplex();
        PointValuePair point = null;
        setCompleted(false);
        OptimizationData[] data = {
            simplex, guess, goal, objfun, maxIteration, maxEvaluation
        };
        boolean completed;
        try {
            notifyStarted();
            // Can end with an iteration or evaluation limit exception, or with an
            // ObjectiveException from a failed evaluation.
            point = optimizer.optimize(data);
            completed = true;
            setFinalIterationCount(getIterationCount());
            setFinalEvaluationCount(getEvaluationCount());
        } catch (TooManyIterationsException tmie) {
            final int limit = tmie.getMax().intValue();
            setFinalIterationCount(limit);
            ErrorProcessor.notifyError(17101, new Object[] {getCompletedIterations()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            completed = false;
        } catch (TooManyEvaluationsException tmee) {
            final int limit = tmee.getMax().intValue();
            setFinalEvaluationCount(limit);
            ErrorProcessor.notifyError(17104, new Object[] {getCompletedIterations()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            completed = false;
        } catch (ObjectiveException ex) {
            // the failed iteration and evaluation are not counted
            final int itrCnt = getIterationCount();
            setFinalIterationCount(itrCnt - 1);
            final int optCount = getEvaluationCount();
            setFinalEvaluationCount(optCount - 1);

            final String title = "Simulation failed due to problem computing the objective function";
            // just log the error instead of showing it to the user
            LOG.log(Level.SEVERE, title, ex);
            completed = false;
            // Only this path marks the search failed, which makes run return false.
            markFailed();
        }
        setCompleted(completed);
        // The optimizer returns a point only once its checker found the values converged.
        setConverged(completed);

        PointValuePair best = null;
        // point stays null after any exception. In that case, best is the simplex vertex with the
        // lowest value.
        if (point == null) {
            // when aborted, track the lowest point of the simplex
            PointValuePair[] match = simplex.getPoints();
            best = simplex.getPoint(0);

            for (int i = 1; i < match.length; i++) {
                if ((double) match[i].getValue() < (double) best.getValue()) {
                    best = match[i];
                }
            }
            bestPoint = best;
        } else {
            bestPoint = point;
        }

        if (isCompleted()) {
            // Re-evaluates the best point so the run's parameters end at that point.
            function.value(bestPoint.getPoint());
        }

        // write data
        writeResults(point, best);

        // Active values are scaled so no subbasin's groundwater fractions exceed one, before the
        // final record is written.
        function.assignBaseValues();
        function.writeEvaluation();

        setResultStage(ResultStage.FINAL);
        notifyIteration(getCompletedIterations());
        notifyCompleted(isCompleted());
        return !isFailed();
    }

    @Override
    protected HecPairedData createPairedData(String specName) {
        HecPairedData p = super.createPairedData(specName);
        final List<DataSeries> series = getAnalysis().getObjectiveVariables();
        Set<String> parts = series.stream().map(DataSeries::getBPart).collect(Collectors.toSet());
        // When the objective series have different B parts, the record's B part is left blank.
        if (parts.size() > 1) {
            p.setBPart("");
        }

        return p;
    }

    /**
     * Puts the search and its simplex data into the trial's XML element
     *
     * @param trial the trial's element.
     */
    @Override
    protected void writeXml(Element trial) {
        // The simplex goes inside the search's element, where the results file reads it.
        Element element = addSearchElement(trial);
        AbstractSimplex simplex = getSimplex();
        // Nothing is written before a simplex exists.
        if (simplex == null) {
            return;
        }
        // Simplex Element --------------------------------------------------
        Element simplexElement = new Element("Simplex");
        element.addContent(simplexElement);
        // Child(ren) to Simplex Element
        List<OptimizationVariable> vars = this.getVariables();

        for (final PointValuePair pointData : simplex.getPoints()) {
            Element point = new Element("Point");
            simplexElement.addContent(point);
            point.setAttribute("value",
                    Double.toString((double) pointData.getValue()));
            StringBuilder sb = new StringBuilder();
            double[] parms = pointData.getPointRef();
            for (OptimizationVariable walk : vars) {
                // Locked variables have index -1 and are left out.
                final int index = walk.getIndex();
                if (index < 0) {
                    continue;
                }
                sb.append(walk.toValue(parms[index]));
                sb.append(", ");
            }
            final int length = sb.length();
            // Drops the trailing separator. A point with no free variables gets no text.
            if (length > 2) {
                point.addContent(sb.substring(0, length - 2));
            }
        }
    }

    /**
     * Notifies the ConvergenceCheck listeners of the change.
     *
     * @param type the type of the new tolerance to be used
     */
    private void applyToleranceType(ToleranceType type) {
        getAnalysis().markModified();
        for (ConvergenceCheck listener  : findSimplexListeners()) {
            listener.setToleranceType(type);
        }
    }

    private List<ConvergenceCheck> findSimplexListeners() {
        List<ConvergenceCheck> list = new ArrayList<>();
        // Listeners are copied under the lock, so the tolerance updates run outside it.
        synchronized (listeners) {
            for (SearchListener listener : listeners) {
                if (listener instanceof ConvergenceCheck checker) {
                    list.add(checker);
                }
            }
        }
        return list;
    }

    /**
     * Return Objective Function value back to upper level.
     *
     * @return Objective value of the best point.
     */
    @Override
    public HecDouble getValue() {
        // bestPoint is set once a search ends; until then it is null.
        return new HecDouble((double) bestPoint.getValue());
    }

    // Sets each variable's range and offset from its limits.
    void rescaleSteps() {
        // The range is maximum minus minimum. For example, limits 0.2 and 1.8 give a range of 1.6
        // and an offset of 0.2.
        for (OptimizationVariable walk : getVariables()) {
            double min = walk.getMinimum().doubleValue();
            walk.setRange(walk.getMaximum().doubleValue() - min);
            walk.setOffset(min);
        }
    }

    /**
     * Creates an optimizer based on the type of tolerance chosen.
     */
    MultivariateOptimizer createOptimizer() {
        double relative = 0.0;
        double absolute = 0.0;
        // ABSOLUTE and UNDEFINED use the tolerance as an absolute threshold, RELATIVE as a
        // relative one. The unused threshold stays 0.
        switch (getToleranceType()) {
        case ABSOLUTE:
        case UNDEFINED:
            absolute = getTolerance().doubleValue();
            break;
        case RELATIVE:
            relative = getTolerance().doubleValue();
            break;
        default:
            break;
        }
        ConvergenceChecker<PointValuePair> checker = new SimpleValueChecker(relative, absolute);
        optimizer = new SimplexOptimizer(checker);
        return optimizer;
    }

    protected MultivariateOptimizer getOptimizer() {
        return optimizer;
    }

    /**
     * @return the number of free parameters in a search
     */
    int countFreeParameters() {
        int free = 0;
        for (OptimizationVariable walk : this.getVariables()) {
            if (!walk.isLocked()) {
                free++;
            }
        }
        return free;
    }

    /**
     * @return number of parameters plus one
     */
    int getSimplexSize() {
        // Nelder-Mead uses one more vertex than there are free variables.
        return countFreeParameters() + 1;
    }

    /**
     * Creates the simplex, either from the points of the base search or from
     * the steps of the variables.
     */
    AbstractSimplex createSimplex() {
        if (isContinuation()) {
            // simplex initialized from the base search's points, no use of step size
            double[][] base = this.getBaseSearch().getSearchResult().getFinalSimplex();
            final int length = base.length;
            double[][] parms = new double[length][base[0].length];

            // copy base points to current Search if not locked
            for (OptimizationVariable walk : getVariables()) {
                if (walk.isLocked()) {
                    continue;
                }
                final int col = walk.getIndex();
                for (int row = 0; row < length; row++) {
                    double value = walk.toPoint(base[row][col]);
                    parms[row][col] = value;
                }
            }
            simplex = new NelderMeadSimplex(parms);
        } else {
            // setup initial simplex
            SimplexMatrixBuilder builder = new SimplexMatrixBuilder(getVariables());
            double[][] parms = builder.buildSimplex();
            double free = countFreeParameters();
            try {
                // The coefficients depend on the free-variable count n: reflection 1, expansion 1
                // + 2/n, contraction 0.75 - 1/(2n), shrink 1 - 1/n. For n = 2 they are 1, 2, 0.5
                // and 0.5; for n = 4 they are 1, 1.5, 0.625 and 0.75.
                simplex = new NelderMeadSimplex(parms, 1.0, 1.0 + 2.0 / free, 0.75 - 1.0 / (2.0 * free),
                        1.0 - 1.0 / free);
            } catch (MathIllegalArgumentException err) {
                // On rejected input the error is reported and the field keeps its previous
                // simplex.
                ErrorProcessor.notifyError(17103,
                        new Object[] {}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                if (DataStore.isDebugEnabled()) {
                    err.printStackTrace();
                }
            }
        }
        return simplex;
    }

    private AbstractSimplex getSimplex() {
        return simplex;
    }

    /**
     * Sets the initial guess for the simplex from the selected value of each free
     * variable. Locked variables are applied at their initial value and get no index.
     */
    private InitialGuess createInitialGuess() {
        List<OptimizationVariable> vars = this.getVariables();
        // Columns follow variable order and skip locked variables. With A free, B locked and C
        // free, A gets column 0 and C gets column 1.
        double[] guess = new double[this.countFreeParameters()];
        int colmn = 0;
        ParameterValue param;
        for (OptimizationVariable walk : vars) {
            if (walk.isLocked()) {
                // track fixed value
                param = walk.getInitialValue();
                getObjective().applyStep(walk, param.doubleValue());
                walk.setIndex(-1);
                continue;
            }
            param = selectValue(walk);
            guess[colmn] = walk.toPoint(param.doubleValue());
            // record row location
            walk.setIndex(colmn);
            colmn += 1;
        }
        return new InitialGuess(guess);
    }

    /**
     * When continuing, uses the active value if it is set and the search completed,
     * otherwise the saved value if set, otherwise the initial value. Otherwise
     * the initial value is used.
     */
    private ParameterValue selectValue(OptimizationVariable walk) {
        ParameterValue answer;
        // A saved value is preferred over an active one when the search did not complete.
        if (isContinuation()) {
            answer = walk.getActiveValue();
            if (!answer.isDefined() || !isCompleted()) {
                answer = walk.getSavedValue();
            }
            if (!answer.isDefined()) {
                answer = walk.getInitialValue();
            }
        } else {
            answer = walk.getInitialValue();
        }
        return answer;
    }

    /**
     * Reads the tolerance type from the search parameter lines.
     */
    @Override
    public void readParameters(List<ParameterLine> lines) {

        super.readParameters(lines);

        // Change tracking is off while the tolerance type is read and is turned back on
        // afterwards.
        setNotifying(false);
        for (ParameterLine line : lines) {
            // Lines already consumed are skipped; the scan stops at a consumed EndSearchMethod
            // line.
            if (line.done) {
                if (line.key.equalsIgnoreCase("EndSearchMethod")) {
                    break;
                }
                continue;
            }
            if (line.key.equalsIgnoreCase("ToleranceType")) {
                // The file keeps the type's own name, which the writer gives, not a label.
                setToleranceType(ToleranceType.RELATIVE.toString().equalsIgnoreCase(line.value)
                        ? ToleranceType.RELATIVE : ToleranceType.ABSOLUTE);
                line.done = true;
            }
        }
        setNotifying(true);
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        // A null type is written as UNDEFINED, and the field is set to it.
        if (toleranceType != null) {
            pw.println("     Tolerance Type: " + toleranceType);
        } else {
            toleranceType = ToleranceType.UNDEFINED;
            pw.println("     Tolerance Type: " + toleranceType);
        }
        pw.println("End Search Method: ");
    }

    public ObjectiveScaler getObjective() {
        if (objective == null) {
            // Created on first use; getObjectiveFunction returns this same instance.
            objective = new ObjectiveScaler(this);
        }
        return objective;
    }

    @Override
    protected BaseOptimizer getBaseOptimizer() {
        return getOptimizer();
    }
}
