package hms.model.optimization;

import java.util.List;

/**
 * Class to evaluate a population for differential evolution
 */
class PopulationEvaluator extends OptimizationObjective {
    
    /**
     * Constructor
     * Create a population evaluator
     * @param search search method the population is associated with
     */
    PopulationEvaluator(DifferentialEvolutionSearch search) {
        super(search);
    }


    @Override
    protected void applyParameters(double[] x) {
        List<OptimizationVariable> paras = getSearch().getVariables();
        // The evaluation count selects the column where fixed variables record their value for
        // this evaluation.
        int column = getSearch().getEvaluationCount();
        for (OptimizationVariable step : paras) {
            int index = step.getIndex();
            if (index < 0) {
                // a fixed parameter is always the same
                step.setValueAt(column, step.getInitialValue().doubleValue());
                continue;
            }
            // x holds free coordinates only, indexed by the slots the search assigned. Unlike
            // ObjectiveScaler, no penalty is applied.
            double value = step.fromSearchSpace(x[index]);
            applyStep(step, value);
        }
        assignParameters(x);
    }

}
