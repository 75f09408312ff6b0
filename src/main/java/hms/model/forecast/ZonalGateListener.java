/*
 * Removes or renames a ZonalOptimization's entries when an optimization analysis is removed or
 * renamed, then tells the owner's ZonalEntryListener.
 */
package hms.model.forecast;

import hms.model.data.DataPaths;
import hms.model.optimization.OptimizationManagerListener;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationManager;

import java.util.List;

/**
 * Keeps the owner's entries in step with the optimization analyses of the manager given to
 * OptimizationManagerListener.
 */
class ZonalGateListener extends OptimizationManagerListener {
    final ZonalOptimization owner;

    ZonalGateListener(ZonalOptimization owner, OptimizationManager manager) {
        super(manager);
        this.owner = owner;
    }

    @Override
    public void onRemoved(OptimizationAnalysis basin) {
        // Names are compared with the data-path name comparator, and onRemoved fires once, only if
        // at least one entry was removed.
        if (owner.items.removeIf(p -> DataPaths.getNameComparator().equals(p.getAnalysisName(), basin.getName()))) {
            owner.listener.onRemoved();
        }
    }

    @Override
    public void analysisRenamed(OptimizationAnalysis basin, String oldName) {
        // Renames every entry whose analysis name matches the old name.
        for (BasinParameterEntry g : List.copyOf(owner.items)) {
            if (DataPaths.getNameComparator().equals(g.getAnalysisName(), oldName)) {
                // The loop runs over a copy, so replacing entries by index does not disturb it;
                // indexOf finds the first equal entry.
                int idx = owner.items.indexOf(g);
                if (idx >= 0) {
                    owner.items.set(idx, g.withAnalysisName(basin.getName()));
                    // Each renamed entry raises updated and then removed.
                    owner.listener.onUpdated();
                    owner.listener.onRemoved();
                }
            }
        }
    }
}
