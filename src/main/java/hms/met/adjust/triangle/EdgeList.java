package hms.met.adjust.triangle;

import hms.geo.adjust.triangle.MeshPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The edges of a mesh that a new edge crosses while it is being tried, kept by the new edge's far
 * end. An edge that crosses another is kept out of the mesh.
 */
public class EdgeList {

    /** The points of the mesh. */
    private final List<MeshPoint> points;
    /** The edges crossed, each as its two indices, by the index of the new edge's far end. */
    private final Map<Integer, List<int[]>> crossings = new HashMap<>();

    /**
     * @param points the points of the mesh
     */
    public EdgeList(List<MeshPoint> points) {
        this.points = points;
    }

    /** Forgets the crossings of the edge tried before. */
    public void reset() {
        crossings.clear();
    }

    /**
     * Records an edge the new edge crosses.
     *
     * @param end the index of the new edge's far end
     * @param u the index of one end of the crossed edge
     * @param v the index of the other end
     */
    void addCrossing(int end, int u, int v) {
        crossings.computeIfAbsent(end, k -> new ArrayList<>()).add(new int[] {u, v});
    }

    /**
     * @param end the index of the new edge's far end
     * @return the edges the new edge crosses, each as its two indices; empty when none
     */
    public List<int[]> getCrossings(int end) {
        List<int[]> list = crossings.get(end);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Settles the edge just added: its crossings, if any were recorded, no longer count, and every
     * edge recorded still joins points of the mesh.
     */
    public void commit() {
        crossings.values().removeIf(list -> {
            list.removeIf(edge -> !MeshPoint.isConnected(points, edge[0], edge[1]));
            return list.isEmpty();
        });
    }
}
