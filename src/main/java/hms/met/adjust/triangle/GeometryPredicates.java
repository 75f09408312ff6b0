package hms.met.adjust.triangle;

import hms.geo.adjust.triangle.MeshPoint;

import java.util.List;
import java.util.Set;

/**
 * The geometric tests a triangle mesh is built with: where a point lies against a triangle, and
 * whether lines cross.
 */
public final class GeometryPredicates {

    /** Tolerance of the tests: of coordinates for coinciding points, else of shares of a triangle. */
    public static final double EPSILON = 1.0e-9;

    private GeometryPredicates() {
    }

    /**
     * Twice the signed area of the triangle o, a, b: positive when b lies to the left of the line
     * from o to a.
     */
    static double cross(MeshPoint o, MeshPoint a, MeshPoint b) {
        return (a.getX() - o.getX()) * (b.getY() - o.getY()) - (a.getY() - o.getY()) * (b.getX() - o.getX());
    }

    /**
     * @param a the first vertex
     * @param b the second vertex
     * @param c the third vertex
     * @param p the point
     * @param tolerance how far outside, as a share of the triangle, a point may lie and still count
     * @return true when the point lies in the triangle; false for a triangle with no area
     */
    public static boolean isInTriangle(MeshPoint a, MeshPoint b, MeshPoint c, MeshPoint p, double tolerance) {
        double area = cross(a, b, c);
        if (area == 0.0) {
            return false;
        }
        // The barycentric coordinates of the point, each the share of the triangle opposite a vertex.
        double wa = cross(p, b, c) / area;
        double wb = cross(a, p, c) / area;
        double wc = cross(a, b, p) / area;
        return wa >= -tolerance && wb >= -tolerance && wc >= -tolerance;
    }

    /**
     * @return true when the segments a-b and c-d cross at a point inside both
     */
    static boolean crosses(MeshPoint a, MeshPoint b, MeshPoint c, MeshPoint d) {
        double d1 = cross(a, b, c);
        double d2 = cross(a, b, d);
        double d3 = cross(c, d, a);
        double d4 = cross(c, d, b);
        return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
    }

    /**
     * How the line from a to p relates to the line from b to c. When b is a, the line from b to c
     * is an edge leaving a, and the answer tells whether the edge runs along the line toward p,
     * its far end lying on the line between a and p.
     *
     * @param p the point the line leads to
     * @param a the start of the line
     * @param b the start of the other line
     * @param c the end of the other line
     * @return SHORTER when the edge leaving a runs along the line toward p, CROSSED when the lines
     *         cross, else NOT_CROSSED
     */
    public static LineRelation relate(MeshPoint p, MeshPoint a, MeshPoint b, MeshPoint c) {
        if (a == b) {
            return liesBetween(c, a, p) ? LineRelation.LINE_A_B_SHORTER : LineRelation.LINE_A_B_NOT_CROSSED;
        }
        return crosses(a, p, b, c) ? LineRelation.LINE_A_B_CROSSED : LineRelation.LINE_A_B_NOT_CROSSED;
    }

    /**
     * @return true when c lies on the line from a to b, strictly between them, within the
     *         tolerance of a share of the line's length
     */
    static boolean liesBetween(MeshPoint c, MeshPoint a, MeshPoint b) {
        double length = distanceSquared(a, b);
        if (length == 0.0) {
            return false;
        }
        double offset = cross(a, b, c);
        if (offset * offset > EPSILON * EPSILON * length * length) {
            return false;
        }
        double along = ((c.getX() - a.getX()) * (b.getX() - a.getX()) + (c.getY() - a.getY()) * (b.getY() - a.getY())) / length;
        return along > EPSILON && along < 1.0 - EPSILON;
    }

    /**
     * Tries the edge from point a to point b against every edge of the mesh that has neither for
     * an end, and records each edge it crosses. An edge that crosses another stays out of the mesh,
     * so the mesh's edges never cross.
     *
     * @param points the points of the mesh
     * @param a the index of the new edge's start
     * @param b the index of the new edge's far end
     * @param start the index of the point the search of edges starts from
     * @param used receives the indices of the points whose edges were tried
     * @param edges receives the crossed edges, by b
     * @return NOT_CROSSED when no edge is crossed, else CROSSED
     */
    public static LineRelation relateEdge(List<MeshPoint> points, int a, int b, int start, Set<Integer> used,
            EdgeList edges) {
        MeshPoint pa = points.get(a);
        MeshPoint pb = points.get(b);
        boolean crossed = false;
        int n = points.size();
        for (int k = 0; k < n; k++) {
            int u = (start + k) % n;
            used.add(u);
            if (u == a || u == b) {
                continue;
            }
            for (int v : points.get(u).getNeighbors()) {
                // Each edge is tried once, from the first of its ends the search reaches.
                if (v == a || v == b || used.contains(v)) {
                    continue;
                }
                if (crosses(pa, pb, points.get(u), points.get(v))) {
                    crossed = true;
                    edges.addCrossing(b, u, v);
                }
            }
        }
        return crossed ? LineRelation.LINE_A_B_CROSSED : LineRelation.LINE_A_B_NOT_CROSSED;
    }

    private static double distanceSquared(MeshPoint a, MeshPoint b) {
        double dx = a.getX() - b.getX();
        double dy = a.getY() - b.getY();
        return dx * dx + dy * dy;
    }
}
