/*
 * Holds the inputs for ReachSplitter, whose constructor reads these package-private fields.
 */
package hms.hydrology.geometry;

import hms.grid.flow.FlowTracer;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;

public class ReachSplitterBuilder {

  Geometry reach;
  Coordinate splitCoordinate;
  FlowTracer flowDirection;
  /**
   * Defaults to 0 when unset, so any part of positive length is kept.
   */
  double minLength;

  public ReachSplitterBuilder setReach(Geometry reach) {
    this.reach = reach;
    return this;
  }

  public ReachSplitterBuilder setSplitCoordinate(Coordinate splitCoordinate) {
    this.splitCoordinate = splitCoordinate;
    return this;
  }

  public ReachSplitterBuilder setFlowDirection(FlowTracer flowDirection) {
    this.flowDirection = flowDirection;
    return this;
  }

  public ReachSplitterBuilder setMinLength(double minLength) {
    this.minLength = minLength;
    return this;
  }

  public ReachSplitter build() {
    // instanceof is false for null, so a missing reach fails here too. The checks run in order,
    // and the first failing one throws IllegalStateException.
    if (!(reach instanceof LineString)) {
      throw new IllegalStateException("Reach geometry must be line string");
    } else if (splitCoordinate == null) {
      throw new IllegalStateException("Split coordinate must be provided");
    } else if (flowDirection == null) {
      throw new IllegalStateException("Flow direction raster must be provided");
    } else {
      return new ReachSplitter(this);
    }

  }

}
