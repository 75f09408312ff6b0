/*
 * Builds and shows an application-modal dialog for choosing what goes into a standard report and
 * where it is saved. Picking a simulation reaches onSimulationSelected, which either empties the
 * selection panels or starts a SimulationDataLoader. applySimulationData rebuilds the three
 * selection panels from loaded data. The Generate button validates the run, path and selections,
 * then hands them to a ReportWorker, which closes this dialog when it finishes. reportData ties
 * these steps together: applySimulationData sets it, resetPanels clears it, and generation
 * requires it.
 */
package hms.gui.report.standard;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.report.OutputPathPanel;
import hms.gui.report.StandardReportUtil;
import hms.gui.widgets.ProgressDialog;
import hms.report.basin.SummaryReporter;
import hms.summary.kind.RunType;
import hms.summary.kind.SummaryKind;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

/**
 * This dialog is used for Generating a Standard Report
 */

public class StandardReportDialog {
    static final Logger LOGGER = Logger.getLogger(StandardReportDialog.class.getName());
    /**
     * previousSimulation holds the selected type's enum name, taken from the event's old value;
     * currentSimulation holds the selected run name or the None text.
     */
    String currentSimulation, previousSimulation;
    /**
     * Null until loaded data is applied, and null again after a reset; generateStandardReport does
     * nothing while it is null.
     */
    private SummaryReporter reportData;


    private final JDialog dialog;
    private JPanel optionsPanel;
    private JPanel tablesContainer;


    private SimulationSelectionPanel simulationSelector;
    private GlobalSummaryOptionPanel globalSummaryOption;
    private GlobalParameterSummaryPanel globalParameterPanel;
    private ElementParameterSummaryPanel elementParameterPanel;
    private ElementTimeSeriesPanel elementTimeSeriesPanel;
    private OutputPathPanel outputPathPanel;

    public StandardReportDialog() {
        dialog = new JDialog();
        dialog.setTitle(Messages.getString("StandardReportDialog_Title"));
        dialog.setSize(500, 750);
        // pack() below replaces this size with the preferred one; the minimum width still keeps
        // the dialog at least 500 pixels wide.
        dialog.setMinimumSize(new Dimension(500, 0));
        dialog.setLocationRelativeTo(Hms.hmsFrame());
        dialog.setIconImage(Icons.getIcon("PROG_16").getImage());
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));

        JPanel centerPanel = createCenterPanel();
        mainPanel.add(centerPanel, BorderLayout.CENTER);

        JPanel buttonPanel = createButtonPanel();
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        dialog.add(mainPanel);
        dialog.pack();
        // Stays hidden unless the notifySelection call made during construction set
        // previousSimulation. Because the dialog is application-modal, showing it blocks this
        // constructor until the dialog closes.
        dialog.setVisible(previousSimulation != null);
    }

    /**
     * creates dialog's central panel
     *
     * @return dialog's central panel
     */
    private JPanel createCenterPanel() {
        var panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 0));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));

        // Must run before the next line, since it assigns optionsPanel.
        createOptionsPanel();
        //tablesContainer will be set in createOptionsPanel method
        panel.add(optionsPanel, BorderLayout.CENTER);

        outputPathPanel = new OutputPathPanel();
        panel.add(outputPathPanel, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * creates the options panel
     */
    private void createOptionsPanel(){
        optionsPanel = new JPanel();
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

        simulationSelector = new SimulationSelectionPanel();
        simulationSelector.addListener(this::onSimulationSelected);

        // Global Summary Option Panel
        globalSummaryOption = new GlobalSummaryOptionPanel();

        // these will be set to non-empty only when user selects a Run and Run has results
        tablesContainer = new JPanel();
        tablesContainer.setLayout(new BorderLayout());

        // Fired only after the listener is registered and tablesContainer exists, because the
        // handler may call resetPanels, which fills that container and packs the dialog.
        simulationSelector.notifySelection();

        optionsPanel.add(simulationSelector);
        optionsPanel.add(globalSummaryOption);
        optionsPanel.add(tablesContainer);
    }

    private JPanel createButtonPanel() {
        var panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        JButton generateButton = new JButton(Messages.getString("StandardReportDialog_Generate"));
        generateButton.addActionListener((evt) -> generateStandardReport());

        JButton cancelButton = new JButton(Messages.getString("StandardReportDialog_Cancel"));
        cancelButton.addActionListener((evt) -> {
            dialog.setVisible(false);
            dialog.dispose();
        });

        panel.add(generateButton);
        panel.add(cancelButton);
        return panel;
    }


    private void loadSelectedSimulation() {
        // Passes the type name and run name to a SimulationDataLoader and starts it; this method
        // itself leaves the panels untouched.
        String oldName = previousSimulation, newName = currentSimulation;

        var worker = new SimulationDataLoader(this, oldName, newName);

        worker.execute();
    }

    /**
     * Rebuilds the selection panels from the loaded simulation data
     * @param simulationData the loaded report data and selectable names
     */
    void applySimulationData(SimulationData simulationData) {
        reportData = simulationData.getReportData();

        // Clear previous panels
        tablesContainer.removeAll();

        // Creates new split panes each time, because removeAll above dropped the old ones and the
        // panels placed in them are also new.
        List<JSplitPane> jSplitPanes = StandardReportUtil.createSplitPanes();
        JSplitPane mainDivider = jSplitPanes.get(0);
        JSplitPane innerDivider = jSplitPanes.get(1);

        globalParameterPanel = new GlobalParameterSummaryPanel(simulationData.getGlobalParameters());
        elementParameterPanel = new ElementParameterSummaryPanel(simulationData.getElementParameters());
        elementTimeSeriesPanel = new ElementTimeSeriesPanel(simulationData.getTimeSeriesNames());

        // global parameter panel on the main divider, element panels on the inner divider
        mainDivider.setLeftComponent(globalParameterPanel);
        innerDivider.setLeftComponent(elementParameterPanel);
        innerDivider.setRightComponent(elementTimeSeriesPanel);

        tablesContainer.add(mainDivider);
        tablesContainer.revalidate();
        tablesContainer.repaint();
        // Packs so the dialog resizes to the new panels' preferred sizes.
        dialog.pack();
    }

    /**
     * Replaces the selection panels with empty ones
     */
    final void resetPanels(){
        // Clearing this keeps generateStandardReport from reading selections out of the emptied
        // panels.
        reportData = null;

        // Clear panels
        tablesContainer.removeAll();

        List<JSplitPane> jSplitPanes = StandardReportUtil.createSplitPanes();
        JSplitPane mainDivider = jSplitPanes.get(0);
        JSplitPane innerDivider = jSplitPanes.get(1);

        // Built from empty inputs and then reset. For the time-series panel, reset returns at once
        // because its list is empty, so that panel stays blank.
        globalParameterPanel = new GlobalParameterSummaryPanel(new HashMap<>());
        elementParameterPanel = new ElementParameterSummaryPanel(new HashMap<>());
        elementTimeSeriesPanel = new ElementTimeSeriesPanel(new ArrayList<>());

        globalParameterPanel.reset();
        elementParameterPanel.reset();
        elementTimeSeriesPanel.reset();

        // global parameter panel on the main divider, element panels on the inner divider
        mainDivider.setLeftComponent(globalParameterPanel);
        innerDivider.setLeftComponent(elementParameterPanel);
        innerDivider.setRightComponent(elementTimeSeriesPanel);

        tablesContainer.add(mainDivider);
        tablesContainer.revalidate();
        tablesContainer.repaint();
        dialog.pack();
    }

    /**
     * This is the generate report function that handles the button generate
     */
    private void generateStandardReport() {
        // validateInputs shows its own warning, so this only needs to stop on false.
        boolean valid = StandardReportUtil.validateInputs(currentSimulation, outputPathPanel.getPath());

        if (!valid){
            return;
        }

        // With no loaded data there is nothing to report on, so this returns without a message.
        if (reportData == null) {
            return;
        }
        Path outputPath = Path.of(outputPathPanel.getPath());
        List<SummaryKind> summarySelections = new ArrayList<>();
        // These two summaries are always requested; only the global results summary depends on the
        // check box.
        summarySelections.add(SummaryKind.GLOBAL_PARAMETER_SUMMARY);
        summarySelections.add(SummaryKind.ELEMENT_RESULTS_SUMMARY);
        if (globalSummaryOption.isGlobalSummarySelected()) summarySelections.add(SummaryKind.GLOBAL_RESULTS_SUMMARY);
        Map<String, List<String>> globalParameters = globalParameterPanel.getSelectedParameters();
        Map<String, List<String>> elementParameters = elementParameterPanel.getSelectedParameters();
        List<String> selectedTimeSeries = elementTimeSeriesPanel.getSelectedElements();

        // Time-series selections do not count here. With all parameters unchecked and the global
        // summary off, picking only graphs still shows this warning and stops.
        if (globalParameters.isEmpty() && elementParameters.isEmpty() && !summarySelections.contains(SummaryKind.GLOBAL_RESULTS_SUMMARY)) {
            JOptionPane.showMessageDialog(
                    null,
                    Messages.getString("StandardReportDialog_Warning_No_Items_Selected"),
                    Messages.getString("StandardReportDialog_Warning_Insufficient_Input"),
                    JOptionPane.INFORMATION_MESSAGE
            );
            return;
        }
        // Owned by this dialog so it stays in front of it; ReportWorker disposes it in done().
        ProgressDialog progressDialog = new ProgressDialog(dialog);
        progressDialog.setTitle(Messages.getString("StandardReportDialog_Progress_Title"));
        progressDialog.setLocationRelativeTo(dialog);
        // previousSimulation holds the type name, so RUN maps to RunType.RUN; an unknown name
        // throws IllegalArgumentException before any worker starts.
        RunType simulationTypeEnum = StandardReportUtil.parseSimulationType(previousSimulation);

        ReportWorker.builder()
                .setReportData(reportData)
                .setOutputPath(outputPath)
                .setSections(summarySelections)
                .setGlobalParameters(globalParameters)
                .setElementParameters(elementParameters)
                .setTimeSeriesNames(selectedTimeSeries)
                .setProgressDialog(progressDialog)
                .setParentDialog(dialog)
                .setSimulationType(simulationTypeEnum)
                .build()
                .execute();
    }

    private void onSimulationSelected(PropertyChangeEvent event) {
        if (event.getPropertyName().equals(Messages.getString("SimulationCombo_Property_Selected"))) {
            // Events without an old value are ignored and leave both fields unchanged.
            if (event.getOldValue() == null) {
                return;
            }
            previousSimulation = event.getOldValue().toString();

            var data = event.getNewValue();
            String none = Messages.getString("SimulationCombo_None");
            // A null new value is treated like the None entry, so both empty the panels instead of
            // loading.
            currentSimulation = data == null ? none : data.toString();
            if (currentSimulation.equals(none)) {
                resetPanels();
            } else {
                loadSelectedSimulation();
            }
        }
    }

}
