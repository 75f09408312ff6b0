/*
 * Builds and shows the modal dialog where a user picks a simulation and an output file for the
 * statistics report. Selecting a simulation clears reportSource and starts a ReportSourceWorker
 * that fills it in later. The Generate button checks the inputs and that the source is ready, then
 * starts a ReportGenerationWorker, which closes this dialog when it finishes. selectedSimulation,
 * baseSimulation and reportSource are shared with ReportSourceWorker, which reads the first two
 * and writes the third.
 */
package hms.gui.statsreport;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.report.OutputPathPanel;
import hms.gui.report.StandardReportUtil;
import hms.gui.widgets.ProgressDialog;
import hms.report.basin.SummaryReporter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.nio.file.Path;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class StatisticsReportDialog {
    final static Logger LOG = Logger.getLogger(StatisticsReportDialog.class.getName());
    private final JDialog dialog = new JDialog();
    private JPanel listPanel;
    private OutputPathPanel outputChooser;
    String selectedSimulation;
    String baseSimulation;
    /**
     * Null while no simulation is chosen, or while its source is still being built or has failed;
     * generateReport returns silently in that case.
     */
    SummaryReporter reportSource;

    public StatisticsReportDialog() {
        dialog.setTitle(Messages.getString("StatisticsReportDialog_Title"));
        dialog.setSize(500, 750);
        dialog.setMinimumSize(new Dimension(500, 0));
        dialog.setLocationRelativeTo(Hms.hmsFrame());
        dialog.setIconImage(Icons.getIcon("PROG_16").getImage());
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL); // Wait for this dialog to be completed before interacting with other windows

        JPanel container = new JPanel();
        container.setLayout(new BorderLayout(0, 0));
        container.add(createCenterPanel(), BorderLayout.CENTER);
        container.add(createButtonPanel(), BorderLayout.SOUTH);
        dialog.add(container);

        dialog.pack();
        // The dialog appears only if the initial selection event set baseSimulation while the
        // center panel was being built. Because the dialog is application modal, setVisible(true)
        // returns only after it is closed.
        dialog.setVisible(baseSimulation != null);
    }

    private JPanel createCenterPanel() {
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout(0, 0));
        centerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        buildSimulationList();
        centerPanel.add(listPanel, BorderLayout.CENTER);

        outputChooser = new OutputPathPanel();
        centerPanel.add(outputChooser, BorderLayout.SOUTH);

        return centerPanel;
    }

    private void buildSimulationList() {
        listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        SimulationSelectorPanel selPanel = new SimulationSelectorPanel();
        // The listener is added before the current selection is fired; otherwise the initial event
        // would reach no listener.
        selPanel.addSelectionListener(this::onSelectionChanged);
        selPanel.fireCurrentSelection(); // Simulate a property change event so data is refreshed from the default selection
        listPanel.add(selPanel);
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        JButton generateButton = new JButton(Messages.getString("StatisticsReportDialog_Generate"));
        generateButton.addActionListener(e -> generateReport());

        JButton cancelButton = new JButton(Messages.getString("StatisticsReportDialog_Cancel"));
        // Cancel closes and releases the dialog without touching any running worker.
        cancelButton.addActionListener(e -> {
            dialog.setVisible(false);
            dialog.dispose();
        });

        buttonPanel.add(generateButton);
        buttonPanel.add(cancelButton);

        return buttonPanel;
    }

    private void generateReport() {
        String path = outputChooser.getPath();

        // Validate input
        if (selectedSimulation == null || selectedSimulation.equals(Messages.getString("SimulationCombo_None"))) {
            JOptionPane.showMessageDialog(null, Messages.getString("StatisticsReportDialog_Warning_Choose_Simulation"), Messages.getString("StatisticsReportDialog_Warning_Insufficient_Input"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // String.endsWith is case sensitive, so "report.HTML" is rejected the same way as a path
        // with no extension.
        if (!path.endsWith(".html")) {
            JOptionPane.showMessageDialog(null, Messages.getString("StatisticsReportDialog_Warning_Choose_Output"), Messages.getString("StatisticsReportDialog_Warning_Insufficient_Input"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (reportSource == null)
            return; // Nothing to do

        ProgressDialog progressDialog = new ProgressDialog(dialog);
        progressDialog.setTitle(Messages.getString("StatisticsReportDialog_Progress_Title"));
        progressDialog.setLocationRelativeTo(dialog);

        // The run type is parsed from the base simulation name stored by onSelectionChanged.
        ReportGenerationWorker worker = ReportGenerationWorker.builder()
                .setSource(reportSource)
                .setOutput(Path.of(path))
                .setProgressDialog(progressDialog)
                .setParentDialog(dialog)
                .setOptions(StandardReportUtil.parseSimulationType(baseSimulation))
                .build();

        // Returns at once; the worker shows progress, then hides and disposes this dialog in its
        // done step.
        worker.execute();
    }

    private void onSelectionChanged(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals(Messages.getString("SimulationCombo_Property_Selected"))) {
            // An event with no base simulation name is ignored and leaves the earlier selection
            // and source in place.
            if (evt.getOldValue() == null) {
                return;
            }

            String selectionText = Messages.getString("SimulationCombo_None");
            // A null selection is stored as the localized "none" label, which generateReport
            // rejects.
            selectedSimulation = evt.getNewValue() == null ? selectionText : evt.getNewValue().toString();
            baseSimulation = evt.getOldValue().toString();
            // Cleared before the new source is requested, so Generate does nothing until the
            // matching worker stores a result.
            reportSource = null;

            if (selectedSimulation.equals(selectionText)) {
                return;
            }
            refreshReportSource(baseSimulation, selectedSimulation);
        }
    }

    private void refreshReportSource(String base, String selected) {
        // Each change starts a new worker; older ones keep running, but their done step discards
        // results for a pair that is no longer current.
        new ReportSourceWorker(this, base, selected).execute();
    }
}
