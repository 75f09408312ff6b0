package hms.met.adjust.triangle;

import hms.geo.adjust.triangle.MeshPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Triangulates a set of gage points and interpolates values within the resulting triangles.
 */
public class TriangleMesh {

	/**
	 * The caller's MeshPoints are used in place: triangulation rewrites their neighbor lists, and
	 * setGageValues writes their values.
	 */
	private final List<MeshPoint> GagePoints;
	private final ArrayList<Triangle> triangles = new ArrayList<>();
	/**
	 * Holds the last triangle found, used as a search hint; -1 means there is none.
	 */
	private int lastTriangle = -1;
	/**
	 * This is a shared scratch point. Synchronizing on it serializes interpolate and findTriangle,
	 * including their updates to lastTriangle.
	 */
	private final MeshPoint queryPoint = new MeshPoint();

	public TriangleMesh(final List<MeshPoint> gagePoints) {
		this.GagePoints = gagePoints;
		triangulate();
	}

	List<MeshPoint> getGagePoints() {
		return GagePoints;
	}

	public List<Triangle> getTriangles() {
		return triangles;
	}

	/**
	 * Connects the gage points with edges, then builds the triangles from those edges.
	 */
	private void triangulate() {

		// Ensure that the prerequisites are met
		prepare();

		triangles.clear();
		// This is only a capacity hint; createTrianglesPass clears the list and sizes it again.
		triangles.ensureCapacity(GagePoints.size());

		createTriangles();

	}

	/** Prepare the gage and triangle data */
	private void prepare() {

		// First make sure that all the vertices' neighbor lists are empty
		resetGagePoints();

		// Triangles!
		triangles.clear();
		// With fewer than three points no edges are inserted, so createTriangles finds no
		// neighbors and builds no triangles.
		triangles.trimToSize();

		// Verify that there are enough gages for at least one triangle
		if (GagePoints.size() < 3) {
			// Nothing to do!
			return;
		}

		// Connect the gages with edges
		insertGagePoints();

	}

	/**
	 * All points become "new" points (unattached)
	 */
	private void resetGagePoints() {
		for (MeshPoint v : GagePoints) {
			// Neighbor lists are cleared so that a repeated triangulation does not keep edges from
			// an earlier run.
			v.clearNeighbors();
		}
	}



	/**
	 * Insert gage points, building up edges.
	 */
	private void insertGagePoints() {
		Set<Integer> past = new HashSet<>(23);

		boolean any = false;
		int numAdded = 0;
		int vertPos = -1;
		final EdgeList eh = new EdgeList(getGagePoints());

		for (int vertCount = 0; vertCount < GagePoints.size(); vertCount++) {
			// The first point only becomes the start of the walk. Each later point walks from the
			// vertex most recently connected.
			if (!any) {
				any = true;
				vertPos = vertCount;
				// the first point only starts the walk
			} else {

				// find the existing vertex to connect to by walking from the last one
				past.clear();

				int candidate = vertPos;

				// -1 means the point lies within EPSILON of an existing gage in both x and y; -2
				// means the start vertex was already visited. Both raise the same exception.
				candidate = walkToPoint(GagePoints.get(vertCount), candidate, past, false);
				if (candidate == -1 || candidate == -2) {

					// The point coincides with an existing gage, or could not be reached
					throw new IllegalStateException("Duplicate gage points!");
				}

				vertPos = candidate;

				eh.reset();
				// The new point is joined to the vertex it reached, and then, through
				// propagateEdges, to that vertex's neighbors.
				insertEdge(vertCount, vertPos, eh);

				// No edge could be added, so the point would be isolated and the triangulation
				// fails.
				if (GagePoints.get(vertCount).getNeighborCount() == 0) {
					// Cannot add this point for triangulation.
					throw new IllegalStateException("Unable to triangulate points");
				} else {
					numAdded++;
					// A point with a single neighbor
					if (GagePoints.get(vertCount).getNeighborCount() == 1) {
						// A point left with a single edge is detached again and not counted. The
						// second gage is exempt, because only one other point exists when it is
						// added.
						if (numAdded > 1) {
							numAdded--;
							MeshPoint.disconnect(GagePoints, vertCount, GagePoints.get(vertCount).getNeighbors().get(0));
						}
					}
				}
			}
		}
	}

	public float interpolate(int t, double x, double y) {
		synchronized (queryPoint) {
			queryPoint.setX(x);
			queryPoint.setY(y);
			// An out-of-range t, including -1 from findTriangle, yields NaN. The values used are
			// those last passed to setGageValues.
			return t >= 0 && t < triangles.size()
					? Triangle.interpolate(
					GagePoints.get(triangles.get(t).getVertex(0)),
							GagePoints.get(triangles.get(t).getVertex(1)),
							GagePoints.get(triangles.get(t).getVertex(2)),
					GagePoints.get(triangles.get(t).getVertex(0)).getValue(),
					GagePoints.get(triangles.get(t).getVertex(1)).getValue(),
					GagePoints.get(triangles.get(t).getVertex(2)).getValue(),
					queryPoint) : Float.NaN;
		}
	}

	public int findTriangle(double x, double y) {
		synchronized (queryPoint) {
			queryPoint.setX(x);
			queryPoint.setY(y);
			// first check the last triangle and its neighbors
			if (lastTriangle >= 0 && lastTriangle < triangles.size()) {
				if (containsPoint(lastTriangle, queryPoint)) {
					return lastTriangle;
				}
				for (int i = 0; i < 3; i++) {
					int neighbor = triangles.get(lastTriangle).getNeighbor(i);
					if (neighbor >= 0 && neighbor < triangles.size() && containsPoint(neighbor, queryPoint)) {
						lastTriangle = neighbor;
						return lastTriangle;
					}

				}

			}

			// we will still need to search
			lastTriangle = findTriangleBrute(queryPoint);
			return lastTriangle;
		}
	}


	/**
	 * Loop to find the triangle that contains a given point (brute force)
	 *
	 * @param pt The point to locate.
	 * @return The triangle number of triangle containing the point, or -1 if none.
	 */
	private int findTriangleBrute(MeshPoint pt) {
		for (int triCount = 0; triCount < triangles.size(); triCount++) {
			// The first match wins, so a point on a shared edge, within EPSILON, goes to the
			// lower-numbered triangle.
			if (containsPoint(triCount, pt)) {
				return triCount;
			}
		}
		return -1;
	}



	/**
	 * Tests if the point is inside the given triangle, within tolerance (epsilon).
	 *
	 * @param triCount The triangle to examine.
	 * @param pt    The point to locate.
	 * @return True if the point is inside the triangle (within tolerance).
	 */
	private boolean containsPoint(int triCount, MeshPoint pt) {
		return GeometryPredicates.isInTriangle(
				GagePoints.get(triangles.get(triCount).getVertex(0)),
				GagePoints.get(triangles.get(triCount).getVertex(1)),
				GagePoints.get(triangles.get(triCount).getVertex(2)),
				pt,
				GeometryPredicates.EPSILON
		);
	}



	/**
	 * Walks along the edges from a start vertex towards the point.
	 *
	 * @param point     The point to walk to.
	 * @param searchStart The initial search vertex.
	 * @param usedList    The list of vertices already checked.
	 * @param forcePos       If true, a vertex coinciding with the point is returned instead of -1.
	 * @return The vertex reached, -1 if the point coincides with a vertex and forcePos is false,
	 * or -2 if the start vertex was already checked.
	 */
	private int walkToPoint(MeshPoint point, int searchStart, Set<Integer> usedList, boolean forcePos) {

		// usedList ensures each vertex is visited at most once per walk, which bounds the
		// recursion.
		if (usedList.contains(searchStart)) {
			return -2;
		} else {
			usedList.add(searchStart);
		}

		MeshPoint currentCandidate = GagePoints.get(searchStart);
		// check the current candidate
		if (Math.abs(point.getX() - currentCandidate.getX()) < GeometryPredicates.EPSILON
				&& Math.abs(point.getY() - currentCandidate.getY()) < GeometryPredicates.EPSILON) {
			if (!forcePos) {
				return -1;
			}
			return searchStart;
		}
		int curCan = searchStart;

		List<Integer> vs = GagePoints.get(searchStart).getNeighbors();

		// First follow the edges leaving the current vertex.
		for (int i = 0; i < vs.size(); i++) {
			if (usedList.contains(vs.get(i))) {
				continue;
			}
			MeshPoint cand = GagePoints.get(vs.get(i));
			if (Math.abs(point.getX() - cand.getX()) < GeometryPredicates.EPSILON
					&& Math.abs(point.getY() - cand.getY()) < GeometryPredicates.EPSILON) {
				if (!forcePos) {
					return -1;
				}
				return vs.get(i);
			}

			if (GeometryPredicates.relate(point, currentCandidate, currentCandidate, cand) != LineRelation.LINE_A_B_NOT_CROSSED) {
				curCan = walkToPoint(point, vs.get(i), usedList, forcePos);
				// A result of -2 means that branch was already walked, so the next neighbor is
				// tried.
				if (curCan != -2) {
					return curCan;
				}
			}
		}

		// Now check segments between connected neighbors of the current vertex.
		for (int i = 0; i < vs.size(); i++) {

			if (usedList.contains(vs.get(i))) {
				continue;
			}

			MeshPoint cand1 = GagePoints.get(vs.get(i));

			for (int j = i + 1; j < vs.size(); j++) {
				if (usedList.contains(vs.get(j))) {
					continue;
				}

				if (!MeshPoint.isConnected(GagePoints, vs.get(i), vs.get(j))) {
					continue;
				}
				MeshPoint cand2 = GagePoints.get(vs.get(j));
				if (GeometryPredicates.relate(
						point,
						GagePoints.get(searchStart),
						cand1, cand2) !=
						LineRelation.LINE_A_B_NOT_CROSSED) {

					// Try the first candidate as a branch...
					curCan = walkToPoint(point, vs.get(i), usedList, forcePos);
					// If -2, that path was already walked, so try the other side
					if (curCan == -2) {
						// If the first side was already walked, the other endpoint of the
						// connected pair is tried instead.
						return
								walkToPoint(point, vs.get(j), usedList, forcePos);
					}
					return curCan;
				}
			}
		}

		// No good matches found!
		return searchStart;
	}

	private void insertEdge(int vertPosition, int trial, EdgeList eh) {

		// check all edges and see if they cross the new edge
		Set<Integer> used = new HashSet<>(23);


		// relateEdge records crossings in eh. SHORTER connects only when no crossings are recorded
		// for trial, NOT_CROSSED connects directly, and any other relation adds no edge.
		switch (GeometryPredicates.relateEdge(GagePoints, vertPosition, trial, trial, used, eh)) {

			case LINE_A_B_SHORTER:

				if (!eh.getCrossings(trial).isEmpty()) {
					return;
				}
				MeshPoint.connect(GagePoints, vertPosition, trial);
				// Crossing data is committed only on the SHORTER path.
				eh.commit();

				propagateEdges(vertPosition, trial, eh);
				break;
			case LINE_A_B_NOT_CROSSED:

				MeshPoint.connect(GagePoints, vertPosition, trial);
				// After each new edge, the new vertex tries to reach every neighbor of the vertex
				// it just joined, fanning out recursively.
				propagateEdges(vertPosition, trial, eh);
				break;
			default:
				break;
		}

	}

	private void propagateEdges(int vertPosition, int trial, EdgeList eh) {

		// The list copy is simply to avoid CME's during propagation.
		List<Integer> llist = new ArrayList<>(GagePoints.get(trial).getNeighbors());
		for (int neighbor : llist) {
			if (vertPosition == neighbor) {
				continue;
			}
			// Neighbors already connected are skipped, so no edge is inserted twice, and this is
			// what stops the recursion.
			if (!GagePoints.get(neighbor).isNeighbor(vertPosition)) {
				eh.reset();
				insertEdge(vertPosition, neighbor, eh);
			}
		}

	}


	/**
	 * Creates all (legitimate) triangles, and fills in the adjacency information.
	 */
	private void createTriangles() {
		createTrianglesPass(true);
	}

	private void createTrianglesPass(boolean firstPass) {
		// create triangle faces from the edges

		triangles.clear();
		triangles.ensureCapacity((int) (GagePoints.size() * 1.2));

		// Vertex triples found to be collinear
		final List<int[]> degenerateLinks = new ArrayList<>();

		for (int i = 0; i < GagePoints.size(); i++) {
			MeshPoint v1 = GagePoints.get(i);
			List<Integer> neighborAl = v1.getNeighbors();
			for (int j = 0; j < neighborAl.size(); j++) {
				MeshPoint v2 = GagePoints.get(neighborAl.get(j));

				// This is to prevent double entries for triangle creation, gives a unique vertex ordering.
				if (v2.hashCode() < v1.hashCode()) {
					continue;
				}

				for (int k = j + 1; k < neighborAl.size(); k++) {

					MeshPoint v3 = GagePoints.get(neighborAl.get(k));
					if (v3.hashCode() < v1.hashCode()) {
						continue;
					}

					// Possible Triangle to be created......
					if (!MeshPoint.isConnected(GagePoints, neighborAl.get(j), neighborAl.get(k))) {
						continue;
					}

					// If this can contain any other point, then skip.
					boolean vertexFound = false;
					// A candidate is rejected if another neighbor of v1 that is linked to v2 or v3
					// lies inside it, tested with zero tolerance.
					for (int l = 0; !vertexFound && l < neighborAl.size(); l++) {
						MeshPoint v4 = GagePoints.get(neighborAl.get(l));
						if (v4 == v2 || v4 == v3) {
							continue;
						}
						// Only care about same triangle checks.
						if (!MeshPoint.isConnected(GagePoints, neighborAl.get(j), neighborAl.get(l))
								&& !MeshPoint.isConnected(GagePoints, neighborAl.get(k), neighborAl.get(l))) {
							continue;
						}

						vertexFound = GeometryPredicates.isInTriangle(v1, v2, v3, v4, 0.0);
					}
					if (vertexFound) {
						continue;
					}

					// Check whether the three vertices are collinear

					double dis12 = Math.sqrt((v1.getX() - v2.getX()) * (v1.getX() - v2.getX())
							+ (v1.getY() - v2.getY()) * (v1.getY() - v2.getY()));
					double dis13 = Math.sqrt((v1.getX() - v3.getX()) * (v1.getX() - v3.getX())
							+ (v1.getY() - v3.getY()) * (v1.getY() - v3.getY()));
					double dis23 = Math.sqrt((v2.getX() - v3.getX()) * (v2.getX() - v3.getX())
							+ (v2.getY() - v3.getY()) * (v2.getY() - v3.getY()));
					double dis0;
					// The vertex opposite the longest side
					int excluded;
					if (dis12 > dis13) {
						if (dis12 > dis23) {
							// This measures collinearity as 1 minus the longest side over the sum
							// of the other two. Sides 3, 4, 5 give 1 - 5/7 ≈ 0.29; points at 0, 1,
							// 2 on a line give sides 1, 1, 2 and 1 - 2/2 = 0.
							dis0 = 1 - dis12 / (dis13 + dis23);
							// excluded is the vertex opposite the longest side, which is the
							// middle point when the three are collinear.
							excluded = neighborAl.get(k);
						} else {
							dis0 = 1 - dis23 / (dis12 + dis13);
							excluded = i;
						}
					} else if (dis13 > dis23) {
						dis0 = 1 - dis13 / (dis12 + dis23);
						excluded = neighborAl.get(j);
					} else {
						dis0 = 1 - dis23 / (dis12 + dis13);
						excluded = i;
					}

					// Near-collinear triples produce no triangle. Below, only whether any were
					// found is used.
					if (Math.abs(dis0) < GeometryPredicates.EPSILON) {
						int count = 0;
						int[] link = new int[3];
						link[count++] = i;
						if (excluded != neighborAl.get(j)) {
							link[count++] = neighborAl.get(j);
						}
						if (excluded != neighborAl.get(k)) {
							link[count] = neighborAl.get(k);
						}
						degenerateLinks.add(link);
						continue;
					}

					Triangle tri = new Triangle(i, neighborAl.get(j), neighborAl.get(k));
					triangles.add(tri);

				}
			}
		}

		if (!degenerateLinks.isEmpty()) {
			// Collinear triples found: rebuild once more.
			if (firstPass) {
				// firstPass limits this to one repeat, so the recursion always ends.
				createTrianglesPass(false);
				return;
			}


		}


		// connect the triangles that are neighbors, matching them by shared edges
		Map<Long, Integer> toPick = new HashMap<>(triangles.size(), 1.5f);

		// The first triangle to meet an edge puts its key in the map; the second removes it and
		// both are linked as neighbors.
		for (int i = 0; i < triangles.size(); i++) {
			Triangle t = triangles.get(i);

			long key = edgeKey(GagePoints.get(t.getVertex(0)), GagePoints.get(t.getVertex(1)));
			linkSide(i, key, TriangleSide.SIDE_AB, toPick);

			key = edgeKey(GagePoints.get(t.getVertex(1)), GagePoints.get(t.getVertex(2)));
			linkSide(i, key, TriangleSide.SIDE_BC, toPick);


			key = edgeKey(GagePoints.get(t.getVertex(2)), GagePoints.get(t.getVertex(0)));
			linkSide(i, key, TriangleSide.SIDE_CA, toPick);
		}
		triangles.trimToSize();

	}

	// Must have triangles already created.

	private void linkSide(int i, long key, TriangleSide s, Map<Long, Integer> toPick) {
		if (toPick.containsKey(key)) {
			int otherTriangle = toPick.get(key);
			triangles.get(i).setNeighbor(s, otherTriangle);
			linkAdjacent(otherTriangle, i, key);
			toPick.remove(key);
		} else {
			toPick.put(key, i);
		}

	}

	private void linkAdjacent(int tref, int matchRef, long key) {
		Triangle matchA = triangles.get(tref);
		MeshPoint matchPa = GagePoints.get(matchA.getVertex(TriangleVertex.POINT_A));
		MeshPoint matchPb = GagePoints.get(matchA.getVertex(TriangleVertex.POINT_B));
		MeshPoint matchPc = GagePoints.get(matchA.getVertex(TriangleVertex.POINT_C));
		if (edgeKey(matchPa, matchPb) == key) {
			matchA.setNeighbor(TriangleSide.SIDE_AB, matchRef);
		} else if (edgeKey(matchPb, matchPc) == key) {
			matchA.setNeighbor(TriangleSide.SIDE_BC, matchRef);
		} else if (edgeKey(matchPc, matchPa) == key) {
			matchA.setNeighbor(TriangleSide.SIDE_CA, matchRef);
		} else {
			// This is reached only if the key matches no side of the other triangle.
			assert false : "Should never get here. Adjacent triangle side logic bug encountered.";
		}
	}

	/**
	 * Creates an order-independent key for the edge between two points from their hash codes.
	 */
	private static long edgeKey(MeshPoint v1, MeshPoint v2) {
		long k1 = 0xFFFFFFFFL & v1.hashCode();
		long k2 = 0xFFFFFFFFL & v2.hashCode();
		// The key is independent of order: for hash codes 5 and 9 it is 9 << 32 | 5 either way.
		// The mask stops negative hash codes from sign-extending.
		return (Math.max(k1, k2)) << 32 | (Math.min(k1, k2));
	}


	public void setGageValues(float[] gageData) {
		// Values are taken one per gage in list order and written into the shared MeshPoints.
		if (GagePoints.size() != gageData.length) {
			throw new IllegalArgumentException("Gage values don't match number of gages");
		}
		for (int i = 0; i < gageData.length; i++) {
			this.GagePoints.get(i).setValue(gageData[i]);

		}
	}


}
