package hms.model.basin.network;

import hms.geo.transform.CoordinateTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * The nodes of a basin's terrain network, and the listeners told of their changes. A batch of
 * changes between prepare and complete is told once, at the end.
 */
public class BasinNodeSource {

    private final List<TerrainNode> nodes = new ArrayList<>();
    private final List<BasinNodeListenerBase> listeners = new ArrayList<>();
    private String basinName = "";
    private String displayName = "";
    private String wkt = "";
    private int nextId = 1;
    private boolean batch;
    /** The box around the model's gridded cells, which the nodes' box covers too. */
    private final Supplier<Envelope> cells;

    /**
     * @param cells gives the box around the cells of the model's gridded subbasins, in the nodes'
     *     coordinates
     */
    public BasinNodeSource(Supplier<Envelope> cells) {
        this.cells = cells;
    }

    /** @param name the name of the basin the nodes belong to */
    public void setBasinName(String name) { basinName = name; }
    /** @return the name of the basin the nodes belong to */
    public String getBasinName() { return basinName; }
    /** @param name the name shown for the nodes */
    public void setDisplayName(String name) { displayName = name; }
    /** @return the coordinate reference of the nodes, as well-known text */
    public String getWkt() { return wkt; }
    /** @return the coordinate reference of the project the nodes lie in, as well-known text */
    public String getProjectName() { return wkt; }
    /** @return the coordinate reference of the nodes, as well-known text */
    public String getSpatialReference() { return wkt; }
    /** @param wkt the coordinate reference of the nodes, as well-known text */
    public void setSpatialReference(String wkt) { this.wkt = wkt == null ? "" : wkt; }

    /**
     * @return the nodes
     */
    public synchronized List<TerrainNode> getNodeEvents() {
        return new ArrayList<>(nodes);
    }

    /**
     * @param prefix the start of the name
     * @return the prefix and the lowest number no node's name has
     */
    public synchronized String createUniqueName(String prefix) {
        int i = 1;
        while (hasNode(prefix + i)) {
            i++;
        }
        return prefix + i;
    }

    private boolean hasNode(String name) {
        return nodes.stream().anyMatch(n -> n.getName().equals(name));
    }

    /**
     * Adds a node and tells the listeners, unless a batch is open.
     *
     * @return the node
     */
    public TerrainNode addNode(String name, String description, double x, double y) {
        TerrainNode node;
        synchronized (this) {
            node = new TerrainNode(nextId++, name, description, x, y);
            nodes.add(node);
        }
        if (!batch) {
            for (BasinNodeListenerBase listener : listenersCopy()) {
                listener.nodeAdded(node);
            }
        }
        return node;
    }

    /**
     * Moves a node and tells the listeners, unless a batch is open.
     *
     * @param nodeId the node's number
     * @param x the new easting
     * @param y the new northing
     */
    public void moveNode(int nodeId, double x, double y) {
        TerrainNode node;
        synchronized (this) {
            node = nodes.stream().filter(n -> n.getNodeId() == nodeId).findFirst().orElse(null);
            if (node == null) {
                return;
            }
            node.setPosition(x, y);
        }
        if (!batch) {
            for (BasinNodeListenerBase listener : listenersCopy()) {
                listener.nodeUpdated(node);
            }
        }
    }

    /**
     * Opens a batch of changes.
     */
    public void prepare() {
        batch = true;
    }

    /**
     * Closes a batch of changes and tells the listeners once.
     */
    public void complete() {
        batch = false;
        for (BasinNodeListenerBase listener : listenersCopy()) {
            listener.nodesChanged();
        }
    }

    /**
     * Ends the use of the nodes after an edit: a batch left open is closed, so its changes are
     * told.
     */
    public void close() {
        if (batch) {
            complete();
        }
    }

    /**
     * @return the box around the nodes and the model's gridded cells in longitude and latitude,
     *     as the servers of gridded weather take a region; in the nodes' own coordinates when
     *     they have no coordinate system; empty without nodes and cells
     */
    public synchronized Envelope getBounds() {
        Envelope envelope = getProjectedBounds();
        if (wkt.isBlank() || envelope.isNull()) {
            return envelope;
        }
        try (CoordinateTransformer geographic = CoordinateTransformer.builder().from(wkt).toGeographic().build()) {
            return geographic.transform(new GeometryFactory().toGeometry(envelope)).getEnvelopeInternal();
        }
    }

    /**
     * @return the box around the nodes and the model's gridded cells in their projected
     *     coordinates, which the nodes are kept in
     */
    public synchronized Envelope getProjectedBounds() {
        Envelope envelope = new Envelope(cells.get());
        for (TerrainNode node : nodes) {
            envelope.expandToInclude(node.getX(), node.getY());
        }
        return envelope;
    }

    /** @param listener a listener to tell of changes */
    synchronized void addListener(BasinNodeListenerBase listener) {
        listeners.add(listener);
    }

    /** @param listener a listener no longer told */
    synchronized void removeListener(BasinNodeListenerBase listener) {
        listeners.remove(listener);
    }

    private synchronized List<BasinNodeListenerBase> listenersCopy() {
        return new ArrayList<>(listeners);
    }
}
