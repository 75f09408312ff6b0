/*
 * Relays events from a SimplexSearch to an OptimizationSearchPanel. A step change calls
 * refreshMaxIter, a finished step calls refreshTol, and a tolerance-type change calls
 * selectToleranceType(true). After detach nulls the panel, each callback logs the resulting
 * NullPointerException as a warning.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.optimization.ConvergenceCheck;
import hms.model.optimization.SimplexSearch;
import hms.model.optimization.ToleranceType;

import java.util.logging.Level;
import java.util.logging.Logger;

class SimplexController extends ConvergenceCheck {

    private OptimizationSearchPanel panel;

    public SimplexController(OptimizationSearchPanel search, SimplexSearch simplexSearch, OptimizationSearchPanel panel) {
        super(simplexSearch);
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

    @Override
    public void setToleranceType(ToleranceType toleranceType) {
        try {
            panel.selectToleranceType(true);
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
}
