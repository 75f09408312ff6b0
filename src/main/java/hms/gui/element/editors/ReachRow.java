package hms.gui.element.editors;

import hms.Messages;
import hms.model.basin.routing.ChannelRouting;
import hms.model.basin.routing.ChannelShape;
import hms.model.basin.routing.RoutingParameter;

/**
 * The row of a reach whose routing runs through a channel: the routing's parameters and the
 * shape of the channel, as text, held until the table is applied. A wizard that derives the
 * channel from terrain sets them by name.
 */
public abstract class ReachRow extends ParameterRow {

  /** The name of the shape of the channel. */
  private static final String SHAPE = Messages.getString("HND_Shape_L");

  /**
   * @param route the reach's routing
   */
  protected ReachRow(ChannelRouting route) {
    super(route.getReach());
    bindRouting(route);
    bind(SHAPE, route::getShape, text -> {
      ChannelShape shape = ChannelShape.fromName(text);
      if (shape == null) {
        return -1;
      }
      route.setShape(shape);
      return 0;
    });
  }

  /** @param value the length of the reach */
  public void setLength(String value) {
    setValue(RoutingParameter.LENGTH.getDisplayName(false), value);
  }

  /** @param value the slope of the reach */
  public void setSlope(String value) {
    setValue(RoutingParameter.SLOPE.getDisplayName(false), value);
  }

  /** @param value the Manning's n of the channel */
  public void setManningsN(String value) {
    setValue(RoutingParameter.MANNINGS_N.getDisplayName(false), value);
  }

  /** @param value the name of the shape of the channel */
  public void setShape(String value) {
    setValue(SHAPE, value);
  }

  /** @param value the bottom width of the channel */
  public void setWidth(String value) {
    setValue(RoutingParameter.WIDTH.getDisplayName(false), value);
  }

  /** @param value the side slope of the channel */
  public void setSideSlope(String value) {
    setValue(RoutingParameter.SIDE_SLOPE.getDisplayName(false), value);
  }

  /**
   * The routing keeps no diameter of a circular channel, so the value is not held.
   *
   * @param value the diameter
   */
  public void setDiameter(String value) {
  }

  /**
   * The routing keeps no Manning's n of the overbanks, so the value is not held.
   *
   * @param value the Manning's n of the left overbank
   */
  public void setLeftManningsN(String value) {
  }

  /**
   * The routing keeps no Manning's n of the overbanks, so the value is not held.
   *
   * @param value the Manning's n of the right overbank
   */
  public void setRightManningsN(String value) {
  }

  /**
   * The routing offers no way to set its eight-point cross section, so the value is not held.
   *
   * @param value the name of the cross section
   */
  public void setCrossSection(String value) {
  }
}
