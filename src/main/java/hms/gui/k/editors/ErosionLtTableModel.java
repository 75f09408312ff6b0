/*
 * Table model behind ErosionLtTable, whose rows are ErosionLtRow objects. Every cell call maps the
 * column index to the matching getter, setter or modified check on the row, so the order of names
 * built in initColumns fixes the meaning of each index. The labels follow the unit system the same
 * way as the table's, so the headers it looks up exist here.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.model.basin.erosion.LongTermDebrisFlowParameter;
import hms.util.DateTimes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table model for UsgsLt editor
 */
public class ErosionLtTableModel extends AbstractSubbasinTableModel {

  ErosionLtTableModel(BasinTypeContext context) {
    super(context);
  }

  @Override
  public void initColumns() {

    // Unit system 1 gives the _En labels and any other value the _SI ones. Index 0 is the subbasin
    // name, 1 relief, 2 burn date, 3 burn area, 4 threshold, 5 exponent and 6 gradation curve. The
    // burn date here comes before the burn area, unlike in the table's header list.
    if (context.getUnitSystem() == 1) {
      columnNames = new String[] {
          Messages.getString("Global_ErosionUsgs_LT_Subbasin"),
          Messages.getString("Global_ErosionUsgs_LT_Relief_En"),
          DateTimes.normalizeDates(Messages.getString("Global_ErosionUsgs_LT_BurnDate")),
          Messages.getString("Global_ErosionUsgs_LT_BurnArea_En"),
          Messages.getString("Global_ErosionUsgs_LT_Threshold_En"),
          Messages.getString("Global_ErosionUsgs_LT_DistributionExponent"),
          Messages.getString("Global_ErosionUsgs_LT_GradationCurve"),
      };
    } else {
      columnNames = new String[] {
          Messages.getString("Global_ErosionUsgs_LT_Subbasin"),
          Messages.getString("Global_ErosionUsgs_LT_Relief_SI"),
          DateTimes.normalizeDates(Messages.getString("Global_ErosionUsgs_LT_BurnDate")),
          Messages.getString("Global_ErosionUsgs_LT_BurnArea_SI"),
          Messages.getString("Global_ErosionUsgs_LT_Threshold_SI"),
          Messages.getString("Global_ErosionUsgs_LT_DistributionExponent"),
          Messages.getString("Global_ErosionUsgs_LT_GradationCurve"),
      };
    }

    // Every column is declared String, because the row exposes each value, including the burn
    // date, as text.
    columnClasses = new Class<?>[columnNames.length];
    Arrays.fill(columnClasses, String.class);

    super.initColumns();
  }

  @Override
  public List<String> getParameterNames() {
    return new ArrayList<>(Arrays.asList(
        LongTermDebrisFlowParameter.RELIEF.toString(),
        LongTermDebrisFlowParameter.TOTAL_BURN_AREA.toString()));
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    ErosionLtRow basinTablerow = (ErosionLtRow) rows.get(row);
    if (1 == column) { // Relief
      basinTablerow.setWatershedRelief((String) value);
    } else if (2 == column) { // BurnDate
      basinTablerow.setBurnDate((String) value);
    } else if (3 == column) { // TotalBurnArea
      basinTablerow.setTotalBurnArea((String) value);
    } else if (4 == column) { // FlowRateThreshold
      basinTablerow.setFlowRateThreshold((String) value);
    } else if (5 == column) { // ConcentrationExponent
      basinTablerow.setConcentrationExponent((String) value);
    } else if (6 == column) { // GradationCurve
      basinTablerow.setGradationCurveName((String) value);
    }
  }

  @Override
  public Object getValueAt(int row, int column) {
    ErosionLtRow basinTablerow = (ErosionLtRow) rows.get(row);
    if (0 == column) { // -- Subbasin
      return basinTablerow.getName();
    } else if (1 == column) { // -- Relief
      return basinTablerow.getWatershedRelief();
    } else if (2 == column) { // -- BurnDate
      return basinTablerow.getBurnDate();
    } else if (3 == column) { // -- TotalBurnArea
      return basinTablerow.getTotalBurnArea();
    } else if (4 == column) { // -- FlowRateThreshold
      return basinTablerow.getFlowRateThreshold();
    } else if (5 == column) { // -- ConcentrationExponent
      return basinTablerow.getConcentrationExponent();
    } else if (6 == column) { // -- GradationCurve
      return basinTablerow.getGradationCurveName();
    }
    return null;
  }

  @Override
  public boolean isCellModified(int row, int column) {
    ErosionLtRow basinTablerow = (ErosionLtRow) rows.get(row);
    if (0 == column) { // -- Subbasin
      return false;
    } else if (1 == column) { // -- Relief
      return basinTablerow.isWatershedReliefModified();
    } else if (2 == column) { // -- BurnDate
      return basinTablerow.isBurnDateModified();
    } else if (3 == column) { // -- TotalBurnArea
      return basinTablerow.isTotalBurnAreaModified();
    } else if (4 == column) { // -- FlowRateThreshold
      return basinTablerow.isFlowRateThresholdModified();
    } else if (5 == column) { // -- ConcentrationExponent
      return basinTablerow.isConcentrationExponentModified();
    } else if (6 == column) { // -- GradationCurve
      return basinTablerow.isGradationCurveNameModified();
    }
    return true;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if (0 == columnIndex) {
      return false;
    }
    return true;
  }
}
