package hms.gui.correlation;

import hms.Messages;
import hms.gui.table.FlaggedValue;
import hms.gui.widgets.table.ModifiableTableModel;
import hms.model.sampling.SampledDimension;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * Matrix table model.
 *
 */
final class MatrixTableModel extends AbstractTableModel implements ModifiableTableModel {
	/**
	 * The dimensions included in the model.
	 */
	private final List<SampledDimension> variables;

	/**
	 * Two-dimensional array storing the matrix elements.
	 */
	private final FlaggedValue[][] values;

	/**
	 * Backup copy of the matrix for detecting modified cells.
	 */
	private final double[][] backup;

	/**
	 * Constructs a new matrix table model.
	 */
	MatrixTableModel(List<SampledDimension> dimensions) {
		this.variables = dimensions;
		int size = dimensions.size();
		// Starts as the identity matrix until loadDoubles overwrites it.
		values = new FlaggedValue[size][size];
		backup = new double[size][size];
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				double value = i == j ? 1.0 : 0.0;
				values[i][j] = new FlaggedValue(value);
				backup[i][j] = value;
			}
		}
	}

	@Override
	public int getRowCount() {
		return variables.size();
	}

	@Override
	public int getColumnCount() {
		// One extra leading column for the row labels; table column c maps to matrix column c - 1.
		return variables.size() + 1;
	}

	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0)
			return "Variable";
		else
			return columnTitle(variables.get(columnIndex - 1));
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the lower triangle and the diagonal can be edited. For example, row 2 allows
		// columns 1 to 3, which are matrix columns 0 to 2.
		return columnIndex != 0 && columnIndex <= rowIndex + 1;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0)
			return rowLabel(variables.get(rowIndex));
		else
			return values[rowIndex][columnIndex - 1];
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Same rule as isCellEditable, so calls made in code cannot write the upper triangle
		// either.
		if (columnIndex == 0 || columnIndex > rowIndex + 1)
			return;
		try {
			double value;
			if (aValue instanceof FlaggedValue flaggedValue)
				value = flaggedValue.getValue();
			else if (aValue instanceof Number number)
				value = number.doubleValue();
			else {
				String string = aValue.toString().trim();
				// Blank input takes the same path as unparsable input.
				if (string.isEmpty())
					throw new NumberFormatException("empty");
				value = Double.parseDouble(string);
			}

			FlaggedValue flaggedValue = new FlaggedValue(value);
			values[rowIndex][columnIndex - 1] = flaggedValue;
			// Writing (r, c) also writes (c, r), so the matrix stays symmetric.
			values[columnIndex - 1][rowIndex] = new FlaggedValue(flaggedValue);
			fireTableCellUpdated(rowIndex, columnIndex);
			// Matrix cell (c - 1, r) appears at table column r + 1.
			fireTableCellUpdated(columnIndex - 1, rowIndex + 1);
		} catch (NumberFormatException ex) {
			String title = Messages.get("CorrelatedSampling_InvalidMatrix");
			JOptionPane.showMessageDialog(null, Messages.get("CorrelatedSampling_InvalidNumber"), title, JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Returns the matrix values as double array.
	 */
	double[][] toDoubleMatrix() {
		int size = variables.size();
		double[][] result = new double[size][size];
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++)
				result[i][j] = values[i][j].getValue();
		}
		return result;
	}

	/**
	 * Sets values from an existing matrix of doubles; the diagonal is set to 1.
	 */
	void loadDoubles(double[][] data) {
		int size = variables.size();
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				// The diagonal is always 1, whatever data holds. data must be at least size by
				// size.
				double value = i == j ? 1.0 : data[i][j];
				values[i][j] = new FlaggedValue(value);
				// Resetting the backup means no cell reports as modified after a load.
				backup[i][j] = value;
			}
		}
		fireTableDataChanged();
	}

	@Override
	public boolean isCellModified(int rowIndex, int columnIndex) {
		// Exact comparison, so retyping the stored value does not mark the cell as modified.
		return columnIndex > 0 && values[rowIndex][columnIndex - 1].getValue() != backup[rowIndex][columnIndex - 1];
	}

	/**
	 * Extracts a display name for the column header from a
	 * {@link SampledDimension}.
	 */
	private static String columnTitle(SampledDimension dimension) {
		String[] parts = splitName(dimension);
		return parts[2] + "\n" + extractDescription(parts[0]);
	}

	/**
	 * Extracts a display name for the row label from a {@link SampledDimension}.
	 */
	private static String rowLabel(SampledDimension dimension) {
		String[] parts = splitName(dimension);
		return parts[2] + ":" + extractDescription(parts[0]);
	}

	/**
	 * Splits the name of the given dimension.
	 */
	private static String[] splitName(SampledDimension dimension) {
		String name = dimension.getName();
		String[] parts = name.split("\\|");
		// Names without exactly three '|' parts show empty labels. For "a - b|x|c" the header is
		// "c" then "b" on a new line, and the row label is "c:b".
		return parts.length == 3 ? parts : new String[] { "", "", "" };
	}

	/**
	 * Extracts a description from the given name.
	 */
	private static String extractDescription(String name) {
		String[] parts = name.split(" - ");
		// Needs exactly one " - ", so "X - Y" gives "Y", while "X" or "X - Y - Z" gives "".
		return parts.length == 2 ? parts[1] : "";
	}

}
