/*
 * Holds the inputs for OutletFlowPath, whose constructor reads these package-private fields.
 */
package hms.hydrology.geometry;

import java.util.List;

import hms.grid.flow.FlowTracer;
import org.locationtech.jts.geom.Geometry;

public class OutletFlowPathBuilder {

  Geometry outletPath;
  List<Geometry> reaches;
  FlowTracer flowDirection;
  /**
   * Defaults to 0 when never set and is not checked in build.
   */
  double searchDistance;

  public OutletFlowPathBuilder setOutletPath(Geometry outletPath) {
    this.outletPath = outletPath;
    return this;
  }

  public OutletFlowPathBuilder setReaches(List<Geometry> reaches) {
    this.reaches = reaches;
    return this;
  }

  public OutletFlowPathBuilder setFlowDirection(FlowTracer flowDirection) {
    this.flowDirection = flowDirection;
    return this;
  }

  public OutletFlowPathBuilder setSearchDistance(double searchDistance) {
    this.searchDistance = searchDistance;
    return this;
  }

  /**
   * Checks the outlet path, reaches and flow tracer in that order and throws IllegalStateException
   * for the first null one; an empty reach list is accepted.
   */
  public OutletFlowPath build() {
    if (outletPath == null) {
      throw new IllegalStateException("Path to outlet must be provided");
    } else if (reaches == null) {
      throw new IllegalStateException("Reaches must be provided");
    } else if (flowDirection == null) {
      throw new IllegalStateException("Flow direction raster must be provided");
    } else {
      return new OutletFlowPath(this);
    }

  }

}
