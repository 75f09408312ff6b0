package hms.gui.element.editors;

import hms.model.basin.routing.LagAndKRouting;

/**
 * The row of a reach in a global parameter table: the parameters of the lag and K routing, as text, held until
 * the table is applied.
 */
public class LagAndKEditor extends ParameterRow {

  /**
   * @param route the reach's routing
   */
  public LagAndKEditor(LagAndKRouting route) {
    super(route.getReach());
    bindRouting(route);
  }
}
