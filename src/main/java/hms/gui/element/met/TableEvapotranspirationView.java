package hms.gui.element.met;

import hms.gui.element.ElementView;
import hms.model.met.evapotranspiration.TableEvapotranspiration;

/**
 * The row of a meteorologic model's component with the monthly table evapotranspiration. Its values are set in the
 * meteorologic model's own editor, so the row only names the component.
 */
public class TableEvapotranspirationView implements ElementView {

  private final TableEvapotranspiration component;

  /**
   * @param component the evapotranspiration component
   */
  public TableEvapotranspirationView(TableEvapotranspiration component) {
    this.component = component;
  }

  @Override
  public String getName() {
    return component.name();
  }
}
