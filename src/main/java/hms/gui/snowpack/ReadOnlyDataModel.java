/*
 * Table model that types column 3 as Double and all other columns as Object. It rejects edits to
 * every cell, whatever lock state the parent keeps.
 */
package hms.gui.snowpack;

import hms.gui.table.LockableTableModel;

class ReadOnlyDataModel extends LockableTableModel {
    final PairedDataEditor owner;

    ReadOnlyDataModel( PairedDataEditor owner, Object[] columnNames, int rowCount ) {
        super( columnNames, rowCount );
        this.owner = owner;
    }

    @Override
    public Class<?> getColumnClass( int col ) {
        switch ( col ) {
            case 3:
                return Double.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable( int row, int col ) {
        return false;
    }
}
