package hms.gui.k.editors;

import hms.gui.element.editors.ParameterRow;
import hms.model.basin.routing.MuskingumRouting;
import hms.model.basin.routing.RoutingParameter;

/**
 * The row of a reach with the Muskingum routing in a global parameter table: K, X and the number
 * of subreaches, as text, held until the table is applied.
 */
public class ContainerElement extends ParameterRow {

  /**
   * @param route the reach's routing
   */
  public ContainerElement(MuskingumRouting route) {
    super(route.getReach());
    bindRouting(route);
  }

  /** @param value the Muskingum K */
  public void setK(String value) {
    setValue(RoutingParameter.MUSKINGUM_K.getDisplayName(false), value);
  }

  /** @param value the Muskingum X */
  public void setX(String value) {
    setValue(RoutingParameter.MUSKINGUM_X.getDisplayName(false), value);
  }

  /** @param value the number of subreaches */
  public void setSubreaches(String value) {
    setValue(RoutingParameter.SUBREACHES.getDisplayName(false), value);
  }
}
