package hms.gui.basin;

import hms.NodeType;
import hms.Hms;
import hms.Icons;
import hms.Messages;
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
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.met.MetFile;
import hms.model.project.OutputControl;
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
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The user panel for DepthArea analysis.
 * Lets the user set the description, output file, output control, basin, met,
 * start date, start time, end date, end time, and interval.
 */
public class DepthAreaPanel extends BasinElementPanelBase implements ActionListener {

    protected Project project;
    protected DepthAreaAnalysis settings;
    JLabel nameLabel;
    ValueField descriptionField;
    JButton descriptionButton;
    protected SelectableComboBox<String> outputControl;
    protected JButton customOutputButton;
    SelectableComboBox<String> basinCombo;
    JButton basinButton;
    SelectableComboBox<String> metCombo;
    JButton metButton;
    ValueField outputFileField;
    JButton outputFileButton;
    DateInput startDateField;
    ValueField startTimeField;
    DateInput endDateField;
    ValueField endTimeField;
    SelectableComboBox<String> intervalCombo;
    /** The elements of the basin model, those selected being the analysis points. */
    JList<String> pointList;
    private DepthAreaProjectListener projectHelper;
    private DepthAreaObserver settingsHelper;

    /**
     * Constructs this panel for the specified settings and project.
     *
     * @param settings The settings for this panel.
     * @param project  The project for this panel.
     */
    public DepthAreaPanel(DepthAreaAnalysis settings, Project project) {
        // project and settings must be set before buildComponents, which reads settings for every
        // field and the project for the combo lists and enable state.
        this.project = project;
        this.projectHelper = new DepthAreaProjectListener(this, this.project, this);
        this.settings = settings;
        this.settingsHelper = new DepthAreaObserver(this, this.settings, this);
        buildComponents();
    }

    /**
     * Compares a ChangeEvent to the controls in this panel to decide if anything important has changed.
     *
     * @param event A ChangeEvent to compare to this panel.
     * @return True if the event is an optimization trial and a control in this panel has been modified,
     *     or False otherwise.
     */
    @Override
    public boolean hasChanges(NodeType event) {
        // Only an optimization trial event reports edits. Any other event returns false even when
        // controls were modified.
        if (event.equals(NodeType.OPTIMIZATION_TRIAL)) {
            if (descriptionField.isModified() || outputFileField.isModified() || basinCombo.isModified()
                || metCombo.isModified() || startDateField.isModified() || startTimeField.isModified()
                || endDateField.isModified() || endTimeField.isModified() || intervalCombo.isModified()
                || outputControl.isModified() || !selectedPoints().equals(pointNames())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cleans up and releases resources.
     */
    @Override
    public void dispose() {
        // Helpers are disposed and nulled, so calling dispose twice is harmless. After this,
        // project and settings are null, so load, save and the loaders must not be called.
        if (projectHelper != null) {
            projectHelper.dispose();
            projectHelper = null;
        }
        if (settingsHelper != null) {
            settingsHelper.dispose();
            settingsHelper = null;
        }
        project = null;
        settings = null;
        disposed = true;
    }

    /**
     * Defines components for this DepthAreaPanel.
     */
    public void buildComponents() {
        Font font = getFont();
        Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

        // Name
        JLabel nameTitle = new JLabel(Messages.get("DepthArea_Name_L"));
        nameTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameTitle.setFont(boldFont);
        nameTitle.setToolTipText(Messages.get("DepthArea_Name_TT"));
        nameLabel = new JLabel(settings.getName());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(boldFont);

        // Description
        JLabel descriptionTitle = new JLabel(Messages.get("DepthArea_Desc_L"));
        descriptionTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
        descriptionTitle.setToolTipText(Messages.get("DepthArea_Desc_TT"));
        // A null or empty description both give an empty field.
        if (settings.getDescription() != null && settings.getDescription().length() > 0) {
            descriptionField = new ValueField(settings.getDescription(), TextSize.TEXT.getUnits());
        } else {
            descriptionField = new ValueField("", TextSize.TEXT.getUnits());
        }
        descriptionButton = new JButton(Icons.get("DIALOG_OpenEditor"));
        // size the button according to the height of the description field
        int descriptionMaxHeight = (int) descriptionField.getMaximumSize().getHeight();
        int descriptionMinHeight = (int) descriptionField.getMinimumSize().getHeight();
        int descriptionPrefHeight = (int) descriptionField.getPreferredSize().getHeight();
        descriptionButton.setMaximumSize(new Dimension(descriptionMaxHeight, descriptionMaxHeight));
        descriptionButton.setMinimumSize(new Dimension(descriptionMinHeight, descriptionMinHeight));
        descriptionButton.setPreferredSize(new Dimension(descriptionPrefHeight, descriptionPrefHeight));
        int descriptionHeight = (int) descriptionField.getSize().getHeight();
        descriptionButton.setSize(descriptionHeight, descriptionHeight);
        descriptionButton.setToolTipText(Messages.get("DepthArea_Desc_Button_TT"));
        descriptionButton.setActionCommand("description");
        descriptionButton.addActionListener(this);

        // Output File
        JLabel outputTitle = new JLabel(Messages.get("DepthArea_Output_L"));
        outputTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
        outputTitle.setToolTipText(Messages.get("DepthArea_Output_TT"));
        // A null or empty output file both give an empty field.
        if (settings.getOutputFile() != null && settings.getOutputFile().length() > 0) {
            outputFileField = new ValueField(settings.getOutputFile(), TextSize.FILE.getUnits());
        } else {
            outputFileField = new ValueField("", TextSize.FILE.getUnits());
        }
        outputFileButton = new JButton(Icons.get("DIALOG_OpenFile"));
        int outputFileMinHeight = (int) outputFileField.getMinimumSize().getHeight();
        int outputFileMaxHeight = (int) outputFileField.getMaximumSize().getHeight();
        int outputFilePrefHeight = (int) outputFileField.getPreferredSize().getHeight();
        outputFileButton.setMinimumSize(new Dimension(outputFileMinHeight, outputFileMinHeight));
        outputFileButton.setMaximumSize(new Dimension(outputFileMaxHeight, outputFileMaxHeight));
        outputFileButton.setPreferredSize(new Dimension(outputFilePrefHeight, outputFilePrefHeight));
        int outputFileHeight = (int) outputFileField.getSize().getHeight();
        outputFileButton.setSize(outputFileHeight, outputFileHeight);
        outputFileButton.setToolTipText(Messages.get("DepthArea_Output_Button_TT"));
        outputFileButton.setActionCommand("DssFile");
        outputFileButton.addActionListener(this);

        // Output Control
        JLabel outputControlTitle = new JLabel(Messages.get("Run_OutputControl_L"));
        outputControlTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
        outputControlTitle.setToolTipText(Messages.get("Run_OutputControl_TT"));
        outputControl = new SelectableComboBox<>(3);
        // The order matters: index 0, MINIMUM, is what loadOutputControl falls back to when no
        // output control is set.
        outputControl.addItem(OutputControl.MINIMUM.getLabel());
        outputControl.addItem(OutputControl.ALL.getLabel());
        outputControl.addItem(OutputControl.SELECTED.getLabel());
        loadOutputControl(true);
        outputControl.applySelection(outputControl.getSelectedItem());
        customOutputButton = new JButton(Icons.get("DIALOG_CustomOutputControl"));
        int customOutputMaxHeight = (int) outputControl.getMaximumSize().getHeight();
        int customOutputMinHeight = (int) outputControl.getMinimumSize().getHeight();
        int customOutputPrefHeight = (int) outputControl.getPreferredSize().getHeight();
        customOutputButton.setMaximumSize(new Dimension(customOutputMaxHeight, customOutputMaxHeight));
        customOutputButton.setMinimumSize(new Dimension(customOutputMinHeight, customOutputMinHeight));
        customOutputButton.setPreferredSize(new Dimension(customOutputPrefHeight, customOutputPrefHeight));
        int customOutputHeight = (int) outputControl.getSize().getHeight();
        customOutputButton.setSize(customOutputHeight, customOutputHeight);
        customOutputButton.setToolTipText(Messages.get("Run_OutputControl_Button_TT"));
        customOutputButton.setActionCommand("customOutput");
        customOutputButton.addActionListener(this);
        // Added only after the initial selection is loaded, so building the panel never writes
        // back to settings. Swing sends one ItemEvent for the deselected item and one for the
        // selected item, so this runs twice per change. Both runs read the current selection, so
        // the result is the same.
        outputControl.addItemListener(e -> {
            // Make sure control is refreshed
            setControlsEnabled(true);

            String strControl = (String)outputControl.getSelectedItem();

            // Update computation settings
            settings.setOutputType(OutputControl.fromLabel(strControl));
        });

        // Basin
        FormLabel basinLabel = new FormLabel(Messages.get("DepthArea_Basin_L"), true);
        basinLabel.setToolTipText(Messages.get("DepthArea_Basin_TT"));
        basinCombo = new SelectableComboBox<>(TextSize.NAME.getUnits());
        // The list must be loaded before loadBasin so the stored name can be found among the
        // items.
        loadBasinList();
        loadBasin(true);
        basinButton = new JButton(Icons.get("DIALOG_BasinChooser"));
        int basinMaxHeight = (int) basinCombo.getMaximumSize().getHeight();
        int basinMinHeight = (int) basinCombo.getMinimumSize().getHeight();
        int basinPrefHeight = (int) basinCombo.getPreferredSize().getHeight();
        basinButton.setMaximumSize(new Dimension(basinMaxHeight, basinMaxHeight));
        basinButton.setMinimumSize(new Dimension(basinMinHeight, basinMinHeight));
        basinButton.setPreferredSize(new Dimension(basinPrefHeight, basinPrefHeight));
        int basinHeight = (int) basinCombo.getSize().getHeight();
        basinButton.setSize(basinHeight, basinHeight);
        basinButton.setToolTipText(Messages.get("DepthArea_Basin_Button_TT"));
        basinButton.setActionCommand("basin");
        basinButton.addActionListener(this);

        // Met
        FormLabel metLabel = new FormLabel(Messages.get("DepthArea_Met_L"), true);
        metLabel.setToolTipText(Messages.get("DepthArea_Met_TT"));
        metCombo = new SelectableComboBox<>(TextSize.NAME.getUnits());
        // The list must be loaded before loadMet so the stored name can be found among the items.
        loadMetList();
        loadMet(true);
        metButton = new JButton(Icons.get("DIALOG_MetChooser"));
        int metMaxHeight = (int) metCombo.getMaximumSize().getHeight();
        int metMinHeight = (int) metCombo.getMinimumSize().getHeight();
        int metPrefHeight = (int) metCombo.getPreferredSize().getHeight();
        metButton.setMaximumSize(new Dimension(metMaxHeight, metMaxHeight));
        metButton.setMinimumSize(new Dimension(metMinHeight, metMinHeight));
        metButton.setPreferredSize(new Dimension(metPrefHeight, metPrefHeight));
        int metHeight = (int) metCombo.getSize().getHeight();
        metButton.setSize(metHeight, metHeight);
        metButton.setToolTipText(Messages.get("DepthArea_Met_Button_TT"));
        metButton.setActionCommand("met");
        metButton.addActionListener(this);

        // Start Date
        LocalDateTime startDateTime = settings.getStartDate();
        String startDateText = DateTimes.formatDatePart(startDateTime);
        String startTimeText = DateTimes.formatLocalHourMinute(startDateTime);
        FormLabel startDateLabel = new LocalizedComponent("DepthArea_Start_Date_L", true);
        startDateLabel.setToolTipText(Messages.get("DepthArea_Start_Date_TT"));
        startDateField = new DateInput(startDateText, TextSize.DATE.getUnits());
        FormLabel startTimeLabel = new FormLabel(Messages.get("DepthArea_Start_Time_L"), true);
        startTimeLabel.setToolTipText(Messages.get("DepthArea_Start_Time_TT"));
        startTimeField = new ValueField(startTimeText, TextSize.DATE.getUnits());

        // End Date
        LocalDateTime endDateTime = settings.getEndDate();
        String endDateText = DateTimes.formatDatePart(endDateTime);
        String endTimeText = DateTimes.formatLocalHourMinute(endDateTime);
        FormLabel endDateLabel = new LocalizedComponent("DepthArea_End_Date_L", true);
        endDateLabel.setToolTipText(Messages.get("DepthArea_End_Date_TT"));
        endDateField = new DateInput(endDateText, TextSize.DATE.getUnits());
        FormLabel endTimeLabel = new FormLabel(Messages.get("DepthArea_End_Time_L"), true);
        endTimeLabel.setToolTipText(Messages.get("DepthArea_End_Time_TT"));
        endTimeField = new ValueField(endTimeText, TextSize.DATE.getUnits());

        // Interval
        FormLabel intervalLabel = new FormLabel(Messages.get("DepthArea_Interval_L"), true);
        intervalLabel.setToolTipText(Messages.get("DepthArea_Interval_TT"));
        // The order here fixes the indices used by loadInterval. The labels must use the same
        // message keys as parseInterval, which compares by text.
        Vector<String> vector = new Vector<>();
        vector.add(Messages.get("DepthArea_1min"));
        vector.add(Messages.get("DepthArea_2min"));
        vector.add(Messages.get("DepthArea_3min"));
        vector.add(Messages.get("DepthArea_4min"));
        vector.add(Messages.get("DepthArea_5min"));
        vector.add(Messages.get("DepthArea_6min"));
        vector.add(Messages.get("DepthArea_10min"));
        vector.add(Messages.get("DepthArea_15min"));
        vector.add(Messages.get("DepthArea_20min"));
        vector.add(Messages.get("DepthArea_30min"));
        vector.add(Messages.get("DepthArea_1hr"));
        vector.add(Messages.get("DepthArea_2hr"));
        vector.add(Messages.get("DepthArea_3hr"));
        vector.add(Messages.get("DepthArea_4hr"));
        vector.add(Messages.get("DepthArea_6hr"));
        vector.add(Messages.get("DepthArea_8hr"));
        vector.add(Messages.get("DepthArea_12hr"));
        vector.add(Messages.get("DepthArea_24hr"));

        intervalCombo = new SelectableComboBox<>(TextSize.NAME.getUnits());
        intervalCombo.setModel(new DefaultComboBoxModel<>(vector));
        loadInterval(true);
        intervalCombo.setActionCommand("interval");
        intervalCombo.addActionListener(this);

        // Set layout
        // Analysis points: the storm is centred on each selected element of the basin model.
        JLabel pointsLabel = new JLabel(Messages.get("DepthArea_Points_L"));
        pointsLabel.setToolTipText(Messages.get("DepthArea_Points_TT"));
        pointList = new JList<>();
        pointList.setVisibleRowCount(6);
        loadPoints(settings.getBasinName());
        // The list offers the elements of the basin model chosen.
        basinCombo.addItemListener(event -> loadPoints(String.valueOf(basinCombo.getSelectedItem())));

        FormGridLayout layout = new FormGridLayout(12, 3);
        layout.setColumnWidth(0, 0.75);
        layout.setColumnWidth(1, 0.50);
        layout.setColumnWidth(2, 1.00);
        layout.setRowFill(0, FormGridLayout.TRAILING);
        layout.setRowFill(1, FormGridLayout.LEADING);
        layout.setRowFill(2, FormGridLayout.STRETCH);
        layout.setColumnFill(0, FormGridLayout.FIXED);
        layout.setColumnFill(1, FormGridLayout.FIXED);
        layout.setColumnFill(2, FormGridLayout.FIXED);
        layout.setColumnFill(3, FormGridLayout.FIXED);
        layout.setColumnFill(4, FormGridLayout.FIXED);
        layout.setColumnFill(5, FormGridLayout.FIXED);
        layout.setColumnFill(6, FormGridLayout.FIXED);
        layout.setColumnFill(7, FormGridLayout.FIXED);
        layout.setColumnFill(8, FormGridLayout.FIXED);
        layout.setColumnFill(9, FormGridLayout.FIXED);
        layout.setColumnFill(10, FormGridLayout.FIXED);
        layout.setInsets(12, 4, 4, 4);
        layout.setColumnGap(2);
        layout.setRowGap(4);
        layout.setCellAlignment(0, 0, FormGridLayout.CENTER);
        layout.setCellAlignment(1, 0, FormGridLayout.CENTER);
        layout.setCellAlignment(2, 0, FormGridLayout.CENTER);
        layout.setCellAlignment(3, 0, FormGridLayout.CENTER);
        layout.setCellAlignment(4, 0, FormGridLayout.CENTER);
        layout.setCellAlignment(5, 0, FormGridLayout.CENTER);
        layout.setCellAlignment(6, 0, FormGridLayout.CENTER);
        layout.setCellAlignment(7, 0, FormGridLayout.CENTER);
        layout.setCellAlignment(8, 0, FormGridLayout.CENTER);
        layout.setCellAlignment(9, 0, FormGridLayout.CENTER);
        layout.setCellAlignment(10, 0, FormGridLayout.CENTER);
        layout.setCellFill(0, 0, FormGridLayout.CENTER);
        layout.setRowWeight(0, 0.0);
        layout.setRowWeight(1, 1.0);
        layout.setRowWeight(2, 0.0);
        setLayout(layout);

        // Add fields to the panel
        // Row 1
        add(nameTitle);
        add(nameLabel);
        add(createSpacer());
        // Row 2 - Description
        add(descriptionTitle);
        add(descriptionField);
        add(descriptionButton);
        // Row 3 - Output File
        add(outputTitle);
        add(outputFileField);
        add(outputFileButton);
        // Row 4 - Output Control
        add(outputControlTitle);
        add(outputControl);
        add(customOutputButton);
        // Row 5 - Basin
        add(basinLabel);
        add(basinCombo);
        add(basinButton);
        // Row 6 - Met
        add(metLabel);
        add(metCombo);
        add(metButton);
        // Row 7 - Start Date
        add(startDateLabel);
        add(startDateField);
        add(createSpacer());
        // Row 8 - Start Time
        add(startTimeLabel);
        add(startTimeField);
        add(createSpacer());
        // Row 9 - End Date
        add(endDateLabel);
        add(endDateField);
        add(createSpacer());
        // Row 10 - End Time
        add(endTimeLabel);
        add(endTimeField);
        add(createSpacer());
        // Row 11 - Interval
        add(intervalLabel);
        add(intervalCombo);
        add(createSpacer());
        // Row 12 - Analysis points
        add(pointsLabel);
        add(new JScrollPane(pointList));
        add(createSpacer());

        // Refresh controls
        setControlsEnabled(true);
    }

    /**
     * Lists the elements of a basin model, those that are points of the analysis selected.
     *
     * @param basinName the basin model's name
     */
    private void loadPoints(String basinName) {
        BasinProxy proxy = project.getBasinProxy(basinName);
        Vector<String> names = new Vector<>();
        if (proxy != null) {
            BasinModel basinModel = proxy.acquire();
            basinModel.getElementList().forEach(element -> names.add(element.getName()));
            proxy.release();
        }
        pointList.setListData(names);
        for (int i = 0; i < names.size(); i++) {
            if (settings.findPoint(names.get(i)) != null) {
                pointList.addSelectionInterval(i, i);
            }
        }
    }

    /**
     * @return the names of the elements selected as analysis points
     */
    private List<String> selectedPoints() {
        return pointList.getSelectedValuesList();
    }

    /**
     * @return the names of the analysis' points that the list offers, in the list's order
     */
    private List<String> pointNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pointList.getModel().getSize(); i++) {
            if (settings.findPoint(pointList.getModel().getElementAt(i)) != null) {
                names.add(pointList.getModel().getElementAt(i));
            }
        }
        return names;
    }

    /**
     * Update the state of the custom output button to match the output control combo box.
     */
    final void updateCustomButton() {
        // Enabled only while the SELECTED label is chosen. A null selection disables it.
        customOutputButton.setEnabled(OutputControl.SELECTED.getLabel().equals(outputControl.getSelectedItem()));
    }

    /**
     * Loads the output control value from the Analysis object, updating the GUI.
     *
     * @param immediate True to update the GUI immediately and unconditionally, or False to use invokeLater().
     */
    private void loadOutputControl(boolean immediate) {
        // The immediate path must run on the event thread. A null output control selects index 0.
        if (immediate) {
            OutputControl control = settings.getOutputControl();
            if (control != null) {
                outputControl.setSelectedItem(control.getLabel());
            } else {
                outputControl.setSelectedIndex(0);
            }
        } else {
            SwingUtilities.invokeLater(new SelectedItemUpdater(this));
        }
    }

    /**
     * Enables or disables controls in this panel.
     * Controls are disabled when the project's Monte Carlo manager does not permit saving.
     *
     * @param immediate True to update the GUI immediately and unconditionally,
     *                  or False to use invokeLater().
     */
    protected void setControlsEnabled(boolean immediate) {
        if (immediate) {
            boolean savePermitted =  project.getMonteCarloManager().savePermitted();
            if (savePermitted) {
                // Update is permitted
                try {
                    descriptionField.setEnabled(true);
                    descriptionButton.setEnabled(true);
                    outputFileField.setEnabled(true);
                    outputFileButton.setEnabled(true);
                    // The basin list always starts with the None entry, so a size of 1 means there
                    // is no real basin. In that case the combo and chooser button stay disabled.
                    if (basinCombo.getModel().getSize() > 1) {
                        basinCombo.setEnabled(true);
                        basinButton.setEnabled(true);
                    } else {
                        basinCombo.setEnabled(false);
                        basinButton.setEnabled(false);
                    }
                    if (metCombo.getModel().getSize() > 1) {
                        metCombo.setEnabled(true);
                        metButton.setEnabled(true);
                    } else {
                        metCombo.setEnabled(false);
                        metButton.setEnabled(false);
                    }
                    startDateField.setEnabled(true);
                    startTimeField.setEnabled(true);
                    endDateField.setEnabled(true);
                    endTimeField.setEnabled(true);
                    intervalCombo.setEnabled(true);
                    outputControl.setEnabled(true);
                    updateCustomButton();
                } catch (NullPointerException ex) {
                    Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage); // Log the error and continue
                }

            } else {
                // Update is not permitted
                try {
                    descriptionField.setEnabled(false);
                    descriptionButton.setEnabled(false);
                    outputFileField.setEnabled(false);
                    outputFileButton.setEnabled(false);
                    basinCombo.setEnabled(false);
                    basinButton.setEnabled(false);
                    metCombo.setEnabled(false);
                    metButton.setEnabled(false);
                    startDateField.setEnabled(false);
                    startTimeField.setEnabled(false);
                    endDateField.setEnabled(false);
                    endTimeField.setEnabled(false);
                    intervalCombo.setEnabled(false);
                    outputControl.setEnabled(false);
                    customOutputButton.setEnabled(false);
                } catch (NullPointerException ex) {
                    Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage); // Log the error and continue
                }
            }
        } else {
            boolean savePermitted =  project.getMonteCarloManager().savePermitted();
            // savePermitted is read now, on the calling thread. The queued updater applies that
            // value even if permission changes before it runs.
            SwingUtilities.invokeLater(new ControlsEnabledUpdater(this, savePermitted));
        }
    }

    /**
     * Loads the list of basin names from the project into the Basin combo box, updating the GUI.
     */
    final void loadBasinList() {
        try {
            // The list is sorted first and None is inserted afterwards, so None stays at index 0
            // ahead of the sorted names.
            List basinNameList = project.getBasinNameList();
            // Sort alphabetically
            Collections.sort(basinNameList, DataPaths.nameComparator());
            // Add the 'None' name first
            basinNameList.add(0, Messages.get("DepthArea_Basin_None"));
            Vector basinList = new Vector(basinNameList); // Create combobox from basinNameList
            basinCombo.setModel(new DefaultComboBoxModel(basinList));
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage); // Log the error and continue
        }
    }

    /**
     * Loads the basin name from the Analysis into the Basin combo box.
     * If the Analysis's basin is blank or null, set the basin combo to "None".
     *
     * @param immediate True to update the GUI immediately and unconditionally,
     *                  or False to use invokeLater().
     */
    void loadBasin(boolean immediate) {
        if (immediate) {
            String basinName = settings.getBasinName();
            if (basinName != null && basinName.length() > 0) {
                basinCombo.setSelectedItem(basinName);
                basinCombo.applySelection(basinName);
            } else {
                // Index 0 is the None entry added by loadBasinList.
                basinCombo.setSelectedIndex(0);
                basinCombo.applySelection(basinCombo.getSelectedItem());
            }
        } else {
            String basinName = settings.getBasinName();
            SwingUtilities.invokeLater(new BasinSelectionUpdater(this, basinName));
        }
    }

    /**
     * Refreshes the GUI on the Event Dispatch Thread.
     */
    protected void refreshLater() {
        // Queues the refresh on the event thread. Calling this from any thread does not update
        // widgets directly.
        SwingUtilities.invokeLater(new RefreshUpdater(this));
    }

    /**
     * Loads the list of Met names from the project into the Met combo box then updating the Swing GUI.
     */
    final void loadMetList() {
        try {
            // The list is sorted first and None is inserted afterwards, so None stays at index 0
            // ahead of the sorted names.
            List metNameList = project.getMetNameList();
            // Sort alphabetically
            Collections.sort(metNameList, DataPaths.nameComparator());
            // Add the 'None' name first
            metNameList.add(0, Messages.get("DepthArea_Met_None"));
            Vector metList = new Vector(metNameList); // Create combobox from metNameList
            metCombo.setModel(new DefaultComboBoxModel(metList));
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage); // Log the error and continue
        }
    }

    /**
     * Load the Analysis's met name into the Met combo box, updating the GUI.
     * If the Analysis's met name is blank or null, set the Met combo to "None".
     *
     * @param immediate True to update the GUI immediately and unconditionally,
     *                  or False to use invokeLater().
     */
    final void loadMet(boolean immediate) {
        if (immediate) {
            String metName = settings.getMetName();
            if (metName != null && metName.length() > 0) {
                metCombo.setSelectedItem(metName);
                metCombo.applySelection(metName);
            } else {
                // Index 0 is the None entry added by loadMetList.
                metCombo.setSelectedIndex(0);
                metCombo.applySelection(metCombo.getSelectedItem());
            }
        } else {
            String metName = settings.getMetName();
            SwingUtilities.invokeLater(new MetSelectionUpdater(this, metName));
        }
    }

    /**
     * Refreshes the settings view on the Event Dispatch Thread.
     */
    protected void refreshSettingsView() {
        SwingUtilities.invokeLater(new SettingsRefresher(this));
    }

    /**
     * Saves the settings to the DepthAreaAnalysis.
     *
     * @return true.
     */
    @Override
    public boolean apply() {
        // The settings writes below happen with no DepthAreaObserver attached. A new helper is
        // attached to the updated settings just before returning.
        if (settingsHelper != null) {
            settingsHelper.dispose();
            settingsHelper = null;
        }

        settings.setDescription(descriptionField.getText());

        settings.setOutputFile(outputFileField.getText());

        String basin = (String) basinCombo.getSelectedItem();
        // The None label is stored as an empty name, and loadBasin maps an empty or null name back
        // to index 0. Keep both sides in step.
        if (basin.compareTo(Messages.get("DepthArea_Basin_None")) == 0) {
            settings.setBasinName("");
        } else {
            settings.setBasinName(basin);
        }

        String met = (String) metCombo.getSelectedItem();
        // The None label is stored as an empty name, which loadMet turns back into index 0.
        if (met.compareTo(Messages.get("DepthArea_Met_None")) == 0) {
            settings.setMetModel("");
        } else {
            settings.setMetModel(met);
        }

        // Convert and save the start date to a LocalDateTime
        LocalDateTime newStartDate =
            DateTimes.parseDateAndTime(StringUtil.normalize(startDateField.getText()), startTimeField.getText());

        // If the text cannot be parsed, the previous start date stays in settings and no error is
        // shown. Only the date text is normalized, not the time text.
        if (newStartDate != null) {
            settings.setStartDate(newStartDate);
        }

        // Convert and save the end date to a LocalDateTime
        LocalDateTime newEndDate =
            DateTimes.parseDateAndTime(StringUtil.normalize(endDateField.getText()), endTimeField.getText());

        // If the text cannot be parsed, the previous end date stays in settings.
        if (newEndDate != null) {
            settings.setEndDate(newEndDate);
        }

        // Update the time interval
        String intervalString = (String) intervalCombo.getSelectedItem();
        // An unrecognized label gives 0 minutes, which is stored as is. loadInterval later shows
        // any value below 1 as 15 minutes. For example, "2hr" gives 120.
        int minutes = parseInterval(intervalString);
        settings.setTimeInterval(minutes);

        // Update the Output controls
        if (this.outputControl.isModified()) {
            settings.getOutputSettings().setDirty(true);
        }
        // Get the output control selected from the combo box
        String selectedItem = (String)this.outputControl.getSelectedItem();
        // Update the DepthAreaAnalysis output control
        settings.setOutputType(OutputControl.fromLabel(selectedItem));
        // Apply the selection to the dropdown
        this.outputControl.applySelection(selectedItem);

        // The analysis keeps a point for each selected element, in the model's order.
        List<String> selected = selectedPoints();
        settings.getPoints().removeIf(point -> !selected.contains(point.getName()));
        selected.forEach(settings::addPoint);

        settingsHelper = new DepthAreaObserver(this, settings, this);
        // Always returns true; no field is validated here.
        return true;
    }

    /**
     * Loads the analysis settings into the panel's components.
     * Loaded settings include: Description, Output File,
     * Basin name, Met name, Start Date, Start Time, End Date, End Time, and Interval.
     */
    @Override
    public void refresh() {
        // Each field is guarded separately, so a failure is logged and loading continues with the
        // next field.
        try {
            setDescription(settings.getDescription());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage); // Log the error and continue
        }
        try {
            setOutputFile(settings.getOutputFile());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage); // Log the error and continue
        }
        loadBasin(false);
        loadMet(false);

        refreshStartDate();
        refreshEndDate();

        loadInterval(false);

        // Deferred as well, so it runs after the basin and met updaters queued above. Swing runs
        // invokeLater tasks in the order they were queued, so the enable state follows the newly
        // loaded combo lists.
        setControlsEnabled(false);
    }

    /**
     * Refresh the view of the DepthAreaAnalysis Start Date.
     */
    final void refreshStartDate() {
        // Update the value
        LocalDateTime startDateTime = settings.getStartDate();
        // Formatting happens on the calling thread; only the widget update is queued to the event
        // thread.
        String startDateText = DateTimes.formatDatePart(startDateTime);
        String startTimeText = DateTimes.formatLocalHourMinute(startDateTime);
        SwingUtilities.invokeLater(new StartDateUpdater(this, startDateText, startTimeText));
    }

    /**
     * Refresh the view of the DepthAreaAnalysis End Date.
     */
    final void refreshEndDate() {
        // Update the value
        LocalDateTime endDateTime = settings.getEndDate();
        // Formatting happens on the calling thread; only the widget update is queued to the event
        // thread.
        String endDateText = DateTimes.formatDatePart(endDateTime);
        String endTimeText = DateTimes.formatLocalHourMinute(endDateTime);
        SwingUtilities.invokeLater(new EndDateUpdater(this, endDateText, endTimeText));
    }

    /**
     * Sets the start time shown, updating the GUI. The date is not used.
     *
     * @param date start date.
     * @param time start time to be shown.
     */
    public void setStartDateTime(String date, String time) {
        // The date argument is ignored; only the time text is queued for display.
        SwingUtilities.invokeLater(new StartTimeUpdater(this, time));
    }

    /**
     * Sets the description in the ValueField, updating the GUI.
     *
     * @param text the description to be shown.
     */
    public void setDescription(String text) {
        SwingUtilities.invokeLater(new DepthAreaDescriptionUpdater(this, text));
    }

    /**
     * Sets the output file in the ValueField, updating the GUI.
     *
     * @param text The output file to be shown.
     */
    public void setOutputFile(String text) {
        SwingUtilities.invokeLater(new ValueUpdater(this, text));
    }

    /**
     * Loads the time interval in minutes from the DepthAreaAnalysis then updating the Swing GUI.
     *
     * @param immediate True to update the GUI immediately and unconditionally,
     *                  or False to use invokeLater().
     */
    final void loadInterval(boolean immediate) {
        if (immediate) {
            int timeInterval = settings.getTimeInterval();
            // A stored interval of 0 or less is shown as 15 minutes, which is index 7 in the list.
            if (timeInterval < 1) {
                timeInterval = 15;
            }
            final int interval = timeInterval;
            // Each index must match the position of the same label in the vector built in
            // buildComponents. For example, 60 selects index 10, "1hr".
            if (interval == 1) {
                intervalCombo.setSelectedIndex(0);
                intervalCombo.applySelection(Messages.get("DepthArea_1min"));
            } else if (interval == 2) {
                intervalCombo.setSelectedIndex(1);
                intervalCombo.applySelection(Messages.get("DepthArea_2min"));
            } else if (interval == 3) {
                intervalCombo.setSelectedIndex(2);
                intervalCombo.applySelection(Messages.get("DepthArea_3min"));
            } else if (interval == 4) {
                intervalCombo.setSelectedIndex(3);
                intervalCombo.applySelection(Messages.get("DepthArea_4min"));
            } else if (interval == 5) {
                intervalCombo.setSelectedIndex(4);
                intervalCombo.applySelection(Messages.get("DepthArea_5min"));
            } else if (interval == 6) {
                intervalCombo.setSelectedIndex(5);
                intervalCombo.applySelection(Messages.get("DepthArea_6min"));
            } else if (interval == 10) {
                intervalCombo.setSelectedIndex(6);
                intervalCombo.applySelection(Messages.get("DepthArea_10min"));
            } else if (interval == 15) {
                intervalCombo.setSelectedIndex(7);
                intervalCombo.applySelection(Messages.get("DepthArea_15min"));
            } else if (interval == 20) {
                intervalCombo.setSelectedIndex(8);
                intervalCombo.applySelection(Messages.get("DepthArea_20min"));
            } else if (interval == 30) {
                intervalCombo.setSelectedIndex(9);
                intervalCombo.applySelection(Messages.get("DepthArea_30min"));
            } else if (interval == 60) {
                intervalCombo.setSelectedIndex(10);
                intervalCombo.applySelection(Messages.get("DepthArea_1hr"));
            } else if (interval == 120) {
                intervalCombo.setSelectedIndex(11);
                intervalCombo.applySelection(Messages.get("DepthArea_2hr"));
            } else if (interval == 180) {
                intervalCombo.setSelectedIndex(12);
                intervalCombo.applySelection(Messages.get("DepthArea_3hr"));
            } else if (interval == 240) {
                intervalCombo.setSelectedIndex(13);
                intervalCombo.applySelection(Messages.get("DepthArea_4hr"));
            } else if (interval == 360) {
                intervalCombo.setSelectedIndex(14);
                intervalCombo.applySelection(Messages.get("DepthArea_6hr"));
            } else if (interval == 480) {
                intervalCombo.setSelectedIndex(15);
                intervalCombo.applySelection(Messages.get("DepthArea_8hr"));
            } else if (interval == 720) {
                intervalCombo.setSelectedIndex(16);
                intervalCombo.applySelection(Messages.get("DepthArea_12hr"));
            } else if (interval == 1440) {
                intervalCombo.setSelectedIndex(17);
                intervalCombo.applySelection(Messages.get("DepthArea_24hr"));
            } else {
                // Fallback to the 15-minute entry when no branch above matched. The 18 labels
                // match exactly the values 1, 2, 3, 4, 5, 6, 10, 15, 20, 30, 60, 120, 180, 240, 360,
                // 480, 720 and 1440.
                intervalCombo.setSelectedIndex(7);
                intervalCombo.applySelection(Messages.get("DepthArea_15min"));
            }
        } else {
            // The value is clamped on the calling thread, and the setter receives a value of at
            // least 1.
            int timeInterval = settings.getTimeInterval();
            if (timeInterval < 1) {
                timeInterval = 15;
            }
            SwingUtilities.invokeLater(new DepthAreaIntervalSetter(this, timeInterval));
        }
    }

    /**
     * Converts the interval string into an integer number of minutes.
     *
     * @param intervalString The interval to be parsed.
     * @return The number of minutes, or zero if not recognized.
     */
    private int parseInterval(String intervalString) {
        int minutes = 0;

        // Matches against the localized labels, so it works only with the same Messages keys used
        // to fill the combo. A label that matches nothing returns 0.
        if (intervalString.compareTo(Messages.get("DepthArea_1min")) == 0) {
            minutes = 1;
        } else if (intervalString.compareTo(Messages.get("DepthArea_2min")) == 0) {
            minutes = 2;
        } else if (intervalString.compareTo(Messages.get("DepthArea_3min")) == 0) {
            minutes = 3;
        } else if (intervalString.compareTo(Messages.get("DepthArea_4min")) == 0) {
            minutes = 4;
        } else if (intervalString.compareTo(Messages.get("DepthArea_5min")) == 0) {
            minutes = 5;
        } else if (intervalString.compareTo(Messages.get("DepthArea_6min")) == 0) {
            minutes = 6;
        } else if (intervalString.compareTo(Messages.get("DepthArea_10min")) == 0) {
            minutes = 10;
        } else if (intervalString.compareTo(Messages.get("DepthArea_15min")) == 0) {
            minutes = 15;
        } else if (intervalString.compareTo(Messages.get("DepthArea_20min")) == 0) {
            minutes = 20;
        } else if (intervalString.compareTo(Messages.get("DepthArea_30min")) == 0) {
            minutes = 30;
        } else if (intervalString.compareTo(Messages.get("DepthArea_1hr")) == 0) {
            minutes = 60;
        } else if (intervalString.compareTo(Messages.get("DepthArea_2hr")) == 0) {
            minutes = 120;
        } else if (intervalString.compareTo(Messages.get("DepthArea_3hr")) == 0) {
            minutes = 180;
        } else if (intervalString.compareTo(Messages.get("DepthArea_4hr")) == 0) {
            minutes = 240;
        } else if (intervalString.compareTo(Messages.get("DepthArea_6hr")) == 0) {
            minutes = 360;
        } else if (intervalString.compareTo(Messages.get("DepthArea_8hr")) == 0) {
            minutes = 480;
        } else if (intervalString.compareTo(Messages.get("DepthArea_12hr")) == 0) {
            minutes = 720;
        } else if (intervalString.compareTo(Messages.get("DepthArea_24hr")) == 0) {
            minutes = 1440;
        }
        return minutes;
    }

    /**
     * Respond to Swing events.
     * Watch for button presses on the buttons:
     * 1) The button to edit the description,
     * 2) The DSS button next to the analysis's DSS file,
     * 3) The basin chooser button,
     * 4) The met chooser button, or
     * 5) The custom output control button.
     *
     * @param event The event to Handle
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("description")) {
            DescriptionDialog descriptionDialog = null;
            // The dialog owner is found four parents up. Inside an ExplorerPanel the main frame is
            // used; otherwise a Frame two more levels up is used.
            Component parent = getParent().getParent().getParent().getParent();
            if (parent instanceof ExplorerPanel) {
                descriptionDialog = new DescriptionDialog(Hms.hmsFrame(), descriptionField, this.nameLabel.getText(), Messages.get("DepthArea_Desc"));
            } else if (parent.getParent().getParent() instanceof Frame) {
                descriptionDialog = new DescriptionDialog((Frame) parent.getParent().getParent(), descriptionField, this.nameLabel.getText(), Messages.get("DepthArea_Desc"));
            }
            // If neither owner was found, descriptionDialog is still null. The resulting
            // NullPointerException is logged and no dialog opens.
            try {
                descriptionDialog.initDialog();
                descriptionDialog.showDialog(true);
            } catch (NullPointerException ex) {
                Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage); // Log the error and continue
            }
        } else if (event.getActionCommand().equals("DssFile")) {
            JFileChooser chooser = new JFileChooser();
            DssFileFilter filter = new DssFileFilter();
            filter.setExtension("dss");
            filter.setDescription(Messages.get("DepthArea_DssFileChooser_Files") + " (*.dss)");
            chooser.addChoosableFileFilter(filter);
            chooser.setFileFilter(filter);
            chooser.setDialogTitle(Messages.get("DepthArea_DssFileChooser_Title"));
            String dssDirectory = DataPaths.dssDirectory();
            File file = new File(dssDirectory);
            // Starts in the DSS directory only if it exists; otherwise the chooser keeps its own
            // default.
            if (file.exists()) {
                chooser.setCurrentDirectory(file);
            }
            int option = chooser.showDialog(this ,Messages.get("DepthArea_DssFileChooser_Select"));
            if (option == JFileChooser.APPROVE_OPTION) {
                File pathname = chooser.getSelectedFile();
                // Remembers the parent directory of the chosen file. The path goes only into the
                // field and reaches settings on save.
                DataStore.instance().setLastDirectory(pathname.getParent());
                outputFileField.setText(pathname.getPath());
            }
        } else if (event.getActionCommand().equals("basin")) {
            // Map of the basin Name and Description for the chooser dialog.
            TreeMap descriptions = new TreeMap(DataPaths.nameComparator());
            List basins = project.getBasinProxyList();
            for (int i = 0; i < basins.size(); ++i) {
                BasinProxy basin = (BasinProxy)basins.get(i);
                // The key is the name read from each basin proxy, and the value is its
                // description.
                descriptions.put(basin.readName(), basin.readDescription());
            }
            MChooserDialog dialog = null;
            Component parent = getParent().getParent().getParent().getParent();
            if (parent instanceof ExplorerPanel) {
                dialog = new MChooserDialog(Hms.hmsFrame(), MChooserDialog.BASIN_TYPE, basinCombo, descriptions);
            } else if (parent.getParent().getParent() instanceof Frame) {
                Frame frame = (Frame) parent.getParent().getParent();
                dialog = new MChooserDialog(frame, MChooserDialog.BASIN_TYPE, basinCombo, descriptions);
            }
            // No dialog is shown when neither owner case matched.
            if (dialog != null) {
                dialog.showDialog();
            }
        } else if (event.getActionCommand().equals("met")) {
            // Map of the met Name and Description for the chooser dialog.
            TreeMap descriptions = new TreeMap(DataPaths.nameComparator());
            List mets = project.getMetProxyList();
            for (int i = 0; i < mets.size(); ++i) {
                MetFile met = (MetFile)mets.get(i);
                descriptions.put(met.getName(), met.getDescription());
            }
            MChooserDialog dialog = null;
            Component parent = getParent().getParent().getParent().getParent();
            if (parent instanceof ExplorerPanel) {
                dialog = new MChooserDialog(Hms.hmsFrame(), MChooserDialog.MET_TYPE, metCombo, descriptions);
            } else if (parent.getParent().getParent() instanceof Frame) {
                Frame frame = (Frame) parent.getParent().getParent();
                dialog = new MChooserDialog(frame, MChooserDialog.MET_TYPE, metCombo, descriptions);
            }
            if (dialog != null) {
                dialog.showDialog();
            }
        } else if (event.getActionCommand().compareTo("interval") != 0
                && event.getActionCommand().equals("customOutput")) {
            // The dialog works on the analysis settings object directly, not on this panel's
            // fields.
            new OutputControlsDialog(Hms.hmsFrame(), settings).showDialog();
        }
    }
}
