package hms.model.markov;

import hms.model.optimization.OptimizationObjective;
import hms.model.optimization.OptimizationVariable;

/**
 * Objective of a Markov chain search. A chain state holds the variables' own values, not points of
 * a scaled search space, so each free variable takes its value from the state as it is and each
 * locked variable keeps its initial value. The value returned is the objective function's, the
 * sum of squared residuals, from which the search forms the chain likelihood.
 */
class MarkovLikelihood extends OptimizationObjective {

    /**
     * @param search the search this objective serves
     */
    MarkovLikelihood(MarkovChainSearch search) {
        super(search);
    }

    @Override
    protected void applyParameters(double[] values) {
        for (OptimizationVariable variable : getSteps()) {
            double value = variable.isLocked() ? variable.getInitialValue().doubleValue() : values[variable.getIndex()];
            applyStep(variable, value);
        }
    }
}
