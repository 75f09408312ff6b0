/*
 * Deferred branch of UnitHydroZonePanel.refreshSelection(false): the unit hydrograph name is read
 * from the model when the task is queued and applied to the combo on the Swing event thread. Null
 * and empty names both select the none entry, which matches the immediate branch.
 */
package hms.gui.basin;

import hms.Messages;

class ZoneSelectionUpdater implements Runnable {

        final String currentName;
        final UnitHydroZonePanel box;

        ZoneSelectionUpdater(final UnitHydroZonePanel box, String currentName) {
            this.box = box;
            this.currentName = currentName;
        }

        @Override
        public void run() {
            // A panel disposed while this task waited is left untouched.
            if (box.disposed) {
                return;
            }

            if (currentName == null) {
                box.unitHydroCombo.setSelectedItem(
                        Messages.getString("TUH_No_UnitHydro_Name"));
                //also set the local instnce, not just the combobox
                box.unitHydroCombo.setCurrentItem(Messages.getString("TUH_No_UnitHydro_Name"));
            } else if (currentName.length() > 0) {
                //set combobox and set current selection
                box.unitHydroCombo.setSelectedItem(currentName);
                box.unitHydroCombo.setCurrentItem(currentName);
                // If the stored name did not produce a selection, the none entry is selected
                // instead of leaving the combo blank.
                if (box.unitHydroCombo.getSelectedItem() == null) {
                    box.unitHydroCombo.setSelectedItem(
                            Messages.getString("TUH_No_UnitHydro_Name"));
                    box.unitHydroCombo.setCurrentItem(Messages.getString("TUH_No_UnitHydro_Name"));
                }
            } else {
                //if none, set to none
                box.unitHydroCombo.setSelectedItem(
                        Messages.getString("TUH_No_UnitHydro_Name"));
                //also set the local instnce, not just the combobox
                box.unitHydroCombo.setCurrentItem(Messages.getString("TUH_No_UnitHydro_Name"));
            }
        }
    }
