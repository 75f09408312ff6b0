/*
 * Splits one reach line into an upstream and a downstream line at the point on it nearest a given
 * coordinate. compute orders the vertices by flow length, then walks the segments until one passes
 * within 1 unit of that point. Vertices before and after the split go into the two parts, and each
 * part is dropped unless it is longer than the minimum. Both getters compute once and cache.
 */
package hms.hydrology.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import hms.grid.flow.FlowTracer;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.operation.distance.DistanceOp;

public class ReachSplitter {

  private final Geometry reach;
  private final Coordinate splitCoordinate;
  private final FlowTracer flowDirection;
  private final double minLength;

  private boolean computed;
  private LineString upstreamPart;
  private LineString downstreamPart;

  ReachSplitter(ReachSplitterBuilder builder) {
    this.reach = builder.reach;
    this.splitCoordinate = builder.splitCoordinate;
    this.flowDirection = builder.flowDirection;
    this.minLength = builder.minLength;
  }

  public static ReachSplitterBuilder builder() {
    return new ReachSplitterBuilder();
  }

  private void compute() {
    GeometryFactory gf = new GeometryFactory();
    Point splitPoint = gf.createPoint(splitCoordinate);

    Coordinate[] coordinates = reach.getCoordinates();

    double firstCoordinateLength = Double.NaN;
    Coordinate firstCoordinate;
    // Takes the first vertex from the start whose flow length is not NaN, and the next loop does
    // the same from the end. If every vertex is NaN, both stay NaN, the comparison is false and
    // the order is kept.
    for (int i = 0; Double.isNaN(firstCoordinateLength) && i < coordinates.length; i++) {
      firstCoordinate = coordinates[i];
      firstCoordinateLength = this.flowDirection.lengthAt(firstCoordinate);
    }
    double lastCoordinateLength = Double.NaN;
    Coordinate lastCoordinate;

    for (int i = coordinates.length - 1; Double.isNaN(lastCoordinateLength) && i >= 0; i--) {
      lastCoordinate = coordinates[i];
      lastCoordinateLength = this.flowDirection.lengthAt(lastCoordinate);
    }
    
    List<Coordinate> coords = Arrays.asList(coordinates);

    // flip the line if the beginning has a lower flow length than the end
    if (firstCoordinateLength < lastCoordinateLength) {
      Collections.reverse(coords);
    }

    // nearest point on the reach to the split coordinate
    Coordinate reachSubstitution = DistanceOp.nearestPoints(reach, splitPoint)[0];
    Point splitSubstitution = gf.createPoint(reachSubstitution);

    // split the reach
    List<Coordinate> upstreamCoordinates = new ArrayList<>();
    List<Coordinate> downstreamCoordinates = new ArrayList<>();

    boolean startDownstream = false;
    // Take vertices (0,0), (10,0) and (20,0) with split point (15,0). The first segment is 5 units
    // away, so upstream gets (0,0). The second segment adds (10,0), then (15,0) to both parts, and
    // downstream ends with (20,0). Upstream is 15 long, downstream 5.
    for (int i = 1; i < coords.size(); i++) {
      Coordinate[] segment = new Coordinate[]{coords.get(i - 1), coords.get(i)};
      LineString segmentLine = gf.createLineString(segment);

      if (!startDownstream) {
        upstreamCoordinates.add(segment[0]);
      }

      if (!startDownstream && segmentLine.intersects(splitSubstitution.buffer(1.0))) {
        startDownstream = true;
        // add the split point to the upstream part unless it is the segment's start node
        if (!segment[0].equals(reachSubstitution)) {
          upstreamCoordinates.add(reachSubstitution);
        }

        // add the split point to the downstream part unless it is the segment's end node
        if (!segment[1].equals(reachSubstitution)) {
          downstreamCoordinates.add(reachSubstitution);
        }
      }

      if (startDownstream) {
        downstreamCoordinates.add(segment[1]);
      }

    }

    // Parts with fewer than two vertices stay null. isLongEnough is strict, so with minLength 5
    // the 5-unit downstream part above is also null.
    if (upstreamCoordinates.size() > 1) {
      upstreamPart = gf.createLineString(upstreamCoordinates.toArray(n -> new Coordinate[n]));
      if (!isLongEnough(upstreamPart)) upstreamPart = null;
    }

    if (downstreamCoordinates.size() > 1) {
      downstreamPart = gf.createLineString(downstreamCoordinates.toArray(n -> new Coordinate[n]));
      if (!isLongEnough(downstreamPart)) downstreamPart = null;
    }

    computed = true;
  }

  public LineString getUpstreamPart() {
    if (!computed) compute();
    return upstreamPart;
  }

  public LineString getDownstreamPart() {
    if (!computed) compute();
    return downstreamPart;
  }

  private boolean isLongEnough(Geometry geometry) {
    return geometry.getLength() > minLength;
  }

}
