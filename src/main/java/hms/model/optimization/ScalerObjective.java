package hms.model.optimization;

import org.apache.commons.math3.analysis.MultivariateFunction;

/**
 * The function a simplex optimizer calls: each point goes to the search's objective, which
 * applies it with its penalty and evaluates the trial.
 */
class ScalerObjective implements MultivariateFunction {

    private final SimplexSearch search;
    private final ObjectiveScaler objective;

    /**
     * @param search the simplex search
     * @param objective the search's objective
     */
    ScalerObjective(SimplexSearch search, ObjectiveScaler objective) {
        this.search = search;
        this.objective = objective;
    }

    @Override
    public double value(double[] point) {
        return objective.value(point);
    }
}
