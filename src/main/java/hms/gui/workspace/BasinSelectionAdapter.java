/*
 * Relays two settings changes from a TerrainSource to the controller: a new overland function and
 * a new hydrologic flag each make it reapply that setting, and the new value passed in is not used
 * here. After release clears the controller, a notification raises a NullPointerException that is
 * caught and logged as a warning through the anonymous logger.
 */
package hms.gui.workspace;

import hms.geo.TerrainSource;

import java.util.logging.Level;
import java.util.logging.Logger;

class BasinSelectionAdapter extends hms.geo.TerrainSourceAdapter {

    private MainFrameController controller;

    BasinSelectionAdapter(MainFrameController controller,
            TerrainSource basinSource) {
        super(basinSource);
        this.controller = controller;
    }

    /**
     * Release references before setting out of scope.
     */
    @Override
    public void release() {
        super.release();
        this.controller = null;
    }

    @Override
    public void overlandFunctionChanged(int overlandFunction) {
        try {
            this.controller.applyOverlandFunction();
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    @Override
    public void hydrologicFlagChanged(boolean hydrologicFlag) {
        try {
            this.controller.applyHydrologicFlag();
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }
}
