package hms.model.optimization.evolution;

import hms.ParameterValue;
import hms.model.optimization.SearchListener;
import hms.model.optimization.SearchMethod;

/**
 * Listener for changes of the settings of a differential evolution search. Each handler does
 * nothing here; views override those they show.
 */
public class StepListener extends SearchListener {

    /**
     * Registers with the search.
     *
     * @param search the search to follow
     */
    public StepListener(SearchMethod search) {
        super(search);
    }

    /**
     * A change of the maximum iterations reaches a differential evolution listener as the start of
     * its steps.
     */
    @Override
    public void onStepChanged(ParameterValue step) {
        onStepStarted(step);
    }

    /** @param value the new maximum number of iterations */
    public void onStepStarted(ParameterValue value) {
    }

    /** @param value the new number of converged iterations required */
    public void onPreStep(ParameterValue value) {
    }

    /** @param value the new population size */
    public void onPostStep(ParameterValue value) {
    }

    /** @param seed the new seed of the random generator */
    public void onTick(long seed) {
    }
}
