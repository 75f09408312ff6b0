/*
 * Renders correlation cells as text with three decimals and shades each cell by its position.
 * Cells left of the diagonal get the table background, while the label column, the diagonal and
 * the upper triangle get the disabled combo-box background.
 */
package hms.gui.correlation;

import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.FlaggedValue;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Specialized cell renderer with exclusive decimal numbers in the cells.
 */
final class DecimalCellRenderer extends BooleanCellRenderer {

	/**
	 * Both colours are read from the look and feel once, when the renderer is constructed.
	 */
	private final Color disabledBackground;

	private final Color tableBackground;

	/**
	 * Decimal format
	 */
	private final DecimalFormat format;

	/**
	 * Creates a decimal cell renderer displaying exactly three decimal places.
	 */
	public DecimalCellRenderer() {
		disabledBackground = UIManager.getColor("ComboBox.disabledBackground");
		tableBackground = UIManager.getColor("Table.background");
		StringBuilder builder = new StringBuilder("0");
		// The pattern is "0.000", so 0.5 shows as 0.500 and -0.12345 as -0.123.
		builder.append('.').append("0".repeat(3));
		format = new DecimalFormat(builder.toString());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Column 0 holds row labels and is left as is, and values that are not FlaggedValue pass
		// through unformatted.
		if (value instanceof FlaggedValue flaggedValue && column > 0)
			value = format.format(flaggedValue.getValue());
		// Display for value as String
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setHorizontalAlignment(SwingConstants.LEFT);
		if (!isSelected) {
			// Table columns are offset by one for the label column: row 2, column 2 is matrix
			// entry (2,1) and gets the table background, while row 1, column 2 is diagonal entry
			// (1,1) and gets the disabled colour. Selected cells keep the selection colour.
			if (column <= row && column != 0)
				c.setBackground(tableBackground);
			else
				c.setBackground(disabledBackground);
		}

		return c;
	}

}
