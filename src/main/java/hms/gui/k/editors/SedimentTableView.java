/*
 * Sets up the columns of a basin table for sediment data, looking each column up by its localized
 * title. The reach column gets a renderer that highlights changes. Every column returned by
 * SedimentTableModel.allColumnNames gets a right-aligned text editor and a shared highlighting
 * renderer. The potential column then gets a SedimentMethodChooser editor instead. setupColumns
 * applies this to this table, and the static configureColumns applies the same setup to any
 * BasinTable.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;
import hms.gui.combo.SedimentMethodChooser;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextField;
import javax.swing.table.TableColumn;

class SedimentTableView extends BasinTable {

   private static final Logger logger = Logger.getLogger(SedimentTableView.class.getName());

   /**
    * JTable.getColumn throws IllegalArgumentException when no column has this identifier.
    */
   private static final String reachColumn = Messages.getString("Global_SedimentMuskingumSdrReach_Reach");
   private static final String potentialColumn = Messages.getString("BasinSed_Potential_L");


  /**
   * allColumnNames includes the potential column, so setupRatioColumns first gives it a text
   * editor; setupPotentialColumn must run last to replace that editor with the chooser.
   */
  @Override
  void setupColumns() { 
      setupReachColumn();
      setupRatioColumns();
      setupPotentialColumn();
  }

    /**
     * Unlike setupReachColumn, a missing reach column here is not caught, so the exception reaches
     * the caller.
     */
    public static void configureColumns(BasinTable table) {
      // Composite|Reach
      var reachRenderer = new BooleanCellRenderer();
      reachRenderer.setHighlightChanges(true);
      table.getColumn(reachColumn).setCellRenderer(reachRenderer);

      /* Configure the Potential and Ratio columns */
      String[] ratioColumns = SedimentTableModel.allColumnNames();
      // One renderer is shared by all these columns, while each column gets its own text field
      // editor.
      var ratioRenderer = new BooleanCellRenderer();
      ratioRenderer.setHighlightChanges(true);
      ratioRenderer.setHorizontalAlignment(JTextField.RIGHT);
      for (String s : ratioColumns) {
         TableColumn tc = table.getColumn(s);
         ClipboardTextField tf =new ClipboardTextField();
         tf.setHorizontalAlignment(JTextField.RIGHT);
         tc.setCellEditor(new CellEditorAdapter(tf));
         tc.setCellRenderer(ratioRenderer);
      }

      // Potential
      table.getColumn(potentialColumn).setCellEditor(new CellEditorAdapter(new SedimentMethodChooser(true)));
   }

    private void setupPotentialColumn() {
      var transportPotentialChooser = new SedimentMethodChooser(true);
      getColumn(potentialColumn).setCellEditor(new CellEditorAdapter(transportPotentialChooser));
   }

   /**
    * A missing reach column is logged at SEVERE and the remaining setup continues.
    */
   private void setupReachColumn() {
      var renderer = new BooleanCellRenderer();
      renderer.setHighlightChanges(true);
      try {
         getColumn(reachColumn).setCellRenderer(renderer);
      } catch( IllegalArgumentException e) {
         logger.log(Level.SEVERE, e, e::getMessage);
      }
   }


   private void setupRatioColumns() {
      // Includes the potential column, whose editor setupPotentialColumn replaces afterwards.
      List<String> columnNames = Arrays.asList(SedimentTableModel.allColumnNames());
      var renderer = new BooleanCellRenderer();
      renderer.setHighlightChanges(true);
      renderer.setHorizontalAlignment(JTextField.RIGHT);

      // put the table column definitions into the table with the same cell editor for all columns.
      columnNames.forEach(columnName -> {
         TableColumn tc = getColumn(columnName);
         ClipboardTextField tf = new ClipboardTextField();
         tf.setHorizontalAlignment(JTextField.RIGHT);
         tc.setCellEditor(new CellEditorAdapter(tf));
         tc.setCellRenderer(renderer);
      });
   }
}
