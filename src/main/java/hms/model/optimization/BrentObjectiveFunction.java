package hms.model.optimization;

import org.apache.commons.math3.analysis.UnivariateFunction;

/**
 * The function a Brent optimizer calls: each point goes to the search's evaluator.
 */
class BrentObjectiveFunction implements UnivariateFunction {

    private final BrentSearch search;
    private final BrentEvaluator evaluator;

    /**
     * @param search the Brent search
     * @param evaluator the search's evaluator
     */
    BrentObjectiveFunction(BrentSearch search, BrentEvaluator evaluator) {
        this.search = search;
        this.evaluator = evaluator;
    }

    @Override
    public double value(double point) {
        return evaluator.value(point);
    }
}
