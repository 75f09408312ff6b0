package hms.gui.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the column headers of a table: each name centered and on as many lines as it holds, so a
 * long name with its units can break over two lines ("Flow\n(CFS)" or a name in HTML).
 */
public class HeaderCellRenderer extends DefaultTableCellRenderer {

   /**
    * Create a renderer.
    */
   public HeaderCellRenderer() {
      setHorizontalAlignment(SwingConstants.CENTER);
      setVerticalAlignment(SwingConstants.BOTTOM);
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
         boolean hasFocus, int row, int column) {
      String text = value == null ? "" : value.toString();
      if (text.contains("\n") && !text.startsWith("<html>")) {
         // A label shows one line of plain text, so line breaks go through HTML.
         text = "<html><center>" + text.replace("&", "&amp;").replace("<", "&lt;")
               .replace("\n", "<br>") + "</center></html>";
      }
      JLabel label = (JLabel) super.getTableCellRendererComponent(table, text, false, false, row, column);
      if (table != null && table.getTableHeader() != null) {
         label.setFont(table.getTableHeader().getFont());
      }
      label.setBackground(UIManager.getColor("TableHeader.background"));
      label.setForeground(isEnabled() ? UIManager.getColor("TableHeader.foreground")
            : UIManager.getColor("Label.disabledForeground"));
      label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      return label;
   }
}
