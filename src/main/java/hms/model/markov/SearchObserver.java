package hms.model.markov;

import hms.ParameterValue;
import hms.model.optimization.SearchListener;

/**
 * Listener for changes of the settings of a {@link MarkovChainSearch}. Each handler does nothing
 * here; views override those they show.
 */
public class SearchObserver extends SearchListener {

    /**
     * Registers with the search.
     *
     * @param search the search to observe
     */
    public SearchObserver(MarkovChainSearch search) {
        super(search);
    }

    /**
     * A change of the maximum iterations reaches a Markov chain observer through the search's
     * general step notice.
     */
    @Override
    public void onStepChanged(ParameterValue step) {
        onMaxIterationsChanged(step);
    }

    /** @param value the new minimum number of evolutions */
    public void onMinIterationsChanged(ParameterValue value) {
    }

    /** @param value the new maximum number of evolutions */
    public void onMaxIterationsChanged(ParameterValue value) {
    }

    /** @param value the new number of chains */
    public void onPoolSizeChanged(ParameterValue value) {
    }

    /** @param value the new size of the initial sample */
    public void onInitSampleChanged(ParameterValue value) {
    }

    /** @param value the new convergence threshold */
    public void onConvergenceChanged(ParameterValue value) {
    }

    /** @param value the new number of samples taken after equilibrium */
    public void onEqSampleChanged(ParameterValue value) {
    }
}
