package hms.gui.snowpack;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

import hms.gui.table.BasinTable;

// a click on the header of model column 4 clicks the owner's Part F button
class PartFColumnClickListener extends MouseAdapter {
	final JTableHeader header;
	final BasinTable table;
	final PairedDataEditor owner;

	PartFColumnClickListener( PairedDataEditor owner, JTableHeader header, BasinTable table ) {
		this.owner = owner;
		this.header = header;
		this.table = table;
	}

	@Override
	public void mouseClicked( MouseEvent event ) {
		// columnAtPoint returns -1 when the point lies outside every column.
		int j = header.columnAtPoint( event.getPoint() ); // JTable column
		if ( j < 0 ) {
			return;
		}
		// Converting to the model index keeps the Part F test correct after the user moves
		// columns.
		int i = table.convertColumnIndexToModel( j ); // model column
		if ( i == 4 ) {
			owner.partFButton.doClick();
		}
	}
}
