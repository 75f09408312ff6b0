package hms.gui.element.editors;

import hms.model.basin.routing.ModifiedPulsRouting;

/**
 * The row of a reach in a global parameter table: the parameters of the modified Puls routing, as text, held until
 * the table is applied.
 */
public class ModifiedPulsEditor extends ParameterRow {

  /**
   * @param route the reach's routing
   */
  public ModifiedPulsEditor(ModifiedPulsRouting route) {
    super(route.getReach());
    bindRouting(route);
  }
}
