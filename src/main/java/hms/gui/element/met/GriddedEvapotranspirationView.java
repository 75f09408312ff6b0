package hms.gui.element.met;

import hms.gui.element.ElementView;
import hms.model.met.evapotranspiration.GriddedEvapotranspiration;

/**
 * The row of a meteorologic model's component with the gridded evapotranspiration, whose values are stored for each cell. Its values are set in the
 * meteorologic model's own editor, so the row only names the component.
 */
public class GriddedEvapotranspirationView implements ElementView {

  private final GriddedEvapotranspiration component;

  /**
   * @param component the evapotranspiration component
   */
  public GriddedEvapotranspirationView(GriddedEvapotranspiration component) {
    this.component = component;
  }

  @Override
  public String getName() {
    return component.name();
  }
}
