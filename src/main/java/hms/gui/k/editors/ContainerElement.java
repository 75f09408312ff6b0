package hms.gui.k.editors;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.element.editors.ParameterRow;
import hms.model.basin.routing.InitialConditionType;
import hms.model.basin.routing.MuskingumRouting;
import hms.model.basin.routing.RoutingParameter;

/**
 * The row of a reach with the Muskingum routing in a global parameter table: its initial
 * condition, K, X and the number of subreaches, as text, held until the table is applied. The
 * values are named by the titles of the columns of the Muskingum reach table.
 */
public class ContainerElement extends ParameterRow {

  /** The title of the column of the reaches' names. */
  static final String REACH = Messages.getString("Global_Muskingum_Reach");
  /** The title of the column of the initial condition. */
  static final String INITIAL_TYPE = Messages.getString("Global_Muskingum_InitialType");
  /** The title of the column of K. */
  static final String K = Messages.getString("Global_Muskingum_K");
  /** The title of the column of X. */
  static final String X = Messages.getString("Global_Muskingum_X");
  /** The title of the column of the number of subreaches. */
  static final String STEPS = Messages.getString("Global_Muskingum_Steps");
  /** The initial condition of an outflow equal to the inflow, as the table shows it. */
  static final String EQUAL_INFLOW = Messages.getString("Global_Muskingum_Initial_DischargeEqualInflow");
  /** The initial condition of a specified outflow, as the table shows it. */
  static final String SPECIFIED = Messages.getString("Global_Muskingum_Initial_SpecifiedDischarge");

  /**
   * @param route the reach's routing
   */
  public ContainerElement(MuskingumRouting route) {
    super(route.getReach());
    bind(INITIAL_TYPE, () -> route.getOutflowKind() == InitialConditionType.SPECIFIED_OUTFLOW ? SPECIFIED : EQUAL_INFLOW,
        text -> {
          route.setInitialCondition(SPECIFIED.equals(text)
              ? InitialConditionType.SPECIFIED_OUTFLOW : InitialConditionType.INFLOW_EQUALS_OUTFLOW);
          return 0;
        });
    bind(dischargeTitle(route.getReach().getUnitSystem()), () -> route.getValue(RoutingParameter.INITIAL_OUTFLOW),
        text -> route.setValue(RoutingParameter.INITIAL_OUTFLOW, text));
    bind(K, () -> route.getValue(RoutingParameter.MUSKINGUM_K), text -> route.setValue(RoutingParameter.MUSKINGUM_K, text));
    bind(X, () -> route.getValue(RoutingParameter.MUSKINGUM_X), text -> route.setValue(RoutingParameter.MUSKINGUM_X, text));
    // A count, shown whole, as the table's spinner takes it.
    bind(STEPS, () -> {
      ParameterValue steps = route.getValue(RoutingParameter.SUBREACHES);
      return steps.isDefined() ? String.valueOf(Math.round(steps.getHecDouble().value())) : "";
    }, text -> route.setValue(RoutingParameter.SUBREACHES, text));
  }

  /**
   * @param unitSystem 1 for U.S. customary units, any other for metric
   * @return the title of the column of the initial discharge in the unit system
   */
  static String dischargeTitle(int unitSystem) {
    return Messages.getString(unitSystem == 1 ? "Global_Muskingum_InitialDischarge_EN" : "Global_Muskingum_InitialDischarge_SI");
  }

  /**
   * @param unitSystem 1 for U.S. customary units, any other for metric
   * @return the titles of the columns of the Muskingum reach table, in the order it sets them up
   */
  static String[] columns(int unitSystem) {
    return new String[] {REACH, INITIAL_TYPE, dischargeTitle(unitSystem), K, X, STEPS};
  }

  /** @param value the Muskingum K */
  public void setK(String value) {
    setValue(K, value);
  }

  /** @param value the Muskingum X */
  public void setX(String value) {
    setValue(X, value);
  }

  /** @param value the number of subreaches */
  public void setSubreaches(String value) {
    setValue(STEPS, value);
  }
}
