/*
 * Student's t copula panel that adds a degrees-of-freedom field above the repair combo. It moves
 * the correlation matrix and the degrees of freedom between the table, the field and a
 * StudentsTGenerator. The field is created in createAdjustmentPanel, which the base constructor
 * calls before loadFromModel, so the field exists when values are loaded.
 */
package hms.gui.correlation;

import hms.Messages;
import hms.model.copula.CopulaType;
import hms.model.copula.generator.CopulaGenerator;
import hms.model.copula.generator.StudentsTGenerator;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel that displays the Students-t Copula.
 *
 */
final class StudentTPanel extends CorrelatedSamplingPanel {

	/**
	 * Text field for editing the degrees of freedom
	 */
	private JTextField degreesField;

	/**
	 * Constructs a new StudentTPanel.
	 */
	public StudentTPanel(CopulaGenerator model) {
		super(model);
	}

	@Override
	protected String distributionName() {
		return CopulaType.STUDENTS_T.toString();
	}

	@Override
	protected JPanel createAdjustmentPanel() {
		// This runs from the super constructor; degreesField has no initializer, so this
		// assignment is not overwritten afterwards. "1" stays shown when the generator reports a
		// non-positive value.
		degreesField = new JTextField("1", 5);
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		// Add the label and field for the degrees of freedom
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.anchor = GridBagConstraints.LINE_START;
		constraints.fill = GridBagConstraints.NONE;

		int row = 0;
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 0;
		panel.add(new JLabel(Messages.get("UncertaintyParm_StudentTPanel_DegreesOfFreedom")), constraints);
		constraints.gridx = 1;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		panel.add(degreesField, constraints);

		// The second row puts the repair combo under the degrees field in the same two-column
		// layout.
		++row;

		// Add the label and combo for matrix adjustment
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		panel.add(new JLabel(Messages.get("UncertaintyParm_StudentTPanel_MatrixAdjustment")), constraints);
		constraints.gridx = 1;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		panel.add(adjustmentCombo, constraints);

		return panel;
	}

	@Override
	protected void loadFromModel() {
		if (model instanceof StudentsTGenerator generator) {
			double[][] matrix = generator.getCorrelation();
			if (matrix != null)
				table.setMatrix(matrix);
			double d = generator.getDegreesOfFreedom();
			// Values of zero or below keep the default text; positive values are shown through
			// String.valueOf, so 5 appears as 5.0.
			if (d > 0 && degreesField != null)
				degreesField.setText(String.valueOf(d));
		}
	}

	@Override
	protected void applyToModel(Component reference) {
		if (model instanceof StudentsTGenerator generator && degreesField != null) {
			try {
				double degreesOfFreedom = Double.parseDouble(degreesField.getText().trim());
				// Values below one reuse the NumberFormatException path, so the same warning
				// covers input that is not a number, such as "abc", and input that is too small,
				// such as "0.5".
				if (degreesOfFreedom < 1.0)
					throw new NumberFormatException("Must be >= 1");
				// The matrix and the degrees are written only after the degrees pass the check, so
				// on a warning the generator keeps both old values, although apply has already
				// reloaded the table.
				generator.setCorrelation(table.getMatrix());
				generator.setDegreesOfFreedom(degreesOfFreedom);
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(reference, Messages.get("UncertaintyParm_StudentTPanel_DegreesOfFreedom_Warning"));
			}
		}
	}

}
