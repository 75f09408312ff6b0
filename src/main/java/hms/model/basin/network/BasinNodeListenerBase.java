package hms.model.basin.network;

/**
 * Listens to a node source. It registers on construction; every callback does nothing, so a
 * subclass overrides only the ones it uses.
 */
public class BasinNodeListenerBase {

    private BasinNodeSource source;

    /**
     * @param source the node source to listen to
     */
    public BasinNodeListenerBase(BasinNodeSource source) {
        this.source = source;
        if (source != null) {
            source.addListener(this);
        }
    }

    /**
     * Stops listening; a second call does nothing.
     */
    public void detach() {
        if (source != null) {
            source.removeListener(this);
            source = null;
        }
    }

    /**
     * Stops listening.
     */
    public void release() {
        detach();
    }

    /**
     * Stops listening.
     */
    public void removeForwarding() {
        detach();
    }

    /** Called when a node was added; does nothing here. */
    public void nodeAdded(TerrainNode node) {
    }

    /** Called when a node moved or changed; does nothing here. */
    public void nodeUpdated(TerrainNode node) {
    }

    /** Called when a node was removed; does nothing here. */
    public void nodeRemoved(String name) {
    }

    /** Called when a node was renamed; does nothing here. */
    public void nodeRenamed(String name) {
    }

    /** Called when the terrain of a node changed; does nothing here. */
    public void nodeHasChanged(String name) {
    }

    /** Called when the nodes changed as a whole; does nothing here. */
    public void nodesChanged() {
    }

    /** Called when the network changed; does nothing here. */
    public void networkChanged() {
    }
}
