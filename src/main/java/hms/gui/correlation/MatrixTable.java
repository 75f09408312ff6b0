package hms.gui.correlation;

import hms.gui.table.BasinTable;
import hms.gui.table.TableHeaderSizer;
import hms.model.sampling.SampledDimension;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * <code>MatrixTable</code> is a JTable for editing a correlation
 * matrix of sampled variables.
 *
 */
public class MatrixTable extends BasinTable {
	/**
	 * The dimension variables
	 */
	private final List<SampledDimension> variables;

	/**
	 * Creates a new <code>MatrixTable</code> based on specified
	 * variables.
	 */
	public MatrixTable(List<SampledDimension> variables) {
		// getVariableCount reads this copy, while the model is built from the list that was passed
		// in.
		this.variables = List.copyOf(variables);
		MatrixTableModel table = new MatrixTableModel(variables);

		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		setModel(table);
		// Sorting and filtering stay off so that view row i is always matrix row i, which
		// getMatrix reads in index order.
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		setSortingEnabled(false);
		setRowFilterEnabled(false);
		setPopupMenuEnabled(false);
		setFrozenColumnCount(0);
		DecimalCellRenderer numberRenderer = new DecimalCellRenderer();
		// The label column shares the renderer, which leaves column 0 unformatted.
		for (int col = 0; col < getColumnCount(); col++)
			getColumnModel().getColumn(col).setCellRenderer(numberRenderer);
		TableHeaderSizer.applyHeaderStyle(this);
	}

	/**
	 * Gets the table values as doubles.
	 */
	public double[][] getMatrix() {
		return ((MatrixTableModel) getModel()).toDoubleMatrix();
	}

	/**
	 * Sets matrix values.
	 */
	public void setMatrix(double[][] matrix) {
		((MatrixTableModel) getModel()).loadDoubles(matrix);
	}

	/**
	 * Gets the size of the correlation matrix.
	 */
	public int getVariableCount() {
		return variables.size();
	}

}
