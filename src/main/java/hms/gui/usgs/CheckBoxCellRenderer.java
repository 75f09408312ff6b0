/*
 * Draws a Boolean table cell as a centered check box, and one component is reused for every cell.
 * Each call resets the checked state and background so the previous cell's look does not carry
 * over.
 */
package hms.gui.usgs;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * CheckBoxCellRenderer is a checkbox renderer for use in tables.
 */
class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer
{
  CheckBoxCellRenderer()
  {
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column)
  {
    // apply state (true/false) to the checkbox
    setSelected(value != null && ((Boolean) value));

    // Selected rows take the table's selection background and other rows take its normal
    // background.
    final Color bgColor = isSelected ?
        table.getSelectionBackground() :
        table.getBackground();
    setBackground(bgColor);

    return this;
  }
}
