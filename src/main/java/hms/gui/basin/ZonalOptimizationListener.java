/*
 * When an optimization analysis is renamed, updates every table link whose trial matches the old
 * name, compared through the name comparator, to the new name, then fires a full table data change
 * so the view redraws.
 */
package hms.gui.basin;

import hms.model.data.DataPaths;
import hms.model.optimization.OptimizationManagerListener;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationManager;

import javax.swing.SwingUtilities;

/**
 * Used to sync the forecast alternative and optimization trial links.
 */
class ZonalOptimizationListener extends OptimizationManagerListener {

    final ZonalOptEditor owner;

    ZonalOptimizationListener(ZonalOptEditor editor, OptimizationManager manager) {
        super(manager);
        owner = editor;
    }

    @Override
    public void analysisRenamed(OptimizationAnalysis analysis, String oldTrial) {

        // Both names are read on the calling thread; the table is changed later on the event
        // thread, and the update is skipped if the editor was disposed in the meantime.
        String oldValue = oldTrial;
        String newValue = analysis.getName();

        SwingUtilities.invokeLater(()->{
            if(owner.disposed) {
                return;
            }
            for(ZonalOptLink link : owner.table.getRowModel().getRows()){
                if(DataPaths.getNameComparator().equals(link.getOptimizationTrial(), oldValue)) {
                    link.setOptimizationTrial(newValue);
                }
            }
            owner.table.getRowModel().fireTableDataChanged();
        });
    }
}
