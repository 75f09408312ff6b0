/*
 * Guides the user through importing Muskingum routing parameters for a basin's reaches from a
 * shapefile. A CardLayout holds four panels whose order matches stepIndex; Next validates the
 * current step, applies it, then advances, while Back only steps the index and card back. Step one
 * picks a basin with at least one Muskingum reach, and leaving it binds a per-basin properties
 * file to the shapefile path and the four field selectors. Leaving step two saves those settings
 * and starts MuskingumImportWorker, which calls loadReaches off the event thread and then
 * applyReaches, which closes the dialog and copies K, X and subreach counts onto reach rows
 * matched by name.
 */
package hms.gui.maricopa;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.ComponentSettings;
import hms.gui.FileChooserButton;
import hms.gui.HmsDialog;
import hms.gui.widgets.PersistentComboBox;
import hms.gui.widgets.PersistentTextField;
import hms.gui.k.editors.BasinElementQuery;
import hms.gui.k.editors.ContainerElement;
import hms.gui.parameters.editors.EditorTable;
import hms.gui.table.BasinTable;
import hms.gui.table.LockableTableModel;
import hms.gui.table.RowValueSetter;
import hms.gui.table.ValueCellRenderer;
import hms.basin.flow.ReachRecord;
import hms.basin.flow.ReachSummaryReport;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxyComparator;
import hms.model.basin.BasinProxy;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ElementType;
import hms.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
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
 * Implements RowValueSetter so the basin table can drive the wizard forward; goNext and goBack
 * move stepIndex and the visible card together by one, which keeps the two in step.
 */
public class MaricopaMuskingumWizard extends HmsDialog implements RowValueSetter
{

    private static final Logger LOGGER = Logger.getLogger(MaricopaMuskingumWizard.class.getName());

    /**
     * Holds the four step panels in the order buildCards adds them; cardLayout flips between them
     * one card at a time.
     */
    private Container cardPanel;
    private CardLayout cardLayout;
    private JButton backButton;
    private JButton nextButton;

    /**
     * Zero-based index of the visible step; validateStep and applyStep switch on it, and any value
     * outside 0 to 2 falls to handleUnknownStep.
     */
    private int stepIndex; 
    private BasinTable basinTable;

    /***** Basin Properties ****/
    private transient BasinProxy selectedBasin;
    /**
     * Name read from column 0 of the basin table by validateBasin; it keys the DataStore lookup,
     * the properties file name and the reach reader.
     */
    private String selectedBasinName;

    /****** Properties Store *****/
    private Path propertiesPath;
    /**
     * Stays null until the user leaves step one, which is why loadProperties and saveProperties
     * check it first.
     */
    private ComponentSettings propertiesStore;
  
    /****** Shapefile Field Properties *****/
    PersistentTextField shapefileField;

    /**
     * The four selectors are package-private because MuskingumWizardFieldListener reloads them
     * whenever the shapefile path text changes.
     */
    PersistentComboBox reachNameSelector;

    PersistentComboBox kSelector;
    
    PersistentComboBox xSelector;
    
    PersistentComboBox subreachesSelector;

    /****** Import Metric Results *****/
    private transient List<ReachRecord> results;
    /**
     * Starts indeterminate and is switched to a percentage by the listener loadReaches registers;
     * results stays null until a read succeeds.
     */
    private JProgressBar progressBar;

    /**
     * buildCards must run before addListeners because the shapefile field the listener attaches to
     * is created inside the step-two card.
     */
    public void display()
    {
        initDialog();
        setTitle(Messages.get("MaricopaMuskingumWiz_Title"));
        setIconImage(Icons.get("PROG_16").getImage());
        setSize(600,400);
        setLayout(new BorderLayout());

        buildCards();
        buildButtons();
        addListeners();

        add(cardPanel, BorderLayout.CENTER);
        setLocationRelativeTo(Hms.hmsFrame());
        setVisible(true);
    }

    //############ Interface Construction #################

    private void buildCards()
    {
        cardPanel = new Container();
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);

        // Resetting to 0 matches CardLayout, which shows the first card added.
        stepIndex = 0; //Build the default card as Step One
        cardPanel.add("Step One", buildBasinStep());
        cardPanel.add("Step Two", buildShapefileStep());
        cardPanel.add("Step Three", buildProcessingStep());
        cardPanel.add("Step Four", buildCompleteStep());
    }

    private void addListeners()
    {
        shapefileField.getDocument().addDocumentListener(new MuskingumWizardFieldListener(this));
    }

    private void buildButtons()
    {
        // Right-aligned row along the bottom edge; Back starts disabled because there is no
        // earlier step at index 0.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        backButton = new JButton(Messages.get("MaricopaMuskingumWiz_Back"));
        backButton.setToolTipText(Messages.get("MaricopaMuskingumWiz_Back_TT"));
        backButton.setEnabled(false);
        backButton.addActionListener(event -> goBack());
        
        nextButton = new JButton(Messages.get("MaricopaMuskingumWiz_Next"));
        nextButton.setToolTipText(Messages.get("MaricopaMuskingumWiz_Next_TT"));
        nextButton.addActionListener(event -> goNext());

        JButton cancelButton = new JButton(Messages.get("MaricopaMuskingumWiz_Cancel"));
        cancelButton.setToolTipText(Messages.get("MaricopaMuskingumWiz_Cancel_TT"));
        // Cancel hides and disposes the dialog without writing settings; only saveProperties,
        // reached when step two is applied, writes them.
        cancelButton.addActionListener(event -> {
                setVisible(false);
                dispose();
            });

        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    //##################### Dialog Logic ####################
    
    /**
     * Called when user clicks the ' Next >' button. If validation check
     * logic passes, the values of the current step of the wizard
     * are assigned and the wizard switches to the next panel
     */
    private void goNext()
    {
        // A validator that rejects a known step shows its own error dialog, so the wizard just
        // stays on the current card.
        if (!validateStep()) {
            return;
        }

        // Applying happens before the index moves, so applyStep still sees the step being left:
        // leaving step 0 calls initProperties, leaving step 1 starts the import.
        applyStep();

        //Move the wizard to the next step
        stepIndex++;
        backButton.setEnabled(true);

        //Disable the buttons once the last step is reached
        if (stepIndex == 2) {
            // At index 2 the import is running, so neither button is left usable; the worker later
            // closes the dialog through applyReaches.
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        // Moves exactly one card forward, matching the increment above.
        cardLayout.next(cardPanel);
    }

    private void goBack()
    {
        // Back skips validation and applying; going Next again from step 0 re-runs validateBasin
        // and initProperties, so a newly chosen basin gets its own properties file.
        stepIndex--;

        //Disable the back button once the starting step is reached
        if (stepIndex == 0) {
            backButton.setEnabled(false);
        }
        cardLayout.previous(cardPanel);
    }

    private boolean validateStep()
    {
        boolean valid;

        // Returns the result of the current step's validator; an index outside 0 to 2 logs and
        // returns false, which keeps the wizard from advancing.
        switch(stepIndex) {
            case 0:
                valid = validateBasin();
                break;
            case 1:
                valid = validateShapefile();
                break;
            case 2:
                valid = validateSummary();
                break;
            default:
                valid = handleUnknownStep();
                break;
        }
        return valid;
    }

    private void applyStep()
    {
        switch(stepIndex) {
            case 0:
                initProperties();
                break;
            case 1:
                runImport();
                break;
            case 2:
                finishStep();
                break;
            default:
                // The boolean is ignored here because validateStep has already been asked about
                // the same index before applyStep runs.
                handleUnknownStep();
                break;
        }
    }

    private boolean handleUnknownStep()
    {
        LOGGER.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }

    //################### Step One Panel Logic ####################

    private JPanel buildBasinStep()
    {
        // The body is a read-only table of the DataStore's basins, name in column 0 and
        // description in column 1, framed by two wrapped text areas.
        JPanel basinPanel = new JPanel();
        basinPanel.setLayout(new BorderLayout());
        basinPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        JTextArea basinLabel = new JTextArea(Messages.get("MaricopaMuskingumWiz_Basin_Info"));
        basinLabel.setEditable(false);
        basinLabel.setFont(getFont());
        basinLabel.setBackground(getBackground());
        basinLabel.setLineWrap(true);
        basinLabel.setWrapStyleWord(true);

        String[] tableHeaders = {
            Messages.get("MaricopaMuskingumWiz_Basin_Name"),
            Messages.get("MaricopaMuskingumWiz_Basin_Desc")};

        java.util.List<BasinProxy> basinProxies = DataStore.getInstance().getBasinProxyList();
        // Sorting before the rows are built makes row i of the table hold basinProxies element i,
        // in BasinProxyComparator order.
        basinProxies.sort(new BasinProxyComparator());

        Object[][] basinRowData = new Object[basinProxies.size()][2];
        for(int i = 0; i < basinProxies.size(); i++) {
            BasinProxy basinProxy = basinProxies.get(i);
            basinRowData[i][0] = basinProxy.readName(); 
            basinRowData[i][1] = basinProxy.readDescription();
        }

        // Both columns are locked so the table is used only for choosing; validateBasin looks the
        // basin up by the name text in column 0.
        LockableTableModel tableModel = new LockableTableModel(basinRowData, tableHeaders);
        tableModel.setColumnEditable(false, 0); // Set first column to uneditable
        tableModel.setColumnEditable(false, 1); // Set second column to uneditable

        basinTable = new BasinTable(tableModel);
        basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        basinTable.setFont(getFont());
        // Single whole-row selection means getSelectedRow in validateBasin names at most one
        // basin.
        basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        basinTable.setCellSelectionEnabled(false);
        basinTable.setRowSelectionAllowed(true);
        // With the setter enabled, BasinTable hands rows to setValuesAt below, which advances the
        // wizard.
        basinTable.setRowValueSetterEnabled(true);
        basinTable.setRowValueSetter(this);

        TableColumnModel columnModel = basinTable.getColumnModel();

        // Name column is 50 to 250 pixels, preferring 110; column 1 holds the description, spans
        // 50 to 800 preferring 275, and takes spare width under AUTO_RESIZE_LAST_COLUMN.
        TableColumn nameColumn = columnModel.getColumn(0);
        ValueCellRenderer nameRenderer = new ValueCellRenderer();
        nameRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        nameColumn.setCellRenderer(nameRenderer);

        nameColumn.setMinWidth(50);
        nameColumn.setPreferredWidth(110);
        nameColumn.setMaxWidth(250);

        TableColumn startTimeColumn = columnModel.getColumn(1);
        ValueCellRenderer startTimeRenderer = new ValueCellRenderer();
        startTimeRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        startTimeColumn.setCellRenderer(startTimeRenderer);

        startTimeColumn.setMinWidth(50);
        startTimeColumn.setPreferredWidth(275);
        startTimeColumn.setMaxWidth(800);

        // Preselecting row 0 lets the user press Next at once; with no basins nothing is selected
        // and validateBasin reports the error.
        if (basinTable.getRowCount() > 0) {
            //Select the first row as default
            basinTable.addRowSelectionInterval(0,0);
        }

        JScrollPane scrollPane = new JScrollPane(basinTable);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        JPanel scrollPanel = new JPanel();
        scrollPanel.setBorder(BorderFactory.createEmptyBorder(5,2,5,2));
        scrollPanel.setLayout(new BorderLayout());
        scrollPanel.add(scrollPane, BorderLayout.CENTER);

        //After the user selects a basin, they continue to the next step
        JTextArea continueLabel = new JTextArea(Messages.get("MaricopaMuskingumWiz_Basin_Continue_L"));
        continueLabel.setEditable(false);
        continueLabel.setFont(getFont());
        // Borrowing a JLabel's foreground makes the read-only text area look like a label rather
        // than an input.
        continueLabel.setForeground(new JLabel().getForeground());
        continueLabel.setBackground(getBackground());
        continueLabel.setLineWrap(true);
        continueLabel.setWrapStyleWord(true);

        basinPanel.add(basinLabel, BorderLayout.NORTH);
        basinPanel.add(scrollPanel, BorderLayout.CENTER);
        basinPanel.add(continueLabel, BorderLayout.SOUTH);
        return basinPanel;
    }

    private boolean validateBasin()
    {
        // getSelectedRow returns -1 when nothing is selected, for example when the project has no
        // basins.
        int row = basinTable.getSelectedRow(); 
        if (row < 0) {
            JOptionPane.showMessageDialog(this, "A basin must be selected.", "Error: No Basin Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        selectedBasinName = (String)basinTable.getModel().getValueAt(row, 0);
        selectedBasin = DataStore.getInstance().getBasinProxy(selectedBasinName);
        // acquire must be balanced by release; the finally block releases on every path, including
        // both returns and any exception from the streams.
        BasinModel basinModel = selectedBasin.acquire();

        try {
            // Every REACH element is cast to ReachElement so its routing method can be read.
            List<ReachElement> reaches = basinModel.getElements(ElementType.REACH)
                .stream()
                .map(ReachElement.class::cast)
                .toList();
            
            List<RouteMethod> routers = reaches
                .stream()
                .map(ReachElement::getRouteMethod)
                .toList();

            // One Muskingum reach is enough to pass: three reaches where one uses MUSKINGUM pass,
            // while a basin with no reaches, or only other methods, fails.
            if (!routers.contains(RouteMethod.MUSKINGUM)) {
                JOptionPane.showMessageDialog(this,
                                            "The selected basin layer must utilize Muskingum routing.", "Error: Invalid Routing Method",
                                            JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                return true;
            }
        } 
        finally {
            selectedBasin.release();
        }
    }

    //####################### Step Two Panel Logic ############################

    private void initProperties()
    {
        // The sanitized basin name makes the properties file specific to each basin, so returning
        // to the same basin brings back its earlier path and field choices.
        String sanitizedBasinName = StringUtil.sanitize(selectedBasinName);
        String fileName = "MaricopaMuskingumWizard_" + sanitizedBasinName + ".properties";

        propertiesPath = Paths.get(DataPaths.getSettingsDirectory(), fileName);

        // MuskingumWizardFieldListener passes these same four combo key strings to
        // SelectionColumnMap when it reloads the selectors.
        propertiesStore = new ComponentSettings(propertiesPath)
            .bindText("routing.shapefile.path", shapefileField)
            .bindCombo("field.reach.name.selection", reachNameSelector)
            .bindCombo("field.k.selection", kSelector)  
            .bindCombo("field.x.selection", xSelector)
            .bindCombo("field.subreaches.selection", subreachesSelector);

        // Runs after binding, each time step one is left, so the store reads into components that
        // are already bound.
        loadProperties();
    }

    public void loadProperties()
    {
        // Does nothing before initProperties has created the store.
        if (propertiesStore != null) {
            propertiesStore.load();
        }
    }

    private JPanel buildShapefileStep()
    {
        JPanel stepPanel = new JPanel();

        // A vertical BoxLayout stacks the path row, a 10-pixel gap and the field selectors.
        stepPanel.setLayout(new BoxLayout(stepPanel, BoxLayout.Y_AXIS));
        stepPanel.setBorder(new EmptyBorder(5,5,5,5));

        //Add the shapefile input row 
        JPanel shapefilePanel = buildShapefileRow();
        stepPanel.add(shapefilePanel);

        //Add some whitespace between the sections
        stepPanel.add(Box.createRigidArea(new Dimension(0,10)));

        JPanel fieldsPanel = buildFieldsStep();
        stepPanel.add(fieldsPanel);

        //Keep the components from filling up the full box layout
        JPanel filler = new JPanel();
        // A preferred size of Integer.MAX_VALUE both ways makes the filler take all leftover
        // height, holding the real rows at the top.
        filler.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        stepPanel.add(filler);

        return stepPanel;
    }

    private JPanel buildShapefileRow()
    {
        JLabel shapefileLabel = new JLabel(Messages.get("MaricopaMuskingumWiz_Shapefile_L"));
        shapefileField = new PersistentTextField();
        // Zero columns lets the field's width come from the GridBag fill below instead of a
        // character count.
        shapefileField.setColumns(0);
        FileChooserButton shapefileBrowse = new FileChooserButton();
        // The key is the class name plus the localized import text; the location it remembers is
        // read back through getCurrentLocation in openFileChooser.
        shapefileBrowse.setSettingsKey(getClass().getName() + "." + Messages.get("MaricopaMuskingumWiz_Import"));
        shapefileBrowse.setIcon(Icons.get("DIALOG_OpenFile"));
        shapefileBrowse.setPreferredSize(new Dimension(22,22));
        shapefileBrowse.addActionListener(event -> openFileChooser(shapefileBrowse));

        JPanel shapefilePanel = new JPanel();
        shapefilePanel.setLayout(new GridBagLayout());
        GridBagConstraints shapefileConstraints = new GridBagConstraints();
        shapefileConstraints.gridx = 0;
        shapefileConstraints.gridy = 0;
        shapefileConstraints.anchor = GridBagConstraints.WEST;
        shapefileConstraints.insets = new Insets(0,0,5,0);
        // The label spans both grid columns on row 0; row 1 holds the text field, which takes all
        // spare width through weightx 1.0, and the fixed 22 by 22 browse button.
        shapefileConstraints.gridwidth = 2;
        shapefilePanel.add(shapefileLabel, shapefileConstraints);
        shapefileConstraints.gridwidth = 1;

        shapefileConstraints.gridx = 0;
        shapefileConstraints.gridy = 1;
        shapefileConstraints.anchor = GridBagConstraints.EAST;
        shapefileConstraints.insets = new Insets(0,5,0,0);
        shapefileConstraints.weightx = 1.0;
        shapefileConstraints.fill = GridBagConstraints.HORIZONTAL;
        shapefilePanel.add(shapefileField, shapefileConstraints);

        shapefileConstraints.gridx = 1;
        shapefileConstraints.gridy = 1;
        shapefileConstraints.anchor = GridBagConstraints.WEST;
        shapefileConstraints.weightx = 0.0;
        shapefileConstraints.fill = GridBagConstraints.NONE;
        shapefilePanel.add(shapefileBrowse, shapefileConstraints);

        shapefilePanel.setBorder(new EmptyBorder(0,5,0,5));
        return shapefilePanel;

    }

    private void openFileChooser(FileChooserButton browseButton)
    {
        JFileChooser fileChooser = new JFileChooser(browseButton.getCurrentLocation());
        fileChooser.setMultiSelectionEnabled(true);
        // Removing the accept-all filter leaves .shp as the only file type offered.
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles", "shp"));

        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Only getSelectedFile is read, so one path is written; setting the text fires the
            // document listener, which reloads the field selectors.
            File shapefile = fileChooser.getSelectedFile();
            //Writes the path to the shapefile text field
            shapefileField.setText(shapefile.getAbsolutePath());
            //Remembers the chosen location on the FileChooserButton
            browseButton.setCurrentLocation(shapefile);
        }
    }

    private JPanel buildFieldsStep()
    {
        JLabel fieldsLabel = new JLabel(Messages.get("MaricopaMuskingumWiz_MuskingumFields_L"));

        JLabel reachNameLabel = new JLabel(Messages.get("MaricopaMuskingumWiz_NameField_L"));
        // Each selector is kept between 50 and 150 pixels wide, preferring 120, and 22 tall;
        // MuskingumWizardFieldListener reloads its entries from the chosen shapefile.
        reachNameSelector = new PersistentComboBox();
        reachNameSelector.setMinimumSize(new Dimension(50, 22));
        reachNameSelector.setMaximumSize(new Dimension(150, 22));
        reachNameSelector.setPreferredSize(new Dimension(120, 22));

        JLabel kLabel = new JLabel(Messages.get("MaricopaMuskingumWiz_KField_L"));
        kSelector = new PersistentComboBox(); 
        kSelector.setMinimumSize(new Dimension(50, 22));
        kSelector.setMaximumSize(new Dimension(150, 22));
        kSelector.setPreferredSize(new Dimension(120, 22));

        JLabel xLabel = new JLabel(Messages.get("MaricopaMuskingumWiz_XField_L"));
        xSelector = new PersistentComboBox(); 
        xSelector.setMinimumSize(new Dimension(50, 22));
        xSelector.setMaximumSize(new Dimension(150, 22));
        xSelector.setPreferredSize(new Dimension(120, 22));

        JLabel subreachesLabel = new JLabel(Messages.get("MaricopaMuskingumWiz_NumSubreachesField_L"));
        subreachesSelector = new PersistentComboBox(); 
        subreachesSelector.setMinimumSize(new Dimension(50, 22));
        subreachesSelector.setMaximumSize(new Dimension(150, 22));
        subreachesSelector.setPreferredSize(new Dimension(120, 22));

        //Fields panel
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridBagLayout());

        GridBagConstraints fieldsConstraints = new GridBagConstraints();
        fieldsConstraints.gridx = 0;
        fieldsConstraints.gridy = 0;
        fieldsConstraints.anchor = GridBagConstraints.WEST;
        fieldsConstraints.insets = new Insets(0,0,5,0);
        // Row 0 is a heading across both columns; rows 1 to 4 pair a right-aligned label in column
        // 0 with its selector in column 1, in the order name, K, X, subreaches.
        fieldsConstraints.gridwidth = 2;
        fieldsPanel.add(fieldsLabel, fieldsConstraints);
        fieldsConstraints.gridwidth = 1;

        fieldsConstraints.gridx = 0;
        fieldsConstraints.gridy = 1;
        fieldsConstraints.anchor = GridBagConstraints.EAST;
        fieldsConstraints.insets = new Insets(0,5,0,0);
        fieldsPanel.add(reachNameLabel, fieldsConstraints);

        fieldsConstraints.gridx = 1;
        fieldsConstraints.gridy = 1;
        fieldsConstraints.anchor = GridBagConstraints.WEST;
        fieldsConstraints.insets = new Insets(0,5,5,0);
        fieldsPanel.add(reachNameSelector, fieldsConstraints);

        fieldsConstraints.gridx = 0;
        fieldsConstraints.gridy = 2;
        fieldsConstraints.anchor = GridBagConstraints.EAST;
        fieldsConstraints.insets = new Insets(0,5,0,0);
        fieldsPanel.add(kLabel, fieldsConstraints);

        fieldsConstraints.gridx = 1;
        fieldsConstraints.gridy = 2;
        fieldsConstraints.anchor = GridBagConstraints.WEST;
        fieldsConstraints.insets = new Insets(0,5,5,0);
        fieldsPanel.add(kSelector, fieldsConstraints);

        fieldsConstraints.gridx = 0;
        fieldsConstraints.gridy = 3;
        fieldsConstraints.anchor = GridBagConstraints.EAST;
        fieldsConstraints.insets = new Insets(0,5,0,0);
        fieldsPanel.add(xLabel, fieldsConstraints);

        fieldsConstraints.gridx = 1;
        fieldsConstraints.gridy = 3;
        fieldsConstraints.anchor = GridBagConstraints.WEST;
        fieldsConstraints.insets = new Insets(0,5,5,0);
        fieldsPanel.add(xSelector, fieldsConstraints);

        fieldsConstraints.gridx = 0;
        fieldsConstraints.gridy = 4;
        fieldsConstraints.anchor = GridBagConstraints.EAST;
        fieldsConstraints.insets = new Insets(0,5,0,0);
        fieldsPanel.add(subreachesLabel, fieldsConstraints);

        fieldsConstraints.gridx = 1;
        fieldsConstraints.gridy = 4;
        fieldsConstraints.anchor = GridBagConstraints.WEST;
        fieldsConstraints.insets = new Insets(0,5,5,0);
        fieldsPanel.add(subreachesSelector, fieldsConstraints);

        //Panel to flow the fields to the leading edge. Else they are center aligned
        JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        flowPanel.add(fieldsPanel);
        return flowPanel;
    }

    private boolean validateShapefile()
    {
        String inputDataset = shapefileField.getText();

        // Only emptiness is checked; whether the path names a readable shapefile is not tested
        // here.
        if (inputDataset.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                                        "Input dataset is required.", "Error: Missing Field",
                                        JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            return true;
        }
    }

    //####################### Step Three Panel Logic ########################

    private void runImport()
    {
        // Settings are written before the worker starts, so the chosen path and fields are kept
        // even if the read fails.
        saveProperties();
        // execute returns at once; the read runs on a background thread while goNext switches to
        // the processing card, and the worker's done calls applyReaches on the event thread.
        new MuskingumImportWorker(this).execute();
    }

    public void saveProperties()
    {
        if (propertiesStore != null) {
            propertiesStore.save();
        }
    }

    /*
     * Reads the reach records from the shapefile using the selected fields.
     */
    final void loadReaches()
    {
        // Called from MuskingumImportWorker on its background thread, not the event thread, and
        // reads the component values as they stand when the import starts.
        String shapefile = shapefileField.getText();
        Object reachNameField = reachNameSelector.getSelectedItem();
        Object kField = kSelector.getSelectedItem();
        Object xField = xSelector.getSelectedItem();
        Object subreachesField = subreachesSelector.getSelectedItem();

        // String.valueOf turns a null selection into the text "null", so an empty selector passes
        // that name to the reader instead of failing here.
        ReachSummaryReport reader =
            ReachSummaryReport.newBuilder()
                              .basinName(selectedBasinName)
                              .shapefile(shapefile)
                              .reachNameField(String.valueOf(reachNameField))
                              .kField(String.valueOf(kField))
                              .xField(String.valueOf(xField))
                              .subreachesField(String.valueOf(subreachesField))
                              .build();

        // Only "progress" events, in any letter case, with an Integer value reach the bar: a value
        // of 42 makes it determinate, fills it to 42 of 100 and labels it 42%.
        reader.addChangeListener(event -> {
                if (!event.getPropertyName().equalsIgnoreCase("progress")) {
                    return; // Ignore this message as it doesn't show progress.
                }
                if (!(event.getNewValue() instanceof Integer)) {
                    return; // Ignore if the value is not an Integer.
                }
                int progressValue = (Integer) event.getNewValue();
                progressBar.setIndeterminate(false);
                progressBar.setStringPainted(true);
                progressBar.setValue(progressValue);
                progressBar.setString(progressValue + "%");
            });

        // On IOException results keeps its earlier value, null on a first run, and applyReaches
        // then returns without touching any reach.
        try {
            results = reader.read();
        }
        catch(IOException e) {
            // Logged with the stack trace and also shown to the user as a popup.
            LOGGER.log(Level.SEVERE, e, e::getMessage);
            ErrorProcessor.notifyError(e.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
        }
    }

    /**
     * Copies each imported record onto the basin's Muskingum reach parameter row of the same name
     * and warns about rows that found no record.
     */
    final void applyReaches()
    {
        //Invoked after the import worker has finished loading the reaches
        super.closeDialog();

        //Nothing was loaded; the error has already been reported
        if (results == null) {
            return;
        }

        //Query the reach elements based off of the selected routing method
        BasinElementQuery parameterQuery = BasinElementQuery.getInstance();
        // The query is limited to the selected basin and to Muskingum-routed reaches, only its
        // first table is used, and every row in it is treated as a ContainerElement.
        EditorTable parameterTable = parameterQuery.forBasin(selectedBasin)
                .withRouteMethod(RouteMethod.MUSKINGUM)
                .build()
                .getTable(0);

        List<ContainerElement> parameterElements = parameterTable.getRows()
            .stream()
            .map(ContainerElement.class::cast)
            .toList();

        List<String> missingReaches = new ArrayList<>();

        // Names are compared with equals, so case and spacing must agree exactly; if several
        // records share a name, findAny may return any one of them.
        for (ContainerElement parameterEntry : parameterElements) {
            String reachName = parameterEntry.getName();

            //Find the reach record that is associated with the parameter entry
            Optional<ReachRecord> record = results.stream()
                .filter(result -> result.getName().equals(reachName))
                .findAny();

            if (record.isPresent()) {
                ReachRecord match = record.get();
                parameterEntry.setK(match.getK());
                parameterEntry.setX(match.getX());
                parameterEntry.setSubreaches(match.getSubreaches());
            } else {
                // Records whose name matches no row are ignored; only rows without a record are
                // reported.
                missingReaches.add(reachName);
            }
        }

        //Warn the user of reaches that could not be matched
        if (!missingReaches.isEmpty()) {
            String messageTitle = Messages.get("MaricopaMuskingumWiz_EmptyContainerTitle");
            String warningMessage = Messages.get("MaricopaMuskingumWiz_EmptyContainerWarning");
            // With rows R1 and R3 unmatched this reads "R1, R3"; the format gets the chosen name
            // field first and this list second.
            String unmatchedReaches = String.join(", ", missingReaches);
            Object fieldName = reachNameSelector.getSelectedItem();
            String completedMessage = String.format(warningMessage, fieldName, unmatchedReaches);

            // The wizard is already closed, so the warning is parented to the window holding the
            // parameter table.
            Container parentContainer = parameterTable.getTopLevelAncestor();

            JOptionPane.showMessageDialog(parentContainer,
                                          completedMessage,
                                          messageTitle,
                                          JOptionPane.WARNING_MESSAGE); 
        }
    }

    private JPanel buildProcessingStep()
    {
        // A GridBagLayout with one child and default constraints centres the label-and-bar column
        // in the card.
        JPanel processingPanel = new JPanel(new GridBagLayout());

        JPanel columnPanel = new JPanel();
        columnPanel.setLayout(new BoxLayout(columnPanel, BoxLayout.Y_AXIS));

        JLabel processingLabel = new JLabel(Messages.get("MaricopaMuskingumWiz_Processing_L"));

        //Horizontally center align the label
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        labelPanel.add(processingLabel);
        columnPanel.add(labelPanel);

        // The 0 to 100 range matches the percentages the progress listener reports.
        progressBar = new JProgressBar(0,100);
        progressBar.setIndeterminate(true); //Switched to determinate once progress is reported
        progressBar.setStringPainted(false);
        //Horizontally center align the progress bar
        JPanel progressPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        progressPanel.add(progressBar);

        columnPanel.add(progressPanel);
        processingPanel.add(columnPanel);
        return processingPanel;
    }

    //####################### Step Four Panel Logic ##########################

    private boolean validateSummary()
    {
        return true;
    }

    private void finishStep()
    {
    }

    private JPanel buildCompleteStep()
    {
        // A lone label in a GridBagLayout sits centred in the card.
        JPanel completePanel = new JPanel(new GridBagLayout());
        JLabel completeLabel = new JLabel(Messages.get("MaricopaMuskingumWiz_Complete_L"));
        completePanel.add(completeLabel);
        return completePanel;
    }

    //################## RowValueSetter Methods ######################

    @Override
    public void clearValues()
    {
        //Nothing needed here
    }

    /**
     * The values and column index are not used; goNext calls validateBasin, which reads the
     * table's current selection itself.
     */
    @Override
    public void setValuesAt(List<?> values, int columnIndex)
    {
        //Advance the wizard when the basin table passes on a row
        goNext();
    }
}
