/*
 * Builds and runs a Swing form that shows one uncertainty analysis and writes edits back to it.
 * The constructor attaches listeners to the project, the analysis and the project's run manager.
 * buildComponents then fills every widget from the model and lays them out in a 14-row, 3-column
 * grid. apply copies widget values into the analysis, turning each combo's placeholder entry into
 * an empty name and each interval label into minutes. refresh reads the model again and queues the
 * widget updates on the Swing event thread. dispose removes the listeners and clears the project
 * and analysis references, so it must be the last call made on the panel.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.ParameterValue;
import hms.gui.DescriptionDialog;
import hms.gui.MChooserDialog;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.results.output.OutputControlsDialog;
import hms.gui.widgets.DateInput;
import hms.gui.widgets.DssFileFilter;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.LocalizedComponent;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.met.MetFile;
import hms.model.project.SimulationRun;
import hms.model.project.OutputControl;
import hms.model.sampling.UncertaintyAnalysis;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class contains a groupbox for viewing and editing an Uncertainty Analysis.
 */

public class UncertaintyAnalysisPanel
        extends BasinElementPanelBase
        implements ActionListener {
    /**
     * The outer project.
     */
    private Project project;

    /**
     * Set once the panel is released, so field updates queued before that are dropped.
     */
    volatile boolean suppressUpdates;
    /**
     * The uncertainty analysis
     */
    UncertaintyAnalysis analysis;
    /**
     * A label for the name of the analysis.
     */
    JLabel nameLabel;
    /**
     * The description of the analysis.
     */
    ValueField descriptionField;
    /**
     * A button that will launch edit dialog for description.
     */
    JButton descriptionButton;
    /**
     * Allows the user to specify the output control to be used with the simulation.
     */
    protected SelectableComboBox<String> outputControlCombo;
    /**
     * Launches an editor for the specifed output control.
     */
    JButton outputControlButton;
    /**
     * Allows the user to select which simulation run contains the basin models to be analyzed.
     */
    SelectableComboBox<String> simulationRunCombo;
    /**
     * Allows the user to select which basin model to simulate.
     */
    SelectableComboBox<String> basinCombo;
    /**
     * Launches the Basin chooser dialog.
     */
    JButton basinButton;
    /**
     * Allows the user to select which meteorologic model to simulate.
     */
    SelectableComboBox<String> metCombo;
    /**
     * Launches the Met chooser dialog.
     */
    JButton metButton;
    /**
     * The storage location for sample output data.
     */
    ValueField outputFileField;
    /**
     * A button that launches the DSS File dialog.
     */
    JButton outputFileButton;
    /**
     * A field that allows the user to specify the start date to be simulated during analysis.
     */
    DateInput startDateField;
    /**
     * A field that allows the user to specify a start time to be simulated during analysis.
     */
    ValueField startTimeField;
    /**
     * A field that allows the user to specify the end date to be simulated during analysis.
     */
    DateInput endDateField;
    /**
     * A field that allows the user to specify a end time to be simulated during analysis.
     */
    ValueField endTimeField;
    /**
     * A combo box that allows the user to select how often, in minutes, the analysis will record data.
     */
    SelectableComboBox<String> intervalCombo;
    /**
     * Allows the user to enter the number of realizations for this Uncertainty Analysis.
     */
    ValueField realizationsField;
    /**
     * Allows the user to enter the seed value.
     */
    ValueField seedField;
    /**
     * A Project Listener.
     */
    private UncertaintyProjectListener projectListener;
    /**
     * A Model Listener.
     */
    private AnalysisListener analysisListener;
    /**
     * A RunManagerListener.
     */
    private RunManagerListener runManagerListener;

    /**
     * Creates the panel for an uncertainty analysis.
     *
     * @param analysis an UncertaintyAnalysis
     * @param project  The enclosing Project
     */
    public UncertaintyAnalysisPanel(UncertaintyAnalysis analysis, Project project) {
        // Each listener is kept in a field so that dispose can remove it later. project must not
        // be null here, because the run manager listener is bound to project.getRunManager() at
        // once.
        this.project = project;
        this.projectListener = new UncertaintyProjectListener(this, this.project, this);
        this.analysis = analysis;
        this.analysisListener = new AnalysisListener(this, this.analysis, this);
        this.runManagerListener = new RunManagerListener(project.getRunManager(), this);
        // buildComponents reads both analysis and project, so both fields must be assigned before
        // this call.
        this.buildComponents();
    }

    @Override
    public boolean hasChanges(NodeType event) {
        // Only the uncertainty analysis node type is answered. Any other type reports no changes
        // even if widgets were edited. Within that type, one modified editor among the thirteen
        // checked is enough to return true. The name label is not an editor and is not checked.
        if (event.equals(NodeType.UNCERTAINTY_ANALYSIS)) {
            if (this.descriptionField.isModified() ||
                    this.outputFileField.isModified() ||
                    this.simulationRunCombo.isModified() ||
                    this.basinCombo.isModified() ||
                    this.metCombo.isModified() ||
                    this.startDateField.isModified() ||
                    this.startTimeField.isModified() ||
                    this.endDateField.isModified() ||
                    this.endTimeField.isModified() ||
                    this.intervalCombo.isModified() ||
                    this.realizationsField.isModified() ||
                    this.seedField.isModified() ||
                    this.outputControlCombo.isModified()) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    @Override
    public void dispose() {
        // Each listener is removed and its field set to null. The null checks mean that a second
        // dispose call does nothing more to the listeners.
        if (this.projectListener != null) {
            this.projectListener.remove();
            this.projectListener = null;
        }
        if (this.analysisListener != null) {
            this.analysisListener.remove();
            this.analysisListener = null;
        }
        if (this.runManagerListener != null) {
            this.runManagerListener.remove();
            this.runManagerListener = null;
        }
        // After these references are cleared, a method that reads project or analysis would fail.
        // refreshBasins checks disposed before touching the widgets. suppressUpdates is volatile,
        // so a value set here on one thread is seen by others.
        this.project = null;
        this.analysis = null;
        disposed = true;
        suppressUpdates = true;
    }

    //
    // Widget construction and placement
    //

    /**
     * Constructs the entire panel.
     */
    public void buildComponents() {
        // The name caption and the name value share a bold font built from the panel's current
        // font, keeping its family and size.
        Font font = this.getFont();
        Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

        JLabel nameTextLabel = new JLabel(Messages.getString("UncertaintyAnalysis_Name_L"));
        nameTextLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameTextLabel.setFont(boldFont);
        nameTextLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_Name_TT"));

        // The name is shown in a plain label rather than an editor, so it cannot be changed from
        // this panel.
        this.nameLabel = new JLabel(this.analysis.getName());
        this.nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        this.nameLabel.setFont(boldFont);
        // The invisible button fills the third column of the first row. Without it the next label
        // would shift into that column and every later row would be misaligned.
        JButton dummyButton = new JButton();
        dummyButton.setVisible(false);

        JLabel descriptionLabel = new JLabel(Messages.getString("UncertaintyAnalysis_Desc_L"));
        descriptionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        descriptionLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_Desc_TT"));
        // A null description and an empty description both produce an empty field, so the editor
        // never starts with null text.
        if ((this.analysis.getDescription() != null) && (this.analysis.getDescription().length() > 0)) {
            this.descriptionField = new ValueField(this.analysis.getDescription(), TextSize.DESCRIPTION.value());
        } else {
            this.descriptionField = new ValueField("", TextSize.DESCRIPTION.value());
        }
        this.descriptionButton = new JButton(Icons.getIcon("DIALOG_OpenEditor"));
        // The editor button is made square from the field's heights. For a field with a 22-pixel
        // preferred height, the button prefers 22 by 22. The minimum and maximum sizes are matched
        // the same way.
        int maxHeight = (int) this.descriptionField.getMaximumSize().getHeight();
        int minHeight = (int) this.descriptionField.getMinimumSize().getHeight();
        int prefHeight = (int) this.descriptionField.getPreferredSize().getHeight();
        this.descriptionButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
        this.descriptionButton.setMinimumSize(new Dimension(minHeight, minHeight));
        this.descriptionButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
        // getSize returns the field's current bounds, which can still be zero before the panel has
        // been laid out for the first time.
        int size = (int) this.descriptionField.getSize().getHeight();
        this.descriptionButton.setSize(size, size);
        this.descriptionButton.setToolTipText(Messages.getString("UncertaintyAnalysis_Desc_Button_TT"));
        // The action command sends clicks to the matching branch of actionPerformed, so the same
        // string must appear there.
        this.descriptionButton.setActionCommand("description");
        this.descriptionButton.addActionListener(this);

        JLabel outputLabel = new JLabel(Messages.getString("UncertaintyAnalysis_Output_L"));
        outputLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        outputLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_Output_TT"));
        // As with the description, a null or empty output file shows as an empty field.
        if ((this.analysis.getOutputFile() != null) && (this.analysis.getOutputFile().length() > 0)) {
            this.outputFileField = new ValueField(this.analysis.getOutputFile(), TextSize.FILE_NAME.value());
        } else {
            this.outputFileField = new ValueField("", TextSize.FILE_NAME.value());
        }
        this.outputFileButton = new JButton(Icons.getIcon("DIALOG_OpenFile"));
        minHeight = (int) this.outputFileField.getMinimumSize().getHeight();
        maxHeight = (int) this.outputFileField.getMaximumSize().getHeight();
        prefHeight = (int) this.outputFileField.getPreferredSize().getHeight();
        this.outputFileButton.setMinimumSize(new Dimension(minHeight, minHeight));
        this.outputFileButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
        this.outputFileButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
        size = (int) this.outputFileField.getSize().getHeight();
        this.outputFileButton.setSize(size, size);
        this.outputFileButton.setToolTipText(Messages.getString("UncertaintyAnalysis_Output_Button_TT"));
        // The command DssFile opens the file chooser branch in actionPerformed. A change of this
        // string must be matched there.
        this.outputFileButton.setActionCommand("DssFile");
        this.outputFileButton.addActionListener(this);

        JLabel outputControlLabel = new JLabel(Messages.getString("UncertaintyAnalysis_OutputControl_L"));
        outputControlLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        outputControlLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_OutputControl_TT"));
        // The SELECTED entry is added before loadOutputControl so that selecting by label can find
        // an entry. The model's current label is then recorded as the combo's saved value.
        this.outputControlCombo = new OutputControlComboBox(this, 1);
        this.outputControlCombo.addItem(OutputControl.SELECTED.getLabel());
        this.loadOutputControl(true);
        this.outputControlCombo.setSavedValue(this.analysis.getOutputControl().getLabel());
        this.outputControlButton = new JButton(Icons.getIcon("DIALOG_CustomOutputControl"));
        maxHeight = (int) this.outputControlCombo.getMaximumSize().getHeight();
        minHeight = (int) this.outputControlCombo.getMinimumSize().getHeight();
        prefHeight = (int) this.outputControlCombo.getPreferredSize().getHeight();
        this.outputControlButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
        this.outputControlButton.setMinimumSize(new Dimension(minHeight, minHeight));
        this.outputControlButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
        size = (int) this.outputControlCombo.getSize().getHeight();
        this.outputControlButton.setSize(size, size);
        this.outputControlButton.setToolTipText(Messages.getString("Run_OutputControl_Button_TT"));
        // The customOutput button is enabled later by updateOutputControlButton, only while the
        // combo shows the SELECTED label.
        this.outputControlButton.setActionCommand("customOutput");
        this.outputControlButton.addActionListener(this);

        FormLabel simulationRunLabel = new FormLabel(Messages.getString("UncertaintyAnalysis_SimulationRun_L"), false);
        simulationRunLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_SimulationRun_TT"));
        this.simulationRunCombo = new SelectableComboBox<>(TextSize.SELECTION.value());
        // The run list is filled before loadSimulationRun so that the model's run name can be
        // matched against its entries. Basins and mets follow the same order below: populate
        // first, then load.
        this.populateSimulationRuns();
        // The simulation run row has no chooser button, so a spacer fills its third column when
        // the rows are added.
        this.loadSimulationRun(true);

        FormLabel basinLabel = new FormLabel(Messages.getString("UncertaintyAnalysis_Basin_L"), true);
        basinLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_Basin_TT"));
        // Basins follow the same populate-then-load order. The chooser button is then sized square
        // to the combo's heights, like the description button.
        this.basinCombo = new SelectableComboBox<>(TextSize.SELECTION.value());
        this.populateBasins();
        this.loadBasin(true);
        this.basinButton = new JButton(Icons.getIcon("DIALOG_BasinChooser"));
        maxHeight = (int) this.basinCombo.getMaximumSize().getHeight();
        minHeight = (int) this.basinCombo.getMinimumSize().getHeight();
        prefHeight = (int) this.basinCombo.getPreferredSize().getHeight();
        this.basinButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
        this.basinButton.setMinimumSize(new Dimension(minHeight, minHeight));
        this.basinButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
        size = (int) this.basinCombo.getSize().getHeight();
        this.basinButton.setSize(size, size);
        this.basinButton.setToolTipText(Messages.getString("UncertaintyAnalysis_Basin_Button_TT"));
        this.basinButton.setActionCommand("basin");
        this.basinButton.addActionListener(this);

        FormLabel metLabel = new FormLabel(Messages.getString("UncertaintyAnalysis_Met_L"), true);
        metLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_Met_TT"));
        this.metCombo = new SelectableComboBox<>(TextSize.SELECTION.value());
        // Mets are populated before loadMet so that the model's met name can be matched. The met
        // button gets the same square sizing as the basin button.
        this.populateMets();
        this.loadMet(true);
        this.metButton = new JButton(Icons.getIcon("DIALOG_MetChooser"));
        maxHeight = (int) this.metCombo.getMaximumSize().getHeight();
        minHeight = (int) this.metCombo.getMinimumSize().getHeight();
        prefHeight = (int) this.metCombo.getPreferredSize().getHeight();
        this.metButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
        this.metButton.setMinimumSize(new Dimension(minHeight, minHeight));
        this.metButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
        size = (int) this.metCombo.getSize().getHeight();
        this.metButton.setSize(size, size);
        this.metButton.setToolTipText(Messages.getString("UncertaintyAnalysis_Met_Button_TT"));
        this.metButton.setActionCommand("met");
        this.metButton.addActionListener(this);

        // The analysis start is split into separate date and time strings for two editors. apply
        // joins them back through DateTimes.toDateTime.
        LocalDateTime localStartDateTime = this.analysis.getStartDateTime();
        String startDate = DateTimes.formatDate(localStartDateTime);
        String startTime = DateTimes.formatTime(localStartDateTime);
        FormLabel startDateLabel = new LocalizedComponent("UncertaintyAnalysis_Start_Date_L", true);
        startDateLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_Start_Date_TT"));
        this.startDateField = new DateInput(startDate, TextSize.VALUE.value());
        FormLabel startTimeLabel = new FormLabel(Messages.getString("UncertaintyAnalysis_Start_Time_L"), true);
        startTimeLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_Start_Time_TT"));
        this.startTimeField = new ValueField(startTime, TextSize.VALUE.value());

        // The end date and time are split the same way as the start and joined again in apply.
        LocalDateTime localEndDateTime = this.analysis.getEndDateTime();
        String endDate = DateTimes.formatDate(localEndDateTime);
        String endTime = DateTimes.formatTime(localEndDateTime);
        FormLabel endDateLabel = new LocalizedComponent("UncertaintyAnalysis_End_Date_L", true);
        endDateLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_End_Date_TT"));
        this.endDateField = new DateInput(endDate, TextSize.VALUE.value());
        FormLabel endTimeLabel = new FormLabel(Messages.getString("UncertaintyAnalysis_End_Time_L"), true);
        endTimeLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_End_Time_TT"));
        this.endTimeField = new ValueField(endTime, TextSize.VALUE.value());

        FormLabel outputIntervalLabel = new FormLabel(Messages.getString("UncertaintyAnalysis_Interval_L"), true);
        outputIntervalLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_Interval_TT"));
        // The 18 interval labels are in ascending order, and their positions are the indices that
        // loadInterval selects: index 0 is one minute, index 7 is fifteen minutes and index 17 is
        // twenty-four hours. Adding or reordering a label means changing loadInterval and
        // intervalToMinutes to match.
        Vector<String> outputValues = new Vector<>();
        outputValues.add(Messages.getString("UncertaintyAnalysis_1min"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_2min"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_3min"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_4min"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_5min"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_6min"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_10min"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_15min"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_20min"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_30min"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_1hr"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_2hr"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_3hr"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_4hr"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_6hr"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_8hr"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_12hr"));
        outputValues.add(Messages.getString("UncertaintyAnalysis_24hr"));

        this.intervalCombo = new SelectableComboBox<>(TextSize.SELECTION.value());
        // The model is set before loadInterval so that the index it selects exists. The action
        // listener is added after loading, so the initial selection never reaches actionPerformed.
        this.intervalCombo.setModel(new DefaultComboBoxModel<>(outputValues));
        this.loadInterval(true);
        this.intervalCombo.setActionCommand("interval");
        this.intervalCombo.addActionListener(this);

        ParameterValue realizations = this.analysis.getRealizations();
        FormLabel realizationsLabel = new FormLabel(Messages.getString("UncertaintyAnalysis_Realizations_L"), true);
        realizationsLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_Realizations_TT"));
        // A realizations value that is not set shows as an empty field, the same text that
        // updateRealizations sends later.
        if (realizations.hasValue()) {
            this.realizationsField = new ValueField(realizations.toString(), TextSize.VALUE.value());
        } else {
            this.realizationsField = new ValueField("", TextSize.VALUE.value());
        }

        // The seed is a primitive long, so the field always starts with a number. apply later
        // requires the field to parse back as a long.
        long seed = this.analysis.getSeed();
        FormLabel seedLabel = new FormLabel(Messages.getString("UncertaintyAnalysis_SeedValue_L"), true);
        seedLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_SeedValue_TT"));
        this.seedField = new ValueField(Long.toString(seed), TextSize.VALUE.value());

        // The grid has 14 rows and 3 columns: label, field and button. Only column 1 has a nonzero
        // weight, so any extra width goes to the fields. The row count must match the number of
        // rows added below.
        FormGridLayout layout = new FormGridLayout(14, 3);
        layout.setColumnWidth(0, 0.75d);
        layout.setColumnWidth(1, 0.5d);
        layout.setColumnWidth(2, 1.0d);
        layout.setColumnAlignment(0, FormGridLayout.ALIGN_LABEL);
        layout.setColumnAlignment(1, FormGridLayout.ALIGN_FIELD);
        layout.setColumnAlignment(2, FormGridLayout.ALIGN_BUTTON);
        layout.setRowMode(0, FormGridLayout.ROW_DEFAULT);
        layout.setRowMode(1, FormGridLayout.ROW_DEFAULT);
        layout.setRowMode(2, FormGridLayout.ROW_DEFAULT);
        layout.setRowMode(3, FormGridLayout.ROW_DEFAULT);
        layout.setRowMode(4, FormGridLayout.ROW_DEFAULT);
        layout.setRowMode(5, FormGridLayout.ROW_DEFAULT);
        layout.setRowMode(6, FormGridLayout.ROW_DEFAULT);
        layout.setRowMode(7, FormGridLayout.ROW_DEFAULT);
        layout.setRowMode(8, FormGridLayout.ROW_DEFAULT);
        layout.setRowMode(9, FormGridLayout.ROW_DEFAULT);
        layout.setRowMode(10, FormGridLayout.ROW_DEFAULT);
        layout.setRowMode(11, FormGridLayout.ROW_DEFAULT);
        layout.setRowMode(12, FormGridLayout.ROW_DEFAULT);
        layout.setRowMode(13, FormGridLayout.ROW_DEFAULT);
        // Insets are 12 pixels at the top and 4 on the other sides. The gaps are 2 pixels between
        // columns and 4 between rows.
        layout.setInsets(12, 4, 4, 4);
        layout.setHorizontalGap(2);
        layout.setVerticalGap(4);
        layout.setCellAlignment(0, 0, FormGridLayout.CELL_DEFAULT);
        layout.setCellAlignment(1, 0, FormGridLayout.CELL_DEFAULT);
        layout.setCellAlignment(2, 0, FormGridLayout.CELL_DEFAULT);
        layout.setCellAlignment(3, 0, FormGridLayout.CELL_DEFAULT);
        layout.setCellAlignment(4, 0, FormGridLayout.CELL_DEFAULT);
        layout.setCellAlignment(5, 0, FormGridLayout.CELL_DEFAULT);
        layout.setCellAlignment(6, 0, FormGridLayout.CELL_DEFAULT);
        layout.setCellAlignment(7, 0, FormGridLayout.CELL_DEFAULT);
        layout.setCellAlignment(8, 0, FormGridLayout.CELL_DEFAULT);
        layout.setCellAlignment(9, 0, FormGridLayout.CELL_DEFAULT);
        layout.setCellAlignment(10, 0, FormGridLayout.CELL_DEFAULT);
        layout.setCellAlignment(11, 0, FormGridLayout.CELL_DEFAULT);
        layout.setCellAlignment(12, 0, FormGridLayout.CELL_DEFAULT);
        layout.setCellAlignment(13, 0, FormGridLayout.CELL_DEFAULT);
        layout.setCellFill(0, 0, FormGridLayout.CELL_DEFAULT);
        layout.setColumnWeight(0, 0.0D);
        layout.setColumnWeight(1, 1.0D);
        layout.setColumnWeight(2, 0.0D);

        // Components fill the grid three per row, left to right, so the add order is the layout.
        // The rows are name, description, output file, output control, simulation run, basin, met,
        // start date, start time, end date, end time, interval, realizations and seed. Rows
        // without a button get a spacer in column 2 so that the next label stays in column 0.
        this.setLayout(layout);
        this.add(nameTextLabel);
        this.add(this.nameLabel);
        this.add(dummyButton);
        this.add(descriptionLabel);
        this.add(this.descriptionField);
        this.add(this.descriptionButton);
        this.add(outputLabel);
        this.add(this.outputFileField);
        this.add(this.outputFileButton);
        this.add(outputControlLabel);
        this.add(this.outputControlCombo);
        this.add(this.outputControlButton);
        this.add(simulationRunLabel);
        this.add(this.simulationRunCombo);
        this.add(this.createSpacer());
        this.add(basinLabel);
        this.add(this.basinCombo);
        this.add(this.basinButton);
        this.add(metLabel);
        this.add(this.metCombo);
        this.add(this.metButton);
        this.add(startDateLabel);
        this.add(this.startDateField);
        this.add(this.createSpacer());
        this.add(startTimeLabel);
        this.add(this.startTimeField);
        this.add(this.createSpacer());
        this.add(endDateLabel);
        this.add(this.endDateField);
        this.add(this.createSpacer());
        this.add(endTimeLabel);
        this.add(this.endTimeField);
        this.add(this.createSpacer());
        this.add(outputIntervalLabel);
        this.add(this.intervalCombo);
        this.add(this.createSpacer());
        this.add(realizationsLabel);
        this.add(this.realizationsField);
        this.add(this.createSpacer());
        this.add(seedLabel);
        this.add(this.seedField);
        this.add(this.createSpacer());
        // This call must come last, because it reads the basin and met model sizes and touches
        // every editor, all of which must already exist.
        this.updateEnabledState(true);
    }

    /**
     * The custom output control button is enabled only when the combo shows the SELECTED label.
     * For any other entry it is disabled.
     */
    final void updateOutputControlButton() {
        this.outputControlButton.setEnabled(OutputControl.SELECTED.getLabel().equals(this.outputControlCombo.getSelectedItem()));
    }

    /**
     * With true, the combo is set from the model at once, falling back to index 0 when the model
     * has no output control. With false, OutputControlSelectTask is queued on the event thread and
     * nothing changes before the method returns.
     */
    void loadOutputControl(boolean loadFromModel) {
        if (loadFromModel) {
            OutputControl oc = this.analysis.getOutputControl();
            if (oc != null) {
                this.outputControlCombo.setSelectedItem(oc.getLabel());
            } else {
                this.outputControlCombo.setSelectedIndex(0);
            }
        } else {
            SwingUtilities.invokeLater(new OutputControlSelectTask(this));
        }
    }

    /**
     * Enables the editors when the project permits saving; with false the update runs later on the event thread.
     */
    protected void updateEnabledState(boolean enable) {
        if (enable) {
            // savePermitted is read from the project's Monte Carlo manager. When saving is not
            // permitted, every editor and button is disabled.
            if (this.project.getMonteCarloManager().savePermitted()) {
                try {
                    this.descriptionField.setEnabled(true);
                    this.descriptionButton.setEnabled(true);
                    this.outputFileField.setEnabled(true);
                    this.outputFileButton.setEnabled(true);
                    // Each model combo holds the placeholder at index 0, so a size of one means
                    // there is no real model to pick; the combo and its chooser button are then
                    // disabled. For example, two basins give a size of three and enable both.
                    if (this.basinCombo.getModel().getSize() > 1) {
                        this.basinCombo.setEnabled(true);
                        this.basinButton.setEnabled(true);
                    } else {
                        this.basinCombo.setEnabled(false);
                        this.basinButton.setEnabled(false);
                    }
                    if (this.metCombo.getModel().getSize() > 1) {
                        this.metCombo.setEnabled(true);
                        this.metButton.setEnabled(true);
                    } else {
                        this.metCombo.setEnabled(false);
                        this.metButton.setEnabled(false);
                    }
                    this.startDateField.setEnabled(true);
                    this.startTimeField.setEnabled(true);
                    this.endDateField.setEnabled(true);
                    this.endTimeField.setEnabled(true);
                    this.intervalCombo.setEnabled(true);
                    this.realizationsField.setEnabled(true);
                    this.seedField.setEnabled(true);
                    this.outputControlCombo.setEnabled(true);
                    // The output control button follows the combo's current selection instead of
                    // being enabled outright.
                    this.updateOutputControlButton();
                } catch (java.lang.NullPointerException npe) {
                }
            } else {
                try {
                    this.descriptionField.setEnabled(false);
                    this.descriptionButton.setEnabled(false);
                    this.outputFileField.setEnabled(false);
                    this.outputFileButton.setEnabled(false);
                    this.basinCombo.setEnabled(false);
                    this.basinButton.setEnabled(false);
                    this.metCombo.setEnabled(false);
                    this.metButton.setEnabled(false);
                    this.startDateField.setEnabled(false);
                    this.startTimeField.setEnabled(false);
                    this.endDateField.setEnabled(false);
                    this.endTimeField.setEnabled(false);
                    this.intervalCombo.setEnabled(false);
                    this.realizationsField.setEnabled(false);
                    this.seedField.setEnabled(false);
                    this.outputControlCombo.setEnabled(false);
                    this.outputControlButton.setEnabled(false);
                } catch (java.lang.NullPointerException npe) {
                }
            }
        } else {
            // savePermitted is read now on the calling thread, and only the boolean result is
            // handed to FieldEnableTask for the event thread.
            boolean enableChildren = this.project.getMonteCarloManager().savePermitted();
            SwingUtilities.invokeLater(new FieldEnableTask(this, enableChildren));
        }
    }

    final void populateSimulationRuns() {
        try {
            // Every entry is cast to SimulationRun; an entry of any other type throws
            // ClassCastException, which this catch does not handle.
            List runList = this.project.getRunManager().getRunList();
            List nameList = new ArrayList();
            for (Object aRunList : runList) {
                SimulationRun bm = (SimulationRun) aRunList;
                nameList.add(bm.getName());
            }
            // Sorting happens before the placeholder is inserted, so the placeholder sits at index
            // 0 whatever order the comparator gives. loadSimulationRun selects index 0 for an
            // empty run name, and apply maps the placeholder back to an empty name.
            Collections.sort(nameList, DataPaths.getNameComparator());
            nameList.add(0, Messages.getString("UncertaintyAnalysis_SimulationRun_None"));
            Vector<String> simulationVector = new Vector<>(nameList);
            this.simulationRunCombo.setModel(new DefaultComboBoxModel<>(simulationVector));
        } catch (java.lang.NullPointerException npe) {
        }
    }

    final void populateBasins() {
        try {
            // The list returned by getBasinNameList is sorted and given the placeholder in place,
            // and then copied into a Vector for the combo model.
            List nameList = this.project.getBasinNameList();
            Collections.sort(nameList, DataPaths.getNameComparator());
            nameList.add(0, Messages.getString("UncertaintyAnalysis_Basin_None"));
            Vector<String> basinVector = new Vector<>(nameList);
            this.basinCombo.setModel(new DefaultComboBoxModel<>(basinVector));
        } catch (java.lang.NullPointerException npe) {
        }
    }

    /**
     * With true, a null or empty run name in the model selects the placeholder at index 0, and the
     * chosen entry becomes the saved value either way. With false, the model's current name is
     * read now and SimulationRunRefreshTask is queued with it.
     */
    void loadSimulationRun(boolean loadFromModel) {
        if (loadFromModel) {
            String simulationRunName = this.analysis.getSimulationRunName();
            if ((simulationRunName != null) && (simulationRunName.length() > 0)) {
                this.simulationRunCombo.setSelectedItem(simulationRunName);
                this.simulationRunCombo.setSavedValue(simulationRunName);
            } else {
                this.simulationRunCombo.setSelectedIndex(0);
                this.simulationRunCombo.setSavedValue(this.simulationRunCombo.getSelectedItem());
            }
        } else {
            String oldBasin = this.analysis.getSimulationRunName();
            SwingUtilities.invokeLater(new SimulationRunRefreshTask(this, oldBasin));
        }
    }

    /**
     * Only queues a refresh of the basin list on the event thread; nothing changes before this
     * method returns.
     */
    final void refreshBasins() {
        // The disposed check runs on the event thread when the task executes, because the panel
        // may have been disposed after the task was queued. The steps go populate, then load, then
        // enable, so the enable step reads the new list size.
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                populateBasins();
                loadBasin(true);
                updateEnabledState(true);
            }
        });
    }

    /**
     * Mirrors loadSimulationRun for the basin combo. An empty model name selects the placeholder,
     * and with false BasinSelectTask is queued with the name read now.
     */
    void loadBasin(boolean loadFromModel) {
        if (loadFromModel) {
            String basinName = this.analysis.getBasinName();
            if ((basinName != null) && (basinName.length() > 0)) {
                this.basinCombo.setSelectedItem(basinName);
                this.basinCombo.setSavedValue(basinName);
            } else {
                this.basinCombo.setSelectedIndex(0);
                this.basinCombo.setSavedValue(this.basinCombo.getSelectedItem());
            }
        } else {
            String oldBasin = this.analysis.getBasinName();
            SwingUtilities.invokeLater(new BasinSelectTask(this, oldBasin));
        }
    }

    /**
     * Queues SimulationRunLoadTask on the event thread and returns before any widget changes.
     */
    protected void loadSimulationRunLater() {
        SwingUtilities.invokeLater(new SimulationRunLoadTask(this));
    }

    final void populateMets() {
        try {
            // The met names are sorted before the placeholder is inserted at index 0, the same
            // rule as for runs and basins.
            List nameList = this.project.getMetNameList();
            Collections.sort(nameList, DataPaths.getNameComparator());
            nameList.add(0, Messages.getString("UncertaintyAnalysis_Met_None"));
            Vector<String> metVector = new Vector<>(nameList);
            this.metCombo.setModel(new DefaultComboBoxModel<>(metVector));
        } catch (java.lang.NullPointerException npe) {
        }
    }

    /**
     * With true, an empty or null met name selects the placeholder and saves it. With false, the
     * current name goes to a queued MetSelectTask.
     */
    final void loadMet(boolean loadFromModel) {
        if (loadFromModel) {
            String metName = this.analysis.getMetName();
            if ((metName != null) && (metName.length() > 0)) {
                this.metCombo.setSelectedItem(metName);
                this.metCombo.setSavedValue(metName);
            } else {
                this.metCombo.setSelectedIndex(0);
                this.metCombo.setSavedValue(this.metCombo.getSelectedItem());
            }
        } else {
            String oldMet = this.analysis.getMetName();
            SwingUtilities.invokeLater(new MetSelectTask(this, oldMet));
        }
    }

    /**
     * Only queues MetRefreshTask, so the met list changes later on the event thread.
     */
    protected void refreshMets() {
        SwingUtilities.invokeLater(new MetRefreshTask(this));
    }

    @Override
    public boolean apply() {
        // The seed text must parse as a long; otherwise Long.valueOf throws NumberFormatException
        // before the listener or the model is touched.
        Long seed = Long.valueOf(this.seedField.getText());
        // Remove the listener so that it does not fire while the model is updated.
        if (this.analysisListener != null) {
            // The listener is rebuilt at the end of apply, so none of the model setters below run
            // while it is attached.
            this.analysisListener.remove();
            this.analysisListener = null;
        }
        this.analysis.setDescription(this.descriptionField.getText());
        this.analysis.setOutputFile(this.outputFileField.getText());
        String simulationRunName = (String) this.simulationRunCombo.getSelectedItem();
        // The placeholder is matched by text. A run whose name equals the placeholder text is
        // therefore stored as an empty name, and the basin and met combos follow the same rule.
        if (simulationRunName.compareTo(Messages.getString("UncertaintyAnalysis_SimulationRun_None")) == 0) {
            this.analysis.setSimulationRunName("");
        } else {
            this.analysis.setSimulationRunName(simulationRunName);
        }
        String basinName = (String) this.basinCombo.getSelectedItem();
        if (basinName.compareTo(Messages.getString("UncertaintyAnalysis_Basin_None")) == 0) {
            this.analysis.setBasinName("");
        } else {
            this.analysis.setBasinName(basinName);
        }
        String metName = (String) this.metCombo.getSelectedItem();
        if (metName.compareTo(Messages.getString("UncertaintyAnalysis_Met_None")) == 0) {
            this.analysis.setMetName("");
        } else {
            this.analysis.setMetName(metName);
        }
        // The date text is normalized before it is combined with the time. When toDateTime returns
        // null, the model keeps its previous start, so unparsable date or time text is dropped
        // without an error.
        LocalDateTime startDateTime = DateTimes.toDateTime(StringUtil.normalizeDate(this.startDateField.getText()), this.startTimeField.getText());
        if (startDateTime != null) {
            this.analysis.setStartDateTime(startDateTime);
        }
        // The end is handled the same way: a null result leaves the model's end unchanged.
        LocalDateTime endDateTime = DateTimes.toDateTime(StringUtil.normalizeDate(this.endDateField.getText()), this.endTimeField.getText());
        if (endDateTime != null) {
            this.analysis.setEndDateTime(endDateTime);
        }
        // A label that matches none of the 18 entries converts to 0 minutes. loadInterval later
        // shows that 0 as the 15-minute entry, because it treats values below 1 as 15.
        String outputIntervalString = (String) this.intervalCombo.getSelectedItem();
        int interval = this.intervalToMinutes(outputIntervalString);
        this.analysis.setInterval(interval);
        // Realizations are passed as raw text, so any parsing is left to the analysis.
        this.analysis.setRealizations(this.realizationsField.getText());
        this.analysis.setSeed(seed);
        // The dirty flag is set only when the combo reports a change. The check comes before the
        // combo's saved value is replaced with the current selection below.
        if (this.outputControlCombo.isModified()) {
            this.analysis.getOutputControlSettings().setDirty(true);
        }
        String name = (String) this.outputControlCombo.getSelectedItem();
        // fromLabel turns the displayed label back into an OutputControl value. The current label
        // is then recorded as the combo's saved value.
        this.analysis.setOutputControl(OutputControl.fromLabel(name));
        this.outputControlCombo.setSavedValue(name);
        // A fresh listener is attached only after every setter has run. apply returns true on
        // every path that reaches this point.
        this.analysisListener = new AnalysisListener(this, this.analysis, this);
        return true;
    }

    @Override
    public void refresh() {
        // Failures in the description and output file updates are logged as warnings and do not
        // stop the rest of the refresh.
        try {
            this.updateDescription(this.analysis.getDescription());
        } catch (java.lang.NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
        try {
            this.updateOutputFile(this.analysis.getOutputFile());
        } catch (java.lang.NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
        // Each step below reads the model on the calling thread and queues its widget change, so
        // the widgets catch up later in the order the tasks were queued.
        this.loadSimulationRun(false);
        this.loadBasin(false);
        this.loadMet(false);
        this.updateStartDate();
        this.updateEndDate();
        this.loadInterval(false);
        this.updateRealizations();
        this.updateSeed();
        this.updateEnabledState(false);
    }

    /**
     * The date and time strings are formatted here from the model's current start, before the task
     * is queued. The task only receives the strings.
     */
    final void updateStartDate() {
        LocalDateTime localStartDateTime = this.analysis.getStartDateTime();
        String startDate = DateTimes.formatDate(localStartDateTime);
        String startTime = DateTimes.formatTime(localStartDateTime);
        SwingUtilities.invokeLater(new StartDateUpdateTask(this, startDate, startTime));
    }

    /**
     * The end date and time are formatted now from the model and handed to EndDateUpdateTask as
     * strings.
     */
    final void updateEndDate() {
        LocalDateTime localEndDateTime = this.analysis.getEndDateTime();
        String endDate = DateTimes.formatDate(localEndDateTime);
        String endTime = DateTimes.formatTime(localEndDateTime);
        SwingUtilities.invokeLater(new EndDateUpdateTask(this, endDate, endTime));
    }

    public void updateName(String name) {
        // Each task writes the widget its body names: this one the name label, the next the
        // description field, the last the output file field.
        SwingUtilities.invokeLater(new DescriptionUpdateTask(this, name));
    }

    public void updateDescription(String description) {
        SwingUtilities.invokeLater(new OutputFileUpdateTask(this, description));
    }

    public void updateOutputFile(String fileName) {
        SwingUtilities.invokeLater(new BasinUpdateTask(this, fileName));
    }

    /**
     * An unset realizations value is sent as an empty string, matching what buildComponents shows.
     */
    public void updateRealizations() {
        String realizations;
        if (this.analysis.getRealizations().hasValue()) {
            realizations = this.analysis.getRealizations().toString();
        } else {
            realizations = "";
        }
        SwingUtilities.invokeLater(new RealizationsUpdateTask(this, realizations));
    }

    public void updateSeed() {
        // The seed is converted to text on the calling thread, and SeedUpdateTask receives only
        // that string.
        String seedValue = Long.toString(this.analysis.getSeed());
        SwingUtilities.invokeLater(new SeedUpdateTask(this, seedValue));
    }

    /**
     * With true, the model's interval is matched to a combo index. For example, 120 selects index
     * 11 and saves the two-hour label, while 0 or a negative value becomes 15 and selects index 7.
     */
    final void loadInterval(boolean loadFromModel) {
        if (loadFromModel) {
            int interval = this.analysis.getInterval();
            if (interval < 1) {
                interval = 15;
            }
            if (interval == 1) {
                this.intervalCombo.setSelectedIndex(0);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_1min"));
            } else if (interval == 2) {
                this.intervalCombo.setSelectedIndex(1);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_2min"));
            } else if (interval == 3) {
                this.intervalCombo.setSelectedIndex(2);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_3min"));
            } else if (interval == 4) {
                this.intervalCombo.setSelectedIndex(3);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_4min"));
            } else if (interval == 5) {
                this.intervalCombo.setSelectedIndex(4);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_5min"));
            } else if (interval == 6) {
                this.intervalCombo.setSelectedIndex(5);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_6min"));
            } else if (interval == 10) {
                this.intervalCombo.setSelectedIndex(6);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_10min"));
            } else if (interval == 15) {
                this.intervalCombo.setSelectedIndex(7);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_15min"));
            } else if (interval == 20) {
                this.intervalCombo.setSelectedIndex(8);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_20min"));
            } else if (interval == 30) {
                this.intervalCombo.setSelectedIndex(9);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_30min"));
            } else if (interval == 60) {
                this.intervalCombo.setSelectedIndex(10);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_1hr"));
            } else if (interval == 120) {
                this.intervalCombo.setSelectedIndex(11);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_2hr"));
            } else if (interval == 180) {
                this.intervalCombo.setSelectedIndex(12);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_3hr"));
            } else if (interval == 240) {
                this.intervalCombo.setSelectedIndex(13);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_4hr"));
            } else if (interval == 360) {
                this.intervalCombo.setSelectedIndex(14);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_6hr"));
            } else if (interval == 480) {
                this.intervalCombo.setSelectedIndex(15);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_8hr"));
            } else if (interval == 720) {
                this.intervalCombo.setSelectedIndex(16);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_12hr"));
            } else if (interval == 1440) {
                this.intervalCombo.setSelectedIndex(17);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_24hr"));
            } else {
                // When no entry matched, the 15-minute entry at index 7 is used and recorded as
                // the saved value.
                this.intervalCombo.setSelectedIndex(7);
                this.intervalCombo.setSavedValue(Messages.getString("UncertaintyAnalysis_15min"));
            }
        } else {
            // With false, the same below-one rule is applied before IntervalSelectTask is queued,
            // so the task never receives a value under 1.
            int interval = this.analysis.getInterval();
            if (interval < 1) {
                interval = 15;
            }
            SwingUtilities.invokeLater(new IntervalSelectTask(this, interval));
        }
    }

    /**
     * Compares the label with each localized entry in list order and returns the minutes of the
     * first match; for example, the 1hr label gives 60. The comparison is on exact text, so any
     * label not in the list returns 0.
     */
    private int intervalToMinutes(String selectedInterval) {
        int minutes = 0;
        if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_1min")) == 0) {
            minutes = 1;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_2min")) == 0) {
            minutes = 2;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_3min")) == 0) {
            minutes = 3;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_4min")) == 0) {
            minutes = 4;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_5min")) == 0) {
            minutes = 5;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_6min")) == 0) {
            minutes = 6;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_10min")) == 0) {
            minutes = 10;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_15min")) == 0) {
            minutes = 15;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_20min")) == 0) {
            minutes = 20;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_30min")) == 0) {
            minutes = 30;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_1hr")) == 0) {
            minutes = 60;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_2hr")) == 0) {
            minutes = 120;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_3hr")) == 0) {
            minutes = 180;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_4hr")) == 0) {
            minutes = 240;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_6hr")) == 0) {
            minutes = 360;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_8hr")) == 0) {
            minutes = 480;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_12hr")) == 0) {
            minutes = 720;
        } else if (selectedInterval.compareTo(Messages.getString("UncertaintyAnalysis_24hr")) == 0) {
            minutes = 1440;
        }
        return minutes;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // The four buttons and the interval combo are told apart by action command. The interval
        // branch does nothing here, because interval changes reach the model only through apply.
        if (ae.getActionCommand().equals("description")) {
            DescriptionDialog dialog = null;
            // The dialog owner is found by walking four parents up. Inside an ExplorerPanel the
            // main application frame is used; otherwise the component two parents higher must be a
            // Frame.
            Component parentComponent = this.getParent().getParent().getParent().getParent();
            if (parentComponent instanceof ExplorerPanel) {
                dialog = new DescriptionDialog(Hms.hmsFrame(), this.descriptionField, this.nameLabel.getText(), Messages.getString("UncertaintyAnalysis_Desc"));
            } else {
                Component tabbedPane = parentComponent.getParent().getParent();
                if (tabbedPane instanceof Frame) {
                    dialog = new DescriptionDialog((Frame) tabbedPane, this.descriptionField, this.nameLabel.getText(), Messages.getString("UncertaintyAnalysis_Desc"));
                }
            }
            try {
                // The dialog is given the description field and the name label text, not the
                // analysis.
                dialog.initialize();
                dialog.setDialogVisible(true);
            } catch (java.lang.NullPointerException npe) {
            }
        } else if (ae.getActionCommand().equals("DssFile")) {
            // The chooser lists files with the dss extension through DssFileFilter, which is also
            // made the active filter.
            JFileChooser fc = new JFileChooser();
            DssFileFilter filter = new DssFileFilter();
            filter.addExtension("dss");
            filter.setDescription(Messages.getString("UncertaintyAnalysis_DssFileChooser_Files") + " (*.dss)");
            fc.addChoosableFileFilter(filter);
            fc.setFileFilter(filter);
            fc.setDialogTitle(Messages.getString("UncertaintyAnalysis_DssFileChooser_Title"));
            String directoryPath = DataPaths.getLastDirectory();
            File outputDirectory = new File(directoryPath);
            // The chooser opens in the last used directory only when that directory still exists;
            // otherwise it keeps the chooser's default.
            if (outputDirectory.exists()) {
                fc.setCurrentDirectory(outputDirectory);
            }
            int returnVal = fc.showDialog(this, Messages.getString("UncertaintyAnalysis_DssFileChooser_Select"));
            // On approval, the chosen file's folder is stored as the last directory for the next
            // chooser. The full path goes into the field only, and the analysis receives it when
            // apply copies the field.
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                DataStore dsd = DataStore.getInstance();
                dsd.setLastDirectory(file.getParent());
                this.outputFileField.setText(file.getPath());
            }
        } else if (ae.getActionCommand().equals("basin")) {
            // Basin names map to their descriptions in a TreeMap ordered by the same name
            // comparator used for the combo lists. A repeated name keeps the description that was
            // put last.
            TreeMap<String, String> modelMap = new TreeMap<>(DataPaths.getNameComparator());
            List basinProxyList = this.project.getBasinProxyList();
            for (Object aBasinProxyList : basinProxyList) {
                BasinProxy bp = (BasinProxy) aBasinProxyList;
                modelMap.put(bp.readName(), bp.readDescription());
            }
            MChooserDialog dialog = null;
            Component parentComponent = this.getParent().getParent().getParent().getParent();
            if (parentComponent instanceof ExplorerPanel) {
                // The basin combo itself is handed to the chooser dialog together with the name
                // map.
                dialog = new MChooserDialog(Hms.hmsFrame(), MChooserDialog.BASIN_TYPE, this.basinCombo, modelMap);
            } else {
                Component tabbedPane = parentComponent.getParent().getParent();
                if (tabbedPane instanceof Frame) {
                    dialog = new MChooserDialog((Frame) tabbedPane, MChooserDialog.BASIN_TYPE, this.basinCombo, modelMap);
                }
            }
            // When no owner frame was found, the chooser is not shown.
            if (dialog != null) {
                dialog.showDialog();
            }
        } else if (ae.getActionCommand().equals("met")) {
            // Met names map to descriptions the same way, read from the project's met proxy list.
            TreeMap<String, String> modelMap = new TreeMap<>(DataPaths.getNameComparator());
            List metProxyList = this.project.getMetProxyList();
            for (Object aMetProxyList : metProxyList) {
                MetFile mp = (MetFile) aMetProxyList;
                modelMap.put(mp.getName(), mp.getDescription());
            }
            MChooserDialog dialog = null;
            Component parentComponent = this.getParent().getParent().getParent().getParent();
            if (parentComponent instanceof ExplorerPanel) {
                dialog = new MChooserDialog(Hms.hmsFrame(), MChooserDialog.MET_TYPE, this.metCombo, modelMap);
            } else {
                Component tabbedPane = parentComponent.getParent().getParent();
                if (tabbedPane instanceof Frame) {
                    dialog = new MChooserDialog((Frame) tabbedPane, MChooserDialog.MET_TYPE, this.metCombo, modelMap);
                }
            }
            // As with basins, the met chooser is shown only when an owner frame was found.
            if (dialog != null) {
                dialog.showDialog();
            }
        } else if (ae.getActionCommand().compareTo("interval") == 0) {
        } else if (ae.getActionCommand().equals("customOutput")) {
            // The output controls dialog opens over the main frame for the analysis itself, not
            // for the value currently selected in the combo.
            OutputControlsDialog specControlsDialog = new OutputControlsDialog(Hms.hmsFrame(), this.analysis);
            specControlsDialog.showDialog();
        }
    }
}
