/*
 * Runs a six-card dialog that gathers a basin, land use and soils inputs and field choices, then
 * writes computed soil values into that basin's subbasins. The integer step both selects the card
 * and picks which validate and apply method runs, so goNext and goBack must move it in step with
 * the CardLayout. The basin chosen on the first card sets basinProxy and selectedBasin, which
 * later steps use for the settings file and the element queries. Pressing Next on the fourth card
 * saves the bound settings and starts a GreenAmptWorker; showCompleteStep then moves to the last
 * card. Subclasses supply the settings file prefix, the soils table chooser, second-step
 * validation, the field card and runImport, and they read or fill the package-private widgets and
 * soilRecords.
 */
package hms.gui.maricopa;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.basin.flow.DeficitResult;
import hms.gui.ComponentSettings;
import hms.gui.FileChooserButton;
import hms.gui.HmsDialog;
import hms.gui.k.editors.BasinElementQuery;
import hms.gui.k.editors.GreenAmptSubbasinElement;
import hms.gui.k.editors.SimpleSubbasinElement;
import hms.gui.widgets.PersistentComboBox;
import hms.gui.widgets.PersistentTextField;
import hms.gui.table.BasinTable;
import hms.gui.table.EditableTableModel;
import hms.gui.table.RowValueSetter;
import hms.gui.table.ValueCellRenderer;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinProxyComparator;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.SubbasinParameter;
import app.model.basin.loss.LossMethod;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ElementType;
import hms.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Wizard user interface for assigning soil and land use parameters to subbasin elements using given shapefiles and data
 * tables.
 */
public abstract class MaricopaGreenAmptWizard extends HmsDialog implements RowValueSetter {

    /** Card panel holding each step. */
    private Container cardPanel;

    /**
     * Moves through the cards in the order buildCards added them; next and previous are the only
     * navigation used, so step must change by one with each move.
     */
    private CardLayout cardLayout;

    /**
     * Enabled by goNext and disabled when step returns to zero or the processing card is reached.
     */
    private JButton backButton;

    /**
     * Disabled once step reaches 4 and never enabled again in this class, so the worker's card and
     * the final card cannot be skipped.
     */
    private JButton nextButton;

    /** Index of current step; starting with zero. */
    private int step;

    /**
     * Lists every basin as name and description; its sorting means selected view rows must be
     * converted to model rows before reading.
     */
    private BasinTable basinTable;

    /**
     * Set by validateBasinSelection, even when a check fails; resetBasinElements and
     * applySoilParameters use it, so both depend on the first step having passed.
     */
    private transient BasinProxy basinProxy;

    /**
     * Basin name read from column 0 of the table model; it forms part of the settings file name in
     * saveProperties.
     */
    String selectedBasin;

    /**
     * Null until the first step has been applied; writeParameters and clearParameters check for
     * null and do nothing before then.
     */
    private ComponentSettings parameterStore;

    /**
     * Created in buildLandUseStep, so it is null until buildCards runs; addDocumentListeners and
     * saveProperties both need it to exist.
     */
    PersistentTextField landUseShapefileField;

    PersistentTextField landUseTableField;

    PersistentTextField soilsShapefileField;

    PersistentTextField soilsTableField;

    private static final ImageIcon openFileIcon = Icons.getIcon("DIALOG_OpenFile");

    /**
     * One key given to all four chooser buttons, so they share whatever preference
     * FileChooserButton keeps under it.
     */
    private final String chooserKey = getClass().getName() + "." + Messages.getString("MaricopaGreenAmptWiz_Import");

    /**
     * Join combos are built empty in buildJoinStep and bound to the settings file in
     * saveProperties.
     */
    PersistentComboBox landUseShpJoin;

    PersistentComboBox landUseTableJoin;

    PersistentComboBox soilsShpJoin;

    PersistentComboBox soilsTableJoin;

    /**
     * These labels and combos are only created by buildFieldSelectors; because saveProperties
     * binds the combos, a subclass's buildFieldStep must have run it before the first Next.
     */
    JLabel fieldNamesLabel;

    JLabel iaLabel;

    PersistentComboBox iaSelection;

    JLabel impervLabel;

    PersistentComboBox impervSelection;

    JLabel vegCoverLabel;

    PersistentComboBox vegCoverSelection;

    JLabel conditionLabel;

    PersistentComboBox conditionSelection;

    JLabel rockOutLabel;

    PersistentComboBox rockOutSelection;

    JLabel xksatLabel;

    PersistentComboBox xksatSelection;

    JLabel effPercentLabel;

    PersistentComboBox effPercentSelection;

    JLabel xksatLookupLabel;

    PersistentComboBox xksatLookupSelection;

    JLabel initDefNormLabel;

    PersistentComboBox initDefNormSelection;

    JLabel initDefWetLabel;

    PersistentComboBox initDefWetSelection;

    JLabel initDefDryLabel;

    PersistentComboBox initDefDrySelection;

    JLabel suctionHeadLabel;

    PersistentComboBox suctionHeadSelection;

    /**
     * Filled outside this class; when it is null, applySoilParameters returns without touching any
     * element.
     */
    transient List<DeficitResult> soilRecords;

    /**
     * Created in buildProcessingStep and stored as a field so code outside this class can reach
     * it.
     */
    JProgressBar progressBar;

    /**
     * Only reportUnknownStep writes to this logger.
     */
    private static final Logger logger = Logger.getLogger(MaricopaGreenAmptWizard.class.getName());

    /**
     * Left empty, so the inherited hook has no effect in this wizard.
     */
    @Override
    public void onStepShown() {
        // Do nothing by default
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValuesAt(List<?> row, int r) {
    }

    /**
     * Initializes dialog and displays it.
     */
    public void initWizard() {
        // The dialog is set up before the icon, size and layout are applied to it.
        initDialog();
        setIconImage(Icons.getIcon("PROG_16").getImage());
        setSize(600, 400);
        setLayout(new BorderLayout());
        // Must precede addDocumentListeners, because the four text fields it listens to are
        // created while the cards are built; reversing the order would throw a
        // NullPointerException.
        buildCards();
        buildButtons();
        addDocumentListeners();
        // The card container goes in the centre, leaving the south area to the button row that
        // buildButtons has already added.
        add(cardPanel, BorderLayout.CENTER);
        setLocationRelativeTo(Hms.hmsFrame());
        setVisible(true);
    }

    /**
     * Adds all card panels to the card panel container.
     */
    private void buildCards() {
        JPanel card1;
        JPanel card2;
        JPanel card3;
        JPanel card4;
        JPanel card5;
        JPanel card6;
        // A plain Container is enough because it only holds the cards under the CardLayout.
        cardPanel = new Container();
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);
        // Resetting to zero matches the first card, which CardLayout shows first.
        step = 0;
        // Cards are added in step order, so card N is shown when step equals N minus one;
        // inserting a card means updating both switch statements and the step 4 check in goNext.
        card1 = buildBasinStep();
        cardPanel.add("Step One", card1);
        card2 = buildLandUseStep();
        cardPanel.add("Step Two", card2);
        card3 = buildJoinStep();
        cardPanel.add("Step Three", card3);
        card4 = buildFieldStep();
        cardPanel.add("Step Four", card4);
        card5 = buildProcessingStep();
        cardPanel.add("Step Five", card5);
        card6 = buildCompleteStep();
        cardPanel.add("Step Six", card6);
    }

    /**
     * Adds document listeners for updating the default selections for joins.
     */
    void addDocumentListeners() {
        // Each listener gets the wizard so it can update the join defaults when a path changes,
        // whether typed or set by a chooser.
        landUseShapefileField.getDocument().addDocumentListener(new LandUseShapefileListener(this));
        landUseTableField.getDocument().addDocumentListener(new LandUseListener(this));
        soilsShapefileField.getDocument().addDocumentListener(new SoilsShapefileListener(this));
        soilsTableField.getDocument().addDocumentListener(new SoilsTableListener(this));
    }

    /**
     * Builds the Back, Next and Cancel buttons.
     */
    private void buildButtons() {
        JButton cancelButton;
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        backButton = new JButton(Messages.getString("MaricopaGreenAmptWiz_Back"));
        backButton.setToolTipText(Messages.getString("MaricopaGreenAmptWiz_Back_TT"));
        // Starts disabled because there is no card before the first one.
        backButton.setEnabled(false);
        backButton.addActionListener(e -> goBack());
        nextButton = new JButton(Messages.getString("MaricopaGreenAmptWiz_Next"));
        nextButton.setToolTipText(Messages.getString("MaricopaGreenAmptWiz_Next_TT"));
        nextButton.addActionListener(e -> goNext());
        cancelButton = new JButton(Messages.getString("MaricopaGreenAmptWiz_Cancel"));
        cancelButton.setToolTipText(Messages.getString("MaricopaGreenAmptWiz_Cancel_TT"));
        // Closing here saves nothing; only applyFieldStep writes the bound values back to the
        // settings file.
        cancelButton.addActionListener(e -> {
            setVisible(false);
            dispose();
        });
        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Navigation listener for advancing forward to next step.
     */
    private void goNext() {
        // A failed check leaves step and the shown card unchanged; each validator reports its own
        // error.
        if (!validateCurrentStep()) {
            return;
        }
        // Applied before step is incremented because applyCurrentStep switches on the step being
        // left; for example, leaving step 3 runs applyFieldStep and starts the worker.
        applyCurrentStep();
        step++;
        backButton.setEnabled(true);
        // Step 4 is the processing card, so both navigation buttons go off and only Cancel stays
        // usable until showCompleteStep moves on.
        if (step == 4) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        // Moves one card forward, keeping the card shown equal to the new step value.
        cardLayout.next(cardPanel);
    }

    /**
     * Shows the last card once the processing ended. The buttons stay off there, so the wizard is
     * left with Cancel.
     */
    final void showCompleteStep() {
        // Moves step from 4 to 5 together with the card, so it must be called only once, after
        // goNext has reached the processing card.
        step++;
        cardLayout.next(cardPanel);
    }

    /** Navigation listener for stepping backwards. */
    private void goBack() {
        // Nothing is undone when going back; field values and settings made on later cards stay as
        // they are.
        step--;
        if (step == 0)
            backButton.setEnabled(false);
        cardLayout.previous(cardPanel);
    }

    /**
     * @return <code>true</code> if current wizard step is valid
     */
    private boolean validateCurrentStep() {
        boolean valid;
        // Step 0 checks the basin, 1 the files, 2 the joins, 3 the fields and 4 the processing
        // card; only the first two can fail here.
        switch (step) {
            case 0:
                valid = validateBasinSelection();
                break;
            case 1:
                valid = validateLandUseStep();
                break;
            case 2:
                valid = validateJoinStep();
                break;
            case 3:
                valid = validateFieldStep();
                break;
            case 4:
                valid = validateProcessingStep();
                break;
            default:
                // Any other value is treated as invalid, so goNext stays on the current card.
                valid = reportUnknownStep();
                break;
        }
        return valid;
    }

    /**
     * Uses GUI user inputs set during the current step to modify the selected basin model elements.
     */
    private void applyCurrentStep() {
        switch (step) {
            case 0:
                // Leaving the basin card binds the widgets to that basin's settings file and loads
                // it; going back and pressing Next again repeats both.
                saveProperties();
                break;
            case 1:
                applyLandUseStep();
                break;
            case 2:
                applyJoinStep();
                break;
            case 3:
                applyFieldStep();
                break;
            case 4:
                applyProcessingStep();
                break;
            default:
                reportUnknownStep();
                break;
        }
    }

    /**
     * @return always <code>false</code>
     */
    private boolean reportUnknownStep() {
        // Returning false lets validateCurrentStep use this result directly to block navigation.
        logger.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }

    /**
     * Creates the UI for the Step 1 panel and includes a basin selection shown as a table. Selection is validated by
     * {@link #validateBasinSelection}.
     * @return panel containing basin selection table
     */
    private JPanel buildBasinStep() {
        JPanel card1 = new JPanel();
        card1.setLayout(new BorderLayout());
        card1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JTextArea information = new JTextArea(Messages.getString("MaricopaGreenAmptWiz_Basin_Info"));
        information.setEditable(false);
        information.setFont(getFont());
        information.setForeground(new JLabel().getForeground());
        information.setBackground(getBackground());
        information.setLineWrap(true);
        information.setWrapStyleWord(true);
        // Two columns: the basin name, which validateBasinSelection reads from column 0, and its
        // description.
        String[] colNames = new String[2];
        colNames[0] = Messages.getString("MaricopaGreenAmptWiz_Basin_Name");
        colNames[1] = Messages.getString("MaricopaGreenAmptWiz_Basin_Desc");
        // Sorted with BasinProxyComparator before the rows are filled, so the initial row order
        // follows that comparator.
        List<BasinProxy> basinProxyList = DataStore.instance().getBasinProxyList();
        basinProxyList.sort(new BasinProxyComparator());
        int count = basinProxyList.size();
        // One row per basin; with no basins the table is empty and Next reports that a basin must
        // be selected.
        Object[][] cells = new Object[count][2];
        for (int i = 0; i < count; i++) {
            BasinProxy b = basinProxyList.get(i);
            cells[i][0] = b.readName();
            cells[i][1] = b.readDescription();
        }
        // Both columns are made read-only, so the name in column 0 always matches a stored basin
        // proxy.
        EditableTableModel model = new EditableTableModel(cells, colNames);
        model.setColumnEditable(false, 0);
        model.setColumnEditable(false, 1);
        basinTable = new BasinTable(model);
        basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        basinTable.setFont(getFont());
        // Single selection guarantees validateBasinSelection reads exactly one row.
        basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        basinTable.setCellSelectionEnabled(false);
        basinTable.setRowSelectionAllowed(true);
        basinTable.setSortable(true);
        // Registers this wizard as the row value setter; setValuesAt is empty, so rows are never
        // changed through it.
        basinTable.setRowValueSetter(this);
        TableColumnModel tcm = basinTable.getColumnModel();
        TableColumn column0 = tcm.getColumn(0);
        ValueCellRenderer column0Renderer = new ValueCellRenderer();
        column0Renderer.setHorizontalAlignment(SwingConstants.LEADING);
        column0.setCellRenderer(column0Renderer);
        column0.setMinWidth(50);
        column0.setPreferredWidth(110);
        column0.setMaxWidth(250);
        TableColumn column1 = tcm.getColumn(1);
        ValueCellRenderer column1Renderer = new ValueCellRenderer();
        column1Renderer.setHorizontalAlignment(SwingConstants.LEADING);
        column1.setCellRenderer(column1Renderer);
        column1.setMinWidth(50);
        column1.setPreferredWidth(275);
        column1.setMaxWidth(800);
        // Preselects the first row so Next works at once; an empty table is skipped to avoid
        // selecting a row that does not exist.
        if (basinTable.getRowCount() > 0) {
            basinTable.addRowSelectionInterval(0, 0);
        }
        JScrollPane basinScrollPane = new JScrollPane(basinTable);
        // The horizontal bar is always shown because the columns have fixed maximum widths and may
        // overflow.
        basinScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        basinScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        JPanel basinPanel = new JPanel();
        basinPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        basinPanel.setLayout(new BorderLayout());
        basinPanel.add(basinScrollPane, BorderLayout.CENTER);
        JTextArea additionalInfo = new JTextArea(Messages.getString("MaricopaGreenAmptWiz_Basin_Continue_L"));
        additionalInfo.setEditable(false);
        additionalInfo.setFont(getFont());
        additionalInfo.setForeground(new JLabel().getForeground());
        additionalInfo.setBackground(getBackground());
        additionalInfo.setLineWrap(true);
        additionalInfo.setWrapStyleWord(true);
        card1.add(information, BorderLayout.NORTH);
        card1.add(basinPanel, BorderLayout.CENTER);
        card1.add(additionalInfo, BorderLayout.SOUTH);
        return card1;
    }

    /**
     * @return <code>true</code> if selected basin has subbasin elements and uses simple canopy and green & ampt losses
     */
    private boolean validateBasinSelection() {
        // Returns -1 when no row is selected, which is the only case treated as no selection.
        int selectedRow = basinTable.getSelectedRow();
        if (selectedRow < 0) {
            JOptionPane.showMessageDialog(this, "A basin must be selected.", "Error: No Basin Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Converts the view index to a model index because sorting can reorder the rows.
        selectedRow = basinTable.convertRowIndexToModel(selectedRow);
        // basinProxy and selectedBasin are set here, before the basin checks, and stay set when a
        // check fails. Later steps read both.
        selectedBasin = (String) basinTable.getModel().getValueAt(selectedRow, 0);
        // The proxy is looked up by name, so the name in column 0 must match a stored basin.
        basinProxy = DataStore.instance().getBasinProxy(selectedBasin);
        // The model is acquired before the checks, and the finally block releases it on every
        // return path, including each error dialog.
        BasinModel model = basinProxy.acquire();
        try {
            // A basin with no subbasins fails here before the method checks are attempted.
            if (!model.hasElements(ElementType.SUBBASIN)) {
                JOptionPane.showMessageDialog(this, "The selected basin layer must contain geo-referenced subbasins.", "Error: Missing Geo-referenced Elements",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                // Passes if at least one subbasin uses Green and Ampt; for example, three
                // subbasins with one Green and Ampt among them pass this check.
                if (!model.getElements(ElementType.SUBBASIN).stream().map(Subbasin.class::cast).map(Subbasin::getLossMethod).toList().contains(LossMethod.GREEN_AMPT)) {
                    JOptionPane.showMessageDialog(this, "The selected basin layer must utilize Green & Ampt Losses.", "Error: Invalid Loss Rate Method",
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                } else if (model.getElements(ElementType.SUBBASIN).stream().map(Subbasin.class::cast).map(Subbasin::getCanopyMethod).toList().contains(CanopyMethod.SIMPLE)) {
                    return true;
                }
                // Reached only when Green and Ampt was found but no subbasin uses Simple canopy.
                JOptionPane.showMessageDialog(this, "The selected basin layer must utilize Simple Canopy.", "Error: Invalid Canopy Method", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } finally {
            basinProxy.release();
        }
    }

    /**
     * @return prefix used for name of properties file
     */
    abstract String getFilePrefix();

    /**
     * Binds the wizard inputs to a properties file in the data directory for the selected basin and loads the stored
     * values.
     */
    private void saveProperties() {
        // The file sits in the data directory and is named prefix, underscore, the file name form
        // of the basin, then .properties, so each basin and subclass keeps separate settings.
        Path path = Paths.get(DataPaths.getDataDirectory(), getFilePrefix() + "_" + StringUtil.toFileName(selectedBasin) + (".properties"));
        // Each key ties one text field or combo box to the file; the four path fields use text
        // bindings and the join and field choices use combo bindings.
        parameterStore = new ComponentSettings(path).bindText("landuse.shapefile.path", landUseShapefileField).bindText("landuse.table.path", landUseTableField)
                .bindText("soils.shapefile.path", soilsShapefileField).bindText("soils.table.path", soilsTableField)
                .bindCombo("landuse.shapefile.join.selection", landUseShpJoin).bindCombo("landuse.table.join.selection", landUseTableJoin)
                .bindCombo("soils.shapefile.join.selection", soilsShpJoin).bindCombo("soils.table.join.selection", soilsTableJoin)
                .bindCombo("field.ia.selection", iaSelection).bindCombo("field.imperv.selection", impervSelection).bindCombo("field.vegcover.selection", vegCoverSelection)
                .bindCombo("field.dtheta.condition.selection", conditionSelection).bindCombo("field.rockout.selection", rockOutSelection)
                .bindCombo("field.xksat.selection", xksatSelection).bindCombo("field.effpercent.selection", effPercentSelection)
                .bindCombo("field.dtheta.normal.selection", initDefNormSelection).bindCombo("field.dtheta.dry.selection", initDefDrySelection)
                .bindCombo("field.suctionhead.selection", suctionHeadSelection);
        // The subclass hook runs before the load, so any bindings it adds are filled from the file
        // along with these.
        onSettingsSaved(parameterStore);
        // Loads stored values into the just-bound widgets, replacing what they held before.
        writeParameters();
    }

    /**
     * Allows a subclass to modify user setting configuration.
     * @param settings component settings
     */
    void onSettingsSaved(ComponentSettings settings) {
    }

    /**
     * Builds the second step panel to receive user input on the land use and soils shapefiles and their tables.
     * @return panel for the second step
     */
    JPanel buildLandUseStep() {
        // Builds four identical rows, each with a label above a text field and a browse button,
        // for the two shapefiles and the two tables.
        JLabel landUseShpFileLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_LandUseShpFile_L"));
        JPanel landUseShpPanel = new JPanel();
        landUseShpPanel.setLayout(new BoxLayout(landUseShpPanel, BoxLayout.X_AXIS));
        landUseShapefileField = new PersistentTextField();
        // Zero columns with an unbounded maximum width and a height of 22 let BoxLayout stretch
        // the field across the row without making it taller.
        landUseShapefileField.setColumns(0);
        landUseShapefileField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        landUseShpPanel.add(landUseShapefileField);
        landUseShpPanel.add(Box.createRigidArea(new Dimension(8, 0)));
        FileChooserButton landUseChooserBtn = new FileChooserButton();
        landUseChooserBtn.setPreferenceKey(chooserKey);
        landUseChooserBtn.setIcon(openFileIcon);
        landUseChooserBtn.setPreferredSize(new Dimension(22, 22));
        // The button is passed in so the chooser can start in its last folder and record the new
        // choice.
        landUseChooserBtn.addActionListener(e -> chooseLandUseShapefile(landUseChooserBtn));
        landUseShpPanel.add(landUseChooserBtn);
        JPanel landUseShpFileGroupPanel = new JPanel(new BorderLayout());
        landUseShpFileGroupPanel.add(landUseShpFileLabel, BorderLayout.NORTH);
        landUseShpFileGroupPanel.add(landUseShpPanel, BorderLayout.CENTER);
        JLabel landUseTableFileLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_LandUseTableFile_L"));
        JPanel landUseTablePanel = new JPanel();
        landUseTablePanel.setLayout(new BoxLayout(landUseTablePanel, BoxLayout.X_AXIS));
        landUseTableField = new PersistentTextField();
        landUseTableField.setColumns(0);
        landUseTableField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        landUseTablePanel.add(landUseTableField);
        landUseTablePanel.add(Box.createRigidArea(new Dimension(8, 0)));
        FileChooserButton landUseTableChooserBtn = new FileChooserButton();
        landUseTableChooserBtn.setPreferenceKey(chooserKey);
        landUseTableChooserBtn.setIcon(openFileIcon);
        landUseTableChooserBtn.setPreferredSize(new Dimension(22, 22));
        landUseTableChooserBtn.addActionListener(e -> chooseLandUseTable(landUseTableChooserBtn));
        landUseTablePanel.add(landUseTableChooserBtn);
        JPanel landUseTableFileGroupPanel = new JPanel(new BorderLayout());
        landUseTableFileGroupPanel.add(landUseTableFileLabel, BorderLayout.NORTH);
        landUseTableFileGroupPanel.add(landUseTablePanel, BorderLayout.CENTER);
        JLabel soilsShpFileLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_SoilsShpFile_L"));
        JPanel soilsShpPanel = new JPanel();
        soilsShpPanel.setLayout(new BoxLayout(soilsShpPanel, BoxLayout.X_AXIS));
        soilsShapefileField = new PersistentTextField();
        soilsShapefileField.setColumns(0);
        soilsShapefileField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        soilsShpPanel.add(soilsShapefileField);
        soilsShpPanel.add(Box.createRigidArea(new Dimension(8, 0)));
        FileChooserButton soilsShpChooserBtn = new FileChooserButton();
        soilsShpChooserBtn.setPreferenceKey(chooserKey);
        soilsShpChooserBtn.setIcon(openFileIcon);
        soilsShpChooserBtn.setPreferredSize(new Dimension(22, 22));
        soilsShpChooserBtn.addActionListener(e -> chooseSoilsShapefile(soilsShpChooserBtn));
        soilsShpPanel.add(soilsShpChooserBtn);
        JPanel soilsShpFileGroupPanel = new JPanel(new BorderLayout());
        soilsShpFileGroupPanel.add(soilsShpFileLabel, BorderLayout.NORTH);
        soilsShpFileGroupPanel.add(soilsShpPanel, BorderLayout.CENTER);
        JLabel soilsTableFileLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_SoilsTableFile_L"));
        JPanel soilsTablePanel = new JPanel();
        soilsTablePanel.setLayout(new BoxLayout(soilsTablePanel, BoxLayout.X_AXIS));
        soilsTableField = new PersistentTextField();
        soilsTableField.setColumns(0);
        soilsTableField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        soilsTablePanel.add(soilsTableField);
        soilsTablePanel.add(Box.createRigidArea(new Dimension(8, 0)));
        FileChooserButton soilsTableChooserBtn = new FileChooserButton();
        soilsTableChooserBtn.setPreferenceKey(chooserKey);
        soilsTableChooserBtn.setIcon(openFileIcon);
        soilsTableChooserBtn.setPreferredSize(new Dimension(22, 22));
        // The soils table uses the subclass chooser, so its allowed file types are set there.
        soilsTableChooserBtn.addActionListener(e -> chooseInputFile(soilsTableChooserBtn));
        soilsTablePanel.add(soilsTableChooserBtn);
        JPanel soilsTableFileGroupPanel = new JPanel(new BorderLayout());
        soilsTableFileGroupPanel.add(soilsTableFileLabel, BorderLayout.NORTH);
        soilsTableFileGroupPanel.add(soilsTablePanel, BorderLayout.CENTER);
        JPanel card2 = new JPanel();
        card2.setLayout(new BoxLayout(card2, BoxLayout.Y_AXIS));
        card2.setBorder(new EmptyBorder(10, 10, 10, 10));
        card2.add(landUseShpFileGroupPanel);
        card2.add(landUseTableFileGroupPanel);
        card2.add(soilsShpFileGroupPanel);
        card2.add(soilsTableFileGroupPanel);
        return card2;
    }

    /**
     * Opens the {@code JFileChooser} dialog to select the land use shapefile.
     * @param chooserBtn associated chooser button
     */
    private void chooseLandUseShapefile(FileChooserButton chooserBtn) {
        // Opens where this button's last selection was.
        JFileChooser chooser = new JFileChooser(chooserBtn.getLastSelection());
        chooser.setMultiSelectionEnabled(true);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles", "shp"));
        // Cancelling the dialog leaves the field and the remembered selection as they were.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            // Setting the text fires the document listener attached in addDocumentListeners, just
            // as typing would.
            landUseShapefileField.setText(selectedFile.getAbsolutePath());
            chooserBtn.setLastSelection(selectedFile);
        }
    }

    /**
     * Opens the {@code JFileChooser} dialog to select the land use table.
     * @param chooserBtn associated chooser button
     */
    private void chooseLandUseTable(FileChooserButton chooserBtn) {
        JFileChooser chooser = new JFileChooser(chooserBtn.getLastSelection());
        chooser.setMultiSelectionEnabled(true);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("CSV Tables", "csv"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            landUseTableField.setText(selectedFile.getAbsolutePath());
            chooserBtn.setLastSelection(selectedFile);
        }
    }

    /**
     * Opens the {@code JFileChooser} dialog to select the soils shapefile.
     * @param chooserBtn associated chooser button
     */
    private void chooseSoilsShapefile(FileChooserButton chooserBtn) {
        JFileChooser chooser = new JFileChooser(chooserBtn.getLastSelection());
        chooser.setMultiSelectionEnabled(true);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles", "shp"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            soilsShapefileField.setText(selectedFile.getAbsolutePath());
            chooserBtn.setLastSelection(selectedFile);
        }
    }

    /**
     * Subclasses must implement this method to browse to the soils table file.
     * @param chooserBtn associated chooser button
     */
    abstract void chooseInputFile(FileChooserButton chooserBtn);

    /**
     * Subclasses must implement this method to validate the inputs of the second step.
     * 
     * @return <code>true</code> if the inputs are valid
     */
    abstract boolean validateLandUseStep();

    /**
     * Does nothing.
     */
    private void applyLandUseStep() {
        // do nothing
    }

    /**
     * Builds the third step panel to receive user selections on how to join the land use and soils shapefiles to their
     * tables.
     * @return panel for the third step
     */
    private JPanel buildJoinStep() {
        // Builds two rows of paired combos, one pair for land use and one for soils, each pairing
        // a shapefile choice with a table choice.
        JPanel comboSelectionPanel;
        JPanel card3;
        JLabel landUseJoinLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_LandUseJoin_L"));
        JLabel landUseShpFileLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_LandUseShp_L"));
        // No items are added in this method; the combo only gets a fixed size range so BoxLayout
        // does not stretch it.
        landUseShpJoin = new PersistentComboBox();
        landUseShpJoin.setMinimumSize(new Dimension(50, 22));
        landUseShpJoin.setMaximumSize(new Dimension(120, 22));
        landUseShpJoin.setPreferredSize(new Dimension(100, 22));
        JLabel landUseTableFileLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_LandUseTable_L"));
        landUseTableJoin = new PersistentComboBox();
        landUseTableJoin.setMinimumSize(new Dimension(50, 22));
        landUseTableJoin.setMaximumSize(new Dimension(120, 22));
        landUseTableJoin.setPreferredSize(new Dimension(100, 22));
        comboSelectionPanel = new JPanel();
        comboSelectionPanel.setLayout(new BoxLayout(comboSelectionPanel, BoxLayout.X_AXIS));
        comboSelectionPanel.add(Box.createRigidArea(new Dimension(25, 0)));
        comboSelectionPanel.add(landUseShpFileLabel);
        comboSelectionPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        comboSelectionPanel.add(landUseShpJoin);
        comboSelectionPanel.add(Box.createRigidArea(new Dimension(25, 0)));
        comboSelectionPanel.add(landUseTableFileLabel);
        comboSelectionPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        comboSelectionPanel.add(landUseTableJoin);
        JPanel landUseJoinPanel = new JPanel(new BorderLayout());
        landUseJoinPanel.add(landUseJoinLabel, BorderLayout.NORTH);
        landUseJoinPanel.add(comboSelectionPanel, BorderLayout.CENTER);
        JLabel soilsJoinLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_SoilsJoin_L"));
        JLabel soilsShpFileLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_SoilsShp_L"));
        soilsShpJoin = new PersistentComboBox();
        soilsShpJoin.setMinimumSize(new Dimension(50, 22));
        soilsShpJoin.setMaximumSize(new Dimension(120, 22));
        soilsShpJoin.setPreferredSize(new Dimension(100, 22));
        JLabel soilsTableFileLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_SoilsTable_L"));
        soilsTableJoin = new PersistentComboBox();
        soilsTableJoin.setMinimumSize(new Dimension(50, 22));
        soilsTableJoin.setMaximumSize(new Dimension(120, 22));
        soilsTableJoin.setPreferredSize(new Dimension(100, 22));
        // The variable is reused for the soils row; the land use row already holds its own panel.
        comboSelectionPanel = new JPanel();
        comboSelectionPanel.setLayout(new BoxLayout(comboSelectionPanel, BoxLayout.X_AXIS));
        comboSelectionPanel.add(Box.createRigidArea(new Dimension(25, 0)));
        comboSelectionPanel.add(soilsShpFileLabel);
        comboSelectionPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        comboSelectionPanel.add(soilsShpJoin);
        comboSelectionPanel.add(Box.createRigidArea(new Dimension(25, 0)));
        comboSelectionPanel.add(soilsTableFileLabel);
        comboSelectionPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        comboSelectionPanel.add(soilsTableJoin);
        JPanel soilsJoinPanel = new JPanel(new BorderLayout());
        soilsJoinPanel.add(soilsJoinLabel, BorderLayout.NORTH);
        soilsJoinPanel.add(comboSelectionPanel, BorderLayout.CENTER);
        card3 = new JPanel();
        card3.setLayout(new BoxLayout(card3, BoxLayout.Y_AXIS));
        card3.setBorder(new EmptyBorder(10, 10, 10, 10));
        card3.add(landUseJoinPanel);
        card3.add(Box.createRigidArea(new Dimension(0, 10)));
        card3.add(soilsJoinPanel);
        return card3;
    }

    /**
     * @return <code>true</code> always
     */
    private boolean validateJoinStep() {
        // Any join choices, including empty combos, are accepted here.
        return true;
    }

    /**
     * Does nothing.
     */
    private void applyJoinStep() {
        // Do nothing
    }

    /**
     * Creates a panel containing controls for matching column attributes for the land use table.
     * 
     * @return panel for the fourth step
     */
    abstract JPanel buildFieldStep();

    /**
     * Initializes the components to select field names common to both the land use table and soils table.
     */
    void buildFieldSelectors() {
        // Creates every field label and combo used by the fourth card, but places none of them;
        // the subclass's buildFieldStep lays them out.
        fieldNamesLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_FieldNames_L"));
        fieldNamesLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        iaLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_IA_L"));
        iaSelection = new PersistentComboBox();
        // Each combo gets the same size range, 100 to 250 pixels wide and 22 high, so the rows
        // line up.
        iaSelection.setMinimumSize(new Dimension(100, 22));
        iaSelection.setMaximumSize(new Dimension(250, 22));
        iaSelection.setPreferredSize(new Dimension(200, 22));
        impervLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_Imperv_L"));
        impervSelection = new PersistentComboBox();
        impervSelection.setMinimumSize(new Dimension(100, 22));
        impervSelection.setMaximumSize(new Dimension(250, 22));
        impervSelection.setPreferredSize(new Dimension(200, 22));
        vegCoverLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_VegCover_L"));
        vegCoverSelection = new PersistentComboBox();
        vegCoverSelection.setMinimumSize(new Dimension(100, 22));
        vegCoverSelection.setMaximumSize(new Dimension(250, 22));
        vegCoverSelection.setPreferredSize(new Dimension(200, 22));
        conditionLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_Condition_L"));
        conditionSelection = new PersistentComboBox();
        conditionSelection.setMinimumSize(new Dimension(100, 22));
        conditionSelection.setMaximumSize(new Dimension(250, 22));
        conditionSelection.setPreferredSize(new Dimension(200, 22));
        rockOutLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_RockOut_L"));
        rockOutSelection = new PersistentComboBox();
        rockOutSelection.setMinimumSize(new Dimension(100, 22));
        rockOutSelection.setMaximumSize(new Dimension(250, 22));
        rockOutSelection.setPreferredSize(new Dimension(200, 22));
        xksatLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_Xksat_L"));
        xksatSelection = new PersistentComboBox();
        xksatSelection.setMinimumSize(new Dimension(100, 22));
        xksatSelection.setMaximumSize(new Dimension(250, 22));
        xksatSelection.setPreferredSize(new Dimension(200, 22));
        effPercentLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_EffPercent_L"));
        effPercentSelection = new PersistentComboBox();
        effPercentSelection.setMinimumSize(new Dimension(100, 22));
        effPercentSelection.setMaximumSize(new Dimension(250, 22));
        effPercentSelection.setPreferredSize(new Dimension(200, 22));
        xksatLookupLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_XksatLookup_L"));
        xksatLookupSelection = new PersistentComboBox();
        xksatLookupSelection.setMinimumSize(new Dimension(100, 22));
        xksatLookupSelection.setMaximumSize(new Dimension(250, 22));
        xksatLookupSelection.setPreferredSize(new Dimension(200, 22));
        initDefNormLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_InitDefNorm_L"));
        initDefNormSelection = new PersistentComboBox();
        initDefNormSelection.setMinimumSize(new Dimension(100, 22));
        initDefNormSelection.setMaximumSize(new Dimension(250, 22));
        initDefNormSelection.setPreferredSize(new Dimension(200, 22));
        initDefWetLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_InitDefWet_L"));
        initDefWetSelection = new PersistentComboBox();
        initDefWetSelection.setMinimumSize(new Dimension(100, 22));
        initDefWetSelection.setMaximumSize(new Dimension(250, 22));
        initDefWetSelection.setPreferredSize(new Dimension(200, 22));
        initDefDryLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_InitDefDry_L"));
        initDefDrySelection = new PersistentComboBox();
        initDefDrySelection.setMinimumSize(new Dimension(100, 22));
        initDefDrySelection.setMaximumSize(new Dimension(250, 22));
        initDefDrySelection.setPreferredSize(new Dimension(200, 22));
        suctionHeadLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_SuctionHead_L"));
        suctionHeadSelection = new PersistentComboBox();
        suctionHeadSelection.setMinimumSize(new Dimension(100, 22));
        suctionHeadSelection.setMaximumSize(new Dimension(250, 22));
        suctionHeadSelection.setPreferredSize(new Dimension(200, 22));
    }

    /**
     * @return <code>true</code> always
     */
    private boolean validateFieldStep() {
        // Any field choice, including an empty one, is accepted here.
        return true;
    }

    /**
     * Executes the fifth step using a {@link GreenAmptWorker} in order to perform time-consuming processing actions.
     */
    private void applyFieldStep() {
        // Writes the current widget values to the settings file before processing starts, so the
        // choices are kept even if processing later fails.
        clearParameters();
        // The worker receives this wizard; goNext shows the processing card right after this
        // method returns.
        GreenAmptWorker task = new GreenAmptWorker(this);
        task.execute();
    }

    /**
     * Loads the stored settings into the bound components.
     */
    public void writeParameters() {
        if (parameterStore != null) {
            // Requires saveProperties to have created the store; before the first step is applied
            // this does nothing.
            parameterStore.load();
        }
    }

    /**
     * Saves the values of the bound components to the settings file.
     */
    public void clearParameters() {
        if (parameterStore != null) {
            // Same null guard as writeParameters; once the store exists, the bound values are
            // written to its file.
            parameterStore.save();
        }
    }

    /**
     * Subclasses must implement this method to perform intended operation.
     */
    abstract void runImport();

    /**
     * Builds the fifth step panel. The panel does not receive any user input and is only used to show
     * {@link #applyFieldStep()} progress.
     * @return panel for the fifth step
     */
    private JPanel buildProcessingStep() {
        // GridBagLayout with a single child keeps the label and bar centred in the card.
        JPanel card5 = new JPanel(new GridBagLayout());
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));
        JLabel processLabel = new JLabel(Messages.getString("MaricopaGreenAmptWiz_Processing_L"));
        JPanel labelRow = new JPanel(new FlowLayout(FlowLayout.CENTER));
        labelRow.add(processLabel);
        innerPanel.add(labelRow);
        // Indeterminate, so the bar shows activity rather than a fraction of the 0 to 100 range.
        progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(false);
        JPanel barRow = new JPanel(new FlowLayout(FlowLayout.CENTER));
        barRow.add(progressBar);
        innerPanel.add(barRow);
        card5.add(innerPanel);
        return card5;
    }

    /**
     * @return <code>true</code> always
     */
    private boolean validateProcessingStep() {
        // Any state is accepted on the processing card.
        return true;
    }

    /**
     * Does nothing.
     */
    private void applyProcessingStep() {
        // Do nothing
    }

    /**
     * Builds the sixth step panel. The panel does not receive any user input and is only used to inform the user of
     * {@link MaricopaGreenAmptWizard} completion.
     * @return panel for the sixth step
     */
    private JPanel buildCompleteStep() {
        // Only a centred completion label; the navigation buttons stay disabled, so Cancel closes
        // the dialog.
        JPanel card6 = new JPanel(new GridBagLayout());
        JLabel processLabel6 = new JLabel(Messages.getString("MaricopaGreenAmptWiz_Complete_L"));
        card6.add(processLabel6);
        return card6;
    }

    /**
     * Deselects every element of the basin, so the query that follows covers the whole basin
     * rather than the elements a user left selected.
     */
    final void resetBasinElements() {
        // Needs basinProxy, so it only works after validateBasinSelection has run.
        basinProxy.getModel().getElementList().forEach(element -> element.setSelected(false));
    }

    /**
     * Applies the matching soil records to the simple canopy and Green & Ampt loss parameters of the subbasins.
     */
    final void applySoilParameters() {
        // Nothing was computed when an input was missing or could not be read; a file that could
        // not be read has already been reported.
        if (soilRecords == null) {
            return;
        }
        // Cleared before both queries so they cover every element rather than a leftover
        // selection.
        resetBasinElements();
        // An empty list leaves every element unchanged.
        List<SimpleSubbasinElement> simpleCanopyList = BasinElementQuery.newQuery().forBasin(basinProxy).withCanopyMethod(CanopyMethod.SIMPLE).elements()
                .at(0).results().stream().map(SimpleSubbasinElement.class::cast).toList();
        // Each Simple canopy element is paired by name with a soil record; elements without a
        // record keep their values.
        for (SimpleSubbasinElement el : simpleCanopyList) {
            String subbasinName = el.getName();
            // A linear scan of the records for each element; if two records share a name, findAny
            // may return either.
            Optional<DeficitResult> potentialSoilRecord = soilRecords.stream().filter(rec -> rec.getName().equals(subbasinName)).findAny();
            if (potentialSoilRecord.isPresent()) {
                DeficitResult matchingSoil = potentialSoilRecord.get();
                // Depending on whether the element's parameter type is depth, either the depth or
                // the initial value is set to zero, starting the canopy empty.
                if (el.parameterType.equals(SubbasinParameter.DEPTH.getName())) {
                    el.setDepth("0");
                } else {
                    el.setInitialValue("0");
                }
                // The canopy deficit takes the record's depth value, not its deficit value, which
                // goes to the loss method below.
                el.setDeficit(matchingSoil.getDepth());
                // A factor of 1.0 leaves that value unscaled.
                el.setFactor("1.0");
            }
        }
        // The second query selects Green and Ampt elements the same way; a subbasin using both
        // methods is updated by both loops.
        List<GreenAmptSubbasinElement> fetchGreenAmptList = BasinElementQuery.newQuery().forBasin(basinProxy).withLossMethod(LossMethod.GREEN_AMPT).elements()
                .at(0).results().stream().map(GreenAmptSubbasinElement.class::cast).toList();
        for (GreenAmptSubbasinElement el : fetchGreenAmptList) {
            String subbasinName = el.getName();
            Optional<DeficitResult> potentialSoilRecord = soilRecords.stream().filter(rec -> rec.getName().equals(subbasinName)).findAny();
            if (potentialSoilRecord.isPresent()) {
                DeficitResult matchingSoil = potentialSoilRecord.get();
                // Six loss parameters are copied from the matched record; subbasins with no
                // matching name are left untouched.
                el.setDeficit(matchingSoil.getDeficit());
                el.setSuctionHead(matchingSoil.getSuctionHead());
                el.setConductivity(matchingSoil.getConductivity());
                el.setPorosity(matchingSoil.getPorosity());
                el.setEffectivePorosity(matchingSoil.getEffectivePorosity());
                el.setSaturation(matchingSoil.getSaturation());
            }
        }
    }
}
