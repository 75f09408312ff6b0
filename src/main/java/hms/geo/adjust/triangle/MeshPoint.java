package hms.geo.adjust.triangle;

import java.util.ArrayList;
import java.util.List;

/**
 * A point of a triangle mesh: where it lies, the value given there, and the points it is joined
 * to by edges, each named by its index in the mesh's list of points.
 */
public class MeshPoint {

    /** The x coordinate. */
    private double x;
    /** The y coordinate. */
    private double y;
    /** The value given at the point. */
    private float value = Float.NaN;
    /** Indices of the points joined to this one by an edge. */
    private final List<Integer> neighbors = new ArrayList<>();

    /**
     * A point at the origin, to be moved with setX and setY.
     */
    public MeshPoint() {
        this(0.0, 0.0);
    }

    /**
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public MeshPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** @return the x coordinate */
    public double getX() {
        return x;
    }

    /** @param x the x coordinate */
    public void setX(double x) {
        this.x = x;
    }

    /** @return the y coordinate */
    public double getY() {
        return y;
    }

    /** @param y the y coordinate */
    public void setY(double y) {
        this.y = y;
    }

    /** @return the value given at the point */
    public float getValue() {
        return value;
    }

    /** @param value the value given at the point */
    public void setValue(float value) {
        this.value = value;
    }

    /**
     * @return the indices of the points joined to this one; the list itself, not a copy
     */
    public List<Integer> getNeighbors() {
        return neighbors;
    }

    /** @return the number of points joined to this one */
    public int getNeighborCount() {
        return neighbors.size();
    }

    /**
     * @param index the index of a point
     * @return true when that point is joined to this one
     */
    public boolean isNeighbor(int index) {
        return neighbors.contains(index);
    }

    /** Drops every edge of the point. */
    public void clearNeighbors() {
        neighbors.clear();
    }

    /**
     * Joins two points by an edge, unless they are joined already.
     *
     * @param points the points of the mesh
     * @param a the index of one point
     * @param b the index of the other point
     */
    public static void connect(List<MeshPoint> points, int a, int b) {
        if (a == b || points.get(a).isNeighbor(b)) {
            return;
        }
        points.get(a).neighbors.add(b);
        points.get(b).neighbors.add(a);
    }

    /**
     * Removes the edge between two points, if there is one.
     *
     * @param points the points of the mesh
     * @param a the index of one point
     * @param b the index of the other point
     */
    public static void disconnect(List<MeshPoint> points, int a, int b) {
        points.get(a).neighbors.remove(Integer.valueOf(b));
        points.get(b).neighbors.remove(Integer.valueOf(a));
    }

    /**
     * @param points the points of the mesh
     * @param a the index of one point
     * @param b the index of the other point
     * @return true when an edge joins the two points
     */
    public static boolean isConnected(List<MeshPoint> points, int a, int b) {
        return points.get(a).isNeighbor(b);
    }
}
