/*
 * On a cache change of the forecast alternative, schedules on the event thread a call that passes
 * the alternative's current listener list to the table row model's replaceItems, then fires a full
 * data change so the table redraws.
 */
package hms.gui.basin;

import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.NoOpListener;

import javax.swing.SwingUtilities;

class ZonalModelListener extends NoOpListener {

    final ZonalOptEditor owner;

    ZonalModelListener(ZonalOptEditor editor, ForecastAlternative zonalModel) {
        super(zonalModel);
        owner = editor;
    }

    @Override public void setCache(ForecastAlternative zonalModel) {
        SwingUtilities.invokeLater(()->{
            owner.table.getRowModel().replaceItems(zonalModel.getListeners());
            owner.table.getRowModel().fireTableDataChanged();
        });
    }
}
