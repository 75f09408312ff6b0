/*
 * Shows the modal output control editor for a compute specification. It uses the ensemble panel
 * for ensemble analyses and the standard OutputControls panel otherwise. The same JDialog is
 * reused across calls, so each showing clears the old content and window listeners before adding
 * the new panel.
 */
package hms.gui.results.output;

import hms.Messages;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.awt.Frame;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class OutputControlsDialog {
    private final JDialog dialog;
    private final ComputeSpecification specification;

    /**
     * Instantiate a new OutputControlsDialog on top of the given frame.
     */
    public OutputControlsDialog(Frame frame, ComputeSpecification computeSpecification) {
        dialog = new JDialog(frame);
        this.specification = computeSpecification;
    }

    public void showDialog() {
        // Builds and shows the dialog on the event thread. Because the dialog is modal, setVisible
        // blocks inside this task until it closes.
        SwingUtilities.invokeLater(() -> {
                    dialog.setTitle(Messages.getString("TS_Output_Controls_Title"));
                    dialog.setResizable(true);
                    // Clears earlier listeners so only the new panel listens, even after repeated
                    // showDialog() calls.
                    for (WindowListener windowListener : dialog.getWindowListeners()) {
                        dialog.removeWindowListener(windowListener);
                    }

                    OutputControls panel;
                    boolean ensembleAnalysis = this.specification.getComputeType() == ComputeType.ENSEMBLE_ANALYSIS;
                    if (ensembleAnalysis)
                        panel = new EnsembleControlPanel(specification, dialog);
                    else
                        panel = new OutputControls(specification, dialog);

                    dialog.setSize(800, 600);
                    dialog.setModal(true);
                    dialog.setLocationRelativeTo(dialog.getParent());
                    dialog.getContentPane().removeAll();
                    dialog.getContentPane().add(panel);
                    // The panel is registered as the dialog's window listener, so it receives the
                    // dialog's window events.
                    dialog.addWindowListener(panel);

                    dialog.setVisible(true);
                }
        );
    }
}
