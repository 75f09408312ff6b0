package hms.gui.workspace;

import hms.geo.Terrain;
import hms.geo.ComputeListenerBase;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Refreshes the controller's basin tree when children of a {@link Terrain}
 * change.
 */
class ComputeAdapter
        extends ComputeListenerBase {

    private MainFrameController controller;

    /**
     * Listens to one Terrain. Adding and removing a child both refresh the basin tree, and a
     * released controller ends in a logged warning.
     */
    ComputeAdapter(MainFrameController controller, Terrain basin) {
        super(basin);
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
    public void childAdded() {
        try {
            this.controller.refreshBasinTree();
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    @Override
    public void childRemoved() {
        try {
            this.controller.refreshBasinTree();
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

}
