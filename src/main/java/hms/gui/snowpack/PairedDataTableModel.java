/*
 * Table model holding one PairedDataRow per identifier, in list order; each row looks up its
 * record as it is built. Column names come from PairedDataTable.columnNames, and getValueAt maps
 * columns 0 to 5 onto the row's fields. Only columns 1, 2 and 5 accept edits.
 */
package hms.gui.snowpack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class PairedDataTableModel extends AbstractTableModel {
    private final List<PairedDataRow> rows = new ArrayList();
    final PairedDataEditor owner;

    PairedDataTableModel( PairedDataEditor owner, List /* ids */ ids ) {
        super();
        this.owner = owner;
        // Each element of ids is cast to String, so any other element type throws
        // ClassCastException here.
        for (Object id1 : ids) {
            String id = (String) id1;
            PairedDataRow row = new PairedDataRow( id );
            rows.add( row );
        }
    }

    @Override
    public String getColumnName( int column ) {
        return PairedDataTable.columnNames[column];
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return PairedDataTable.columnNames.length;
    }

    @Override
    public boolean isCellEditable( int row, int column ) {
        switch ( column ) {
            case 1:
            case 2:
            case 5:
                return true;
            default:
                return false;
        }
    }

    @Override
    public Object getValueAt( int row, int column ) {
        // Stays null for a column outside 0 to 5.
        Object o = null;
        PairedDataRow pdr = rows.get( row );
        switch ( column ) {
            case 0:
                o = pdr.identifier;
                break;
            case 1:
                o = pdr.pairedDataName;
                break;
            case 2:
                o = pdr.partA;
                break;
            case 3:
                o = pdr.partC;
                break;
            case 4:
                o = pdr.partF;
                break;
            case 5:
                o = pdr.dssFileName;
                break;
        }
        return o;
    }

    @Override
    public void setValueAt( Object value, int row, int column ) {
        PairedDataRow pdr = rows.get( row );
        switch ( column ) {
            case 1:
                // Renaming reloads the record, and a found record also replaces the row's
                // dssFileName. A null value becomes the text "null".
                pdr.loadPairedData( String.valueOf( value ) );
                break;
            case 2:
                pdr.partA = String.valueOf( value );
                break;
            case 5:
                pdr.dssFileName = String.valueOf( value );
                break;
        }
    }

    /**
     * Read-only view over the live list, so it reflects later setRows calls.
     */
    final List<PairedDataRow> getRows() {
        return Collections.unmodifiableList( rows );
    }

    /**
     * Replaces all rows, then fires a full data change so the table and its sorter refresh.
     */
    final void setRows( List<PairedDataRow> rowsUnmodifiable ) {
        rows.clear();
        rows.addAll( rowsUnmodifiable );
        fireTableDataChanged();
    }
}
