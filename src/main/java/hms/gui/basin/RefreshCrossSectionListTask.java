package hms.gui.basin;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * The <code>RefreshCrossSectionListTask</code> class is a task to update the list of names in the 
 * cross section combo box.
 *
 *
 */
class RefreshCrossSectionListTask implements Runnable {
    /**
     * Rebuilds the cross section list from the data store's distance-elevation tables, keeping the
     * current choice if it still exists.
     */
    final DamTopPanel dtp;

    /**
     * Constructs an <code>RefreshCrossSectionListTask</code> for the given panel.
     * @param dtp The parent damTopPanel.
     */
    RefreshCrossSectionListTask(DamTopPanel dtp) {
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
        if (dtp.xsectCombo == null) return;

        // The selection and stored value are read first because setModel replaces the model they
        // belong to.
        String name = (String)dtp.xsectCombo.getSelectedItem();
        String tip = (String) dtp.xsectCombo.getStoredValue();

        List list = hms.model.data.DataStore.getInstance().getDataOfType(
            hms.model.data.grid.DataType.DISTANCE_ELEVATION_TABLE);

        Vector v = new Vector();
        for (int i = 0, size = list.size(); i < size; i++) {
            // Every distance-elevation entry is cast to RatingTable, so an entry of another type
            // would throw ClassCastException.
            hms.model.data.RatingTable rt = (hms.model.data.RatingTable)list.get(i);
            v.add(rt.getName());
        }

        Collections.sort(v, hms.model.data.DataPaths.nameComparator());
        // The none entry is added after sorting so it is always first. With no tables, the list
        // holds only this entry.
        v.add(0, hms.Messages.getString("RNO_Xsect_None"));

        dtp.xsectCombo.setModel(new DefaultComboBoxModel(v));

        if (name != null && name.length() > 0) {
            dtp.xsectCombo.setSelectedItem(name);
            // A name missing from the new list leaves nothing selected, so the none entry is
            // chosen.
            if (dtp.xsectCombo.getSelectedItem() == null) {
                dtp.xsectCombo.setSelectedItem(hms.Messages.getString("RNO_Xsect_None"));
                dtp.xsectCombo.setStoredValue(hms.Messages.getString("RNO_Xsect_None"));
            }
        } else {
            dtp.xsectCombo.setSelectedItem(hms.Messages.getString("RNO_Xsect_None"));
            dtp.xsectCombo.setStoredValue(hms.Messages.getString("RNO_Xsect_None"));
        }

        // Restore the value stored before the model was rebuilt
        if (tip != null && tip.length() > 0) {
            // A non-empty earlier stored value overrides the none value written by the fallback
            // above.
            dtp.xsectCombo.setStoredValue(tip);
        }
        dtp.setSaveEnabled(true);
    }
}
