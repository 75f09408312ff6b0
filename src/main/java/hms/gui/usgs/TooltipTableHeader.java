/*
 * Table header that shows the tooltip from GageDataTable.columnTooltips for the column under the
 * mouse.
 */
package hms.gui.usgs;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Tool tip header for the gage table
 */
@SuppressWarnings("serial")
class TooltipTableHeader extends JTableHeader
{
  final GageDataTable gageTable;


  TooltipTableHeader(GageDataTable table, TableColumnModel cm)
  {
    super(cm);
    this.gageTable = table;
  }

  @Override
  public String getToolTipText(MouseEvent event)
  {
    String retVal = null;
    final int columnIndex = columnAtPoint(event.getPoint());
    // The view index is mapped to a model index so tooltips follow dragged columns. A point
    // outside any column gives -1, which leaves no tooltip.
    final int modelIndex = getTable().convertColumnIndexToModel(columnIndex);
    if (modelIndex >= 0 && modelIndex < GageDataTable.columnTooltips.length)
    {
      retVal = GageDataTable.columnTooltips[modelIndex];
    }
    return retVal;
  }
}
