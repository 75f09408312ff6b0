package hms.gui.k.editors;

import hms.gui.element.editors.ParameterRow;
import hms.model.basin.routing.KinematicWaveRouting;

/**
 * The row of a reach with the kinematic wave routing in a global parameter table: the channel's
 * parameters, as text, held until the table is applied.
 */
public class RouteElement extends ParameterRow {

  /**
   * @param route the reach's routing
   */
  public RouteElement(KinematicWaveRouting route) {
    super(route.getReachElement());
    bindRouting(route);
  }
}
