/*
 * Deferred body of UnitHydroZonePanel.updateEnabled(false): the save-permission flag is read when
 * the task is queued, and the enabled states are applied later on the Swing event thread with the
 * same rules as the immediate path.
 */
package hms.gui.basin;

import java.util.logging.Level;
import java.util.logging.Logger;

class SaveStateUpdater implements Runnable {

        final boolean actionFlag;
        final UnitHydroZonePanel box;

        SaveStateUpdater(final UnitHydroZonePanel box, boolean actionFlag) {
            this.box = box;
            this.actionFlag = actionFlag;
        }

        @Override
        public void run() {
            if (actionFlag) {
                try {
                    // More than one entry is needed because populateCombo puts the none entry at
                    // index 0, so with no unit hydrographs there is nothing to choose and the
                    // combo and chooser button stay disabled.
                    if (box.unitHydroCombo.getModel().getSize() > 1) {
                        box.unitHydroCombo.setEnabled(true);
                        box.chooserButton.setEnabled(true);
                    } else {
                        box.unitHydroCombo.setEnabled(false);
                        box.chooserButton.setEnabled(false);
                    }
                } catch (NullPointerException ex) {
                    Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
                }
                try {
                    // This has its own try so that a null combo or button does not stop the
                    // spinner from being enabled.
                    box.passesSpinner.setEnabled(true);
                } catch (NullPointerException ex) {
                    Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
                }
            } else {
                try {
                    box.unitHydroCombo.setEnabled(false);
                    box.chooserButton.setEnabled(false);
                } catch (NullPointerException ex) {
                    //do nothing
                }
                try {
                    box.passesSpinner.setEnabled(false);
                } catch (NullPointerException ex) {
                    Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
                }
            }
        }
    }
