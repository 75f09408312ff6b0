package hms.gui.k.editors;

import app.model.basin.loss.CapillarityMethod;
import app.model.basin.loss.GreenAmptMethod;
import app.model.basin.loss.GreenAmptParameter;
import app.model.basin.loss.InitialVariable;
import hms.gui.element.editors.ParameterRow;
import hms.model.UncertaintyParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * The row of a subbasin with the Green and Ampt loss in a global parameter table: the loss's
 * parameters, as text, held until the table is applied. A wizard sets them from soil records,
 * together with the ways the loss takes them: its initial variable and its capillarity method.
 */
public class GreenAmptSubbasinElement extends ParameterRow {

  /** The subbasin's loss method. */
  private final GreenAmptMethod loss;

  /** The initial variable the loss takes when the row is applied, or null to keep its own. */
  private InitialVariable initialVariable;

  /** The capillarity method the loss takes when the row is applied, or null to keep its own. */
  private CapillarityMethod capillarity;

  /**
   * Values, by parameter name, of parameters the loss lists only once it takes the ways given to
   * the row, so the row has no column for them; they are written when the row is applied.
   */
  private final Map<String, String> pending = new HashMap<>();

  /**
   * @param loss the subbasin's loss method
   */
  public GreenAmptSubbasinElement(GreenAmptMethod loss) {
    super(loss.getBasin());
    this.loss = loss;
    bindLoss(loss);
  }

  /**
   * Holds a value in the row, or until the row is applied where the loss lists its parameter only
   * once it takes the ways given to the row.
   *
   * @param parameter the parameter
   * @param value its new value
   */
  private void set(GreenAmptParameter parameter, String value) {
    String name = parameter.getDisplayName(false);
    if (!getParameterNames().contains(name)) {
      pending.put(name, value);
    } else {
      setValue(name, value);
    }
  }

  /** A value held for a parameter the loss lists only once applied is shown too. */
  @Override
  public String getValue(String name) {
    return pending.containsKey(name) ? pending.get(name) : super.getValue(name);
  }

  /** A value held for a parameter the loss lists only once applied is still to be written. */
  @Override
  public boolean isModified(String name) {
    return pending.containsKey(name) || super.isModified(name);
  }

  /**
   * The loss first takes the ways given to the row, so that it lists the parameters of the values
   * held for them; then the values are written.
   */
  @Override
  public void compute() {
    if (initialVariable != null) {
      loss.setInitialVariable(initialVariable);
    }
    if (capillarity != null) {
      loss.setCapillarityMethod(capillarity);
    } else if (loss.getCapillarityMethod() == CapillarityMethod.UNDEFINED
        && isModified(GreenAmptParameter.WETTING_FRONT_SUCTION.getDisplayName(false))) {
      // A suction typed while the loss has no capillarity method makes suction its method, as
      // the file reader does, so the suction is kept when the basin is written.
      loss.setCapillarityMethod(CapillarityMethod.SUCTION);
    }
    initialVariable = null;
    capillarity = null;
    for (UncertaintyParameter parameter : loss.getParameters()) {
      String text = pending.remove(parameter.getDisplayName(false));
      if (text != null) {
        loss.setParameterText(parameter, text);
      }
    }
    pending.clear();
    super.compute();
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

  /**
   * @param value the name of the parameter the capillarity is given by, the wetting front suction
   *     or the soil sorptivity, which names the capillarity method the loss takes
   */
  public void setPorosity(String value) {
    capillarity = switch (GreenAmptParameter.fromName(value)) {
      case WETTING_FRONT_SUCTION -> CapillarityMethod.SUCTION;
      case SOIL_SORPTIVITY -> CapillarityMethod.SORPTIVITY;
      default -> null;
    };
  }

  /** @param value the effective impervious percent */
  public void setEffectivePorosity(String value) {
    set(GreenAmptParameter.PERCENT_IMPERVIOUS, value);
  }

  /** @param value the name of the initial variable the loss takes, such as "Initial Deficit" */
  public void setSaturation(String value) {
    InitialVariable variable = InitialVariable.fromNameOrDisplayName(value);
    initialVariable = variable == InitialVariable.UNSPECIFIED_VARIABLE ? null : variable;
  }
}
