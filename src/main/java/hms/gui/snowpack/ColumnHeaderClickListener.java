package hms.gui.snowpack;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

// a click on the header of model column 4 clicks the owner's flag toggle button
class ColumnHeaderClickListener extends MouseAdapter {
    final JTableHeader header;
    final PairedDataEditor owner;

    ColumnHeaderClickListener( PairedDataEditor owner, JTableHeader header ) {
        this.owner = owner;
        this.header = header;
    }

    @Override
    public void mouseClicked( MouseEvent event ) {
        int j = header.columnAtPoint( event.getPoint() ); // JTable column
        if ( j < 0 ) {
            return;
        }
        // The index is converted through owner.flagTable, so the header must belong to that table.
        int i = owner.flagTable.convertColumnIndexToModel( j ); // model column
        if ( i == 4 ) {
            owner.flagToggleButton.doClick();
        }
    }
}
