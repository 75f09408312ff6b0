package hms.gui.element.editors;

import hms.gui.k.editors.ReachContainer;
import hms.model.basin.routing.MuskingumCungeRouting;

/**
 * The row of a reach with the Muskingum-Cunge routing in a global parameter table.
 */
public class MuskingumCungeEditor extends ReachRow implements ReachContainer {

  /**
   * @param route the reach's routing
   */
  public MuskingumCungeEditor(MuskingumCungeRouting route) {
    super(route);
  }

  @Override
  public String getReachName() {
    return getName();
  }

  @Override
  public void setLeftOverbankN(String value) {
    setLeftManningsN(value);
  }

  @Override
  public void setRightOverbankN(String value) {
    setRightManningsN(value);
  }
}
