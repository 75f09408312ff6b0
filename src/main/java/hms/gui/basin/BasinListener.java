/*
 * Passes basin model events to a UnitHydroZonePanel: a name change makes the panel refresh its
 * selection, and a parameter change makes it refresh its passes. After detach the owner is null,
 * so a late event raises a NullPointerException, which is caught and logged as a warning instead
 * of reaching the caller.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.events.BasinAdapter;
import hms.model.basin.events.BasinListenerSource;

import java.util.logging.Level;
import java.util.logging.Logger;

class BasinListener extends BasinAdapter {

    private UnitHydroZonePanel owner;

    /**
     * Create a new listener on the given detail form.
     *
     * @param src the owner of this listener
     */
    public BasinListener(UnitHydroZonePanel listenerOwner,
                                       UnitHydroZonePanel src,
                                       BasinListenerSource rootBasin) {
        super(rootBasin);
        this.owner = src;
    }

    /**
     * Detach this listener from its observed model object.
     */
    @Override
    public void detach() {
        // Unhooks from the model first so no new events arrive, then drops the panel reference.
        super.detach();
        owner = null;
    }

    @Override
    public void nameChanged(String name) {
        try {
            owner.refreshSelection(false);
        } catch(NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING,e,e::getMessage);
        }
    }

    @Override
    public void parameterChanged(ParameterValue value) {
        try {
            owner.refreshPasses();
        } catch(NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING,e,e::getMessage);
        }
    }

}
