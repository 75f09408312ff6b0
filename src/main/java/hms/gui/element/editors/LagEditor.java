package hms.gui.element.editors;

import hms.model.basin.routing.LagRouting;

/**
 * The row of a reach in a global parameter table: the parameters of the lag routing, as text, held until
 * the table is applied.
 */
public class LagEditor extends ParameterRow {

  /**
   * @param route the reach's routing
   */
  public LagEditor(LagRouting route) {
    super(route.getReach());
    bindRouting(route);
  }
}
