/*
 * Relays step events from a DifferentialEvolutionSearch to an OptimizationSearchPanel, and each of
 * the four step callbacks calls one panel refresh. Pre-step calls refreshDeMinIter, started calls
 * refreshMaxIter, finished calls refreshTol and post-step calls refreshPoolSize. After detach the
 * panel reference is null, so a late callback throws a NullPointerException that the handler logs
 * as a warning instead of letting it propagate.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.optimization.DifferentialEvolutionSearch;
import hms.model.optimization.evolution.StepListener;

import java.util.logging.Level;
import java.util.logging.Logger;

class DifferentialEvolutionController extends StepListener {

    /**
     * Target of every refresh; it becomes null on detach, which is the state each handler's catch
     * block absorbs.
     */
    private OptimizationSearchPanel panel;

    public DifferentialEvolutionController(OptimizationSearchPanel search, DifferentialEvolutionSearch differentialEvolutionSearch, OptimizationSearchPanel panel) {
        super(differentialEvolutionSearch);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onPreStep(ParameterValue parameterValue) {
        try {
            panel.refreshDeMinIter();
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onStepStarted(ParameterValue parameterValue) {
        try {
            panel.refreshMaxIter();
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onStepFinished(ParameterValue parameterValue) {
        try {
            panel.refreshTol();
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onPostStep(ParameterValue parameterValue) {
        try {
            panel.refreshPoolSize();
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
}
