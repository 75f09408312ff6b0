package hms.gui.element.met;

import hms.gui.element.ElementView;
import hms.model.met.evapotranspiration.PatternEvapotranspiration;

/**
 * The row of a meteorologic model's component with the evapotranspiration of an annual pattern. Its values are set in the
 * meteorologic model's own editor, so the row only names the component.
 */
public class PatternEvapotranspirationView implements ElementView {

  private final PatternEvapotranspiration component;

  /**
   * @param component the evapotranspiration component
   */
  public PatternEvapotranspirationView(PatternEvapotranspiration component) {
    this.component = component;
  }

  @Override
  public String getName() {
    return component.name();
  }
}
