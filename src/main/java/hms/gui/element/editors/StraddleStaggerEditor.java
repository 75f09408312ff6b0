package hms.gui.element.editors;

import hms.model.basin.routing.StraddleStaggerRouting;

/**
 * The row of a reach in a global parameter table: the parameters of the straddle stagger routing, as text, held until
 * the table is applied.
 */
public class StraddleStaggerEditor extends ParameterRow {

  /**
   * @param route the reach's routing
   */
  public StraddleStaggerEditor(StraddleStaggerRouting route) {
    super(route.getReach());
    bindRouting(route);
  }
}
