package hms.gui.k.editors;

import app.model.basin.loss.GreenAmptMethod;
import app.model.basin.loss.GreenAmptParameter;
import hms.gui.element.editors.ParameterRow;

/**
 * The row of a subbasin with the Green and Ampt loss in a global parameter table: the loss's
 * parameters, as text, held until the table is applied. A wizard sets them from soil records; a
 * parameter the loss does not use with its initial variable is not held.
 */
public class GreenAmptSubbasinElement extends ParameterRow {

  /**
   * @param loss the subbasin's loss method
   */
  public GreenAmptSubbasinElement(GreenAmptMethod loss) {
    super(loss.getBasin());
    bindLoss(loss);
  }

  private void set(GreenAmptParameter parameter, String value) {
    setValue(parameter.getDisplayName(false), value);
  }

  /** @param value the moisture deficit */
  public void setDeficit(String value) {
    set(GreenAmptParameter.MOISTURE_DEFICIT, value);
  }

  /** @param value the wetting front suction */
  public void setSuctionHead(String value) {
    set(GreenAmptParameter.WETTING_FRONT_SUCTION, value);
  }

  /** @param value the saturated hydraulic conductivity */
  public void setConductivity(String value) {
    set(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, value);
  }

  /** @param value the porosity, which is the saturated content */
  public void setPorosity(String value) {
    set(GreenAmptParameter.SATURATED_CONTENT, value);
  }

  /**
   * The loss keeps no effective porosity of its own, so the value is not held.
   *
   * @param value the effective porosity
   */
  public void setEffectivePorosity(String value) {
  }

  /** @param value the initial saturation, which is the initial content */
  public void setSaturation(String value) {
    set(GreenAmptParameter.INITIAL_CONTENT, value);
  }
}
