/*
 * Table model that types column 3 as Double and column 4 as Boolean, so a JTable's default
 * renderers show them as numbers and checkboxes; other columns stay Object.
 */
package hms.gui.snowpack;

import hms.gui.table.LockableTableModel;

class EditableFlagModel extends LockableTableModel {
	final PairedDataEditor owner;

	EditableFlagModel( PairedDataEditor owner, Object[] columnNames, int rowCount ) {
		super( columnNames, rowCount );
		this.owner = owner;
	}

	@Override
	public Class<?> getColumnClass( int col ) {
            switch ( col ) {
                case 3:
                    return Double.class;
                case 4:
                    return Boolean.class;
                default:
                    return Object.class;
            }
	}
}
