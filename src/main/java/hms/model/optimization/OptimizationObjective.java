package hms.model.optimization;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.model.ElementType;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.BaseflowLayer;
import hms.model.basin.baseflow.LinearReservoirBaseflow;
import hms.model.basin.baseflow.LinearReservoirParameter;
import hms.model.objective.ObjectiveResult;
import hms.model.project.AbstractComputeRun;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.analysis.MultivariateFunction;

/**
 * Objective function that applies optimization variable values to the run.
 */
public abstract class OptimizationObjective implements MultivariateFunction {

    private final SearchMethod search;
    /**
     * Objective results in evaluation order; index i holds the result of evaluation i + 1.
     */
    private final List<ObjectiveResult> steps = new ArrayList<>();
    /** layer base values by subbasin name */
    private Map<String, double[]> layerValues;
    /** fixed layer terms by subbasin name: [lid] = base * factor for layers without a variable */
    private Map<String, double[]> layerFactors;

    protected OptimizationObjective(SearchMethod search) {
        this.search = search;
    }

    protected SearchMethod getSearch() {
        return search;
    }

    protected OptimizationAnalysis getSpec() {
        return getSearch().getAnalysis();
    }

    protected List<OptimizationVariable> getSteps() {
        return getSearch().getVariables();
    }

    protected OptimizationTask getRun() {
        return getSearch().getTask();
    }

    /**
     * Computes the value of the objective function.
     *
     * @param values weight/ratio values computed by the search method
     */
    @Override
    public double value(double[] values) {
        // Parameters are applied before the run is notified and evaluated, so the result belongs
        // to this point.
        applyParameters(values);
        getRun().notifyStart();
        ObjectiveResult result = getSearch().evaluateObjective();
        final int step = getSearch().getEvaluationCount();

        // Results are stored at their 0-based evaluation position. List.add(index) rejects an
        // index past the end, so evaluations must arrive in order with none skipped.
        addStep(step - 1, result);
        SearchMethod search = getSearch();
        // every 25 evaluations the intermediate values are saved and reported
        if (step > 0 && step % 25 == 0 && search.getType() != SearchType.MARKOV) {
            // Reached on evaluations 25, 50, 75 and so on, and never for Markov searches. Excluded
            // variables keep their previously saved values.
            final String value = search.getIterationLabel();
            for (OptimizationVariable var : getSteps()) {
                if (!isIncluded(var)) {
                    continue;
                }
                var.saveValues(value);
            }
            writeEvaluation();
            finishIteration(step);
        }
        // Only the first value of the result goes back to the optimizer.
        return result.getFirstValue();
    }

    /**
     * Indicates if the step is included in any processing.
     *
     * @param step is the step/variable to check
     */
    protected boolean isIncluded(OptimizationVariable step) {
        // The default includes every variable. Child objectives leave out locked variables that
        // already have an active value.
        return true;
    }

    /**
     * Called at the end of every reported iteration.  The default implementation
     * signals listeners with the intermediate results.
     *
     * @param step is the iteration/step number
     */
    protected void finishIteration(int step) {
        // The stage is set to intermediate before listeners are told, so they see it as
        // intermediate.
        SearchMethod search = getSearch();
        search.setResultStage(ResultStage.INTERMEDIATE);
        search.getTask().updateIntermediateResults(); // Allow for searches to display intermediate results while running
        search.notifyIteration(step);
    }

    /**
     * Scales the Objective variables based on values from the Optimization
     * engine.
     *
     * @param values sorted by OptimizationVariable index
     */
    protected abstract void applyParameters(double[] values);

    /**
     * Sets a parameter to a particular value.
     *
     * @param step is the variable to modify
     * @param factor is the value to use
     */
    protected void applyStep(OptimizationVariable step, double factor) {
        // The factor is clamped to the parameter's bounds first, and the clamped value is what
        // gets stored, applied and recorded. For example, 1.4 with bounds 0.5 to 1.2 becomes 1.2.
        AbstractComputeRun run = getRun();
        BasinModel basin = run.getBasin();
        UncertaintyParameter param = step.getParameter();
        factor = clampToBounds(param.getValue(), factor);
        HecDouble value = new HecDouble(factor);
        step.setCurrentValue(value);
        switch (step.getKind()) {
            case ELEMENT -> {
                String elementId = step.getElementId();
                BasinElement elem = basin.getElement(elementId);
                elem.setParameter(param, value);
            }
            // Scale factors reach only loss rate, canopy, transform, baseflow and snow parameters.
            // For other element types the variable's current value is set, but nothing in the run
            // changes.
            case ZONE_SCALE_FACTOR, SUBBASIN_SCALE_FACTOR -> {
                final ElementType type = step.getElementType();
                if (type == ElementType.LOSS_RATE || type == ElementType.CANOPY
                        || type == ElementType.TRANSFORM || type == ElementType.BASEFLOW || type == ElementType.SNOW) {
                    List<String> zone;
                    if (step.getKind() == ParameterKind.ZONE_SCALE_FACTOR) {
                        zone = step.getZone().getElementNames();
                    } else {
                        // Subbasin scale factors have no zone. This empty list is never consulted,
                        // because the zone test applies only to zone scale factors.
                        zone = Collections.emptyList();
                    }
                    for (BasinElement elem : run.getSubbasins()) {
                        if (elem instanceof Subbasin) {
                            // For zone-based scale factor, determine if current element is in given zone.
                            if (step.getKind() == ParameterKind.ZONE_SCALE_FACTOR && !zone.contains(elem.getName())) {
                                continue;
                            }
                            elem.setParameter(param, value);
                        }
                    }
                }
            }
            case PRECIP -> run.getMet().getPrecipitation().setParameter(param, value);
            // Any other kind throws, but only after the variable's current value was set above.
            default -> throw new IllegalArgumentException(step.getKind().toString());
        }

        int step2 = getSearch().getEvaluationCount();
        // Locked variables record their initial value rather than the factor. Markov searches
        // record no iteration value. The slot is the 0-based evaluation index.
        if (step.isLocked()) {
            if (!getSearch().getType().equals(SearchType.MARKOV)) {
                step.setIterationValue(step2 - 1, step.getInitialValue().doubleValue());
            }
        } else if (!getSearch().getType().equals(SearchType.MARKOV)) {
            step.setIterationValue(step2 - 1, factor);
        }
    }

    /**
     * Clamps the given factor between min/max.
     *
     * @param value is the parameter value to check bounds
     * @param factor is the current value to check
     * @return value limited to min/max
     */
    private double clampToBounds(ParameterValue value, double factor) {
        // The maximum is read only when the factor is not below the minimum. A value exactly at
        // either limit is kept.
        double min = value.getMinimum().getHecDouble().value();
        if (factor < min) {
            factor = min;
        } else {
            double max = value.getMaximum().getHecDouble().value();
            if (factor > max) {
                factor = max;
            }
        }
        return factor;
    }

    /**
     * computes a penalty if parameter value is out of limits.
     *
     * @param step is the parameter and current value to check
     * @param value is the relative ratio of current to base value to check
     * @return penalty amount to apply
     */
    protected double penalty(OptimizationVariable step, double value) {
        // Inside [0, 1] the penalty is 1. Outside, it is 1 + e^d, where d is the distance to the
        // bound: 1.5 gives about 2.65 and -0.2 about 2.22. At most one branch applies.
        double penalty = 1.0;
        final double LOWER_BOUND = 0.0;
        if (value < LOWER_BOUND) {
            penalty *= (1.0 + Math.exp(Math.abs(LOWER_BOUND - value)));
        }
        final double UPPER_BOUND = 1.0;
        if (value > UPPER_BOUND) {
            penalty *= (1.0 + Math.exp(Math.abs(value - UPPER_BOUND)));
        }
        return penalty;
    }

    /**
     * Copy layer base values from the subbasins' baseflow coefficients.
     * The values are computed once and cached.
     */
    private void computeLayerValues(List<Subbasin> subbasins, Set<Integer> lidList) {
        // Computed only on the first call. Later calls reuse these maps even if the subbasins or
        // variable layers differ.
        if (layerValues != null) {
            return;
        }
        this.layerValues = new HashMap<>();
        this.layerFactors = new HashMap<>();
        for (Subbasin subbasin : subbasins) {
            if (subbasin.getBaseflow() instanceof LinearReservoirBaseflow bsCoeffs) {
                // There are three baseflow layers; coefficients whose layer lies outside 1 to 3
                // are skipped.
                final int size = 3;
                double[] values = new double[size];
                double[] factors = new double[size];
                for (BaseflowLayer bf : bsCoeffs.getLayers()) {
                    int lid0 = bf.getLayer() - 1; // 0-based
                    if (lid0 < 0 || lid0 >= size) {
                        continue;
                    }
                    double value = bf.getFraction().doubleValue();
                    values[lid0] = value;
                    // Layers that have a variable keep 0 in the fixed terms, because their share
                    // is recomputed from the variable each time.
                    if (!lidList.contains(lid0)) {
                        factors[lid0] = value * bf.getFactor();
                    }
                }
                this.layerValues.put(subbasin.getName(), values);
                this.layerFactors.put(subbasin.getName(), factors);
            }
        }
    }

    /**
     * Scales the groundwater fraction variables down so that the layer
     * fractions of no subbasin exceed one.
     *
     * @param reader is the way to retrieve the current value of the variable
     * @param writer is the way to set the current value of the variable
     * @param values are the current points in the problem space
     */
    private void scaleGroundwater(ValueReader reader, ValueWriter writer, double[] values) {
        // Only free variables (index 0 or more) of groundwater fraction scale factor types take
        // part. The target subbasins come from the first such variable only.
        Set<?> kindList = LinearReservoirParameter.GW_FRACTION_SF_TYPES;
        Map<?, Integer> lidMap = LinearReservoirParameter.GW_SF_TO_LAYER;
        final List<OptimizationVariable> steps = getSteps().stream()
                // Get the free groundwater fraction variables.
                .filter(opt -> opt.getIndex() >= 0 && kindList.contains(opt.getGroundwaterType()))
                .toList();
        if (steps.isEmpty()) {
            return;
        }

        final List<Subbasin> subbasins = findTargets(steps.getFirst());
        if (subbasins.isEmpty()) {
            return;
        }

        // 0-based layers that have a variable.
        Set<Integer> lidList = new HashSet<>();
        for (OptimizationVariable step : steps) {
            // Layer numbers in the map are 1-based.
            lidList.add(lidMap.get(step.getGroundwaterType()) - 1);
        }
        computeLayerValues(subbasins, lidList);
        double maxSF = Double.MAX_VALUE;
        boolean scaleSFs = false;
        // Find the largest scale that keeps every subbasin's total fraction at most one.
        for (Subbasin subbasin : subbasins) {
            double[] iBaseVal = layerValues.get(subbasin.getName());
            double[] fixedVal = layerFactors.get(subbasin.getName());
            if (iBaseVal == null) {
                continue;
            }
            double varFraction = 0.0;
            double fixFraction = 0.0;
            for (OptimizationVariable step : steps) {
                final int lid0 = lidMap.get(step.getGroundwaterType()) - 1;
                final double curVal = reader.read(step, values);
                varFraction += iBaseVal[lid0] * curVal;
            }
            for (int lid0 = 0; lid0 < 3; lid0++) {
                if (!lidList.contains(lid0)) {
                    fixFraction += fixedVal[lid0];
                }
            }
            // Example: layer 1 has a variable with base 0.6 and current 1.5, so varFraction is
            // 0.9. Layer 2 is fixed with base 0.4 and factor 0.5, so fixFraction is 0.2. The total
            // of 1.1 exceeds one, so the scale is (1 - 0.2) / 0.9 ≈ 0.889. The smallest scale over
            // all subbasins wins, so every subbasin ends at or below one.
            double paramFrac = varFraction + fixFraction;
            if (paramFrac > 1.0 && varFraction > 0.0) {
                scaleSFs = true;
                // When the fixed terms alone reach one, the scale becomes 0.
                double val = Math.max(0.0, 1.0 - fixFraction);
                maxSF = Math.min(maxSF, val / varFraction);
            }
        }
        // Nothing is written unless some subbasin exceeds one.
        if (!scaleSFs) {
            return;
        }
        // All groundwater variables get the same scale, so their ratios are kept.
        for (OptimizationVariable step : steps) {
            var tmp = reader.read(step, values);
            writer.write(step, tmp * maxSF);
        }
    }

    /**
     * Copies the given factors to the run.
     *
     * @param values is the space for the optimization engine
     */
    void assignParameters(double[] values) {
        // Reads the engine coordinate at the variable's index and converts it to a parameter
        // value.
        ValueReader reader = (opt, vals) -> opt.toValue(vals[opt.getIndex()]);
        scaleGroundwater(reader, this::applyStep, values);
    }

    /**
     * sets the run values to the saved values.
     */
    void assignDefaults() {
        // The values array is null here; this reader ignores it.
        ValueReader reader = (opt, vals) -> opt.getSavedValue().doubleValue();
        scaleGroundwater(reader, this::applyStep, null);
    }

    /**
     * Sets the active values of the variables from their current active values.
     */
    void assignBaseValues() {
        ValueReader reader = (opt, vals) -> opt.getActiveValue().doubleValue();
        // Writes back to the active values only; the run's parameters are not changed.
        ValueWriter writer = (opt, val) -> opt.setActiveValue(new HecDouble(val));
        scaleGroundwater(reader, writer, null);
    }

    /**
     * Find elements to be scaled for a given optimization step.
     *
     * @param step is the variable to process
     * @return list of elements to process
     */
    private List<Subbasin> findTargets(OptimizationVariable step) {
        // Precipitation and other kinds yield an empty list, which makes scaleGroundwater return
        // without change.
        List<Subbasin> subbasins = new ArrayList<>();
        ParameterKind kind = step.getKind();
        final List<BasinElement> allElems = getRun().getSubbasins();
        switch (kind) {
            case ZONE_SCALE_FACTOR -> {
                List<String> zone = step.getZone().getElementNames();
                for (BasinElement elem : allElems) {
                    if (!(elem instanceof Subbasin subbasin)) {
                        continue;
                    }
                    if (zone.contains(elem.getName())) {
                        subbasins.add(subbasin);
                    }
                }
            }
            case SUBBASIN_SCALE_FACTOR -> {
                for (BasinElement elem : allElems) {
                    if (elem instanceof Subbasin subbasin) {
                        subbasins.add(subbasin);
                    }
                }
            }
            case ELEMENT -> {
                String elementId = step.getElementId();
                BasinModel basin = getRun().getBasin();
                if (basin.getElement(elementId) instanceof Subbasin subbasin) {
                    subbasins.add(subbasin);
                }
            }
            default -> { }
        }
        return subbasins;
    }

    /**
     * Readies the objective for a new search: the results of the last one are dropped.
     */
    protected void reset() {
        clearSteps();
    }

    /**
     * Ends a search: the active values are scaled so no subbasin's groundwater fractions exceed
     * one.
     */
    protected void finish() {
        assignBaseValues();
    }

    /**
     * Writes the record of all evaluations of the search.
     */
    protected void saveResults() {
        writeEvaluation();
    }

    /**
     * Clears the cached values before starting.
     */
    protected void clearSteps() {
        steps.clear();
    }

    /**
     * Stores the result for later output.
     *
     * @param iter is the 0-based objective evaluation number
     * @param res is the value & ordinate pair
     */
    protected void addStep(int iter, ObjectiveResult res) {
        // iter must not exceed the current size; an index equal to the size appends.
        steps.add(iter, res);
    }

    /**
     * Sets the contents of the evaluation paired data record to the
     * information collected.
     */
    protected void writeEvaluation() {
        // x holds evaluation numbers 1 to n and y holds each result's first value. An empty list
        // writes no record.
        final int length = steps.size();
        if (length == 0) {
            return;
        }
        final double[] yValues = new double[length];
        final double[] xValues = new double[length];
        for (int i = 0; i < length; ++i) {
            xValues[i] = i + 1.0;
            yValues[i] = steps.get(i).getFirstValue();
        }
        SearchMethod search = getSearch();

        final String yUnits = search.getObjectiveUnits();
        HecPairedData paired = search.createPairedData("EVALUATION");
        paired.setXType("UNT");
        paired.setXUnits("");
        paired.setYType("UNT");
        paired.setYUnits(yUnits);

        paired.write(xValues, yValues, length, true);
    }

    /**
     * Returns the result of the current iteration.
     *
     * @return result of the current iteration, or an empty result before the first
     */
    private ObjectiveResult getCurrentStep() {
        // current step is ONE based, steps is ZERO based.
        int step = getSearch().getIterationCount();
        // Before the first iteration there is no stored result.
        if (step <= 0) {
            return ObjectiveResult.empty();
        }
        return steps.get(step - 1);
    }
}
