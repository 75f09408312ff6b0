/*
 * Modal dialog that shows one tab per copula generator that has variables, and writes edited
 * matrices back on Apply. show collects the generator for each supported copula type into an
 * EnumMap, skipping null generators and those with no variables. It then builds the dialog and
 * blocks in setVisible until the dialog is disposed. Apply runs apply on every panel in tab order,
 * and Close disposes the dialog without applying.
 */
package hms.gui.correlation;

import hms.Messages;
import hms.model.sampling.UncertaintyAnalysis;
import hms.model.copula.CopulaType;
import hms.model.copula.generator.CopulaGenerator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Dialog for editing the correlation matrices of the copula generators.
 *
 */
public class CorrelationDialog extends JDialog {

	/**
	 * List storing the panels
	 */
	private final List<CorrelatedSamplingPanel> panels = new ArrayList<>();

	/**
	 * Constructs a CorrelationDialog.
	 */
	private CorrelationDialog(Component owner, Map<CopulaType, CopulaGenerator> generators) {
		// The dialog is application-modal and owned by the owner's window, so setVisible in show
		// blocks and the rest of the application stays unreachable until it closes.
		super(SwingUtilities.getWindowAncestor(owner), Messages.get("CorrelatedSampling_EditCorrelation"), Dialog.ModalityType.APPLICATION_MODAL);
		// Create tabbed pane
		JTabbedPane tabbedPane = new JTabbedPane();

		CorrelatedSamplingPanel panel;
		for (Map.Entry<CopulaType, CopulaGenerator> entry : generators.entrySet()) {
			CopulaType type = entry.getKey();
			CopulaGenerator generator = entry.getValue();
			// Only Gaussian and Student's t panels exist; any other type in the map throws, and no
			// dialog is built.
			switch (type) {
			case GAUSSIAN:
				panel = new GaussianPanel(generator);
				break;
			case STUDENTS_T:
				panel = new StudentTPanel(generator);
				break;
			default:
				throw new UnsupportedOperationException(Messages.get("CorrelatedSampling_Unsupported"));
			}

			panels.add(panel);
			tabbedPane.addTab(type.getDisplayName(), panel);
		}

		// Buttons panel
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonsPanel.add(createApplyButton());
		buttonsPanel.add(createCloseButton());

		add(tabbedPane, BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows the CorrelationDialog.
	 */
	public static void show(Component window, UncertaintyAnalysis event) {
		// An EnumMap iterates in the enum's declaration order, so the tabs follow that order
		// whatever order getSupportedTypes returns.
		Map<CopulaType, CopulaGenerator> copulaGenerators = new EnumMap<>(CopulaType.class);
		for (CopulaType type : CopulaType.getSupportedTypes()) {
			CopulaGenerator generator = event.getGenerator(type);
			if (generator != null && !generator.getVariables().isEmpty())
				copulaGenerators.put(type, generator);
		}

		CorrelationDialog dialog = new CorrelationDialog(window, copulaGenerators);
		dialog.setVisible(true);
	}

	/**
	 * Constructs new apply button.
	 */
	private JButton createApplyButton() {
		JButton result = new JButton(Messages.get("CorrelatedSampling_Apply"));
		// Apply leaves the dialog open, so the user can fix a matrix that was rejected and apply
		// again.
		result.addActionListener(__ -> applyAll());

		return result;
	}

	/**
	 * Constructs a new close button.
	 */
	private JButton createCloseButton() {
		JButton result = new JButton(Messages.get("CorrelatedSampling_Close"));
		// Closing discards any edits that were not applied.
		result.addActionListener(__ -> dispose());
		return result;
	}

	/**
	 * Applies all changes to the model.
	 */
	private void applyAll() {
		// Apply changes to all panels
		panels.forEach(tab -> tab.apply(this));
	}

}
