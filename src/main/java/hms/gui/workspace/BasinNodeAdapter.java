/*
 * Listens to a BasinNodeSource through its base class and turns node notifications into controller
 * refreshes. A whole nodesChanged refreshes the basin tree, the element views and the toolbar,
 * while a single node being added, removed, renamed or updated refreshes only the tree. The
 * constructor sets the controller reference and release clears it. After that, any handler call
 * throws a NullPointerException, which is caught and logged at SEVERE rather than passed back to
 * the source.
 */
package hms.gui.workspace;

import hms.model.basin.network.TerrainNode;
import hms.model.basin.network.BasinNodeSource;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Refreshes the controller when basin nodes from a
 * {@link BasinNodeSource} change.
 *
 * @see BasinNodeSource
 */
class BasinNodeAdapter
        extends hms.model.basin.network.BasinNodeListenerBase {
    /**
     * Shared by every instance; each handler here logs through it.
     */
    private static Logger logger
            = Logger.getLogger(BasinNodeAdapter.class.getName());
    private MainFrameController controller;

    BasinNodeAdapter(MainFrameController controller,
            BasinNodeSource basinNodeSource) {
        super(basinNodeSource);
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

    /**
     * The three refreshes run in order, and a NullPointerException from any of them skips the
     * calls after it; a failing tree refresh, for example, leaves the elements and toolbar
     * unrefreshed.
     */
    @Override
    public void nodesChanged() {
        try {
            this.controller.refreshBasinTree();

            this.controller.refreshBasinElements();

            this.controller.refreshBasinToolbar();
        } catch (NullPointerException npe) {
            logger.log(Level.SEVERE, npe, npe::getMessage);
        }

    }

    @Override
    public void nodeRemoved(String name) {
        try {
            this.controller.refreshBasinTree();

        } catch (NullPointerException npe) {
            logger.log(Level.SEVERE, npe, npe::getMessage);
        }
    }

    @Override
    public void nodeRenamed(String rename) {
        try {
            this.controller.refreshBasinTree();

        } catch (NullPointerException npe) {
            logger.log(Level.SEVERE, npe, npe::getMessage);
        }
    }

    @Override
    public void nodeAdded(TerrainNode event) {
        try {
            this.controller.refreshBasinTree();

        } catch (NullPointerException npe) {
            logger.log(Level.SEVERE, npe, npe::getMessage);
        }
    }

    @Override
    public void nodeUpdated(TerrainNode event) {
        try {
            this.controller.refreshBasinTree();
        } catch (NullPointerException npe) {
            logger.log(Level.SEVERE, npe, npe::getMessage);
        }
    }
}
