package hms.gui.k.editors;

import hms.gui.element.ElementView;
import hms.model.basin.ReachElement;
import hms.model.basin.erosion.SedimentRouting;

/**
 * The sediment routing part of a reach whose routing passes sediment through unchanged: it has
 * no parameters of its own, so it only names the reach.
 */
class SwatTable implements ElementView {

  private final ReachElement reach;

  /**
   * @param source the sediment routing of the reach
   */
  SwatTable(SedimentRouting source) {
    this.reach = source.getOwner().getReach();
  }

  @Override
  public String getName() {
    return reach.getName();
  }
}
