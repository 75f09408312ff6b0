package hms.model.optimization;

import java.util.List;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * Objective that scales the objective function by the penalty of the
 * parameter values being applied
 *
 */
class ObjectiveScaler extends OptimizationObjective {
    
    ObjectiveScaler(SearchMethod key) {
        super(key);
    }

    @Override
    protected void applyParameters(double[] x) {
        
        // Penalties of all free variables multiply together, so 1.0 means no variable is penalized
        // and two penalties of 2 give 4.
        double penalty = 1.0;
        List<OptimizationVariable> paras = getSearch().getVariables();
        int column = getSearch().getEvaluationCount();
        for (OptimizationVariable step : paras) {
            int index = step.getIndex();
            // A negative index marks a fixed variable. It records its initial value in this
            // evaluation's column and adds no penalty.
            if (index < 0) {
                // a fixed parameter is always the same
                step.setValueAt(column, step.getInitialValue().doubleValue());
                continue;
            }
            double value = step.fromSearchSpace(x[index]);
            penalty *= penalty(step, x[index]);
            applyStep(step, value);
        }

        // Update search method multiplier, need
        // to use different factor according to penalty and goal type
        if (Math.abs(penalty - 1.0) > 0.00001) {
            // Reached only when the product differs from 1 by more than 1e-5. Minimize and any
            // other goal double it, e.g. 1.5 becomes 3.0.
            if (getSearch().getGoalType() == GoalType.MINIMIZE) {
                penalty *= 2.0;
            } else if (getSearch().getGoalType() == GoalType.MAXIMIZE) {
                // Maximize inverts the penalty instead, e.g. 4 becomes 0.25.
                penalty = 1.0 / penalty;
            } else {
                penalty *= 2.0;
            }
        }
        // Set on every evaluation, so an unpenalized point resets the multiplier to 1.0.
        getSearch().setMultiplier(penalty);
        
        assignParameters(x);
    }

}
