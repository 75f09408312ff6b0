package hms.gui.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Draws a table cell: a true or false value, or the check box of a {@link CheckBoxValue}, as a check
 * box, and any other value as text. Cells that can't be edited can be shaded and changed cells
 * drawn in the color for modified values, as {@link BaseCellRenderer} does.
 */
public class BooleanCellRenderer extends BaseCellRenderer {

   /** Draws the check boxes. */
   private final JCheckBox box = new JCheckBox();

   /**
    * Create a renderer.
    */
   public BooleanCellRenderer() {
      box.setHorizontalAlignment(SwingConstants.CENTER);
      box.setBorderPainted(false);
      box.setOpaque(true);
   }

   /**
    * Center the text in the cells, or put it at the leading edge.
    *
    * @param centered true to center it
    */
   public void setCentered(boolean centered) {
      setHorizontalAlignment(centered ? SwingConstants.CENTER : SwingConstants.LEADING);
   }

   /**
    * Draw changed cells in the color for modified values; the same as
    * {@link #setHighlightModified(boolean)}.
    *
    * @param highlight true to draw them so
    */
   public void setHighlightChanges(boolean highlight) {
      setHighlightModified(highlight);
   }

   /**
    * Draw changed cells in the color for modified values; the same as
    * {@link #setHighlightModified(boolean)}.
    *
    * @param highlight true to draw them so
    */
   public void setHighlightFlagged(boolean highlight) {
      setHighlightModified(highlight);
   }

   /**
    * Draw changed cells in the color for modified values; the same as
    * {@link #setHighlightModified(boolean)}.
    *
    * @param highlight true to draw them so
    */
   public void setHighlighted(boolean highlight) {
      setHighlightModified(highlight);
   }

   /**
    * Shade the cells that can't be edited; the same as {@link #setEditableShading(boolean)}.
    *
    * @param shading true to shade them
    */
   public void setHighlightEditable(boolean shading) {
      setEditableShading(shading);
   }

   /**
    * Shade the cells that can't be edited; the same as {@link #setEditableShading(boolean)}.
    *
    * @param shading true to shade them
    */
   public void setHighlightNonEditable(boolean shading) {
      setEditableShading(shading);
   }

   /**
    * Shade the cells that can't be edited; the same as {@link #setEditableShading(boolean)}.
    *
    * @param shading true to shade them
    */
   public void setEditable(boolean shading) {
      setEditableShading(shading);
   }

   /**
    * Shade the cells that can't be edited; the same as {@link #setEditableShading(boolean)}.
    *
    * @param shading true to shade them
    */
   public void setReadOnlyStyle(boolean shading) {
      setEditableShading(shading);
   }

   /**
    * Shade the cells that can't be edited; the same as {@link #setEditableShading(boolean)}.
    *
    * @param shading true to shade them
    */
   public void setShaded(boolean shading) {
      setEditableShading(shading);
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
         boolean hasFocus, int row, int column) {
      if (value instanceof Boolean || value instanceof CheckBoxValue) {
         box.setSelected(value instanceof Boolean b ? b : ((CheckBoxValue) value).isChecked());
         box.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
         decorate(box, table, isSelected, row, column);
         return box;
      }
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
   }
}
