package hms.gui.maricopa;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.geo.BasinFileNames;
import hms.gui.ComponentSettings;
import hms.gui.FileChooserButton;
import hms.gui.HmsDialog;
import hms.gui.widgets.PersistentComboBox;
import hms.gui.widgets.PersistentTextField;
import hms.gui.k.editors.BasinElementQuery;
import hms.gui.parameter.editors.EditableElement;
import hms.gui.table.BasinTable;
import hms.gui.table.LockableTableModel;
import hms.gui.table.RowValueSetter;
import hms.gui.table.ValueCellRenderer;
import hms.model.basin.BasinProxyComparator;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.basin.layer.BasinLayer;
import hms.model.basin.layer.LayerFeatureEntry;
import hms.model.data.DataStore;
import hms.model.data.DataPaths;
import hms.model.project.ElementType;
import hms.basin.flow.SubbasinLoader;
import hms.geo.landuse.SubbasinSetting;
import hms.util.StringUtil;
import hms.fileio.Attributable;
import hms.fileio.FeatureAttribute;
import hms.fileio.SpatialFeature;
import hms.fileio.FeatureSet;
import hms.fileio.FeatureSource;
import hms.fileio.LongAttribute;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.geo.transform.CoordinateTransformer;
import hms.geo.characteristics.CharacteristicTable;
import hms.geo.characteristics.FlowpathStats;
import hms.geo.characteristics.SubbasinRecord;
import hms.geo.characteristics.store.CharacteristicRegistry;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

import systems.uom.common.USCustomary;

/**
 * A dialog which aids in a repeatable process of importing characteristics and setting parameters.
 */
public class MaricopaClarkWizard extends HmsDialog implements RowValueSetter {

    private static final Logger logger = Logger.getLogger(MaricopaClarkWizard.class.getName());
    /**
     * These colors are read once, when the class initializes. That happens before main runs, so
     * they come from the look and feel active before main switches to the system one.
     */
    private static final Color disabledColor = UIManager.getColor("Label.disabledForeground");
    private static final Color labelForeground = UIManager.getColor("Label.foreground");
    private Container cardPanel;
    private CardLayout cardLayout;

    private JButton backButton;
    private JButton nextButton;
    private JButton cancelButton;

    // track the step of the wizard which the user is on
    private int currentStep;

    /**
     * Selectable basin models for step one.
     */
    private BasinTable basinTable;
    private BasinProxy basinProxy;
    private String basinName;

    /**
     * This is null until step one is left. writeSettings and loadSettings do nothing before then.
     */
    private ComponentSettings settingsStore;

    // step two
    PersistentTextField landUseShpField;
    PersistentTextField landUseTableField;
    PersistentTextField kbTableField;
    PersistentComboBox landUseShpJoinBox;
    PersistentComboBox landUseTableJoinBox;
    PersistentComboBox kbLandUseTableJoinBox;
    PersistentComboBox kbTableJoinBox;
    PersistentComboBox kbMFieldBox;
    PersistentComboBox kbBFieldBox;

    // step three
    private JCheckBox computeCharacteristicsBox;
    private PersistentTextField longestFlowpathField;
    private FileChooserButton longestFlowpathBrowseButton;
    private PersistentComboBox subbasinIdBox;
    private PersistentComboBox upElevationBox;
    private PersistentComboBox downElevationBox;
    private JLabel longestPathLabel;
    private JLabel fieldsLabel;
    private JLabel lengthFieldLabel;
    private JLabel upElevationLabel;
    private JLabel downElevationLabel;

    // step four
    private List<SubbasinSetting> subbasinRecords;
    private JProgressBar progressBar;
    private boolean workerStarted;

    /**
     * Advances to the next step when a basin row is committed.
     *
     * @param values    one value deep representing the highlighted basin name row
     * @param rowIndex  row index of the basin selection
     */
    @Override
    public void setValuesAt(List<?> values, int rowIndex) {
        // Only the basin table on step one uses this dialog as its RowValueSetter, so committing a
        // row acts like pressing Next, including validation.
        goNext();
    }

    /**
     * Placeholder method for RowValueSetter::onShown
     */
    @Override
    public void onShown() {

    }

    /**
     * Prompts the user to import a set of file(s) containing basins characteristics, and set some parameters.
     */
    public void showWizard() {
        // initialize dialog and wizard panels
        initDialog();

        setTitle(Messages.get("MaricopaClarkWiz_Title"));
        setIconImage(Icons.get("PROG_16").getImage());
        setSize(600, 400);
        setLayout(new BorderLayout());

        // add cards and buttons
        initCards();
        initButtons();

        // initialize button and field event handling
        addDocumentListeners();

        // setup container
        add(cardPanel, BorderLayout.CENTER);

        // show dialog
        setLocationRelativeTo(Hms.hmsFrame());
        setVisible(true);
    }

    /**
     * Initializes the card layout and adds the wizard step panels.
     */
    private void initCards() {
        // initialize cards
        cardPanel = new Container();
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);
        // Zero matches the first card added below, which is the card CardLayout shows initially.
        currentStep = 0;

        // add step panes
        cardPanel.add("Step One", createBasinStep());
        cardPanel.add("Step Two", createLandUseStep());
        cardPanel.add("Step Three", createCharacteristicsStep());
        cardPanel.add("Step Four", createProcessingStep());
        cardPanel.add("Step Five", createCompleteStep());
    }

    /**
     * Initializes back, next, and cancel buttons and adds to the dialog pane.
     */
    private void initButtons() {
        // create back, next, and cancel buttons
        var buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        backButton = new JButton(Messages.get("MaricopaClarkWiz_Back"));
        backButton.setToolTipText(Messages.get("MaricopaClarkWiz_Back_TT"));
        // Starts disabled because the wizard opens on the first card.
        backButton.setEnabled(false);
        backButton.addActionListener(e -> goBack());
        nextButton = new JButton(Messages.get("MaricopaClarkWiz_Next"));
        nextButton.setToolTipText(Messages.get("MaricopaClarkWiz_Next_TT"));
        nextButton.addActionListener(e -> goNext());
        cancelButton = new JButton(Messages.get("MaricopaClarkWiz_Cancel"));
        cancelButton.setToolTipText(Messages.get("MaricopaClarkWiz_Cancel_TT"));
        // Cancel hides and disposes the dialog from any step.
        cancelButton.addActionListener(e -> {
            this.setVisible(false);
            this.dispose();
        });

        // setup button panel
        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Initializes listeners triggered by changes in the GUI fields.
     */
    private void addDocumentListeners() {
        // auto-populate join combo boxes
        landUseShpField.getDocument().addDocumentListener(new ClarkShapefileListener(this));
        landUseTableField.getDocument().addDocumentListener(new ClarkTableListener(this));
        kbTableField.getDocument().addDocumentListener(new ClarkKbListener(this));

        // update characteristic field display when file text changes
        longestFlowpathField.getDocument().addDocumentListener(new ClarkEnableListener(this));
    }

    /**
     * Sets current step and enables back button below first step.
     */
    private void goNext() {
        // check input and execute current step process
        if (!validateCurrentStep()) return;
        runCurrentStep();
        // Step three stays shown when the import returned before starting the worker.
        if (currentStep == 2 && !workerStarted) return;

        // enable back button and show the next card
        currentStep++;
        backButton.setEnabled(true);
        // Step 3 is the processing card. Disabling both buttons keeps the user from leaving it or
        // re-running a step through the wizard buttons. Step 4, the complete card, has no case in
        // either switch.
        if (currentStep == 3) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        cardLayout.next(cardPanel);
    }

    /**
     * Shows the last card once the processing ended. The buttons stay off there, so the wizard is
     * left with Cancel.
     */
    final void showCompleteStep() {
        currentStep++;
        cardLayout.next(cardPanel);
    }

    /**
     * Sets current step and disables back button at first step.
     */
    private void goBack() {
        currentStep--;
        // The back button's enabled state is the only guard against going below step 0.
        if (currentStep == 0) backButton.setEnabled(false);
        cardLayout.previous(cardPanel);
    }

    /**
     * Deselects every element of the basin, so the query that follows covers the whole basin
     * rather than the elements a user left selected.
     */
    final void clearSelections() {
        basinProxy.getModel().getElementList().forEach(element -> element.setSelected(false));
    }

    /**
     * Applies the Clark transform method to all subbasins in the basin contained in the current model.
     */
    final void applyClarkMethod() {
        // Nothing was loaded when an input was missing or could not be read; a file that could not
        // be read has already been reported.
        if (subbasinRecords == null) {
            return;
        }
        // deselect all elements before applying
        clearSelections();

        // create table
        BasinElementQuery query = BasinElementQuery.builder()
                .basin(basinProxy)
                .method(TransformMethod.CLARK)
                .build();
        // The same query builds the table and applies the mode. The rows are then read from that
        // table.
        var table = query.createTable(2);

        // apply selections
        query.applyMode(2);

        // query all subbasins in the model
        List<EditableElement> rows = table.getRows().stream()
                .map(row -> (EditableElement) row)
                .toList();

        // apply the loaded subbasin settings to the matching rows
        for (EditableElement row : rows) {
            // Rows with no setting of the same name keep their current values. If names are
            // duplicated, findAny may pick any of them.
            String name = row.getName();
            Optional<SubbasinSetting> optMatch = subbasinRecords.stream()
                    .filter(settings -> settings.getName().equals(name))
                    .findAny();
            if (optMatch.isPresent()) {
                SubbasinSetting setting = optMatch.get();
                row.setPrimary(setting.getPrimary());
                row.setSecondary(setting.getSecondary());
                row.setTertiary(setting.getTertiary());
            }
        }
    }

    /**
     * Ensures current step's fields are valid before advancing to the next step.
     *
     * @return true if current step's fields are valid, or false if they're invalid
     */
    private boolean validateCurrentStep() {
        return switch (currentStep) {
            case 0 -> validateBasinSelection();
            case 1 -> validateInputFiles();
            case 2 -> validateCharacteristics();
            case 3 -> alwaysValid();
            // Any index outside 0 to 3, including the complete card, logs an error and blocks
            // advancing.
            default -> handleUnknownStep();
        };
    }

    /**
     * Executes the process associated with the current step.
     */
    private void runCurrentStep() {
        switch (currentStep) {
            // Despite the method name, this binds every step's fields to a per-basin properties
            // file and applies the stored values to them. It runs when step one is left, so the
            // later cards are filled before they are shown. The file is written later by
            // loadSettings.
            case 0 -> saveProperties();
            case 1 -> onLandUseStepShown();
            case 2 -> computeLongestFlowpaths();
            case 3 -> onProcessingStepShown();
            // Reaching here only logs. Its return value is ignored in this statement switch.
            default -> handleUnknownStep();
        }
    }

    /**
     * Performs no action when current step is invalid, and logs an error message.
     *
     * @return false
     */
    private boolean handleUnknownStep() {
        logger.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }

    // ************** BASIN SELECTION STEP METHODS **************

    /**
     * Creates the card for the currently selected step along with some instructions.
     */
    private JPanel createBasinStep() {
        // add panel to the card deck
        var panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // set instructions for the first step
        var infoText = new JTextArea(Messages.get("MaricopaClarkWiz_Basin_Info"));
        infoText.setEditable(false);
        infoText.setFont(getFont());
        infoText.setForeground(new JLabel().getForeground());
        infoText.setBackground(getBackground());
        infoText.setLineWrap(true);
        infoText.setWrapStyleWord(true);

        // create table column names and load data model
        String[] columnNames = {
                Messages.get("MaricopaClarkWiz_Basin_Name"),
                Messages.get("MaricopaClarkWiz_Basin_Desc")
        };
        List<BasinProxy> proxyList = DataStore.getInstance().getBasinProxyList();
        // Rows appear in comparator order. The proxy is found later by the name in column 0, so
        // the order does not affect which basin is used.
        proxyList.sort(new BasinProxyComparator());
        Object[][] rows = new Object[proxyList.size()][2];
        for (int i = 0; i < rows.length; i++) {
            BasinProxy proxy = proxyList.get(i);
            rows[i][0] = proxy.readName();
            rows[i][1] = proxy.readDescription();
        }

        // create table and set models
        LockableTableModel model = new LockableTableModel(rows, columnNames);
        // Both columns are read-only, so the table serves only for choosing a basin. Committing a
        // row calls setValuesAt, which advances the wizard.
        model.setColumnEditable(false, 0);
        model.setColumnEditable(false, 1);
        basinTable = new BasinTable(model);
        basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        basinTable.setFont(getFont());
        basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        basinTable.setCellSelectionEnabled(false);
        basinTable.setRowSelectionAllowed(true);
        basinTable.setHighlightEditable(true);
        basinTable.setRowValueSetter(this);

        // set column formats
        TableColumnModel columnModel = basinTable.getColumnModel();
        TableColumn track;

        track = columnModel.getColumn(0);
        ValueCellRenderer stringRenderer = new ValueCellRenderer();
        stringRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        track.setCellRenderer(stringRenderer);
        track.setMinWidth(50);
        track.setPreferredWidth(110);
        track.setMaxWidth(250);

        track = columnModel.getColumn(1);
        ValueCellRenderer statusRenderer = new ValueCellRenderer();
        statusRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        track.setCellRenderer(statusRenderer);
        track.setMinWidth(50);
        track.setPreferredWidth(275);
        track.setMaxWidth(800);

        // auto-select basins
        if (basinTable.getRowCount() > 0) {
            // The first basin is pre-selected so step one can be confirmed without clicking a row.
            basinTable.addRowSelectionInterval(0, 0);
        }

        // set scrollbars
        JScrollPane tableScroll = new JScrollPane(basinTable);
        // A horizontal scrollbar is always shown, so columns keep their widths instead of
        // shrinking to the viewport.
        tableScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        // add table to panel
        JPanel tablePanel = new JPanel();
        tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(tableScroll, BorderLayout.CENTER);

        // set instructions for the first step
        var continueText = new JTextArea(Messages.get("MaricopaClarkWiz_Basin_Continue_L"));
        continueText.setEditable(false);
        continueText.setFont(getFont());
        continueText.setForeground(new JLabel().getForeground());
        continueText.setBackground(getBackground());
        continueText.setLineWrap(true);
        continueText.setWrapStyleWord(true);

        // add components and return panel
        panel.add(infoText, BorderLayout.NORTH);
        panel.add(tablePanel, BorderLayout.CENTER);
        panel.add(continueText, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Ensures that a basin layer has been selected, and that the shapefile contains subbasins.
     *
     * @return true if a valid basin layer has been selected, or false otherwise
     */
    private boolean validateBasinSelection() {
        // check for subbasins
        int selectedRow = basinTable.getSelectedRow();
        // Row 0 is pre-selected whenever the table has rows; with no basins no row is selected.
        if (selectedRow < 0) {
            JOptionPane.showMessageDialog(this, "A basin must be selected.", "Error: No Basin Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        basinName = (String) basinTable.getModel().getValueAt(selectedRow, 0);
        basinProxy = DataStore.getInstance().getBasinProxy(basinName);
        BasinModel model = basinProxy.acquire();
        // The basin must contain at least one subbasin, or the Clark checks below have nothing to
        // work on.
        if (!model.hasElementType(ElementType.SUBBASIN)) {
            basinProxy.release();
            JOptionPane.showMessageDialog(this,
                    "The selected basin layer must contain geo-referenced subbasins.",
                    "Error: Missing Geo-referenced Elements", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check for clark transform
        List<Subbasin> subbasins = model.getElements(ElementType.SUBBASIN).stream()
                .map(element -> (Subbasin) element)
                .toList();
        List<TransformMethod> list = subbasins.stream().map(Subbasin::getTransformMethod).collect(Collectors.toList());
        basinProxy.release();
        // At least one subbasin must use the Clark transform. Others may use any other method.
        if (!list.contains(TransformMethod.CLARK)) {
            JOptionPane.showMessageDialog(this,
                    "The selected basin layer must utilize Clark Transform.",
                    "Error: Invalid Transform Method", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // user confirmed basin choice
        return true;
    }

    /**
     * Prepares the settings store for writing to disk.
     */
    private void saveProperties() {
        // save text fields and checkbox to disk
        Path path = Paths.get(DataPaths.getSettingsDirectory(),
                "MaricopaClarkWizard_" + StringUtil.sanitize(basinName) + ".properties");
        // The conditional bindings apply only while the checkbox is cleared. The longest flowpath
        // file and its field choices are used only when characteristics are imported instead of
        // computed.
        BooleanSupplier enable = () -> !computeCharacteristicsBox.isSelected();
        settingsStore = new ComponentSettings(path)
                .bindText("landuse.shapefile.path", landUseShpField)
                .bindText("landuse.table.path", landUseTableField)
                .bindText("kb.table.path", kbTableField)
                .bindCombo("landuse.shapefile.join.selection", landUseShpJoinBox)
                .bindCombo("landuse.table.join.selection", landUseTableJoinBox)
                .bindCombo("landuse.table.join.selection2", kbLandUseTableJoinBox)
                .bindCombo("kb.table.join.selection", kbTableJoinBox)
                .bindCombo("field.kb.m.selection", kbMFieldBox)
                .bindCombo("field.kb.b.selection", kbBFieldBox)
                .bindCheckBox("checkbox.hms.characteristics.selection", computeCharacteristicsBox)
                .addHook(this::updateFieldEnablement)
                .bindConditionalText(enable, "longest.shapefile.path", longestFlowpathField)
                .bindConditionalCombo(enable, "field.subbasin.id.selection", subbasinIdBox)
                .bindConditionalCombo(enable, "field.upstream.elevation.selection", upElevationBox)
                .bindConditionalCombo(enable, "field.downstream.elevation.selection", downElevationBox);
        writeSettings();
    }

    /**
     * Applies the settings store to its bound components, if a store exists.
     */
    public void writeSettings() {
        if (settingsStore != null) {
            settingsStore.apply();
        }
    }

    // ************** LAND USE / KB TABLE STEP METHODS *************

    /**
     * Creates the card for the currently selected step along with some instructions.
     */
    private JPanel createLandUseStep() {
        // add panel to the card deck
        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));

        // add components and return panel
        panel.add(createFilePickers());
        panel.add(Box.createRigidArea(new Dimension(0, 10)));
        panel.add(createJoinFieldsPanel());
        return panel;
    }

    /**
     * Creates the input file picking components.
     *
     * @return panel which will be added to dialog
     */
    private JPanel createFilePickers() {
        // create input shapefile GUI components
        var shpFileLabel = new JLabel(Messages.get("MaricopaClarkWiz_LandUseShpFile_L"));
        shpFileLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        var shpFilePanel = new JPanel();
        shpFilePanel.setLayout(new BoxLayout(shpFilePanel, BoxLayout.X_AXIS));
        landUseShpField = new PersistentTextField();
        landUseShpField.setColumns(0);
        // Width is unbounded so the field fills the row. The height cap keeps BoxLayout from
        // stretching it vertically. Zero columns keeps the preferred width from depending on a
        // column count.
        landUseShpField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        shpFilePanel.add(landUseShpField);
        shpFilePanel.add(Box.createRigidArea(new Dimension(8, 0)));
        FileChooserButton shpFileButton = new FileChooserButton();
        shpFileButton.setDialogTitle(this.getClass().getName() + "." + Messages.get("MaricopaClarkWiz_Import"));
        shpFileButton.setIcon(Icons.get("DIALOG_OpenFile"));
        shpFileButton.setPreferredSize(new Dimension(22, 22));
        shpFileButton.addActionListener(e -> chooseShapefile(shpFileButton));
        shpFilePanel.add(shpFileButton);

        // add components to panel
        JPanel shpPanel = new JPanel(new BorderLayout());
        shpPanel.add(shpFileLabel, BorderLayout.NORTH);
        shpPanel.add(shpFilePanel, BorderLayout.CENTER);

        // create land use CSV GUI components
        var tableLabel = new JLabel(Messages.get("MaricopaClarkWiz_LandUseTableFile_L"));
        tableLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        var tableFilePanel = new JPanel();
        tableFilePanel.setLayout(new BoxLayout(tableFilePanel, BoxLayout.X_AXIS));
        landUseTableField = new PersistentTextField();
        landUseTableField.setColumns(0);
        landUseTableField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        tableFilePanel.add(landUseTableField);
        tableFilePanel.add(Box.createRigidArea(new Dimension(8, 0)));
        FileChooserButton tableFileButton = new FileChooserButton();
        tableFileButton.setDialogTitle(this.getClass().getName() + "." + Messages.get("MaricopaClarkWiz_Import"));
        tableFileButton.setIcon(Icons.get("DIALOG_OpenFile"));
        tableFileButton.setPreferredSize(new Dimension(22, 22));
        tableFileButton.addActionListener(e -> chooseLandUseTable(tableFileButton));
        tableFilePanel.add(tableFileButton);

        // add components to panel
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(tableLabel, BorderLayout.NORTH);
        tablePanel.add(tableFilePanel, BorderLayout.CENTER);

        // create kb CSV GUI components
        var kbLabel = new JLabel(Messages.get("MaricopaClarkWiz_KbTableFile_L"));
        kbLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        var kbFilePanel = new JPanel();
        kbFilePanel.setLayout(new BoxLayout(kbFilePanel, BoxLayout.X_AXIS));
        kbTableField = new PersistentTextField();
        kbTableField.setColumns(0);
        kbTableField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        kbFilePanel.add(kbTableField);
        kbFilePanel.add(Box.createRigidArea(new Dimension(8, 0)));
        FileChooserButton kbFileButton = new FileChooserButton();
        kbFileButton.setDialogTitle(this.getClass().getName() + "." + Messages.get("MaricopaClarkWiz_Import"));
        kbFileButton.setIcon(Icons.get("DIALOG_OpenFile"));
        kbFileButton.setPreferredSize(new Dimension(22, 22));
        kbFileButton.addActionListener(e -> chooseKbTable(kbFileButton));
        kbFilePanel.add(kbFileButton);

        // add components to panel
        JPanel kbPanel = new JPanel(new BorderLayout());
        kbPanel.add(kbLabel, BorderLayout.NORTH);
        kbPanel.add(kbFilePanel, BorderLayout.CENTER);

        // add shapefile and kb GUI components to panel
        JPanel filePanel = new JPanel();
        filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.Y_AXIS));
        filePanel.add(shpPanel);
        filePanel.add(tablePanel);
        filePanel.add(kbPanel);
        return filePanel;
    }

    /**
     * Creates the join fields selection components.
     *
     * @return panel which will be added to dialog
     */
    private JPanel createJoinFieldsPanel() {
        // create components for text file
        var joinFieldsLabel = new JLabel(Messages.get("MaricopaClarkWiz_LandUseJoin_L"));
        var joinFieldsShpLabel = new JLabel(Messages.get("MaricopaClarkWiz_LandUseShp_L"));
        landUseShpJoinBox = new PersistentComboBox();
        landUseShpJoinBox.setMinimumSize(new Dimension(50, 22));
        landUseShpJoinBox.setMaximumSize(new Dimension(120, 22));
        landUseShpJoinBox.setPreferredSize(new Dimension(100, 22));
        var joinFieldsTableLabel = new JLabel(Messages.get("MaricopaClarkWiz_LandUseTable_L"));
        landUseTableJoinBox = new PersistentComboBox();
        landUseTableJoinBox.setMinimumSize(new Dimension(50, 22));
        landUseTableJoinBox.setMaximumSize(new Dimension(120, 22));
        landUseTableJoinBox.setPreferredSize(new Dimension(100, 22));

        // add components to first row
        var joinFieldsRow0 = new JPanel();
        joinFieldsRow0.setLayout(new BoxLayout(joinFieldsRow0, BoxLayout.X_AXIS));
        joinFieldsRow0.add(Box.createRigidArea(new Dimension(20, 0)));
        joinFieldsRow0.add(joinFieldsTableLabel);
        joinFieldsRow0.add(Box.createRigidArea(new Dimension(5, 0)));
        joinFieldsRow0.add(landUseTableJoinBox);
        joinFieldsRow0.add(Box.createRigidArea(new Dimension(20, 0)));
        joinFieldsRow0.add(joinFieldsShpLabel);
        joinFieldsRow0.add(Box.createRigidArea(new Dimension(4, 0)));
        joinFieldsRow0.add(landUseShpJoinBox);

        // add components to panel
        JPanel joinFileDrop = new JPanel(new BorderLayout());
        joinFileDrop.add(joinFieldsLabel, BorderLayout.NORTH);
        joinFileDrop.add(joinFieldsRow0, BorderLayout.CENTER);

        // create components for second text file
        var joinFieldsLabel2 = new JLabel(Messages.get("MaricopaClarkWiz_KbJoin_L"));
        var joinFieldsTableLabel2 =  new JLabel(Messages.get("MaricopaClarkWiz_LandUseTable_L"));
        kbLandUseTableJoinBox = new PersistentComboBox();
        kbLandUseTableJoinBox.setMinimumSize(new Dimension(50, 22));
        kbLandUseTableJoinBox.setMaximumSize(new Dimension(120, 22));
        kbLandUseTableJoinBox.setPreferredSize(new Dimension(100, 22));
        var joinFieldsKbLabel = new JLabel(Messages.get("MaricopaClarkWiz_KbTable_L"));
        kbTableJoinBox = new PersistentComboBox();
        kbTableJoinBox.setMinimumSize(new Dimension(50, 22));
        kbTableJoinBox.setMaximumSize(new Dimension(120, 22));
        kbTableJoinBox.setPreferredSize(new Dimension(100, 22));

        // add components to second row
        var joinFieldsRow1 = new JPanel();
        joinFieldsRow1.setLayout(new BoxLayout(joinFieldsRow1, BoxLayout.X_AXIS));
        joinFieldsRow1.add(Box.createRigidArea(new Dimension(20, 0)));
        joinFieldsRow1.add(joinFieldsTableLabel2);
        joinFieldsRow1.add(Box.createRigidArea(new Dimension(5, 0)));
        joinFieldsRow1.add(kbLandUseTableJoinBox);
        joinFieldsRow1.add(Box.createRigidArea(new Dimension(20, 0)));
        joinFieldsRow1.add(joinFieldsKbLabel);
        joinFieldsRow1.add(Box.createRigidArea(new Dimension(16, 0)));
        joinFieldsRow1.add(kbTableJoinBox);

        // add components to panel
        JPanel joinFileDrop2 = new JPanel(new BorderLayout());
        joinFileDrop2.add(joinFieldsLabel2, BorderLayout.NORTH);
        joinFileDrop2.add(joinFieldsRow1, BorderLayout.CENTER);

        // create components for kb fields
        var kbFieldsLabel = new JLabel(Messages.get("MaricopaClarkWiz_KbFields_L"));
        var kbMLabel = new JLabel(Messages.get("MaricopaClarkWiz_mField_L"));
        kbMFieldBox = new PersistentComboBox();
        kbMFieldBox.setMinimumSize(new Dimension(50, 22));
        kbMFieldBox.setMaximumSize(new Dimension(120, 22));
        kbMFieldBox.setPreferredSize(new Dimension(100, 22));
        var kbBLabel = new JLabel(Messages.get("MaricopaClarkWiz_bField_L"));
        kbBFieldBox = new PersistentComboBox();
        kbBFieldBox.setMinimumSize(new Dimension(50, 22));
        kbBFieldBox.setMaximumSize(new Dimension(120, 22));
        kbBFieldBox.setPreferredSize(new Dimension(100, 22));

        // add components to third row
        var kbFieldsRow2 = new JPanel();
        kbFieldsRow2.setLayout(new BoxLayout(kbFieldsRow2, BoxLayout.X_AXIS));
        kbFieldsRow2.add(Box.createRigidArea(new Dimension(20, 0)));
        kbFieldsRow2.add(kbMLabel);
        kbFieldsRow2.add(Box.createRigidArea(new Dimension(25, 0)));
        kbFieldsRow2.add(kbMFieldBox);
        kbFieldsRow2.add(Box.createRigidArea(new Dimension(20, 0)));
        kbFieldsRow2.add(kbBLabel);
        kbFieldsRow2.add(Box.createRigidArea(new Dimension(15, 0)));
        kbFieldsRow2.add(kbBFieldBox);

        // add components to panel
        JPanel kbFieldsPanel = new JPanel(new BorderLayout());
        kbFieldsPanel.add(kbFieldsLabel, BorderLayout.NORTH);
        kbFieldsPanel.add(kbFieldsRow2, BorderLayout.CENTER);

        // add join fields GUI components to panel
        JPanel joinPanel = new JPanel();
        joinPanel.setLayout(new BoxLayout(joinPanel, BoxLayout.Y_AXIS));
        joinPanel.add(joinFileDrop);
        joinPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        joinPanel.add(joinFileDrop2);
        joinPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        joinPanel.add(kbFieldsPanel);
        return joinPanel;
    }

    /**
     * Sets the shapefile field with the path of the selected geo-referenced land use shapefile
     *
     * @param fileButton button component selecting the shapefile
     */
    private void chooseShapefile(FileChooserButton fileButton) {
        // import shapefile
        JFileChooser fileChooser = new JFileChooser(fileButton.getSelectedFile());
        // Multi-selection is allowed, but only the primary selected file's absolute path is
        // stored.
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles", "shp"));
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            landUseShpField.setText(file.getAbsolutePath());
            fileButton.setSelectedFile(file);
        }
    }

    /**
     * Sets the land use table field with the path of the selected land use CSV
     *
     * @param tableButton button component selecting the CSV
     */
    private void chooseLandUseTable(FileChooserButton tableButton) {
        JFileChooser fileChooser = new JFileChooser(tableButton.getSelectedFile());
        // Only the primary selected file is used, even with multi-selection on.
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("CSV Tables", "csv"));
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            landUseTableField.setText(file.getAbsolutePath());
            tableButton.setSelectedFile(file);
        }
    }

    /**
     * Sets the kb table field with the path of the selected kb CSV
     *
     * @param tableButton button component selecting the CSV
     */
    private void chooseKbTable(FileChooserButton tableButton) {
        JFileChooser fileChooser = new JFileChooser(tableButton.getSelectedFile());
        // Only the primary selected file is used, even with multi-selection on.
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("CSV Tables", "csv"));
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            kbTableField.setText(file.getAbsolutePath());
            tableButton.setSelectedFile(file);
        }
    }

    /**
     * Checks that fields in step two are not empty before advancing to the next step.
     *
     * @return true if all input fields are not empty, or false if empty fields exist
     */
    private boolean validateInputFiles() {
        // Only emptiness is checked here. Join and field selections are not validated on this
        // step.
        if (!landUseShpField.getText().isEmpty() &&
                !landUseTableField.getText().isEmpty() &&
                !kbTableField.getText().isEmpty()) {
            return true;
        }
        JOptionPane.showMessageDialog(this,
                "Input dataset is required.",
                "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * Performs no action for the land use step.
     */
    private void onLandUseStepShown() {
    }

    // ************** LONGEST FLOWPATH STEP METHODS *************

    /**
     * Creates the card for the currently selected step along with some instructions.
     */
    private JPanel createCharacteristicsStep() {
        // add panel to the card deck
        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

        // add components and return panel
        panel.add(createComputeCheckboxRow());
        panel.add(Box.createRigidArea(new Dimension(0, 40)));
        panel.add(createLongestPathRow());
        panel.add(Box.createRigidArea(new Dimension(0, 10)));
        panel.add(createFieldSelectionRow());

        // compute characteristics by default and update the field enablement to match
        computeCharacteristicsBox.setSelected(true);
        updateFieldEnablement();
        return panel;
    }

    /**
     * Ensures that the user has the check box enabled or has a valid longest path input file before moving to the
     * next step.
     *
     * @return true if subbasin characteristics have been computed or a valid longest path shapefile has been selected,
     * and false otherwise, showing an error message
     */
    private boolean validateCharacteristics() {
        // check if the user has computed characteristics
        String shapeFile = BasinFileNames.forBasin(basinProxy).toString();
        var registry = CharacteristicRegistry.instance();
        var table = registry.forBasin(shapeFile);
        boolean isComputed = !table.getRecords().isEmpty();
        if (computeCharacteristicsBox.isSelected() && !isComputed) {
            JOptionPane.showMessageDialog(this,
                    "Subbasin characteristics have not been computed.",
                    "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check for valid input
        if (!computeCharacteristicsBox.isSelected() && longestFlowpathField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "Missing longest flowpath shapefile input.",
                    "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Executes the Clark worker process which sets Clark parameters on subbasins and stores characteristics
     * in the basin model.
     */
    private void computeLongestFlowpaths() {
        // add longest flowpath from local file
        if (!computeCharacteristicsBox.isSelected()) {
            // When computing is selected, this import is skipped and the characteristics already
            // stored for the basin are used.
            String shapeFile = BasinFileNames.forBasin(basinProxy).toString();

            // read subbasin shapefile
            List<SpatialFeature> basinFeatures;
            String basinWkt;
            // The subbasin features are read from the subbasin2d layer of the basin's own
            // shapefile path. The same path receives the longest_flowpath layer further down.
            try (FeatureSource source = FeatureSource.builder().path(shapeFile).layer("subbasin2d").build()) {
                basinWkt = source.getSpatialReferenceWkt();
                basinFeatures = source.readFeatures();
            } catch (Exception e) {
                logger.log(Level.SEVERE, e, e::getMessage);
                Object[] args = {shapeFile};
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, args);
                ErrorProcessor.notifyError(msg, ErrorLevel.ERROR, ErrorDestination.POPUP);
                return;
            }
            // This is keyed by subbasin name and holds the fid. Attribute 0 must be a Long and
            // attribute 1 the name. If names are duplicated, the last feature read wins.
            Map<String, Long> fidMap = new HashMap<>();
            for (Attributable feature : basinFeatures) {
                List<FeatureAttribute> attrs = feature.getAttributes();
                Long value = (Long) attrs.get(0).getRawValue();
                fidMap.put(attrs.get(1).getRawValue().toString(), value);
            }

            // read longest flowpath shapefile
            String shapeFile2 = longestFlowpathField.getText();
            List<SpatialFeature> longestFeatures;
            String longestWkt;
            try (FeatureSource source = FeatureSource.builder().path(shapeFile2).build()) {
                longestWkt = source.getSpatialReferenceWkt();
                longestFeatures = source.readFeatures();
            } catch (Exception e) {
                Object[] args = {shapeFile2};
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, args);
                logger.log(Level.SEVERE, e, () -> msg);
                ErrorProcessor.notifyError(msg, ErrorLevel.ERROR, ErrorDestination.POPUP);
                return;
            }

            // build flowpath features with z values from the selected elevation fields
            List<SpatialFeature> features = new ArrayList<>();
            // Flowpaths are moved into the basin's spatial reference. The computed length and
            // slope, and the written layer, then share the subbasins' coordinate system.
            CoordinateTransformer transform = CoordinateTransformer.builder()
                    .source(longestWkt)
                    .target(basinWkt)
                    .build();
            for (SpatialFeature candidate : longestFeatures) {
                // add z values to the first and last coordinates
                List<Coordinate> coords = new ArrayList<>();
                for (Coordinate coordinate : candidate.getGeometry().getCoordinates()) {
                    double x = coordinate.getX();
                    double y = coordinate.getY();
                    coords.add(new Coordinate(x, y, 0.0));
                }
                Object zField = upElevationBox.getSelectedItem();
                // A missing selection returns from the whole method, not just this feature.
                // Nothing is written, settings are not saved and the worker is not started.
                if (zField == null) return;
                // The selected elevation fields must hold Double values, or this cast fails.
                double z0 = (Double) candidate.getValue(zField.toString());
                coords.get(0).setZ(z0);
                zField = downElevationBox.getSelectedItem();
                if (zField == null) return;
                double z1 = (Double) candidate.getValue(zField.toString());
                coords.get(coords.size() - 1).setZ(z1);

                Coordinate[] array = coords.toArray(new Coordinate[0]);
                LineString lineString = new GeometryFactory().createLineString(array);
                Geometry geometry = transform.transform(lineString);
                SpatialFeature feature = SpatialFeature.builder()
                        .geometry(geometry)
                        .attributes(candidate.getAttributes())
                        .build();
                features.add(feature);
            }

            // read name of the value to retrieve for naming purposes
            Object selectedItem = subbasinIdBox.getSelectedItem();
            // As with the elevation fields, an empty selection abandons the import before any
            // records or layers are changed.
            if (selectedItem == null) return;
            String subbasinId = selectedItem.toString();

            // get longest flowpaths and build subbasin record list
            List<SubbasinRecord> records = new ArrayList<>();
            // One record is produced per subbasin in the basin shapefile. Flowpath features whose
            // id matches no subbasin get no record.
            Set<String> names = fidMap.keySet();
            for (String name : names) {
                // The raw value of the chosen id field must equal the subbasin name string
                // exactly. A non-string value, such as a number, never matches.
                Predicate<SpatialFeature> nameFilter = e -> name.equals(e.getAttribute(subbasinId).getRawValue());
                SpatialFeature flowpath = features.stream().filter(nameFilter).findFirst().orElse(null);
                // A subbasin name with no matching flowpath feature shows an error and stops the
                // import before anything is written.
                if (flowpath == null) {
                    JOptionPane.showMessageDialog(this, "Missing longest flowpath for subbasin " + name + ".",
                            "Error: Missing Feature", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // lookup stats for the current feature
                FlowpathStats stats = FlowpathStats.builder()
                        .spatialRef(basinWkt)
                        .geometry(flowpath.getGeometry())
                        .build();

                // convert and store in list
                SubbasinRecord record = SubbasinRecord.builder()
                        .id(fidMap.get(name))
                        .name(name)
                        .length(stats.getLength())
                        .slope(stats.getSlope())
                        .units(USCustomary.getInstance())
                        .build();
                records.add(record);
            }

            // set characteristics in basin model
            BasinModel model = basinProxy.acquire();
            CharacteristicTable table = model.getCharacteristics();
            // The records are replaced as a whole between beginUpdate and endUpdate.
            table.beginUpdate();
            table.setRecords(records);
            table.endUpdate();

            // remove existing flowpath and centroid layer entries
            BasinLayer basinLayer = model.getBasinLayer();
            var entries = basinLayer.getEntries();
            // Entries are matched by their localized display names, so only entries carrying
            // exactly these names are removed before the imported longest flowpath is added.
            entries.forEach(entry -> {
                if (entry.getName().equals(Messages.get("DisplayName_1085Flowpath")) ||
                        entry.getName().equals(Messages.get("DisplayName_CentroidalFlowpath")) ||
                        entry.getName().equals(Messages.get("DisplayName_Centroid")) ||
                        entry.getName().equals(Messages.get("DisplayName_LongestFlowpath"))) {
                    basinLayer.removeEntry(entry);
                }
            });

            // collect flowpath attributes
            HashMap<String, Long> placeholders = new HashMap<>();
            basinFeatures.forEach(e -> placeholders.put(e.getAttribute("name").getRawValue().toString(),
                    (Long) e.getAttribute("fid").getRawValue()));
            ArrayList<SpatialFeature> outputFeatures = new ArrayList<>();
            features.forEach(e -> {
                Geometry geometry = e.getGeometry();
                // Output attributes are limited to fid and subbasin. The fid comes from the basin
                // feature with the same name.
                String name = e.getAttribute(subbasinId).getRawValue().toString();
                LongAttribute fidAttr = LongAttribute.of("fid", placeholders.get(name));
                StringAttribute nameAttr = StringAttribute.of("subbasin", name);
                List<FeatureAttribute> attributes = new ArrayList<>();
                attributes.add(fidAttr);
                attributes.add(nameAttr);
                SpatialFeature feature = SpatialFeature.builder()
                        .geometry(geometry)
                        .attributes(attributes)
                        .build();
                outputFeatures.add(feature);
            });

            // write output longest flowpath shapefile
            VectorFileWriter.builder()
                    .path(shapeFile)
                    .layer("longest_flowpath")
                    .build()
                    .write(FeatureSet.of(outputFeatures, basinWkt));

            // add the longest flowpath in the basin model
            basinLayer.addEntry(new LayerFeatureEntry(basinLayer, shapeFile, "longest_flowpath", Messages.get("DisplayName_LongestFlowpath")));
            // This release pairs with the acquire made just before the characteristics table is
            // updated.
            basinProxy.release();
        }

        // save longest flowpath shapefile text field to disk
        loadSettings();

        // prepare to call Clark worker to add Clark params
        ClarkWorker worker = new ClarkWorker(this);
        workerStarted = true;
        worker.execute();
    }

    /**
     * Creates the row with the compute characteristics check box.
     *
     * @return panel which will be added to dialog
     */
    private JPanel createComputeCheckboxRow() {
        // build checkbox to calculate characteristics
        computeCharacteristicsBox = new JCheckBox(Messages.get("MaricopaClarkWiz_CheckBox_L"));
        computeCharacteristicsBox.setToolTipText(Messages.get("MaricopaClarkWiz_CheckBox_TT"));
        computeCharacteristicsBox.addActionListener(e -> updateFieldEnablement());

        // add checkbox into a panel at the top
        JPanel checkBoxRow = new JPanel();
        checkBoxRow.setLayout(new BoxLayout(checkBoxRow, BoxLayout.X_AXIS));
        checkBoxRow.setBorder(BorderFactory.createEmptyBorder(0, -3, 0, 0)); // forces the checkbox to the left
        checkBoxRow.setFont(getFont());
        checkBoxRow.add(computeCharacteristicsBox);
        checkBoxRow.add(Box.createHorizontalGlue());
        return checkBoxRow;
    }

    /**
     * Creates the row with the import text field and browse buttons.
     *
     * @return panel which will be added to dialog
     */
    private JPanel createLongestPathRow() {
        // create label
        longestPathLabel = new JLabel(Messages.get("MaricopaClarkWiz_LongestPathFile_L"));

        // add label into a panel at the top
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(longestPathLabel);
        panel.add(Box.createHorizontalGlue());

        // build text fields and browse button
        JPanel fieldRow = new JPanel();
        fieldRow.setLayout(new BoxLayout(fieldRow, BoxLayout.X_AXIS));
        longestFlowpathField = new PersistentTextField();
        longestFlowpathField.setColumns(0);
        longestFlowpathField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        fieldRow.add(longestFlowpathField);
        fieldRow.add(Box.createRigidArea(new Dimension(8, 0)));
        longestFlowpathBrowseButton = new FileChooserButton();
        longestFlowpathBrowseButton.setDialogTitle(this.getClass().getName() + "." + Messages.get("MaricopaClarkWiz_Import"));
        longestFlowpathBrowseButton.setIcon(Icons.get("DIALOG_OpenFile"));
        longestFlowpathBrowseButton.setPreferredSize(new Dimension(22, 22));
        longestFlowpathBrowseButton.addActionListener(e -> chooseLongestFlowpath(longestFlowpathBrowseButton));
        fieldRow.add(longestFlowpathBrowseButton);

        // add components to panel
        JPanel importPanel = new JPanel();
        importPanel.setLayout(new BoxLayout(importPanel, BoxLayout.Y_AXIS));
        importPanel.add(panel);
        importPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        importPanel.add(fieldRow);
        return importPanel;
    }

    /**
     * Creates the row with the field name combo boxes.
     *
     * @return panel which will be added to dialog
     */
    private JPanel createFieldSelectionRow() {
        // create labels
        fieldsLabel = new JLabel(Messages.get("MaricopaClarkWiz_LongestPathFields_L"));
        fieldsLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        lengthFieldLabel = new JLabel(Messages.get("MaricopaClarkWiz_LengthField_L"));

        // create combo boxes for selecting fields
        subbasinIdBox = new PersistentComboBox();
        subbasinIdBox.setMinimumSize(new Dimension(50, 22));
        subbasinIdBox.setMaximumSize(new Dimension(150, 22));
        subbasinIdBox.setPreferredSize(new Dimension(120, 22));

        // add components to first row
        JPanel linePanel = new JPanel();
        linePanel.setLayout(new BoxLayout(linePanel, BoxLayout.X_AXIS));
        linePanel.add(Box.createRigidArea(new Dimension(15, 0)));
        linePanel.add(lengthFieldLabel);
        linePanel.add(Box.createRigidArea(new Dimension(32, 0)));
        linePanel.add(subbasinIdBox);
        linePanel.add(Box.createHorizontalGlue());

        // create combo boxes for selecting fields
        upElevationLabel = new JLabel(Messages.get("MaricopaClarkWiz_UpElevField_L"));
        upElevationBox = new PersistentComboBox();
        upElevationBox.setMinimumSize(new Dimension(50, 22));
        upElevationBox.setMaximumSize(new Dimension(150, 22));
        upElevationBox.setPreferredSize(new Dimension(120, 22));

        // add components to second row
        JPanel linePanel2 = new JPanel();
        linePanel2.setLayout(new BoxLayout(linePanel2, BoxLayout.X_AXIS));
        linePanel2.add(Box.createRigidArea(new Dimension(15, 0)));
        linePanel2.add(upElevationLabel);
        linePanel2.add(Box.createRigidArea(new Dimension(16, 0)));
        linePanel2.add(upElevationBox);
        linePanel2.add(Box.createHorizontalGlue());

        // create combo boxes for selecting fields
        downElevationLabel = new JLabel(Messages.get("MaricopaClarkWiz_DownElevField_L"));
        downElevationBox = new PersistentComboBox();
        downElevationBox.setMinimumSize(new Dimension(50, 22));
        downElevationBox.setMaximumSize(new Dimension(150, 22));
        downElevationBox.setPreferredSize(new Dimension(120, 22));

        // add components to third row
        JPanel linePanel3 = new JPanel();
        linePanel3.setLayout(new BoxLayout(linePanel3, BoxLayout.X_AXIS));
        linePanel3.add(Box.createRigidArea(new Dimension(15, 0)));
        linePanel3.add(downElevationLabel);
        linePanel3.add(Box.createRigidArea(new Dimension(3, 0)));
        linePanel3.add(downElevationBox);
        linePanel3.add(Box.createHorizontalGlue());

        // add rows to panel
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new BoxLayout(fieldsPanel, BoxLayout.Y_AXIS));
        fieldsPanel.add(fieldsLabel);
        fieldsPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        fieldsPanel.add(linePanel);
        fieldsPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        fieldsPanel.add(linePanel2);
        fieldsPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        fieldsPanel.add(linePanel3);

        // add fields to panel
        JPanel fieldFromFile = new JPanel(new BorderLayout());
        // A Swing component can have only one parent, so adding fieldsLabel here takes it out of
        // fieldsPanel, where it was added above. It ends up shown only once, at the top of this
        // panel.
        fieldFromFile.add(fieldsLabel, BorderLayout.NORTH);
        fieldFromFile.add(fieldsPanel, BorderLayout.CENTER);
        return fieldFromFile;
    }

    /**
     * Updates color of components on the characteristics pane depending on the check box value.
     */
    final void updateFieldEnablement() {
        if (computeCharacteristicsBox.isSelected()) {
            computeCharacteristicsBox.setForeground(labelForeground);
            longestFlowpathField.setEnabled(false);
            longestFlowpathBrowseButton.setEnabled(false);
            // While disabled, the combos are reloaded from a throwaway empty text field with no
            // candidate columns, so they offer no fields.
            subbasinIdBox.reloadFields(new JTextField(), List.of());
            subbasinIdBox.setEnabled(false);
            upElevationBox.reloadFields(new JTextField(), List.of());
            upElevationBox.setEnabled(false);
            downElevationBox.reloadFields(new JTextField(), List.of());
            downElevationBox.setEnabled(false);
            longestPathLabel.setForeground(disabledColor);
            fieldsLabel.setForeground(disabledColor);
            lengthFieldLabel.setForeground(disabledColor);
            upElevationLabel.setForeground(disabledColor);
            downElevationLabel.setForeground(disabledColor);
        } else {
            // When the checkbox is cleared, its own label is dimmed and the import controls take
            // the normal label color.
            computeCharacteristicsBox.setForeground(disabledColor);
            longestFlowpathField.setEnabled(true);
            longestFlowpathBrowseButton.setEnabled(true);
            longestPathLabel.setForeground(labelForeground);
            fieldsLabel.setForeground(labelForeground);
            lengthFieldLabel.setForeground(labelForeground);
            subbasinIdBox.setEnabled(true);
            // Candidates are read from the file named in longestFlowpathField and limited to the
            // columns listed for this settings key.
            subbasinIdBox.reloadFields(longestFlowpathField, SelectionColumnMap.columnsFor("field.subbasin.id.selection"));
            upElevationLabel.setForeground(labelForeground);
            upElevationBox.setEnabled(true);
            upElevationBox.reloadFields(longestFlowpathField, SelectionColumnMap.columnsFor("field.upstream.elevation.selection"));
            downElevationLabel.setForeground(labelForeground);
            downElevationBox.setEnabled(true);
            downElevationBox.reloadFields(longestFlowpathField, SelectionColumnMap.columnsFor("field.downstream.elevation.selection"));
        }
    }

    /**
     * Sets the longest flowpath shapefile if the user selected a flowpath import.
     *
     * @param fileButton button component selecting the shapefile
     */
    private void chooseLongestFlowpath(FileChooserButton fileButton) {
        // import shapefile
        JFileChooser fileChooser = new JFileChooser(fileButton.getSelectedFile());
        // Only the primary selected file is used. Setting the text fires the listener that
        // refreshes the field combos.
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles", "shp"));
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            longestFlowpathField.setText(file.getAbsolutePath());
            fileButton.setSelectedFile(file);
        }
    }

    /**
     * Places flowpath check box and field selection in the settings store and writes to disk.
     */
    public void loadSettings() {
        if (settingsStore != null) {
            settingsStore.save();
        }
    }

    // ************** BASIN PROCESSING STEP METHODS **************

    /**
     * Runs the subbasin loader with the selected files and join fields, updating the progress bar.
     */
    final void runBasinProcessing() {
        // collect method arguments
        String shpFilePath = landUseShpField.getText();
        String landUseTablePath = landUseTableField.getText();
        String kbTablePath = kbTableField.getText();
        // Each join and field selection is required. If any is empty, the method returns before
        // the loader is built and subbasinRecords stays as it was.
        Object landUseTableJoinItem = landUseTableJoinBox.getSelectedItem();
        if (landUseTableJoinItem == null) return;
        String landUseTableJoin = landUseTableJoinItem.toString();
        Object landUseShpJoinItem = landUseShpJoinBox.getSelectedItem();
        if (landUseShpJoinItem == null) return;
        String landUseShpJoin = landUseShpJoinItem.toString();
        Object kbLandUseTableJoinItem = kbLandUseTableJoinBox.getSelectedItem();
        if (kbLandUseTableJoinItem == null) return;
        String kbLandUseTableJoin = kbLandUseTableJoinItem.toString();
        Object kbTableJoinItem = kbTableJoinBox.getSelectedItem();
        if (kbTableJoinItem == null) return;
        String kbTableJoin = kbTableJoinItem.toString();
        Object kbmItem = kbMFieldBox.getSelectedItem();
        if (kbmItem == null) return;
        String kbmField = kbmItem.toString();
        Object kbbItem = kbBFieldBox.getSelectedItem();
        if (kbbItem == null) return;
        String kbbField = kbbItem.toString();

        // run loader
        SubbasinLoader loader = SubbasinLoader.newBuilder()
                .basinName(basinName)
                .shapefilePath(shpFilePath)
                .landUseTablePath(landUseTablePath)
                .kbTablePath(kbTablePath)
                .landUseTableJoin(landUseTableJoin)
                .landUseShapefileJoin(landUseShpJoin)
                .kbLandUseTableJoin(kbLandUseTableJoin)
                .kbTableJoin(kbTableJoin)
                .kbMField(kbmField)
                .kbBField(kbbField)
                .build();

        // update progress bar
        loader.addChangeListener(e -> {
            if (e.getPropertyName().equalsIgnoreCase("progress")) {
                // Only Integer progress values are shown. The first one switches the bar from
                // indeterminate to a determinate percentage, so 42 displays as "42%".
                if (!(e.getNewValue() instanceof Integer)) return;
                int newValue = (int) e.getNewValue();
                progressBar.setIndeterminate(false);
                progressBar.setStringPainted(true);
                progressBar.setValue(newValue);
                progressBar.setString(newValue + "%");
            }
        });

        // load subbasin settings
        try {
            // On an IOException the error is logged and shown, and subbasinRecords keeps its
            // earlier value.
            subbasinRecords = List.copyOf(loader.loadSubbasins());
        } catch (IOException e) {
            // log and show error message on failure
            logger.log(Level.SEVERE, e, e::getMessage);
            ErrorProcessor.notifyError(e.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
        }
    }

    /**
     * Creates a progress bar of unknown size to indicate that worker tasks are currently in progress.
     */
    private JPanel createProcessingStep() {
        // create center label
        JPanel panel = new JPanel(new GridBagLayout());
        JPanel panel2 = new JPanel();
        panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
        JLabel label = new JLabel(Messages.get("MaricopaClarkWiz_Processing_L"));
        JPanel pane1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        pane1.add(label);
        panel2.add(pane1);

        // show indeterminate progress bar
        progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(false);
        JPanel pane2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        pane2.add(progressBar);
        panel2.add(pane2);
        panel.add(panel2);
        return panel;
    }

    /**
     * Marks a step as invokable.
     *
     * @return true;
     */
    private boolean alwaysValid() {
        return true;
    }

    /**
     * Performs no action for the processing step.
     */
    private void onProcessingStepShown() {
    }

    // ************** PROCESSING COMPLETE STEP METHODS **************

    /**
     * Creates the card shown when processing is complete.
     */
    private JPanel createCompleteStep() {
        // create center label
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel(Messages.get("MaricopaClarkWiz_Complete_L")));
        return panel;
    }

    //  *********************************************************************
    //  ************************* main() Method *****************************
    //  *********************************************************************

    /**
     * Shows the wizard independent of the main application, for debugging.
     *
     * @param args args
     */
    public static void main(String[] args) {
        try {
            // If the system look and feel cannot be set, the error is printed and the default look
            // and feel is used.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException |
                 UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }
        // Runs without the main application window being set up, as a standalone launch of the
        // wizard.
        new MaricopaClarkWizard().showWizard();
    }

}
