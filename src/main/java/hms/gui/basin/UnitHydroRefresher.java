/*
 * Rebuilds the unit hydrograph combo from the UHG_TABLE records in the data store and restores the
 * earlier choice. It reads the selected and stored items first, then installs the names sorted by
 * the name comparator behind a leading no-unit-hydrograph entry, reselects, and finally re-enables
 * the panel. It returns at once if the panel was disposed.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class UnitHydroRefresher implements Runnable{

    final UnitHydroZonePanel panel;

    UnitHydroRefresher(UnitHydroZonePanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if(panel.disposed) {
            return;
        }
        String selected = (String) panel.unitHydroCombo.getSelectedItem();
        String redirect = (String) panel.unitHydroCombo.getStoredItem();

        List<DataRecord> records = DataStore.getDataManager().getRecords(DataType.UHG_TABLE);
        Vector<String> uhgNames = new Vector<String>(records.size());
        for(DataRecord record : records) {
            uhgNames.add(record.getName());
        }

        Collections.sort(uhgNames,DataPaths.getNameComparator());
        uhgNames.add(0,Messages.getString("TUH_No_UnitHydro_Name"));
        panel.unitHydroCombo.setModel(new DefaultComboBoxModel(uhgNames));

        // An empty or missing selection falls back to the leading no-hydrograph entry. A previous
        // name is also replaced by that entry, as both selected and stored item, when the combo
        // reports no selection after it is set, for example when no record in the new list has
        // that name.
        if(selected == null || selected.length() <= 0) {
            panel.unitHydroCombo.setSelectedItem(Messages.getString("TUH_No_UnitHydro_Name"));
            panel.unitHydroCombo.setStoredItem(
                    Messages.getString("TUH_No_UnitHydro_Name")
            );
        } else {
            panel.unitHydroCombo.setSelectedItem(selected);
            if(panel.unitHydroCombo.getSelectedItem() == null) {
                panel.unitHydroCombo.setSelectedItem(Messages.getString("TUH_No_UnitHydro_Name"));
                panel.unitHydroCombo.setStoredItem(
                        Messages.getString("TUH_No_UnitHydro_Name")
                );
            }
        }
        // Runs last so that a non-empty stored item read before the rebuild overrides the fallback
        // stored item set above.
        if(redirect != null && redirect.length() > 0) {
            panel.unitHydroCombo.setStoredItem(redirect);
        }
        panel.updateEnabled(true);
    }

}
