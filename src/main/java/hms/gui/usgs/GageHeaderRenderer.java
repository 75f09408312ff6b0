/*
 * Renders the gage table header through HeaderCellRenderer, then greys its text while no record in
 * the shared gage model has a monitoring location. That is the same test GageDataTable uses to
 * enable its select-all box.
 */
package hms.gui.usgs;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

import hms.gui.table.HeaderCellRenderer;

/**
 * Renderer for the gage table header
 */
@SuppressWarnings("serial")
class GageHeaderRenderer extends HeaderCellRenderer
{
  private final UsgsGageTableModel gageTableModel;

  GageHeaderRenderer(UsgsGageTableModel gtm)
  {
    this.gageTableModel = gtm;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column)
  {
    final Component component =
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // All records are scanned on every header paint, and an empty model yields false, so the
        // header is drawn disabled.
        final boolean enabled = gageTableModel.records.stream().anyMatch(GageRecord::hasLocation);
        final Color foreground = enabled ?
            UIManager.getColor("TableHeader.foreground") :
            UIManager.getColor("Label.disabledForeground");

    // Only the foreground is changed here, and every other style stays as the superclass set it.
    component.setForeground(foreground);

    return component;
  }
}
