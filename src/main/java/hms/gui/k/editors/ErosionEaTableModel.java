/*
 * Table model behind ErosionEaTable, whose rows are ErosionSubbasinRow objects. Every cell call
 * maps the column index to the matching getter, setter or modified check on that row, so the order
 * of names built in initColumns fixes what each index means. The model and the table both pick _En
 * or _SI labels by unit system, which keeps the headers the table looks up equal to the names made
 * here.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.model.basin.erosion.EmergencyDebrisFlowParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table model for editor
 */
public class ErosionEaTableModel extends AbstractSubbasinTableModel {

  ErosionEaTableModel(BasinTypeContext context) {
    super(context);
  }

  @Override
  public void initColumns() {

    // Unit system 1 gives the _En labels and any other value the _SI ones. Index 0 is the subbasin
    // name, 1 relief, 2 burn area, 3 threshold, 4 exponent and 5 gradation curve, matching the
    // branches below.
    if (context.getUnitSystem() == 1) {
      columnNames = new String[] {
          Messages.getString("Global_ErosionUsgs_EA_Subbasin"),
          Messages.getString("Global_ErosionUsgs_EA_Relief_En"),
          Messages.getString("Global_ErosionUsgs_EA_BurnArea_En"),
          Messages.getString("Global_ErosionUsgs_EA_Threshold_En"),
          Messages.getString("Global_ErosionUsgs_EA_DistributionExponent"),
          Messages.getString("Global_ErosionUsgs_EA_GradationCurve"),
      };
    } else {
      columnNames = new String[] {
          Messages.getString("Global_ErosionUsgs_EA_Subbasin"),
          Messages.getString("Global_ErosionUsgs_EA_Relief_SI"),
          Messages.getString("Global_ErosionUsgs_EA_BurnArea_SI"),
          Messages.getString("Global_ErosionUsgs_EA_Threshold_SI"),
          Messages.getString("Global_ErosionUsgs_EA_DistributionExponent"),
          Messages.getString("Global_ErosionUsgs_EA_GradationCurve"),
      };
    }

    // Every column is declared String, matching the text each row stores and the String casts in
    // setValueAt. Both arrays are filled before super.initColumns runs.
    columnClasses = new Class<?>[columnNames.length];
    Arrays.fill(columnClasses, String.class);

    super.initColumns();
  }

  @Override
  public List<String> getParameterNames() {
    return new ArrayList<>(Arrays.asList(
        EmergencyDebrisFlowParameter.RELIEF.toString(),
        EmergencyDebrisFlowParameter.TOTAL_BURN_AREA.toString()));
  }

  /**
   * The value is cast to String, so editors must return text. Column 0 matches no branch and is
   * ignored, which agrees with isCellEditable. For example, column 5 with a curve name calls
   * setGradationCurveName, and the row then fires a "gradationCurveName" property change.
   */
  @Override
  public void setValueAt(Object value, int row, int column) {
    ErosionSubbasinRow basinTablerow = (ErosionSubbasinRow) rows.get(row);
    if (1 == column) { // Relief
      basinTablerow.setWatershedRelief((String) value);
    } else if (2 == column) { // TotalBurnArea
      basinTablerow.setTotalBurnArea((String) value);
    } else if (3 == column) { // FlowRateThreshold
      basinTablerow.setFlowRateThreshold((String) value);
    } else if (4 == column) { // ConcentrationExponent
      basinTablerow.setConcentrationExponent((String) value);
    } else if (5 == column) { // GradationCurve
      basinTablerow.setGradationCurveName((String) value);
    }
  }

  @Override
  public Object getValueAt(int row, int column) {
    ErosionSubbasinRow basinTablerow = (ErosionSubbasinRow) rows.get(row);
    if (0 == column) { // -- Subbasin
      return basinTablerow.getName();
    } else if (1 == column) { // -- Relief
      return basinTablerow.getWatershedRelief();
    } else if (2 == column) { // -- TotalBurnArea
      return basinTablerow.getTotalBurnArea();
    } else if (3 == column) { // -- FlowRateThreshold
      return basinTablerow.getFlowRateThreshold();
    } else if (4 == column) { // -- ConcentrationExponent
      return basinTablerow.getConcentrationExponent();
    } else if (5 == column) { // -- GradationCurve
      return basinTablerow.getGradationCurveName();
    }
    return null;
  }

  @Override
  public boolean isCellModified(int row, int column) {
    ErosionSubbasinRow basinTablerow = (ErosionSubbasinRow) rows.get(row);
    if (0 == column) { // -- Subbasin
      return false;
    } else if (1 == column) { // -- Relief
      return basinTablerow.isWatershedReliefModified();
    } else if (2 == column) { // -- TotalBurnArea
      return basinTablerow.isTotalBurnAreaModified();
    } else if (3 == column) { // -- FlowRateThreshold
      return basinTablerow.isFlowRateThresholdModified();
    } else if (4 == column) { // -- ConcentrationExponent
      return basinTablerow.isConcentrationExponentModified();
    } else if (5 == column) { // -- GradationCurve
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
