/*
 * Describes the three-column unstructured discretization table and reads each cell from an
 * UnstructuredConnectionRow. Every cell is read-only and never marked modified.
 */
package hms.gui.k.editors;

import hms.Messages;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The model is used by GUI to retrieve data from appropriate elements.
 */
public class UnstructuredTableModel extends DiscretizationTableModelBase {

	UnstructuredTableModel(BasinTypeContext b) {
		super(b);
	}

	@Override
	public void populate() {

		columnNames = new String[] {
				Messages.getString("Global_Discretization_Subbasin"),
				Messages.getString("Global_Discretization_File"),
				Messages.getString("Global_Unstructured_Connections")
		};
		
		// All three columns are typed String, matching the text the row getters return.
		columnClasses = new Class<?>[columnNames.length];
		Arrays.fill(columnClasses, String.class);

		super.populate();

	}

	@Override
	public List<String> getHiddenColumns() {
		return Collections.emptyList();
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Each row is cast to UnstructuredConnectionRow. Column 0 gives the name, 1 the file path,
		// 2 the connection count as text, and any other index gives null.
		UnstructuredConnectionRow inspectedEntry = (UnstructuredConnectionRow) rows.get(row);

		if (0 == column) {
			return inspectedEntry.getName();
		}

		if (1 == column) {
			return inspectedEntry.getPathToFile();
		}

		if (2 == column) {
			return inspectedEntry.getNumberOfConnectionsText();
		}

		return null;
	}

	@Override
	public boolean isCellEditable(int r, int c) {
		return false;
	}

	@Override
	public boolean isCellModified(int row, int column) {
		return false;
	}
}
