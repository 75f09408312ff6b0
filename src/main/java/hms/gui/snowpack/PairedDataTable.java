/*
 * Table that shows one PairedDataRow per identifier through a PairedDataTableModel. Every column
 * gets a read-only-styled BooleanCellRenderer, fixed preferred widths and a row sorter. The
 * HEC-DSS File cell gets a DssFileCellEditor made fresh for the row being edited.
 */
package hms.gui.snowpack;

import hms.gui.element.file.DssFileCellEditor;
import hms.gui.element.file.DssFileEntry;
import hms.gui.table.BasinTable;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.HeaderCellRenderer;

import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class PairedDataTable extends BasinTable {
	static final String[] columnNames = { "Identifier", "Paired Data Name", "Part A", "Part C", "Part F", "HEC-DSS File" };
	final PairedDataEditor owner;

	PairedDataTable( PairedDataEditor owner, List rows ) {
		super();
		this.owner = owner;
		setModel( new PairedDataTableModel( owner, rows ) );
		getTableHeader().setDefaultRenderer( new HeaderCellRenderer() );
		// control column behaviors
		TableColumnModel tcm = getColumnModel();
		TableColumn column;
		// The loop covers every column, so each one uses the same renderer style whatever its
		// type.
		for ( int i = 0; i < tcm.getColumnCount(); i++ ) {
			column = tcm.getColumn( i );
			BooleanCellRenderer rend = new BooleanCellRenderer();
			rend.setReadOnlyStyle( true );
			column.setCellRenderer( rend );
		}
		// edit column widths
		final int COL_WIDTH_DATA_SET = 100;
		final int COL_WIDTH_PART_A = 100;
		final int COL_WIDTH_PART_F = 100;
		final int COL_WIDTH_PART_C = 50;
		final int COL_WIDTH_NEW = 50;
		final int COL_WIDTH_FILE = 300;
		tcm.getColumn( 0 ).setPreferredWidth( COL_WIDTH_DATA_SET );
		tcm.getColumn( 1 ).setPreferredWidth( COL_WIDTH_PART_A );
		tcm.getColumn( 2 ).setPreferredWidth( COL_WIDTH_PART_F );
		tcm.getColumn( 3 ).setPreferredWidth( COL_WIDTH_PART_C );
		tcm.getColumn( 4 ).setPreferredWidth( COL_WIDTH_NEW );
		tcm.getColumn( 5 ).setPreferredWidth( COL_WIDTH_FILE );
		setRowHeaderEnabled( false );
		setPopupMenuEnabled( false );
		setFillDownEnabled( false );
		setAutoResizeMode( AUTO_RESIZE_ALL_COLUMNS );
		// With sorting on, view rows and model rows can differ, which is why getCellEditor
		// converts the row before it looks up the data.
		setAutoCreateRowSorter( true );
	}

	@Override
    public TableCellEditor getCellEditor( int row, int column ) {
		int modelColumn = convertColumnIndexToModel( column );
        // Looks up the column by its "HEC-DSS File" identifier rather than a fixed index;
        // getColumnIndex throws IllegalArgumentException if no column has that identifier.
        if ( modelColumn == getColumnModel().getColumn( getColumnModel().getColumnIndex( "HEC-DSS File" ) ).getModelIndex() ) {
            // Converts the row index to the model before indexing getRows(), or a sorted view
            // would edit the wrong row.
            DssFileEntry p = getPairedDataModel().getRows().get( convertRowIndexToModel( row ) );
			// The editor is built around this row's entry, so each edit targets the row under the
			// cursor.
			DssFileCellEditor e = new DssFileCellEditor( p );
			e.setExtensions( new String[]{"dss"} );
			return e;
		}
		return super.getCellEditor( row, column );
	}

	final PairedDataTableModel getPairedDataModel() {
		return (PairedDataTableModel) getModel();
	}
}
