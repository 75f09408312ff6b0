package hms.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import hms.gui.table.TableHeaderSizer;

/**
 * Settings shared by the tables of the editors, so every table looks and behaves alike.
 */
public final class GuiUtils {

   /** The space around a cell's content, in pixels. */
   private static final int CELL_PADDING = 6;

   /**
    * Not created: the class holds only static helpers.
    */
   private GuiUtils() {
   }

   /**
    * Set a table up as the editors' tables are: headers drawn by the shared header renderer and
    * high enough for names over two lines, fixed column order, rows high enough for the font,
    * and an edit committed when the focus leaves the table.
    *
    * @param table the table
    */
   public static void configureTable(JTable table) {
      TableHeaderSizer.applyHeaderStyle(table);
      table.getTableHeader().setReorderingAllowed(false);
      table.setRowHeight(table.getFontMetrics(table.getFont()).getHeight() + CELL_PADDING);
      table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
   }

   /**
    * Set a table up; the same as {@link #configureTable(JTable)}.
    *
    * @param table the table
    */
   public static void configure(JTable table) {
      configureTable(table);
   }

   /**
    * Set a table up; the same as {@link #configureTable(JTable)}.
    *
    * @param table the table
    */
   public static void setUpTable(JTable table) {
      configureTable(table);
   }

   /**
    * Set a table up; the same as {@link #configureTable(JTable)}.
    *
    * @param table the table
    */
   public static void setupTable(JTable table) {
      configureTable(table);
   }

   /**
    * Set a table up; the same as {@link #configureTable(JTable)}.
    *
    * @param table the table
    */
   public static void installTableActions(JTable table) {
      configureTable(table);
   }

   /**
    * Make each column as wide as its header or its widest cell.
    *
    * @param table the table
    */
   public static void resizeColumns(JTable table) {
      for (int column = 0; column < table.getColumnCount(); column++) {
         TableColumn tableColumn = table.getColumnModel().getColumn(column);
         TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer() != null
               ? tableColumn.getHeaderRenderer() : table.getTableHeader().getDefaultRenderer();
         Component header = headerRenderer.getTableCellRendererComponent(table,
               tableColumn.getHeaderValue(), false, false, -1, column);
         int width = header.getPreferredSize().width;
         for (int row = 0; row < table.getRowCount(); row++) {
            Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
            width = Math.max(width, cell.getPreferredSize().width);
         }
         tableColumn.setPreferredWidth(width + CELL_PADDING);
      }
   }
}
