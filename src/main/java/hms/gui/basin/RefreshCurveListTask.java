package hms.gui.basin;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * The <code>RefreshCurveListTask</code> class is a task to update the list of names in the 
 * rating curve box.
 *
 *
 */
class RefreshCurveListTask implements Runnable {
    /**
     * Rebuilds the rating curve list from the data store's stage-flow tables, keeping the current
     * choice if it still exists.
     */
    final DamTopPanel dtp;

    /**
     * Constructs an <code>RefreshCurveListTask</code> for the given panel.
     * @param dtp The parent damTopPanel.
     */
    RefreshCurveListTask(DamTopPanel dtp) {
        this.dtp = dtp;
    }

    /**
     * Sets the gui values.
     *
     */
    @Override
    public void run() {
        if (dtp.disposed) return;
        // The task can run before the combo is created, so it returns early in that case.
        if (dtp.curveCombo == null) return;

        // The selection and stored value are read first because setModel replaces the model they
        // belong to.
        String name = (String)dtp.curveCombo.getSelectedItem();
        String tip = (String) dtp.curveCombo.getStoredValue();

        List list = hms.model.data.DataStore.getInstance().getDataOfType(hms.model.data.grid.DataType.STAGE_FLOW_TABLE);

        Vector v = new Vector();
        for (int i = 0, size = list.size(); i < size; i++) {
            // Every stage-flow entry is cast to RatingTable, so an entry of another type would
            // throw ClassCastException.
            hms.model.data.RatingTable rt = (hms.model.data.RatingTable)list.get(i);
            v.add(rt.getName());
        }

        Collections.sort(v, hms.model.data.DataPaths.nameComparator());
        // The none entry is added after sorting so it is always first. Two tables give three
        // entries.
        v.add(0, hms.Messages.getString("RSD_Curve_None"));

        dtp.curveCombo.setModel(new DefaultComboBoxModel(v));

        if (name != null && name.length() > 0) {
            dtp.curveCombo.setSelectedItem(name);
            // A name missing from the new list leaves nothing selected, so the none entry is
            // chosen.
            if (dtp.curveCombo.getSelectedItem() == null) {
                dtp.curveCombo.setSelectedItem(hms.Messages.getString("RSD_Curve_None"));
                dtp.curveCombo.setStoredValue(hms.Messages.getString("RSD_Curve_None"));
            }
        } else {
            dtp.curveCombo.setSelectedItem(hms.Messages.getString("RSD_Curve_None"));
            dtp.curveCombo.setStoredValue(hms.Messages.getString("RSD_Curve_None"));
        }

        // Restore the value stored before the model was rebuilt
        if (tip != null && tip.length() > 0) {
            // A non-empty earlier stored value overrides the none value written by the fallback
            // above.
            dtp.curveCombo.setStoredValue(tip);
        }

        // This runs last so it sees the rebuilt list and its new size.
        dtp.updateRatingEnabled();
    }
}
