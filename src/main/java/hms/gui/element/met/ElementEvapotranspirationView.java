package hms.gui.element.met;

import hms.gui.element.ElementView;
import hms.model.met.evapotranspiration.ElementEvapotranspiration;

/**
 * The row of a meteorologic model's component with the evapotranspiration computed for each element. Its values are set in the
 * meteorologic model's own editor, so the row only names the component.
 */
public class ElementEvapotranspirationView implements ElementView {

  private final ElementEvapotranspiration component;

  /**
   * @param component the evapotranspiration component
   */
  public ElementEvapotranspirationView(ElementEvapotranspiration component) {
    this.component = component;
  }

  @Override
  public String getName() {
    return component.name();
  }
}
