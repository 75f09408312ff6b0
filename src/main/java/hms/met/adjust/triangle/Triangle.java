package hms.met.adjust.triangle;

import hms.geo.adjust.triangle.MeshPoint;

import java.util.Arrays;

/**
 * A triangle of a mesh: its three vertices and the triangles beyond each side, all named by their
 * indices in the mesh.
 */
public class Triangle {

    /** Indices of the vertices. */
    private final int[] vertices;
    /** Indices of the triangles beyond the sides AB, BC and CA; -1 where there is none. */
    private final int[] neighbors = new int[3];

    /**
     * @param a the index of the first vertex
     * @param b the index of the second vertex
     * @param c the index of the third vertex
     */
    public Triangle(int a, int b, int c) {
        this.vertices = new int[] {a, b, c};
        Arrays.fill(neighbors, -1);
    }

    /**
     * @param i 0, 1 or 2
     * @return the index of that vertex
     */
    public int getVertex(int i) {
        return vertices[i];
    }

    /**
     * @param vertex the vertex
     * @return its index in the mesh
     */
    public int getVertex(TriangleVertex vertex) {
        return vertices[vertex.ordinal()];
    }

    /**
     * @param i 0 for the side AB, 1 for BC, 2 for CA
     * @return the index of the triangle beyond that side, or -1 where there is none
     */
    public int getNeighbor(int i) {
        return neighbors[i];
    }

    /**
     * @param side the side
     * @param triangle the index of the triangle beyond it
     */
    public void setNeighbor(TriangleSide side, int triangle) {
        neighbors[side.ordinal()] = triangle;
    }

    /**
     * Linear interpolation within a triangle: the values of the vertices weighted by the point's
     * barycentric coordinates.
     *
     * @param a the first vertex
     * @param b the second vertex
     * @param c the third vertex
     * @param va the value at the first vertex
     * @param vb the value at the second vertex
     * @param vc the value at the third vertex
     * @param p the point
     * @return the value at the point; NaN for a triangle with no area
     */
    public static float interpolate(MeshPoint a, MeshPoint b, MeshPoint c, float va, float vb, float vc,
            MeshPoint p) {
        double area = (b.getX() - a.getX()) * (c.getY() - a.getY()) - (c.getX() - a.getX()) * (b.getY() - a.getY());
        if (area == 0.0) {
            return Float.NaN;
        }
        double wa = ((b.getX() - p.getX()) * (c.getY() - p.getY()) - (c.getX() - p.getX()) * (b.getY() - p.getY())) / area;
        double wb = ((c.getX() - p.getX()) * (a.getY() - p.getY()) - (a.getX() - p.getX()) * (c.getY() - p.getY())) / area;
        double wc = 1.0 - wa - wb;
        return (float) (wa * va + wb * vb + wc * vc);
    }
}
