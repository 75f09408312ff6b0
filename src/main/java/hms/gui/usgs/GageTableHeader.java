/*
 * Gives each column of the gage import table's header a tooltip, read from the same array that the
 * table body uses.
 */
package hms.gui.usgs;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Table header for the gage import table showing a tooltip for each column.
 */
@SuppressWarnings("serial")
class GageTableHeader extends JTableHeader
{

    final GageTable table;
    GageTableHeader(GageTable table, TableColumnModel model)
    {
        super(model);
        this.table = table;
    }

    @Override
    public String getToolTipText(MouseEvent ev)
    {
        Point p = ev.getPoint();
        int index = columnAtPoint(p);
        // columnAtPoint returns a view index, which must become a model index because columns can
        // be reordered. A point over no column gives -1, so the method returns null.
        int column = getTable().convertColumnIndexToModel(index);
        if ((column < 0) || column >= GageTable.COLUMN_TOOLTIPS.length)
        {
            return null;
        }
        return GageTable.COLUMN_TOOLTIPS[column];
    }
}
