/*
 * Drives a five-card Swing wizard that collects a zone configuration, the zone-to-point links and
 * the bounded zonal parameters, then creates an optimization trial from them. An integer step
 * counter tracks the visible card. For each move forward, goNext first validates the step being
 * left and then runs that step's action, which builds the content of the next card. Shared fields
 * carry each step's choices forward: zoneConfig and errorType are set after step 0, selectedZones
 * after step 1 and boundedParams after step 2. startOptimization hands the dialog and the typed
 * name to a ZonalOptWorker. createTrials later turns the shared state into one trial plus one
 * fitting entry per included parameter, and showFinished jumps to the last card.
 */
package hms.gui.basin;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.basin.task.OptimizationCreateBuilder;
import hms.basin.task.OptimizationCreateTask;
import hms.basin.task.RunConfigApplyTask;
import hms.basin.task.RunConfigBuilder;
import hms.gui.HmsDialog;
import hms.gui.widgets.ValueField;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneElement;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.forecast.ForecastAlternative;
import hms.model.objective.DataSeries;
import hms.model.objective.ObjectiveTarget;
import hms.model.objective.SearchMode;
import hms.model.optimization.ObjectiveType;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationVariable;
import hms.model.optimization.SearchType;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * Wizard for creating a zonal optimization trial.  
 * 
 * <ol>
 * <li>User specifies trial name, zone configuration and observed data type</li>
 * <li>User links zones to optimization points</li>
 * <li>User selects the zonal parameters to fit</li>
 * <li>The trial is created in the background</li>
 * <li>A finished message is shown</li>
 * </ol>
 */
public class ZonalOptimizationWizard extends HmsDialog {

    /**
     * Package-visible logger for unknown steps and for failures while creating the trial and its
     * fitting entries.
     */
    static final Logger log = Logger.getLogger(ZonalOptimizationWizard.class.getName());
    /**
     * Localized "no filter" entry placed first in both filter combo boxes. selectedZoneFilter and
     * selectedParamFilter turn it back into null. It is separate from
     * ZoneControlPointTableModel.noneLabel, which marks unset cells in the zone/point table.
     */
    private static final String noneLabel = Messages.getString("ZonalOptWiz_Table_FilterNone");

    /**
     * Forecast that supplies the default trial name, the time window, the run name, the met model
     * name and the time interval of the created trial.
     */
    final ForecastAlternative model;
    /**
     * Basin copy taken once in the constructor; zone configurations, point lookups and the
     * objective sort all use this copy.
     */
    private final BasinModel basins;

    /**
     * Holds the five step panels in the order they were added, so CardLayout next/previous move
     * one step at a time in step order.
     */
    Container cards;
    CardLayout cardLayout;
    
    JButton backButton;
    JButton nextButton;
    private JButton cancelButton;
    /**
     * Zero-based index of the card on screen, 0 to 4. It must match the visible card, because
     * validateCurrentStep and runCurrentStep switch on it.
     */
    int step;
    /**
     * Titles keyed by step number; goNext, goBack and showFinished set the dialog title from it.
     */
    Map<Integer, String> stepTitles;

    private ValueField nameField;
    JCheckBox lookbackBox;
    private JComboBox<String> zoneConfigBox;
    /**
     * Basin chosen as the zone configuration. It is set when leaving step 0 and read by
     * validation, the parameter table and trial creation.
     */
    Basin zoneConfig;
    private JComboBox<String> obsDataBox;
    /**
     * FLOW_ERROR or SWE_ERROR, chosen from obsDataBox when leaving step 0. It decides which
     * parameters the tables offer and the error type of the trial.
     */
    private ObjectiveType errorType;

    private JPanel zonePointPanel;
    private ZoneControlPointTable zonePointTable;
    private JScrollPane zonePointScroll;
    /**
     * Table rows whose zone and point are both set, captured when leaving step 1. createTrials
     * builds one objective per distinct point in them.
     */
    private List<hms.gui.basin.ZoneControlPointRow> selectedZones;

    private JPanel paramPanel;
    private JComboBox<String> zoneFilterBox;
    private JComboBox<String> paramFilterBox;
    private ZonalParamTable paramTable;
    private JScrollPane paramScroll;
    /**
     * Rows marked as included, captured each time step 2 is validated; createFittingTrials makes
     * one fitting entry per row.
     */
    private List<BoundedParam> boundedParams;

    /**
     * Name the trial was actually created under. It may differ from the typed name, because
     * createTrials passes that name through getUniqueName again.
     */
    String trialName;
    
    /**
     * Builds no Swing components; showWizard must be called to build and show the dialog.
     */
    public ZonalOptimizationWizard(ForecastAlternative forecast) {
        model = forecast;
        basins = forecast.getBasinCopy();
    }
    
    /**
     * Builds the cards and buttons, fills the titles, then packs and enforces a size of at least
     * 600 by 400. For example, a packed size of 520 by 450 becomes 600 by 450, and the same size
     * becomes the minimum, so the user cannot shrink the dialog below it.
     */
    public void showWizard() {
        initDialog();
        setTitle(Messages.getString("ZonalOptWiz_Title_1"));
        setIconImage(Icons.getIcon("PROG_16").getImage());
        setLayout(new BorderLayout());

        // Create the panel of wizard steps
        createCards();

        // Create the navigation buttons at the bottom
        createButtons();
        
        // Keys 0 to 4 match the card order in createCards; a step number without a key would give
        // a null title.
        stepTitles = new HashMap<>();
        stepTitles.put(0, Messages.getString("ZonalOptWiz_Title_1"));
        stepTitles.put(1, Messages.getString("ZonalOptWiz_Title_2"));
        stepTitles.put(2, Messages.getString("ZonalOptWiz_Title_3"));
        stepTitles.put(3, Messages.getString("ZonalOptWiz_Title_4"));
        stepTitles.put(4, Messages.getString("ZonalOptWiz_Title_5"));

        add(cards, BorderLayout.CENTER);
        
        pack();
        int width = Math.max(getWidth(), 600);
        int height = Math.max(getHeight(), 400);
        setSize(width, height);
        setMinimumSize(new Dimension(width, height));
        setLocationRelativeTo(Hms.hmsFrame());  // after pack
        setVisible(true);
    }
    
    /**
     * Card order defines the step sequence. Only "Step Five" is looked up by name, in
     * showFinished. Steps two and three start with just their info text; their tables are added
     * later by createZonePointTable and populateParamTable.
     */
    private void createCards() {
        cards = new Container();
        cardLayout = new CardLayout();
        cards.setLayout(cardLayout);
        step = 0;
        cards.add("Step One", createNameStep());
        cards.add("Step Two", createZonePointStep());
        cards.add("Step Three", createParamFilterStep());
        cards.add("Step Four", createProcessingStep());
        cards.add("Step Five", createFinishedStep());
    }
    
    private void createButtons() {
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        
        // "Back" button
        backButton = new JButton(Messages.getString("ZonalOptWiz_Back"));
        backButton.setToolTipText(Messages.getString("ZonalOptWiz_Back_TT"));
        // Back starts disabled because step 0 has no previous card.
        backButton.setEnabled(false);
        backButton.addActionListener(evt -> goBack());
        
        // "Next" button
        nextButton = new JButton(Messages.getString("ZonalOptWiz_Next"));
        nextButton.setToolTipText(Messages.getString("ZonalOptWiz_Next_TT"));
        nextButton.addActionListener(evt -> goNext());
        
        // "Cancel" button
        cancelButton = new JButton(Messages.getString("ZonalOptWiz_Cancel"));
        cancelButton.setToolTipText(Messages.getString("ZonalOptWiz_Cancel_TT"));
        // Also serves as the Close button on the finished card, where it is the only button still
        // visible.
        cancelButton.addActionListener(evt -> {
            setVisible(false);
            dispose();
        });
        
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(cancelButton);
        add(buttons, BorderLayout.SOUTH);
    }
    
    /**
     * Example: on step 1, validateZonePoints runs, then populateParamTable fills step 2, the step
     * becomes 2 and Next is relabelled Create. From step 2, validateParams and startOptimization
     * run and both buttons are disabled on the processing card. Next is disabled on step 3, so the
     * move to step 4 normally comes from showFinished; the step 4 branch applies the same button
     * changes.
     */
    private void goNext() {
        // Validate what's on the current page
        if (!validateCurrentStep()) {
            return;
        }
        
        // Execute whatever logic is needed when moving from the current page
        runCurrentStep();
        
        // Adjust step after running
        step++;
        backButton.setEnabled(true);
        if (step == 2) {
            nextButton.setText(Messages.getString("ZonalOptWiz_Create"));
            nextButton.setToolTipText(Messages.getString("ZonalOptWiz_Create_TT"));
        }
        if (step == 3) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        if (step == 4) {
            backButton.setVisible(false);
            nextButton.setVisible(false);
            cancelButton.setText(Messages.getString("ZonalOptWiz_Close"));
        }
        
        // Move to the next page
        cardLayout.next(cards);
        setTitle(stepTitles.get(step));
    }
    
    /**
     * Back is enabled only on steps 1 and 2. Going back keeps the old tables, but moving forward
     * again rebuilds them through createZonePointTable or populateParamTable, which discards edits
     * made in the rebuilt table.
     */
    private void goBack() {
        // There are no validation or backend operations to run while going back
        step--;
        if (step == 0) {
            backButton.setEnabled(false);
        }
        // Arriving back on step 1 from step 2 undoes the Create label set by goNext.
        if (step == 1) {
            nextButton.setText(Messages.getString("ZonalOptWiz_Next"));
            nextButton.setToolTipText(Messages.getString("ZonalOptWiz_Next_TT"));
        }
        cardLayout.previous(cards);
        setTitle(stepTitles.get(step));
    }

    /**
     * Step 3 always passes. Any other number logs an error and returns false, which stops goNext
     * before it changes anything.
     */
    private boolean validateCurrentStep() {
        return switch (step) {
            case 0 -> validateName();
            case 1 -> validateZonePoints();
            case 2 -> validateParams();
            case 3 -> validateSummary();
            default -> reportUnknownStep();
        };
    }

    /**
     * Each case builds what the next card shows. Step 2 starts the trial creation, and step 3 has
     * no action.
     */
    private void runCurrentStep() {
        switch (step) {
            case 0 -> createZonePointTable();
            case 1 -> populateParamTable();
            case 2 -> startOptimization();
            case 3 -> noOpStep();
            default -> reportUnknownStep();
        }
    }

    /**
     * Returns false so the same call can stand in as a failed validation inside
     * validateCurrentStep.
     */
    private boolean reportUnknownStep() {
        log.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }

    //
    //  STEP 1:  TRIAL NAME AND ZONE SETUP
    //

    private JPanel createNameStep() {
        // Add some explanatory text
        String text1 = Messages.getString("ZonalOptWiz_Name_Info");
        JTextArea info1 = new JTextArea(text1);
        styleTextArea(info1);

        // Label and text field for trial name
        JLabel nameLabel = new JLabel(Messages.getString("ZonalOptWiz_Name"));
        nameLabel.setFont(getFont());  // same as other labels
        nameLabel.setToolTipText(Messages.getString("ZonalOptWiz_Name_TT"));
        
        // The field starts with a unique default name and is fully selected, so typing replaces
        // it.
        nameField = new ValueField(createTrialName(), TextSize.NAME.getFormat());
        nameField.selectAll();
        nameLabel.setLabelFor(nameField);
        
        String text2 = Messages.getString("ZonalOptWiz_Lookback_Info");
        JTextArea info2 = new JTextArea(text2);
        styleTextArea(info2);
        
        lookbackBox = new JCheckBox(Messages.getString("ZonalOptWiz_Lookback"));
        lookbackBox.setFont(getFont());  // same as other labels
        lookbackBox.setToolTipText(Messages.getString("ZonalOptWiz_Lookback_TT"));
        // Checked by default.
        lookbackBox.setSelected(true);

        // Explanatory text for combo box
        String text3 = Messages.getString("ZonalOptWiz_ZoneConfig_Info");
        JTextArea info3 = new JTextArea(text3);
        styleTextArea(info3);
        
        // Label and combo box for zone configuration
        JLabel zoneConfigLabel = new JLabel(Messages.getString("ZonalOptWiz_ZoneConfig"));
        zoneConfigLabel.setToolTipText(Messages.getString("ZonalOptWiz_ZoneConfig_TT"));
        zoneConfigLabel.setFont(getFont());  // same as other labels
        zoneConfigBox = new JComboBox<>();
        // Lists every basin in the copy by name. Swing's DefaultComboBoxModel selects the first
        // entry when given a non-empty array; with no basins, nothing is selected and validateName
        // rejects the step.
        List<String> names = basins.getBasins().stream().map(Basin::getName).toList();
        zoneConfigBox.setModel(new DefaultComboBoxModel<>(names.toArray(String[]::new)));

        // Explanatory text for combo box
        String text4 = Messages.getString("ZonalOptWiz_ObsData_Info");
        JTextArea info4 = new JTextArea(text4);
        styleTextArea(info4);
        
        // Label and combo box for choosing which type of objectives dataset to filter
        JLabel obsDataLabel = new JLabel(Messages.getString("ZonalOptWiz_ObsData"));
        obsDataLabel.setToolTipText(Messages.getString("ZonalOptWiz_ObsData_TT"));
        obsDataLabel.setFont(getFont());  // same as other labels
        obsDataBox = new JComboBox<>();
        // The observed data type is identified later by comparing the selected localized text with
        // these same two message strings.
        List<String> types = new ArrayList<>();
        types.add(Messages.getString("ZonalOptWiz_ObsData_Flow"));
        types.add(Messages.getString("ZonalOptWiz_ObsData_SWE"));
        obsDataBox.setModel(new DefaultComboBoxModel<>(types.toArray(String[]::new)));

        //--------------------
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        
        // Add text area at top
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 5, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(info1, c);
        
        // Add label and text field below text area
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 30, 25, 0);
        c.fill = GridBagConstraints.NONE;
        panel.add(nameLabel, c);
        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 5, 25, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(nameField, c);
        
        // Insert blank space in the middle
        c.gridx = 0;
        c.gridy = 2;
        c.weighty = 1.0;
        panel.add(new JPanel(), c);

        // Add text area in the middle
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridx = 0;
        c.gridy = 3;
        // Resets the weight left by the spacer row so this row keeps its preferred height.
        c.weighty = 0;
        c.insets = new Insets(0, 0, 5, 0);
        panel.add(info2, c);
        
        // Add check box below text area
        c.gridx = 1;
        c.gridy = 4;
        c.insets = new Insets(0, 0, 25, 0);
        c.fill = GridBagConstraints.NONE;
        panel.add(lookbackBox, c);
        
        // Insert blank space in the middle
        c.gridx = 0;
        c.gridy = 5;
        c.weighty = 1.0;
        panel.add(new JPanel(), c);
        
        // Add text area in the middle
        c.gridx = 0;
        c.gridy = 6;
        c.weighty = 0;
        c.insets = new Insets(0, 0, 5, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(info3, c);

        // Add labeled combo box below text area
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 7;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 30, 25, 0);
        c.fill = GridBagConstraints.NONE;
        panel.add(zoneConfigLabel, c);
        c.gridx = 1;
        c.gridy = 7;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 5, 25, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(zoneConfigBox, c);

        // Insert blank space in the middle
        c.gridx = 0;
        c.gridy = 8;
        c.weighty = 1.0;
        panel.add(new JPanel(), c);

        // Add text area in the middle
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridx = 0;
        c.gridy = 9;
        c.weighty = 0;
        c.insets = new Insets(0, 0, 5, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(info4, c);
        
        // Add labeled combo box below text area
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 10;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 30, 25, 0);
        c.fill = GridBagConstraints.NONE;
        panel.add(obsDataLabel, c);
        c.gridx = 1;
        c.gridy = 10;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 5, 25, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(obsDataBox, c);

        // Wrap up
        return panel;
    }
    
    /**
     * Makes a text area look like a wrapped label: read-only, the label font and colors, the
     * dialog background and word wrapping. Setting 50 columns fixes the preferred width, so long
     * text wraps instead of widening the dialog.
     */
    private void styleTextArea(JTextArea a) {
        a.setEditable(false);
        a.setFont(getFont());  // same as other labels
        a.setForeground(new JLabel().getForeground());
        a.setBackground(getBackground());
        a.setLineWrap(true);
        a.setWrapStyleWord(true);
        a.setColumns(50);
    }
    
    /**
     * Prefixes the forecast's model directory with "OPT: " and lets the optimization manager make
     * it unique; the user may still edit the suggestion.
     */
    private String createTrialName() {
        String name = "OPT: " + model.getModelDirectory();
        return DataStore.getInstance().getOptimizationManager().getUniqueName(name);
    }
    
    /**
     * Checks run in this order, and the first failure shows an error and stops: empty name; a name
     * already used by a trial, compared with the project's name matcher rather than String.equals;
     * no zone configuration selected; and no element of the chosen basin with observed data of the
     * chosen type.
     */
    private boolean validateName() {
        String trial = nameField.getText();
        if (trial.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    Messages.getString("ZonalOptWiz_Val1_Message1"),
                    Messages.getString("ZonalOptWiz_Val1_Title1"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        boolean taken = DataStore.getInstance().getOptimizationManager().getTrials().stream()
                .map(OptimizationAnalysis::getName)
                .anyMatch(name -> DataPaths.getNameMatcher().equals(name, trial));
        if (taken) {
            JOptionPane.showMessageDialog(this,
                    Messages.getString("ZonalOptWiz_Val1_Message2"),
                    Messages.getString("ZonalOptWiz_Val1_Title2"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        Object basinNameObj = zoneConfigBox.getSelectedItem();
        if (basinNameObj == null || String.valueOf(basinNameObj).isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    Messages.getString("ZonalOptWiz_Val1_Message3"),
                    Messages.getString("ZonalOptWiz_Val1_Title1"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        String selectedType = String.valueOf(obsDataBox.getSelectedItem());
        String basinName = String.valueOf(basinNameObj);
        Basin basin = basins.getBasin(basinName);
        List<BasinElement> elements = basin.getNetwork()
                .getElements(ElementType.UNSPECIFIED);
        // Flow accepts any element with observed flow, while SWE checks only subbasins. Both
        // failures show the same message.
        if (selectedType.equals(Messages.getString("ZonalOptWiz_ObsData_Flow"))) {
            boolean ok = elements.stream()
                    .anyMatch(BasinElement::hasObservedFlow);
            if (!ok) {
                JOptionPane.showMessageDialog(this,
                        Messages.getString("ZonalOptWiz_Val1_Message4"),
                        Messages.getString("ZonalOptWiz_Val1_Title2"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else if (selectedType.equals(Messages.getString("ZonalOptWiz_ObsData_SWE"))) {
            boolean ok = elements.stream()
                    .filter(e -> ElementType.SUBBASIN.equals(e.getElementType()))
                    .map(Subbasin.class::cast)
                    .anyMatch(Subbasin::hasObservedSwe);
            if (!ok) {
                JOptionPane.showMessageDialog(this,
                        Messages.getString("ZonalOptWiz_Val1_Message4"),
                        Messages.getString("ZonalOptWiz_Val1_Title2"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Runs when leaving step 0. Any type other than SWE maps to FLOW_ERROR. A table built on an
     * earlier pass is removed first, so revisiting step 0 leaves one fresh table for the newly
     * chosen zone configuration and data type.
     */
    private void createZonePointTable() {
        String selectedType = String.valueOf(obsDataBox.getSelectedItem());
        if (selectedType.equals(Messages.getString("ZonalOptWiz_ObsData_SWE"))) {
            errorType = ObjectiveType.SWE_ERROR;
        } else {
            errorType = ObjectiveType.FLOW_ERROR;
        }
        if (zonePointPanel.isAncestorOf(zonePointScroll)) {
            zonePointPanel.remove(zonePointScroll);
        }
        zoneConfig = basins.getBasin(String.valueOf(zoneConfigBox.getSelectedItem()));
        zonePointTable = new ZoneControlPointTable(zoneConfig, errorType);
        zonePointScroll = new JScrollPane(zonePointTable);
        zonePointScroll.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        zonePointScroll.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        zonePointPanel.add(zonePointScroll, BorderLayout.CENTER);
    }

    //
    //  STEP 2:  ZONE CONTROL POINTS FOR OPTIMIZING
    //

    private JPanel createZonePointStep() {
        // Card for step 1; it shows only its info text until the table arrives.
        String text1 = Messages.getString("ZonalOptWiz_ZonePoint_Info");
        JTextArea info = new JTextArea(text1);
        styleTextArea(info);
        info.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        // Zone/Point/Optimization Point tables are added to zonePointPanel in
        // createZonePointTable() when exiting wizard step 1
        zonePointPanel = new JPanel();
        zonePointPanel.setLayout(new BorderLayout());
        zonePointPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        zonePointPanel.add(info, BorderLayout.NORTH);
        return zonePointPanel;
    }
    
    /**
     * Rows count only when both the zone and the point differ from the table's none label; at
     * least one such row is needed. This filter must stay the same as the one in
     * populateParamTable. The point is looked up in the whole basin copy, the zone in zoneConfig.
     * Example: zone Z with elements A and B and point P passes if A or B is P, or if
     * P.isUpstreamElement is true for "A" or "B". The first failing row stops validation with a
     * message naming that zone and point.
     */
    private boolean validateZonePoints() {
        List<ZoneControlPointRow> zones = zonePointTable.getTableModel().getZones().stream()
                .filter(z -> !z.getZoneName().equals(ZoneControlPointTableModel.noneLabel))
                .filter(pt -> !pt.getPointName().equals(ZoneControlPointTableModel.noneLabel))
                .toList();
        if (zones.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    Messages.getString("ZonalOptWiz_Val2_Message1"),
                    Messages.getString("ZonalOptWiz_Val2_Title1"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Check for mismatches between selected zones/points and the Basins model
        for (ZoneControlPointRow zcp : zones) {
            String zoneName = zcp.getZoneName();
            ZoneElement zone = zoneConfig.getZone(zoneName);
            List<BasinElement> children = zone.getElements();
            String pointName = zcp.getPointName();
            BasinElement point = basins.getElement(pointName);
            // The point must exist and be linked to one of the zone's elements
            if (point == null) {
                showMismatchMessage(zoneName, pointName);
                return false;
            }
            // Linked means the element is the point itself or drains to it.
            boolean linkOK = children.stream()
                    .anyMatch(child -> child == point || point.isUpstreamElement(child.getName()));
            if (!linkOK) {
                showMismatchMessage(zoneName, pointName);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Formats the message with the zone name as argument 0 and the point name as argument 1.
     */
    private void showMismatchMessage(String zoneName, String pointName) {
        JOptionPane.showMessageDialog(this,
                MessageFormat.format(Messages.getString("ZonalOptWiz_Val2_Message2"), zoneName, pointName),
                Messages.getString("ZonalOptWiz_Val2_Title2"),
                JOptionPane.ERROR_MESSAGE);
    }
    
    //
    //  STEP 3:  ZONAL PARAMETER SELECTION 
    //

    private void populateParamTable() {
        // Runs when leaving step 1 and rebuilds the filters and the table from the current rows.
        // The zone filter lists the none label, then each selected zone in row order, keeping
        // repeats. Parameter names from every selected zone are kept only if they pass the filter
        // for errorType. They are sorted and then deduplicated by the LinkedHashSet, which keeps
        // the sorted order behind the none label. Example: Z1 gives [b, a] and Z2 gives [a, c],
        // which gives none, a, b, c.
        if (paramPanel.isAncestorOf(paramScroll)) {
            paramPanel.remove(paramScroll);
        }
        selectedZones = zonePointTable.getTableModel().getZones().stream()
                .filter(z -> !z.getZoneName().equals(ZoneControlPointTableModel.noneLabel))
                .filter(pt -> !pt.getPointName().equals(ZoneControlPointTableModel.noneLabel))
                .toList();
        List<String> zones = new ArrayList<>();
        List<String> params = new ArrayList<>();
        zones.addFirst(noneLabel);
        for (ZoneControlPointRow zcp : selectedZones) {
            String zone = zcp.getZoneName();
            zones.add(zone);
            ZoneElement zoneElement = zoneConfig.getZone(zone);
            params.addAll(new ArrayList<>(zoneElement.getParameters().stream()
                    .filter(ErrorTypeFilters.forErrorType(errorType))
                    .map(p -> p.getName(true))
                    .toList()));
        }
        Collections.sort(params);
        Set<String> tempParams = new LinkedHashSet<>();
        tempParams.add(noneLabel);
        tempParams.addAll(params);
        zoneFilterBox.setModel(new DefaultComboBoxModel<>(zones.toArray(new String[0])));
        paramFilterBox.setModel(new DefaultComboBoxModel<>(tempParams.toArray(new String[0])));
        fitComboWidth(zoneFilterBox);
        fitComboWidth(paramFilterBox);
        paramTable = new ZonalParamTable(zoneConfig, selectedZones, errorType);
        paramScroll = new JScrollPane(paramTable);
        paramScroll.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        paramScroll.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        paramPanel.add(paramScroll, BorderLayout.CENTER);
        // Runs after the table is added, since the width comes from the new table's columns.
        resizeToFitTable();
    }

    /**
     * Resizes dialog to fit table columns. 
     */
    private void resizeToFitTable() {
        // Sums the preferred column widths and adds the dialog insets plus 44 fixed pixels of
        // margin. Example: columns of 150, 200 and 120 with insets of 8 and 8 give 470 + 16 + 44 =
        // 530. A 500-wide dialog grows to 530, and 530 becomes its minimum width; a 600-wide
        // dialog is left as it is. The dialog only ever widens here.
        int width = 0;
        // Add up all the preferred column widths
        for (int c = 0; c < paramTable.getColumnCount(); c++) {
            width += paramTable.getColumnModel().getColumn(c).getPreferredWidth();
        }
        // Adjust for border and possible scroll bar
        Insets insets = this.getInsets();
        width += (insets.left + insets.right + 20 + 4 + 20);
        // Widen dialog if it is narrower than the table
        if (this.getWidth() < width) {
            this.setSize(width, this.getHeight());
            this.setMinimumSize(new Dimension(width, this.getMinimumSize().height));
        }
    }
    
    /**
     * Sets the combo box preferred width to its widest item.
     * 
     * @param combo  combo box to adjust
     */
    private void fitComboWidth(JComboBox<String> combo) {
        // Width is measured only from the item strings in the combo's own font; an empty model
        // gives width 0. Height is held at the current preferred height, and the minimum of 0 and
        // unbounded maximum let the filter row's BoxLayout stretch or squeeze the combo
        // horizontally.
        int maxWidth = 0;
        ComboBoxModel<String> model = combo.getModel();
        FontMetrics fm = combo.getFontMetrics(combo.getFont());
        for (int i = 0; i < model.getSize(); i++) {
            maxWidth = Math.max(maxWidth, fm.stringWidth(model.getElementAt(i).toString()));
        }
        int h = combo.getPreferredSize().height;
        combo.setPreferredSize(new Dimension(maxWidth, h));
        combo.setMinimumSize(new Dimension(0, h));
        combo.setMaximumSize(new Dimension(Integer.MAX_VALUE, h));
    }

    private JPanel createParamFilterStep() {
        // Card for step 2. Both filter boxes call onFilterChanged on every selection. The info
        // text and filter row sit at NORTH, and populateParamTable puts the table at CENTER.
        String text1 = Messages.getString("ZonalOptWiz_ZoneParam_Info");
        JTextArea info = new JTextArea(text1);
        styleTextArea(info);
        
        // Combo box items and the parameter table are set in
        // populateParamTable() when exiting wizard step 2
        zoneFilterBox = new JComboBox<>();
        zoneFilterBox.addActionListener(this::onFilterChanged);
        paramFilterBox = new JComboBox<>();
        paramFilterBox.addActionListener(this::onFilterChanged);
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.X_AXIS));
        filterPanel.add(new JLabel(Messages.getString("ZonalOptWiz_Table_ZoneFilter_L")));
        filterPanel.add(Box.createHorizontalStrut(5));
        filterPanel.add(Box.createHorizontalGlue());
        filterPanel.add(zoneFilterBox);
        filterPanel.add(Box.createHorizontalStrut(5));
        filterPanel.add(Box.createHorizontalGlue());
        filterPanel.add(new JLabel(Messages.getString("ZonalOptWiz_Table_ParamFilter_L")));
        filterPanel.add(Box.createHorizontalStrut(5));
        filterPanel.add(Box.createHorizontalGlue());
        filterPanel.add(paramFilterBox);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(info);
        mainPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(filterPanel);
        mainPanel.add(Box.createVerticalStrut(5));

        paramPanel = new JPanel();
        paramPanel.setLayout(new BorderLayout());
        paramPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        paramPanel.add(mainPanel, BorderLayout.NORTH);
        return paramPanel;
    }
    
    private void onFilterChanged(ActionEvent evt) {
        // Reads both boxes on each change, so choosing a zone keeps the current parameter filter
        // in effect and the reverse; null means no filter for that box.
        paramTable.getZonalModel().applyFilter(selectedZoneFilter(), selectedParamFilter());
    }
    
    private String selectedZoneFilter() {
        String filter = String.valueOf(zoneFilterBox.getSelectedItem());
        // Maps the none entry to null, the table model's value for no filtering.
        if (filter.equals(noneLabel)) {
            return null;
        }
        return filter;
    }
    
    private String selectedParamFilter() {
        String filter = String.valueOf(paramFilterBox.getSelectedItem());
        if (filter.equals(noneLabel)) {
            return null;
        }
        return filter;
    }
    
    private boolean validateParams() {
        // Needs at least two included rows. Each row's bounds must parse as doubles with the
        // minimum strictly below the maximum. Example: "0.5" and "0.5" fail the order check, and
        // "abc" fails parsing; both messages name the parameter id. boundedParams is reassigned
        // before the checks, so it holds the latest included rows even when validation fails.
        boundedParams = paramTable.getZonalModel().getAllRows().stream()
                .filter(BoundedParam::isIncluded)
                .toList();
        if (boundedParams.size() < 2) {
            JOptionPane.showMessageDialog(this,
                    Messages.getString("ZonalOptWiz_Val3_Message"),
                    Messages.getString("ZonalOptWiz_Val3_Title"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        for (BoundedParam param : boundedParams) {
            double lower, upper;
            try {
                lower = Double.parseDouble(param.getMinimum());
                upper = Double.parseDouble(param.getMaximum());
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this,
                        MessageFormat.format(Messages.getString("ZonalOptWiz_Val4_Message"), param.getParameterId()),
                        Messages.getString("ZonalOptWiz_Val4_Title"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (lower >= upper) {
                JOptionPane.showMessageDialog(this,
                        MessageFormat.format(Messages.getString("ZonalOptWiz_Val5_Message"), param.getParameterId()),
                        Messages.getString("ZonalOptWiz_Val4_Title"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    //
    //  SCREEN 4: PROCESSING (CREATE TRIALS)
    //
    
    private void startOptimization() {
        // Uses the name as typed in step 0. goNext then moves to the processing card and disables
        // both buttons while the worker runs.
        String name = nameField.getText();
        // Create the trial in a background thread
        new ZonalOptWorker(this, name).execute();
    }

    /**
     * Shows the last card by name rather than with next, so it works from whichever card is
     * showing. Setting step to 4 keeps the title and the step counter in line with that card.
     */
    final void showFinished() {
        // The user shouldn't be able to go back now that trial(s) have been created
        step = 4;
        backButton.setVisible(false);
        nextButton.setVisible(false);
        cancelButton.setText(Messages.getString("ZonalOptWiz_Close"));
        cardLayout.show(cards, "Step Five");
        setTitle(stepTitles.get(step));
    }

    /**
     * Builds the card shown while the trial is being created.
     * 
     * @return the processing "card"
     */
    private JPanel createProcessingStep() {
        // Shows an indeterminate bar without text, since no progress amount is tracked during
        // creation.
        JPanel panel = new JPanel(new GridBagLayout());

        JPanel top = new JPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        
        JLabel label = new JLabel(Messages.getString("ZonalOptWiz_Processing"));
        JPanel flow1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        flow1.add(label);
        top.add(flow1);
        
        JProgressBar bar = new JProgressBar(0, 100);
        bar.setIndeterminate(true);
        bar.setStringPainted(false);
        JPanel flow2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        flow2.add(bar);
        top.add(flow2);

        panel.add(top);
        return panel;
    }
    
    private boolean validateSummary() {
        // Nothing on the processing card needs checking; the case exists so the switch does not
        // reach its error default.
        return true;
    }
    
    /**
     * Lets runCurrentStep treat step 3 as a known step instead of logging it as unknown.
     */
    private void noOpStep() { }
    
    //
    //  STEP 5:  FINISHED
    //
    
    private JPanel createFinishedStep() {
        // Final card holding only a centered message.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel(Messages.getString("ZonalOptWiz_Finished")));
        return panel;
    }

    /**
     * Each distinct point in selectedZones becomes one objective, so more than one point selects
     * SEQUENTIAL_SEARCHES. Example: rows (Z1, P1), (Z2, P1) and (Z3, P2) give points {P1, P2}, two
     * objectives and sequential searches; if every row uses P1, a single search is used. Failures
     * are logged, not shown to the user, and if creation yields no element the fitting entries are
     * skipped.
     */
    void createTrials(String name) {
        // Each unique optimization point becomes one objective of the trial
        Set<String> uniquePoints = selectedZones.stream()
                .map(ZoneControlPointRow::getPointName)
                .collect(Collectors.toSet());
        SearchMode mode = uniquePoints.size() > 1
                ? SearchMode.SEQUENTIAL_SEARCHES
                : SearchMode.SINGLE_SEARCH;
        // Names the trial again through getUniqueName, so a name taken since step 0 gets a unique
        // variant; createFittingTrials targets this stored name.
        trialName = DataStore.getInstance().getOptimizationManager().getUniqueName(name);
        // Every objective uses the same window, from the forecast start to the forecast date, with
        // target number 1.
        LocalDateTime start = model.getStartTime();
        LocalDateTime end = model.getForecastDate();
        List<ObjectiveTarget> series = new ArrayList<>();
        for (String obj : uniquePoints) {
            series.add(DataSeries.builder().setElementName(obj).setStartTime(start).setEndTime(end).setTargetNumber(1));
        }
        // The points come from a HashSet, whose order is unspecified; sorting with the basin-based
        // comparator gives a stable objective order.
        series.sort(new ObjectiveTargetComparator(basins));
        // Fixed search settings: simplex, 50 iterations and a tolerance of 0.01, all passed as
        // strings. The objective function's ObjectiveType is fully qualified because the imported
        // ObjectiveType from the optimization package has the same simple name.
        OptimizationCreateTask createTask = new OptimizationCreateBuilder(trialName)
                .withRunName(model.getRunName())
                .withMetModelName(model.getMetModelName())
                .withTimeInterval(model.getTimeInterval())
                .withStartTime(start)
                .withEndTime(end)
                .withSearchType(SearchType.SIMPLEX)
                .withMaxIterations("50")
                .withTolerance("0.01")
                .withObjectives(series)   // trial objectives, one for each unique optimization point
                .withSearchMode(mode)
                .withErrorType(errorType)
                .withObjectiveFunction(hms.model.objective.ObjectiveType.PEAK_WEIGHTED_RMS_ERROR)
                .build();
        try {
            createTask.doWork();  // create the trial
            if (createTask.getElement() == null) {
                log.log(Level.SEVERE, "Failed to create optimization trial: " + trialName);
                return;
            }
            createFittingTrials();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException clears.
            Thread.currentThread().interrupt();
            log.log(Level.SEVERE, e, e::getMessage);
        } catch (Exception e) {
            log.log(Level.SEVERE, e, e::getMessage);
        }
    }
    
    /**
     * Makes one fitting entry per included parameter on the trial named trialName. The source is
     * derived from the zone id and the target is the parameter id. The label carries a random
     * start value, and the comment holds the zone configuration's name. The basin slot takes the
     * zone element and the parameter slot the control point id. Each entry is created with enabled
     * set to false. A failing entry is logged and the loop continues with the next parameter.
     */
    private void createFittingTrials() {
        for (BoundedParam param : boundedParams) {
            String source = OptimizationVariable.toSourceName(param.getZoneId());
            String target = param.getParameterId();
            String lower = param.getMinimum();
            String upper = param.getMaximum();
            String comment = zoneConfig.getName();  // zone configuration name
            // The zone id is used as the zone's name for the lookup in zoneConfig.
            ZoneElement zone = zoneConfig.getZone(param.getZoneId());
            String point = param.getControlPointId();
            RunConfigApplyTask fitParam = new RunConfigBuilder(trialName)
                    .withSourceName(source)
                    .withTargetName(target)
                    .withLabel(randomizeValue(lower, upper))
                    .withEnabled(false)
                    .withPrefix(lower)   // minimum parameter value
                    .withSuffix(upper)   // maximum parameter value
                    .withComment(comment)
                    .withBasin(zone)
                    .withParameter(point)
                    .build();
            try {
                fitParam.doWork();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                log.log(Level.SEVERE, e, e::getMessage);
            } catch (Exception e) {
                log.log(Level.SEVERE, e, e::getMessage);
            }
        }
    }
    
    /**
     * Returns a random number within the bounds 
     * mid +/-((upper-lower)*fraction/2), where mid is the average of the bounds
     * @param minimum   string number for lower bound
     * @param maximum   string number for upper bound
     * @return  string number for a random initial value
     */
    private String randomizeValue(String minimum, String maximum) {
        // Picks a start value from the middle tenth of the range. Example: bounds 0 and 10 give a
        // mid of 5 and a band of 10 × 0.1 / 2 = 0.5, so the value lies in [4.5, 5.5).
        // ThreadLocalRandom includes the lower end and excludes the upper end. Bounds that do not
        // parse throw NumberFormatException; validateParams has already rejected such bounds and
        // unordered ones.
        double lower = Double.parseDouble(minimum);
        double upper = Double.parseDouble(maximum);
        if (lower >= upper) {
            return String.valueOf(lower);  // shouldn't happen
        }
        double RANGE = 0.1;  // fraction of the bounds' range used for the random band
        double mid = (lower + upper) / 2.0;
        double band = (upper - lower) * RANGE / 2.0;
        double min2 = mid - band;
        double max2 = mid + band;
        return String.valueOf(
                ThreadLocalRandom.current().nextDouble(min2, max2));
    }

    /**
     * Has no body, so calling it leaves the wizard unchanged.
     */
    public void refresh() {
    }

}
