/*
 * Base listener that adds itself to a search when built and removes itself on detach; its step
 * callbacks do nothing unless overridden.
 */
package hms.model.optimization;

import hms.ParameterValue;

/**
 * Listener that registers itself with a search.
 */
public class SearchListener {

    protected SearchMethod search;

    public SearchListener(SearchMethod s) {
        search = s;
        search.addListener(this);
    }

    public void detach() {
        if (search != null) {
            search.removeListener(this);
            search = null;
        }
    }

    public void onStepChanged(ParameterValue step) {
    }

    public void onStepFinished(ParameterValue step) {
    }
}
