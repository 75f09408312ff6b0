/*
 * Relays parameter-change events from a MarkovChainSearch to an OptimizationSearchPanel. Each of
 * the six callbacks calls exactly one panel refresh named after the setting that changed; for
 * example, onPoolSizeChanged calls refreshPoolSize. The ParameterValue argument is not read here.
 * Once detach nulls the panel, any later callback raises a NullPointerException that is caught and
 * logged at WARNING level instead of reaching the search's caller.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.markov.MarkovChainSearch;
import hms.model.markov.SearchObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

class MarkovController extends SearchObserver {

    /**
     * Null after detach; each handler relies on its catch block for that state.
     */
    private OptimizationSearchPanel panel;

    public MarkovController(OptimizationSearchPanel search, MarkovChainSearch markovChainSearch, OptimizationSearchPanel panel) {
        super(markovChainSearch);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onMinIterationsChanged(ParameterValue parameterValue) {
        try {
            panel.refreshMinIterations();
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onMaxIterationsChanged(ParameterValue parameterValue) {
        // Maximum iterations use the same refreshMaxIter as the other search controllers, while
        // the minimum has its own refreshMinIterations.
        try {
            panel.refreshMaxIter();
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onPoolSizeChanged(ParameterValue parameterValue) {
        try {
            panel.refreshPoolSize();
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onInitSampleChanged(ParameterValue parameterValue) {
        try {
            panel.refreshInitSample();
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onConvergenceChanged(ParameterValue parameterValue) {
        try {
            panel.refreshConvergence();
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onEqSampleChanged(ParameterValue parameterValue) {
        try {
            panel.refreshEqSample();
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
}
