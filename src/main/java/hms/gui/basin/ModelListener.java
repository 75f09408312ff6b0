/*
 * Follows an OptimizationAnalysis for an OptimizationSearchPanel. A setting change is passed on to
 * updateName with the new and old names. A change of search type rebuilds the panel's controllers
 * and then refreshes the panel.
 */
package hms.gui.basin;

import hms.model.optimization.OptimizationAnalysisListener;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.SearchType;

import java.util.logging.Level;
import java.util.logging.Logger;

class ModelListener extends OptimizationAnalysisListener {

    private OptimizationSearchPanel panel;

    public ModelListener(OptimizationSearchPanel search, OptimizationAnalysis optimizationAnalysis, OptimizationSearchPanel panel) {
        super(optimizationAnalysis);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onSettingChanged(final String name, final String oldName) {
        try {
            panel.updateName(name, oldName);
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onSearchTypeChanged(SearchType searchType) {
        // A NullPointerException here, including the one a null panel causes after detach, ends
        // the sequence early and skips the remaining calls without a log entry, unlike
        // onSettingChanged.
        try {
            panel.recreateControllers();
            panel.refresh();
            panel.refreshComponents(false);
        } catch (NullPointerException ex) {
        }
    }
}
