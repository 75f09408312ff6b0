/*
 * Puts one value into the passes spinner, shown and stored, unless the panel was disposed. If
 * storing throws IllegalArgumentException, the warning is logged and the spinner keeps the value
 * it already shows.
 */
package hms.gui.basin;

import java.util.logging.Level;
import java.util.logging.Logger;

class ValueUpdateTaskAlt implements Runnable {

    final Integer value;
    final UnitHydroZonePanel panel;

    ValueUpdateTaskAlt(UnitHydroZonePanel panel, Integer value) {
        this.panel = panel;
        this.value = value;
    }

    @Override
    public void run() {
        if(panel.disposed) {
            return;
        }
        panel.passesSpinner.setValue(value);
        try {
            panel.passesSpinner.setStoredValue(value);
        } catch(IllegalArgumentException e) {
            Logger.getAnonymousLogger().log(Level.WARNING,e,e::getMessage);
        }
    }
}
