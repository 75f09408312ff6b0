/*
 * Sets up the Swing columns of the long-term erosion table. Columns are found by their localized
 * header text. The name and gradation-curve columns get a highlighting renderer, the five editable
 * value columns (burn date included) get right-aligned text editors sharing one right-aligned
 * renderer, and the curve column gets a combo-box editor. The headers chosen here by unit system
 * must equal those ErosionLtTableModel builds, or getColumn cannot find them.
 */
package hms.gui.k.editors;

import hms.gui.GuiUtils;
import hms.gui.combo.GradationCurveComboBox;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;
import hms.Messages;
import hms.util.DateTimes;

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
public class ErosionLtTable extends BasinTable {

  private static final Logger logger = Logger.getLogger(ErosionLtTable.class.getName());

  /**
   * Created at the end of setupColumns and kept so that dispose can release it with the table.
   */
  private GradationCurveComboBox curveEditor;

  public ErosionLtTable(BasinTypeHolder context) {
    super(context);
  }

  @Override
  void setupColumns() {

    List<String> columnNamesList = new ArrayList<>(Arrays.asList(
        Messages.getString("Global_ErosionUsgs_LT_Subbasin"),
        Messages.getString("Global_ErosionUsgs_LT_GradationCurve")
    ));

    BooleanCellRenderer booleanCellRenderer1 = new BooleanCellRenderer();

    booleanCellRenderer1.setHighlightModified(true);

    // JTable.getColumn throws IllegalArgumentException for an unknown header; here that is only
    // logged so the remaining setup still runs.
    columnNamesList.forEach((String columnName) -> {
      try {
        getColumn(
            columnName)
                .setCellRenderer(
                    booleanCellRenderer1);
      } catch (IllegalArgumentException e) {
        logger.log(Level.SEVERE, e, e::getMessage);
      }
    });

    // For parameters size and unit change

    List<String> currentColumnNameList;

    // Unit system 1 selects the _En labels and any other value the _SI ones. The burn date header
    // is passed through DateTimes.normalizeDates just as the model does, so both sides produce the
    // same text. The order here need not match the model, since lookups go by name.
    if (context.getUnitSystem() == 1) {

      currentColumnNameList = new ArrayList<>(Arrays.asList(
          Messages.getString("Global_ErosionUsgs_LT_Relief_En"),
          Messages.getString("Global_ErosionUsgs_LT_BurnArea_En"),
          DateTimes.normalizeDates(Messages.getString("Global_ErosionUsgs_LT_BurnDate")),
          Messages.getString("Global_ErosionUsgs_LT_Threshold_En"),
          Messages.getString("Global_ErosionUsgs_LT_DistributionExponent")
      ));

    } else {

      currentColumnNameList = new ArrayList<>(Arrays.asList(

          Messages.getString("Global_ErosionUsgs_LT_Relief_SI"),
          Messages.getString("Global_ErosionUsgs_LT_BurnArea_SI"),
          DateTimes.normalizeDates(Messages.getString("Global_ErosionUsgs_LT_BurnDate")),
          Messages.getString("Global_ErosionUsgs_LT_Threshold_SI"),
          Messages.getString("Global_ErosionUsgs_LT_DistributionExponent")
      ));
    }

    // For Cell double editor
    BooleanCellRenderer booleanCellRendereldouble = new BooleanCellRenderer();

    booleanCellRendereldouble.setHighlightModified(true);

    booleanCellRendereldouble.setHorizontalAlignment(SwingConstants.RIGHT);

    // Each column gets its own text field and editor, and all five share one renderer. A missing
    // header here is not caught and ends setupColumns with an exception.
    currentColumnNameList.forEach((String columnName) -> {

      TableColumn column = getColumn(columnName);

      ClipboardTextField textField = new ClipboardTextField();

      textField.setHorizontalAlignment(SwingConstants.RIGHT);

      CellEditorAdapter cellEditorAdapter = new CellEditorAdapter(textField);

      column.setCellEditor(cellEditorAdapter);

      column.setCellRenderer(booleanCellRendereldouble);

    });

    // The curve column keeps the renderer set in the first loop; after this call it also gains the
    // combo-box editor.
    GuiUtils.configureTable(this);

    // ----Gradation Curve ----
    curveEditor = new GradationCurveComboBox();

    // Set up the column

    getColumn(Messages.getString("Global_ErosionUsgs_LT_GradationCurve"))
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
