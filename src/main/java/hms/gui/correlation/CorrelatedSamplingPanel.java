/*
 * Base panel for editing one copula generator's correlation matrix in a MatrixTable, with a
 * repair-method combo below it. The constructor builds the table from the generator's variables,
 * asks createAdjustmentPanel for the south panel, then calls loadFromModel, so a subclass can
 * create fields in createAdjustmentPanel and fill them in loadFromModel. apply commits any open
 * cell edit and validates the matrix. It then does one of three things: writes the matrix through
 * applyToModel, offers a repaired matrix for confirmation, or shows a warning that names the
 * problem.
 */
package hms.gui.correlation;

import hms.Messages;
import hms.gui.table.BasinTable;
import hms.gui.table.FlaggedValue;
import hms.gui.table.HeaderCellRenderer;
import hms.model.copula.generator.CopulaGenerator;
import hms.model.copula.repair.CorrelationRepairer;
import hms.model.copula.repair.RepairMethod;
import hms.model.copula.repair.RepairStrategy;
import hms.util.MatrixStatus;
import hms.util.MatrixValidator;
import hms.ValidationResult;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Base class for the Correlated Sampling Panels
 *
 */
abstract class CorrelatedSamplingPanel extends JPanel {

	/**
	 * The copula generator that is displayed
	 */
	final CopulaGenerator model;

	/**
	 * The table used for the correlation matrix
	 */
	MatrixTable table;

	/**
	 * The combobox for matrix adjustment
	 */
	JComboBox<RepairMethod> adjustmentCombo;

	/**
	 * Constructs a new correlated sampling panel.
	 */
	CorrelatedSamplingPanel(CopulaGenerator model) {
		// The table goes in the centre and the adjustment controls in the south.
		super(new BorderLayout());
		this.model = model;
		// The table starts as an identity matrix sized to the variable count; loadFromModel
		// overwrites it only when the generator holds a matrix.
		table = new MatrixTable(model.getVariables());
		// The combo lists every RepairMethod constant; with NONE selected, a matrix that is not
		// positive semidefinite is rejected rather than repaired.
		adjustmentCombo = new JComboBox<>(RepairMethod.values());

		// Scroll pane for the table
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));

		add(scrollPane, BorderLayout.CENTER);
		// createAdjustmentPanel is overridable and runs here, before any subclass constructor
		// body; StudentTPanel overrides it to add its degrees-of-freedom field.
		add(createAdjustmentPanel(), BorderLayout.SOUTH);

		// This must follow the adjustment panel, because StudentTPanel's loadFromModel writes into
		// the field created there.
		loadFromModel();
	}

	/**
	 * The label keeps its natural width in column 0, and the combo takes all extra horizontal
	 * space in column 1.
	 */
	JPanel createAdjustmentPanel() {
		JPanel adjustmentPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		adjustmentPanel.add(new JLabel(Messages.get("CorrelatedSampling_MatrixAdjustment")), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		adjustmentPanel.add(adjustmentCombo, gbc);
		return adjustmentPanel;
	}

	/**
	 * Loads the parameters from the model, overwriting the existing content.
	 */
	protected abstract void loadFromModel();

	/**
	 * Applies the changes in the view to the model.
	 */
	protected abstract void applyToModel(Component reference);

	/**
	 * Gets the name of the distribution.
	 */
	protected abstract String distributionName();

	/**
	 * Applies the changes to the model.
	 */
	public void apply(Component reference) {
		// Stopping the editor commits a value typed but not yet confirmed, so getMatrix sees it;
		// otherwise the last edit would be left out.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		double[][] matrix = table.getMatrix();
		ValidationResult vr = MatrixValidator.validate(matrix, table.getVariableCount());

		if (vr.isValid()) {
			// setMatrix forces the diagonal to 1 and resets the backup that drives modified-cell
			// flags, so applied edits stop showing as changed.
			table.setMatrix(matrix);
			applyToModel(reference);
		} else if (vr.getStatus() == MatrixStatus.NOT_POSITIVE_SEMIDEFINITE && adjustmentCombo.getSelectedItem() != RepairMethod.NONE) {
			RepairMethod method = (RepairMethod) adjustmentCombo.getSelectedItem();
			double[][] newCorrelation = adjustMatrix(matrix, method);
			// The repaired matrix replaces the table content and reaches the model only if the
			// user answers Yes; otherwise nothing changes.
			if (newCorrelation != null && confirmAdjustment(reference, newCorrelation, method)) {
				table.setMatrix(newCorrelation);
				applyToModel(reference);
			}
		} else {
			// The distribution name is wrapped as a MessageFormat argument for the
			// positive-definite message.
			Object[] distributionName = new Object[] { distributionName() };
			String errorMessage = switch (vr.getStatus()) {
			case NULL_MATRIX -> Messages.get("CorrelatedSampling_EmptyMatrix");
			case NON_FINITE_ENTRY -> Messages.get("CorrelatedSampling_Finite");
			case WRONG_DIMENSIONS -> Messages.get("CorrelatedSampling_MatrixSymmetry");
			case NOT_POSITIVE_SEMIDEFINITE -> MessageFormat.format(Messages.get("CorrelatedSampling_PositiveDefinite"), distributionName);
			};
			String title = Messages.get("CorrelatedSampling_InvalidMatrix");
			JOptionPane.showMessageDialog(reference, errorMessage, title, JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Returns an empty array for null or NONE; otherwise it wraps the matrix for commons-math and
	 * repairs it with the strategy for the chosen method, using the constants 1e-12 and 10.0.
	 */
	private double[][] adjustMatrix(double[][] matrix, RepairMethod method) {
		if (method == null || method.equals(RepairMethod.NONE))
			return new double[][] {};
		Array2DRowRealMatrix source = new Array2DRowRealMatrix(matrix);
		RealMatrix newCorrelation = CorrelationRepairer.repairUntilPositiveDefinite(source, RepairStrategy.forMethod(method), 1e-12, 10.0);
		return newCorrelation.getData();
	}

	/**
	 * Builds a read-only preview of the repaired matrix; for a 3x3 result the headers are "", V1,
	 * V2, V3 and each row starts with its label, giving 4 columns. Returns true only for Yes, so
	 * No or closing the dialog leaves everything unchanged.
	 */
	private boolean confirmAdjustment(Component reference, double[][] newCorrelation, RepairMethod method) {
		// Construct column headers
		String[] columnHeaders = new String[newCorrelation.length + 1];
		columnHeaders[0] = "";
		for (int i = 0; i < newCorrelation.length; i++)
			columnHeaders[i + 1] = "V" + (i + 1);
		// Construct the data with row label
		Object[][] data = new Object[newCorrelation.length][newCorrelation.length + 1];
		for (int row = 0; row < newCorrelation.length; row++) {
			data[row][0] = "V" + (row + 1);
			for (int col = 0; col < newCorrelation[row].length; col++)
				data[row][col + 1] = new FlaggedValue(newCorrelation[row][col]);
		}
		// Create the non-editable JTable and set header renderers
		BasinTable newCorrelationTable = new BasinTable(data, columnHeaders);
		DecimalCellRenderer renderer = new DecimalCellRenderer();
		for (int col = 0; col < newCorrelationTable.getColumnCount(); col++)
			newCorrelationTable.getColumnModel().getColumn(col).setCellRenderer(renderer);
		// A disabled table stops edits in the preview, since only the user's Yes or No matters
		// here.
		newCorrelationTable.setEnabled(false);
		newCorrelationTable.getTableHeader().setDefaultRenderer(new HeaderCellRenderer());
		JScrollPane scrollPane = new JScrollPane(newCorrelationTable);
		scrollPane.setPreferredSize(new Dimension(350, 150));
		// Display the JTable as a JOptionPane message
		String confirmationMessage = MessageFormat.format(Messages.get("CorrelatedSampling_MatrixAdjusted"), distributionName(), method);
		Object[] attentionMessage = { confirmationMessage, scrollPane };
		String title = Messages.get("CorrelatedSampling_ConfirmMatrixTitle");
		int option = JOptionPane.showConfirmDialog(reference, attentionMessage, title, JOptionPane.YES_NO_OPTION);
		return option == JOptionPane.YES_OPTION;
	}

}
