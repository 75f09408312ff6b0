package hms.gui.element.met;

import hms.gui.element.ElementView;
import hms.model.met.evapotranspiration.ZoneEvapotranspiration;

/**
 * The row of a meteorologic model's component with the evapotranspiration interpolated over zones. Its values are set in the
 * meteorologic model's own editor, so the row only names the component.
 */
public class ZoneEvapotranspirationView implements ElementView {

  private final ZoneEvapotranspiration component;

  /**
   * @param component the evapotranspiration component
   */
  public ZoneEvapotranspirationView(ZoneEvapotranspiration component) {
    this.component = component;
  }

  @Override
  public String getName() {
    return component.name();
  }
}
