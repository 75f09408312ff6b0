package hms.gui.element.editors;

import hms.model.basin.routing.NormalDepthRouting;

/**
 * The row of a reach with the normal depth routing in a global parameter table.
 */
public class NormalDepthEditor extends ReachRow {

  /**
   * @param route the reach's routing
   */
  public NormalDepthEditor(NormalDepthRouting route) {
    super(route);
  }
}
