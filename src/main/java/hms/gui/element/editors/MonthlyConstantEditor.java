package hms.gui.element.editors;

import hms.model.basin.baseflow.MonthlyConstantBaseflow;

import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * The row of a subbasin in a global parameter table: the parameters of the monthly constant baseflow, as text, held until
 * the table is applied.
 */
public class MonthlyConstantEditor extends ParameterRow {

  /**
   * @param baseflow the subbasin's baseflow
   */
  public MonthlyConstantEditor(MonthlyConstantBaseflow baseflow) {
    super(baseflow.getSubbasin());
    bindAll(baseflow.getParameters());
    // The baseflow of each month, which the method's parameters leave out.
    for (Month month : Month.values()) {
      int index = month.ordinal();
      bind(month.getDisplayName(TextStyle.FULL, Locale.getDefault()), () -> baseflow.getMonthlyRate(index),
          text -> baseflow.setMonthlyRate(index, text));
    }
  }
}
