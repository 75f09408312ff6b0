package hms.gui.element.met;

import hms.gui.element.ElementView;
import hms.model.met.evapotranspiration.ConstantEvapotranspiration;

/**
 * The row of a meteorologic model's component with the constant evapotranspiration. Its values are set in the
 * meteorologic model's own editor, so the row only names the component.
 */
public class ConstantEvapotranspirationView implements ElementView {

  private final ConstantEvapotranspiration component;

  /**
   * @param component the evapotranspiration component
   */
  public ConstantEvapotranspirationView(ConstantEvapotranspiration component) {
    this.component = component;
  }

  @Override
  public String getName() {
    return component.name();
  }
}
