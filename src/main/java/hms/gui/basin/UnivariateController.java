/*
 * Relays step events from a SearchMethod to an OptimizationSearchPanel: a step change calls
 * refreshMaxIter and a finished step calls refreshTol, the same pairing SimplexController uses.
 * The ParameterValue is not read. After detach, the null panel turns each callback into a logged
 * NullPointerException warning.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.optimization.SearchListener;
import hms.model.optimization.SearchMethod;

import java.util.logging.Level;
import java.util.logging.Logger;

class UnivariateController extends SearchListener {

    private OptimizationSearchPanel panel;

    public UnivariateController(OptimizationSearchPanel search, SearchMethod searchMethod, OptimizationSearchPanel panel) {
        super(searchMethod);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onStepChanged(ParameterValue parameterValue) {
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
}
