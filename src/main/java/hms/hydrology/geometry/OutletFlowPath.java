/*
 * Finds a confluence on the outlet path and cuts the path there. Points where an intersecting
 * reach comes within 1 unit of the path, outside the outlet's search area, become candidates. The
 * candidate with the largest flow length becomes the outlet point, and the path from its start to
 * that point becomes the flow path. Both getters compute once and cache; results are null when
 * nothing qualifies.
 */
package hms.hydrology.geometry;

import java.util.ArrayList;
import java.util.List;

import hms.grid.flow.FlowTracer;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;

public class OutletFlowPath {

  private final Geometry outletPath;
  private final List<Geometry> reaches;
  private final FlowTracer flowDirection;
  private final double searchDistance;

  private boolean computed;
  private Point outletPoint;
  private LineString flowPath;

  OutletFlowPath(OutletFlowPathBuilder builder) {
    this.outletPath = builder.outletPath;
    this.reaches = builder.reaches;
    this.flowDirection = builder.flowDirection;
    this.searchDistance = builder.searchDistance;
  }

  public static OutletFlowPathBuilder builder() {
    return new OutletFlowPathBuilder();
  }

  private void compute() {
    Coordinate[] coordinates = outletPath.getCoordinates();
    GeometryFactory gf = new GeometryFactory();

    // points within the search distance of the outlet are not taken as confluences
    Point outlet = gf.createPoint(flowDirection.outlet());
    // With a search distance of 0 the buffer is empty, so no point is excluded.
    Geometry searchArea = outlet.buffer(searchDistance);

    List<Coordinate> confluences = new ArrayList<>();
    for (Geometry geometry : reaches) {
      if (geometry.intersects(outletPath)) {
        // first check the nodes of the outlet path within 1 unit of the reach
        for (Coordinate coordinate : coordinates) {
          Point point = gf.createPoint(coordinate);
          Geometry buffered = point.buffer(1);
          if (buffered.intersects(geometry) && !point.intersects(searchArea)) {
            confluences.add(coordinate);
            // Only the first qualifying vertex from each side is kept, so each reach adds at most
            // two candidates.
            break;
          }
        }

        // second check the nodes of the reach within 1 unit of the outlet path
        for (Coordinate coordinate : geometry.getCoordinates()) {
          Point point = gf.createPoint(coordinate);
          Geometry buffered = point.buffer(1);
          if (buffered.intersects(outletPath) && !point.intersects(searchArea)) {
            confluences.add(coordinate);
            break;
          }
        }
      }
    }

    if (confluences.isEmpty()) {
      computed = true;
      return;
    }

    // The largest flow length wins, and on a tie the point farthest from the outlet wins. From A
    // (500, 20 units), B (500, 35) and C (300, 50), B is chosen. A NaN flow length fails both
    // tests and is never picked.
    double currentDistance = -Double.MAX_VALUE;
    double currentFlowLength = -Double.MAX_VALUE;

    for (Coordinate coordinate : confluences) {
      double distance = coordinate.distance(outlet.getCoordinate());
      double flowLength = this.flowDirection.lengthAt(coordinate);
      if (flowLength > currentFlowLength) {
        currentDistance = distance;
        currentFlowLength = flowLength;
        outletPoint = gf.createPoint(coordinate);
      }

      if (flowLength == currentFlowLength && distance > currentDistance) {
        currentDistance = distance;
        currentFlowLength = flowLength;
        outletPoint = gf.createPoint(coordinate);
      }
    }

    if (outletPoint != null) {
      List<Coordinate> flowPathCoords = new ArrayList<>();
      // Walks the outlet path from its start, keeping segment start nodes until a segment passes
      // within 1 unit of the outlet point, then ends the path there.
      for (int i = 1; i < coordinates.length; i++) {
        Coordinate[] segment = new Coordinate[]{coordinates[i - 1], coordinates[i]};
        LineString segmentLine = gf.createLineString(segment);
        flowPathCoords.add(segment[0]);
        if (segmentLine.intersects(outletPoint.buffer(1.0))) {
          // if the new point is exactly on the segment start node, don't add it
          if (!segment[0].equals(outletPoint.getCoordinate())) {
            flowPathCoords.add(outletPoint.getCoordinate());
          }
          break;
        }
      }

      // A single coordinate, as when the first segment already hits and starts at the outlet
      // point, gives no line, and flowPath stays null.
      if (flowPathCoords.size() > 1) {
        flowPath = gf.createLineString(flowPathCoords.toArray(n -> new Coordinate[n]));
      }
    }
    computed = true;
  }

  public Point getOutletPoint() {
    if (!computed) compute();
    return outletPoint;
  }

  public LineString getFlowPath() {
    if (!computed) compute();
    return flowPath;
  }

}
