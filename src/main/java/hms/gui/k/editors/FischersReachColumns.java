/*
 * Sets the renderers and cell editors on the sediment reach table's columns, using English titles
 * when the unit system is 1 and SI titles otherwise. configureColumns runs the reach-column step,
 * then the value-column step, then the GuiUtils table setup, so the value-column step has the last
 * word on any column both steps touch. configureTable applies the same settings to another table
 * from outside.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.GuiUtils;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class FischersReachColumns extends FillActions
{
   private static final Logger LOGGER = Logger.getLogger(FischersReachColumns.class.getName());

   /**
    * Resolved once when the class loads; it must equal the first title in the model's name lists
    * so getColumn can find the column.
    */
   private static final String reachColumnKey = Messages.get("Global_SedimentMuskingumSdrReach_Reach");

   @Override
   void configureColumns()
   {
      configureReachColumn();
      configureEditors();
      GuiUtils.setupTable(this);
   }

   @SuppressWarnings("ObjectAllocationInLoop")
   public static void configureTable(FillActions table)
   {
      // Any unit value other than 1 selects the SI titles.
      final boolean english = table.context.getUnitSystem() == 1;

      BooleanCellRenderer renderer = new BooleanCellRenderer();
      renderer.setCentered(true);

      // Unlike configureReachColumn, nothing catches a missing reach column here, so getColumn's
      // IllegalArgumentException reaches the caller.
      table.getColumn(reachColumnKey).setCellRenderer(renderer);

      String[] columns = english ? FischersSedimentTableModel.englishColumnNames() : FischersSedimentTableModel.siColumnNames();
      TableCellRenderer cellRenderer = new BooleanCellRenderer();
      ((BooleanCellRenderer)cellRenderer).setCentered(true);
      ((BooleanCellRenderer)cellRenderer).setHorizontalAlignment(SwingConstants.RIGHT);

      // The name lists start with the reach title, so this loop also gives the reach column the
      // right-aligned renderer and a text editor; the model keeps column 0 read-only.
      for (String columnName : columns)
      {
         TableColumn column = table.getColumn(columnName);

         // Each column gets its own text field and adapter, while one renderer is shared by all of
         // them.
         ClipboardTextField field = new ClipboardTextField();
         field.setHorizontalAlignment(SwingConstants.RIGHT);
         column.setCellEditor(new CellEditorAdapter(field));
         column.setCellRenderer(cellRenderer);
      }
   }

   private void configureReachColumn()
   {
      List<String> columns = new ArrayList<>(Collections.singletonList(reachColumnKey));

      BooleanCellRenderer renderer = new BooleanCellRenderer();
      renderer.setCentered(true);
      columns.forEach(column -> {
         try
         {
            getColumn(column).setCellRenderer(renderer);
         }
         catch (IllegalArgumentException e)
         {
            // A missing column is logged and skipped rather than stopping the setup.
            LOGGER.log(Level.SEVERE, e, e::getMessage);
         }
      });
   }

   private void configureEditors()
   {
      final boolean english = context.getUnitSystem() == 1;
      List<String> columns = english ? englishColumns() : siColumns();

      BooleanCellRenderer renderer = new BooleanCellRenderer();
      renderer.setCentered(true);
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);

      TableCellRenderer cellRenderer = renderer;
      // Same settings as configureTable's loop; a missing title throws here, since nothing catches
      // it.
      columns.forEach(column -> {
         TableColumn c = getColumn(column);
         ClipboardTextField field = new ClipboardTextField();
         field.setHorizontalAlignment(SwingConstants.RIGHT);
         c.setCellEditor(new CellEditorAdapter(field));
         c.setCellRenderer(cellRenderer);
      });
   }

   private static List<String> englishColumns()
   {
      return Arrays.asList(FischersSedimentTableModel.englishColumnNames());
   }

   private static List<String> siColumns()
   {
      return Arrays.asList(FischersSedimentTableModel.siColumnNames());
   }
}
