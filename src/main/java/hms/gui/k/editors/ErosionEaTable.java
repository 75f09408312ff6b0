/*
 * Sets up the Swing columns of the emergency-assessment erosion table. Columns are looked up by
 * their localized header text. The name and gradation-curve columns get a highlighting renderer,
 * the four numeric columns get right-aligned text editors and one shared right-aligned renderer,
 * and the curve column gets a combo-box editor. The header texts chosen here by unit system must
 * equal those ErosionEaTableModel builds, or getColumn cannot find them.
 */
package hms.gui.k.editors;

import hms.gui.GuiUtils;
import hms.gui.combo.GradationCurveComboBox;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;
import hms.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * The table editor for subbasin
 */
public class ErosionEaTable extends BasinTable {

  private static final Logger logger = Logger.getLogger(ErosionEaTable.class.getName());

  /**
   * Created at the end of setupColumns and kept so that dispose can release it along with the
   * table.
   */
  private GradationCurveComboBox curveEditor;

  public ErosionEaTable(BasinTypeHolder context) {
    super(context);
  }

  @Override
  void setupColumns() {

    List<String> columnNamesList = new ArrayList<>(Arrays.asList(
        Messages.getString("Global_ErosionUsgs_EA_Subbasin"),
        Messages.getString("Global_ErosionUsgs_EA_GradationCurve")
    ));

    BooleanCellRenderer booleanCellRenderer = new BooleanCellRenderer();
    booleanCellRenderer.setHighlightModified(true);
    // JTable.getColumn throws IllegalArgumentException for a header it does not have; here that is
    // only logged, so the rest of the setup still runs.
    columnNamesList.forEach((String columnName) -> {
      try {
        getColumn(columnName).setCellRenderer(booleanCellRenderer);
      } catch (IllegalArgumentException e) {
        logger.log(Level.SEVERE, e, e::getMessage);
      }
    });

    // For parameters size and unit change

    List<String> currentColumnNameList;

    // Unit system 1 selects the _En header texts and any other value the _SI ones; the exponent
    // header is the same in both.
    if (context.getUnitSystem() == 1) {

      currentColumnNameList = new ArrayList<>(Arrays.asList(
          Messages.getString("Global_ErosionUsgs_EA_Relief_En"),
          Messages.getString("Global_ErosionUsgs_EA_BurnArea_En"),
          Messages.getString("Global_ErosionUsgs_EA_Threshold_En"),
          Messages.getString("Global_ErosionUsgs_EA_DistributionExponent")
      ));
    } else {
      currentColumnNameList = new ArrayList<>(Arrays.asList(
          Messages.getString("Global_ErosionUsgs_EA_Relief_SI"),
          Messages.getString("Global_ErosionUsgs_EA_BurnArea_SI"),
          Messages.getString("Global_ErosionUsgs_EA_Threshold_SI"),
          Messages.getString("Global_ErosionUsgs_EA_DistributionExponent")
      ));
    }

    // For Cell double editor
    BooleanCellRenderer booleanCellRenderer2 = new BooleanCellRenderer();
    booleanCellRenderer2.setHighlightModified(true);
    booleanCellRenderer2.setHorizontalAlignment(SwingConstants.RIGHT);

    // Each numeric column gets its own text field and editor, but all four share one renderer.
    // Unlike the loop above, a missing header here is not caught and ends setupColumns with an
    // exception.
    currentColumnNameList.forEach((String columnName) -> {
      TableColumn column = getColumn(columnName);
      ClipboardTextField textField = new ClipboardTextField();
      textField.setHorizontalAlignment(SwingConstants.RIGHT);

      CellEditorAdapter cellEditorAdapter = new CellEditorAdapter(textField);
      column.setCellEditor(cellEditorAdapter);

      column.setCellRenderer(booleanCellRenderer2);

    });

    GuiUtils.configureTable(this);

    // ----Gradation Curve ----

    curveEditor = new GradationCurveComboBox();
    // The curve column keeps the renderer from the first loop and only gains the combo-box editor
    // here.
    getColumn(Messages.getString("Global_ErosionUsgs_EA_GradationCurve"))
        .setCellEditor(
            new CellEditorAdapter(
                curveEditor));
  }

  /**
   * Releases the table's own resources first, then the curve combo box.
   */
  @Override
  public void dispose() {
    super.dispose();
    curveEditor.dispose();
  }
}
