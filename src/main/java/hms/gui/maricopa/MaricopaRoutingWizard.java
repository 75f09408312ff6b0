/*
 * Runs a six-card Swing wizard that sets up channel routing for one basin from a reach shapefile.
 * The user picks a basin, a shapefile, a channel shape with its attribute columns, optional
 * eight-point cross-section columns, and whether reach profiles come from the basin's stored
 * records or from shapefile elevation columns. The integer step indexes the cards, subclasses
 * supply goNext and goBack, and isStepValid and performStepAction dispatch on that index for steps
 * 0 to 4. The step-0 action binds the field selections to a per-basin properties file through
 * ComponentSettings. The step-3 action reprojects the shapefile lines, matches them to the basin's
 * reach2d features by name, stores derived length, slope, drop and sinuosity records, rewrites the
 * reach layer and starts a RoutingWorker, unless an elevation or name combo has no selection.
 */
package hms.gui.maricopa;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.geo.BasinFileNames;
import hms.geo.crs.CrsUtils;
import hms.geo.reach.ChannelSlope;
import hms.geo.reach.ElevationDrop;
import hms.geo.elevation.ElevationRecord;
import hms.geo.reach.ReachLength;
import hms.geo.reach.ReachStore;
import hms.geo.reach.Sinuosity;
import hms.geo.elevation.io.RecordRegistry;
import hms.fileio.FeatureAttribute;
import hms.fileio.SpatialFeature;
import hms.fileio.FeatureSet;
import hms.fileio.FeatureSource;
import hms.fileio.LongAttribute;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.gui.ComponentSettings;
import hms.gui.FileChooserButton;
import hms.gui.HmsDialog;
import hms.gui.widgets.PersistentComboBox;
import hms.gui.widgets.PersistentTextField;
import hms.gui.table.BasinTable;
import hms.gui.table.LockableTableModel;
import hms.gui.table.RowValueSetter;
import hms.gui.table.ValueCellRenderer;
import hms.map.MapPanel;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxyComparator;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.model.basin.routing.ChannelShape;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ElementType;
import hms.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import mil.army.usace.hec.vortex.geo.Reprojector;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import systems.uom.common.USCustomary;

/**
 * Houses various methods and shared code that are employed by all of the
 * routing wizards
 */
abstract class MaricopaRoutingWizard extends HmsDialog implements RowValueSetter {

    /**
     * Used only by onUnknownStep, to log a step index that has no handler.
     */
    private static final Logger LOGGER = Logger.getLogger(MaricopaRoutingWizard.class.getName());

    /**
     * Label colours are looked up once when the class loads, so a later look-and-feel change does
     * not reach them; the two option check boxes switch their own text between these colours to
     * show whether their group is on.
     */
    private static final Color disabledColor = UIManager.getColor("Label.disabledForeground");
    private static final Color foregroundColor = UIManager.getColor("Label.foreground");

    /**
     * Shape labels are resolved from the message bundle once at class load. getAvailableMethods
     * fills the shape combo with them, and selectedShape and isCrossSectionMade compare the
     * combo's item to them by equality, so the combo must hold exactly these strings.
     */
    private static final String circleMethod = Messages.get("Global_MCunge_Circle");
    static final String eightPointMethod = Messages.get("Global_MCunge_8Point");
    private static final String rectangleMethod = Messages.get("Global_MCunge_Rectangle");
    private static final String tabularMethod = Messages.get("Global_MCunge_Tabular");
    private static final String trapezoidMethod = Messages.get("Global_MCunge_Trapezoid");
    private static final String triangleMethod = Messages.get("Global_MCunge_Triangle");
    private static final String kinematicWaveDeepMethod = Messages.get("Global_KWave_Deep");


    // wizard view
    Container container;
    /**
     * Shows one of the six cards in container, which createStepPanels adds under the names Step
     * One to Step Six.
     */
    CardLayout cardLayout;
    JButton backButton;
    JButton nextButton;
    /**
     * Index of the card being shown, set to 0 when the cards are built. isStepValid and
     * performStepAction dispatch on it, and only 0 to 4 have handlers, so any other value reaches
     * onUnknownStep.
     */
    int step;

    // step one
    private BasinTable basinTable;
    /**
     * Set by validateBasin from the selected row's name before the reach check runs, so it changes
     * even when validation fails. Later steps reach the basin model through it, acquiring and
     * releasing the model around each use.
     */
    transient BasinProxy basinProxy; // currently selected basin proxy
    /**
     * Name read from column 0 of the selected row; applyBasin builds the settings file name from
     * it.
     */
    String basinName;

    // wizard settings
    ComponentSettings savedSettings;

    // GUI
    PersistentTextField shapefilePathField;
    /**
     * Holds the shape labels from getAvailableMethods. Its action listener calls onMethodChanged,
     * which enables only the parameter fields that the chosen shape needs.
     */
    PersistentComboBox channelShapeCombo;
    /**
     * Shapefile column that holds each reach's name; buildReachData matches its values against the
     * names in the basin's reach2d layer.
     */
    PersistentComboBox reachNameField;
    PersistentComboBox manningsField;
    PersistentComboBox diameterField;
    PersistentComboBox widthField;
    PersistentComboBox sideSlopeField;

    /**
     * Kept as fields so onMethodChanged can enable or disable each label together with its combo
     * after the panels are built.
     */
    private JLabel diameterLabel;
    private JLabel widthLabel;
    private JLabel sideSlopeLabel;

    /**
     * Shapefile columns for upstream and downstream elevation, offered only while profileCheck is
     * cleared. buildReachData writes their values as the z of the first and last vertex of each
     * line.
     */
    private PersistentComboBox upElevField;
    private PersistentComboBox downElevField;

    /**
     * Turns the eight x,y column pairs on or off. It is selected when its panel is built, and
     * isCrossSectionMade also requires the eight-point shape.
     */
    JCheckBox eightPointCheck;
    private JLabel x1y1Label;
    private JLabel x2y2Label;
    private JLabel x3y3Label;
    private JLabel x4y4Label;
    private JLabel x5y5Label;
    private JLabel x6y6Label;
    private JLabel x7y7Label;
    private JLabel x8y8Label;
    /**
     * Left and right Manning's n columns, placed on one grid row under a single label.
     */
    PersistentComboBox manningsLrField;
    PersistentComboBox manningsRrField;
    /**
     * Sixteen combos, one x and one y column for each of the eight cross-section points.
     * updateEightPointFields reloads each one with the columns listed for its own settings key.
     */
    PersistentComboBox x1Field;
    PersistentComboBox y1Field;
    PersistentComboBox x2Field;
    PersistentComboBox y2Field;
    PersistentComboBox x3Field;
    PersistentComboBox y3Field;
    PersistentComboBox x4Field;
    PersistentComboBox y4Field;
    PersistentComboBox x5Field;
    PersistentComboBox y5Field;
    PersistentComboBox x6Field;
    PersistentComboBox y6Field;
    PersistentComboBox x7Field;
    PersistentComboBox y7Field;
    PersistentComboBox x8Field;
    PersistentComboBox y8Field;

    /**
     * When selected, profiles come from records already stored for the basin and the elevation
     * combos are disabled. When cleared, buildReachData computes the records from the shapefile.
     */
    private JCheckBox profileCheck; // create profile from basin elements
    private JLabel profileLabel;
    private JLabel upElevLabel;
    private JLabel downElevLabel;

    /**
     * Created in createProcessingPanel as an indeterminate bar with no percentage text.
     */
    JProgressBar progressBar;

    /**
     * Deselects every element of the basin, so the query that follows covers the whole basin
     * rather than the elements a user left selected.
     */
    final void clearSelections() {
        // Needs basinProxy, which validateBasin assigns, so this only works once a basin row has
        // been looked up.
        basinProxy.getModel().getElementList().forEach(element -> element.setSelected(false));
    }

    /**
     * Builds and shows this wizard dialog
     */
    public void showWizard() {
        initDialog();

        // set title
        setTitle(getWizardTitle());
        setIconImage(Icons.get("PROG_16").getImage());
        setSize(600, 400);
        // The calls below keep a fixed order. createStepPanels builds shapefilePathField, which
        // listenToShapefile needs, and the container it fills is added to the centre only
        // afterwards.
        setLayout(new BorderLayout());

        // create content
        createStepPanels();

        // create buttons
        createButtons();

        // listen to shapefile selection
        listenToShapefile();

        // swap content
        add(container, BorderLayout.CENTER);

        // set location
        setLocationRelativeTo(Hms.hmsFrame());

        // Shown last, once every card and button is in place. CardLayout shows the first component
        // added, so the dialog opens on the basin table.
        setVisible(true);
    } // showWizard()

    @Override
    public void onDocumentChanged() {
        // nothing to do
    } // onDocumentChanged()

    /**
     * Called by the basin table through RowValueSetter, which createBasinPanel registers. The
     * values and row are ignored and the wizard advances as the Next button would.
     */
    @Override
    public void setValuesAt(List<?> values, int row) {
        goNext();
    }

    /**
     * Returns the title of this wizard dialog
     *
     * @return The title of this wizard dialog
     */
    abstract String getWizardTitle();

    /**
     * Returns the type of routing. It can be Normal Depth, Kinematic Wave Route, or M-Cunge
     *
     * @return The {@link RouteMethod}
     */
    abstract RouteMethod getRoutingType();

    /**
     * Returns the file prefix used for saved the generated files from this wizard
     *
     * @return The file prefix employed by this wizard
     */
    abstract String getFilePrefix();

    /**
     * Returns the list of available methods based on {@link RouteMethod}
     *
     * @return The list of methods as a list of strings
     */
    private List<String> getAvailableMethods() {
        // The four shapes shared by every supported route method come first, so circle is the
        // first item; the switch then appends the shapes specific to the method.
        List<String> list = new ArrayList<>();

        // add default items
        list.add(circleMethod);
        list.add(rectangleMethod);
        list.add(trapezoidMethod);
        list.add(triangleMethod);

        RouteMethod routeMethod = getRoutingType();

        // Example: NORMAL_DEPTH gives circle, rectangle, trapezoid, triangle and eight point. The
        // three Muskingum-Cunge variants add eight point and tabular, and KINEMATIC_WAVE_ROUTE
        // adds the deep option.
        switch (routeMethod) {
            case MUSKINGUM_CUNGE, MUSK_CUNGE_8PT, MUSK_CUNGE_STD -> {
                list.add(eightPointMethod);
                list.add(tabularMethod);
            }
            case KINEMATIC_WAVE_ROUTE -> list.add(kinematicWaveDeepMethod);
            case NORMAL_DEPTH -> list.add(eightPointMethod);
            default -> {
                // Any other route method yields an empty list, dropping even the four default
                // shapes, so the shape combo has no items.
                return Collections.emptyList();
            }
        }

        return list;
    } // getAvailableMethods()


    /**
     * Card order defines the step numbers: basin 0, shapefile and shape 1, eight point 2, profile
     * 3, processing 4, complete 5. The method card must be built before the eight-point and
     * profile cards, because their update methods reload combos from shapefilePathField, which the
     * method card creates.
     */
    private void createStepPanels() {
        // create container
        container = new Container();
        cardLayout = new CardLayout();
        container.setLayout(cardLayout);

        // set current step
        step = 0;

        // add panels
        container.add("Step One", createBasinPanel());
        container.add("Step Two", createMethodPanel());
        container.add("Step Three", createEightPointPanel());
        container.add("Step Four", createProfilePanel());
        container.add("Step Five", createProcessingPanel());
        container.add("Step Six", createCompletePanel());
    } // createStepPanels()


    /**
     * Logs at SEVERE and returns false, so isStepValid rejects any step without a case;
     * performStepAction discards the result.
     */
    private boolean onUnknownStep() {
        LOGGER.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    } // onUnknownStep()

    // step 1

    /**
     * Will display the panel of the previous step
     */
    abstract void goBack();

    /**
     * Will advance to the next step after verifying the user's current input.
     */
    abstract void goNext();

    /**
     * Invoked once the wizard settings have been bound and applied
     */
    abstract void onSaved();

    /**
     * Tests steps for validity
     *
     * @return {@code true} if the step is valid, {@code false} otherwise
     */
    boolean isStepValid() {
        boolean valid;

        // Step 5, the complete card, has no case here, so validating it logs an unknown step and
        // returns false.
        switch (step) {
            case 0 -> valid = validateBasin();
            case 1 -> valid = validateShapefile();
            case 2 -> valid = validateMethod();
            case 3 -> valid = validateProfile();
            case 4 -> valid = validateComplete();
            default -> valid = onUnknownStep();
        } // end switch

        return valid;
    } // isStepValid()

    /**
     * Handles actions performed upon entering a step
     */
    void performStepAction() {
        // Uses the same indexes as isStepValid. Index 0 binds the basin's settings, index 3 builds
        // the reach data and starts the routing worker, and indexes 1, 2 and 4 run empty methods.
        switch (step) {
            case 0 -> applyBasin();
            case 1 -> enterShapefileStep();
            case 2 -> enterMethodStep();
            case 3 -> buildReachData();
            case 4 -> enterCompleteStep();
            default -> onUnknownStep();
        } // end switch
    } // performStepAction()


    /**
     * Will listen to changes in the {@code shapefilePathField}
     */
    private void listenToShapefile() {
        // FieldChangeListener gets this wizard and is attached to the path field's document, so it
        // sees every edit, including the setText done by chooseShapefile.
        shapefilePathField.getDocument().addDocumentListener(new FieldChangeListener(this));
    } // listenToShapefile()


    private void createButtons() {
        // panel for buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        // create buttons
        backButton = new JButton(Messages.get("MaricopaRoutingWiz_Back"));
        backButton.setToolTipText(Messages.get("MaricopaRoutingWiz_Back_TT"));
        backButton.setEnabled(false); // default is set to disable
        // Back and Next only delegate to the subclass's goBack and goNext. Back starts disabled
        // because the wizard opens on the first card.
        backButton.addActionListener(event -> goBack());

        nextButton = new JButton(Messages.get("MaricopaRoutingWiz_Next"));
        nextButton.setToolTipText(Messages.get("MaricopaRoutingWiz_Next_TT"));
        nextButton.addActionListener(event -> goNext());


        // build in a quick callback for cancel
        JButton cancelButton = new JButton(Messages.get("MaricopaRoutingWiz_Cancel"));
        cancelButton.setToolTipText(Messages.get("MaricopaRoutingWiz_Cancel_TT"));
        // Cancel does not go through goBack or goNext, so no step is validated or run before the
        // dialog is hidden and disposed.
        cancelButton.addActionListener(event -> {
            // hide and dispose
            setVisible(false);
            dispose();
        });

        // add buttons
        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);

        // add panel to wizard
        add(buttonPanel, BorderLayout.SOUTH);
    } // createButtons()


    private JPanel createBasinPanel() {
        // main panel
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // create description
        JTextArea description = new JTextArea(Messages.get("MaricopaRoutingWiz_Basin_Info"));
        description.setEditable(false);
        description.setFont(getFont());
        description.setForeground(foregroundColor);
        description.setBackground(getBackground());
        description.setLineWrap(true);
        description.setWrapStyleWord(true);


        // create basin table
        String[] columnNames = new String[]{Messages.get("MaricopaRoutingWiz_Basin_Name"), Messages.get("MaricopaRoutingWiz_Basin_Desc")};

        // sorted basin proxies
        List<BasinProxy> proxyList = DataStore.getInstance().getBasinProxyList();
        // Sorted before the rows are built, so the table shows basins in the comparator's order
        // and row i holds proxyList.get(i).
        proxyList.sort(new BasinProxyComparator());
        int tableSize = proxyList.size();

        // add data to array
        Object[][] data = new Object[tableSize][2];
        for (int i = 0; i < tableSize; i++) {
            BasinProxy proxy = proxyList.get(i);
            data[i][0] = proxy.readName();
            data[i][1] = proxy.readDescription();
        } // end for i

        // create model
        LockableTableModel model = new LockableTableModel(data, columnNames);
        // Both columns are read-only, so the table is used only to pick a row.
        model.setColumnEditable(false, 0); // name
        model.setColumnEditable(false, 1); // description

        // create basinTable
        basinTable = new BasinTable(model);
        basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        basinTable.setFont(getFont());
        // Single-row selection, so getSelectedRow in validateBasin names exactly one basin.
        basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        basinTable.setCellSelectionEnabled(false);
        basinTable.setRowSelectionAllowed(true);
        basinTable.setHighlightEnabled(true);
        // Registers this wizard as the table's RowValueSetter; its setValuesAt advances the
        // wizard.
        basinTable.setValueSetter(this);

        // set column width
        TableColumnModel columnModel = basinTable.getColumnModel();
        // The name column stays between 50 and 250 pixels, 110 preferred. The description column
        // below is set to 50 to 800, 275 preferred, and AUTO_RESIZE_LAST_COLUMN gives it any width
        // left over.
        TableColumn nameColumn = columnModel.getColumn(0);
        ValueCellRenderer valueCellRenderer = new ValueCellRenderer();
        valueCellRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        nameColumn.setCellRenderer(valueCellRenderer);
        nameColumn.setMinWidth(50);
        nameColumn.setPreferredWidth(110);
        nameColumn.setMaxWidth(250);

        // description
        TableColumn descriptionColumn = columnModel.getColumn(1);
        valueCellRenderer = new ValueCellRenderer();
        valueCellRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        descriptionColumn.setCellRenderer(valueCellRenderer);
        descriptionColumn.setMinWidth(50);
        descriptionColumn.setPreferredWidth(275);
        descriptionColumn.setMaxWidth(800);

        // Preselecting the first basin lets validateBasin find a row when Next is pressed without
        // a click. With no basins nothing is selected, and validateBasin reports the error.
        if (basinTable.getRowCount() > 0) {
            // select first entry in basinTable
            basinTable.addRowSelectionInterval(0, 0);
        }

        // wrap around scroller
        JScrollPane scrollPane = new JScrollPane(basinTable);
        // The horizontal scroll bar is always shown, so the bar does not appear and disappear as
        // the description column's width changes.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        // wrap around panel so we can drop this in
        JPanel scrollPanel = new JPanel();
        scrollPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        scrollPanel.setLayout(new BorderLayout());
        scrollPanel.add(scrollPane, BorderLayout.CENTER);

        // instruction to continue
        JTextArea instruction = new JTextArea(Messages.get("MaricopaRoutingWiz_Basin_Continue_L"));
        instruction.setEditable(false);
        instruction.setFont(getFont());
        // The foreground comes from a fresh JLabel, which reflects the current look-and-feel,
        // whereas the description above uses the colour cached at class load.
        instruction.setForeground((new JLabel()).getForeground());
        instruction.setBackground(getBackground());
        instruction.setLineWrap(true);
        instruction.setWrapStyleWord(true);

        // add up components
        panel.add(description, BorderLayout.NORTH);
        panel.add(scrollPanel, BorderLayout.CENTER);
        panel.add(instruction, BorderLayout.SOUTH);

        return panel;
    } // createBasinPanel()

    // step 2

    private JPanel createMethodPanel() {
        JPanel methodPanel = new JPanel();
        methodPanel.setLayout(new BoxLayout(methodPanel, BoxLayout.Y_AXIS));
        methodPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        methodPanel.add(createShapefilePanel());
        methodPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        methodPanel.add(createShapeComboPanel());
        methodPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        methodPanel.add(createCrossSectionPanel());

        // Needs createCrossSectionPanel to have run, because the combo's listener,
        // onMethodChanged, fires on this selection and touches the diameter, width and side slope
        // labels that panel creates.
        channelShapeCombo.setSelectedItem(circleMethod); // default


        // fill up vertical spacing
        JPanel verticalFill = new JPanel();
        // A filler whose preferred size is Integer.MAX_VALUE in both directions takes up the spare
        // height in the vertical BoxLayout, which keeps the other panels at the top.
        verticalFill.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        methodPanel.add(verticalFill);

        return methodPanel;
    } // createMethodPanel()

    private JPanel createShapefilePanel() {
        // description
        JLabel description = new JLabel(Messages.get("MaricopaRoutingWiz_Shapefile_L"));

        shapefilePathField = new PersistentTextField();
        // With zero columns, the field's width comes from the GridBag horizontal fill with weightx
        // 1 rather than from a character count.
        shapefilePathField.setColumns(0);

        // import button
        FileChooserButton importButton = new FileChooserButton();
        // The key joins the subclass's file prefix with a message string, so wizards with
        // different prefixes use different keys. chooseShapefile starts from the button's start
        // directory and reports the chosen file back to it.
        importButton.setChooserKey(getFilePrefix() + "." + Messages.get("MaricopaRoutingWiz_Import"));
        importButton.setIcon(Icons.get("DIALOG_OpenFile"));
        importButton.setPreferredSize(new Dimension(22, 22));
        importButton.addActionListener(actionEvent -> chooseShapefile(importButton));


        // create the shapefile selection panel
        JPanel selectPanel = new JPanel();
        selectPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Row 0 spans both columns for the description. Row 1 puts the stretching path field in
        // column 0 and the fixed-size button in column 1.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 0, 5, 0);
        constraints.gridwidth = 2;
        selectPanel.add(description, constraints);

        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        selectPanel.add(shapefilePathField, constraints);

        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        selectPanel.add(importButton, constraints);

        // border for sub-panel
        selectPanel.setBorder(new EmptyBorder(0, 5, 0, 5));

        return selectPanel;
    } // createShapefilePanel()

    private JPanel createShapeComboPanel() {
        JPanel shapePanel;

        // panel label
        JLabel panelLabel = new JLabel(Messages.get("MaricopaRoutingWiz_SelectShape_L"));
        panelLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        // select shape for basin channel
        JLabel shapeLabel = new JLabel(Messages.get("MaricopaRoutingWiz_Shape_L"));
        channelShapeCombo = new PersistentComboBox();
        channelShapeCombo.setMinimumSize(new Dimension(50, 22));
        channelShapeCombo.setMaximumSize(new Dimension(150, 22));
        channelShapeCombo.setPreferredSize(new Dimension(120, 22));

        // Every action event from the combo, including the selection set in code by
        // createMethodPanel, reruns onMethodChanged.
        channelShapeCombo.addActionListener(actionEvent -> onMethodChanged());


        // create channel shape combo box model
        List<String> availableMethods = getAvailableMethods();
        // The model is built from getAvailableMethods; an empty list leaves the combo with nothing
        // to select.
        channelShapeCombo.setModel(new DefaultComboBoxModel<>(availableMethods.toArray(String[]::new)));


        // create channel shape panel
        shapePanel = new JPanel();
        shapePanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 0, 5, 0);
        constraints.gridwidth = 2;
        shapePanel.add(panelLabel, constraints);

        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 5);
        shapePanel.add(shapeLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        shapePanel.add(channelShapeCombo, constraints);

        // subPanel1
        JPanel methodPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        methodPanel.add(shapePanel);

        return methodPanel;
    } // createShapeComboPanel()

    private JPanel createCrossSectionPanel() {
        JPanel crossSectionPanel;

        // panel label
        JLabel panelLabel = new JLabel(Messages.get("MaricopaRoutingWiz_CrossSectionFields_L"));
        panelLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        // select shape for basin channel
        JLabel nameLabel = new JLabel(Messages.get("MaricopaRoutingWiz_NameField_L"));
        // onMethodChanged never touches the name and Manning's combos; it switches only the
        // diameter, width and side slope pairs.
        reachNameField = new PersistentComboBox();
        reachNameField.setMinimumSize(new Dimension(50, 22));
        reachNameField.setMaximumSize(new Dimension(150, 22));
        reachNameField.setPreferredSize(new Dimension(120, 22));

        JLabel manningsLabel = new JLabel(Messages.get("MaricopaRoutingWiz_ManningsField_L"));
        manningsField = new PersistentComboBox();
        manningsField.setMinimumSize(new Dimension(50, 22));
        manningsField.setMaximumSize(new Dimension(150, 22));
        manningsField.setPreferredSize(new Dimension(120, 22));

        // channel shape specific parameters
        diameterLabel = new JLabel(Messages.get("MaricopaRoutingWiz_DiameterField_L"));
        diameterField = new PersistentComboBox();
        diameterField.setMinimumSize(new Dimension(50, 22));
        diameterField.setMaximumSize(new Dimension(150, 22));
        diameterField.setPreferredSize(new Dimension(120, 22));

        widthLabel = new JLabel(Messages.get("MaricopaRoutingWiz_WidthField_L"));
        widthField = new PersistentComboBox();
        widthField.setMinimumSize(new Dimension(50, 22));
        widthField.setMaximumSize(new Dimension(150, 22));
        widthField.setPreferredSize(new Dimension(120, 22));

        sideSlopeLabel = new JLabel(Messages.get("MaricopaRoutingWiz_SideSlopeField_L"));
        sideSlopeField = new PersistentComboBox();
        sideSlopeField.setMinimumSize(new Dimension(50, 22));
        sideSlopeField.setMaximumSize(new Dimension(150, 22));
        sideSlopeField.setPreferredSize(new Dimension(120, 22));


        // create channel shape panel
        crossSectionPanel = new JPanel();
        crossSectionPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        crossSectionPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        // row 1 - field panel label
        constraints.gridx = 0;
        // Each parameter takes one row, with a right-aligned label in column 0 and a left-aligned
        // combo in column 1. Row indexes run from 1 for the name to 5 for side slope.
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 0, 5, 0);
        constraints.gridwidth = 2;
        crossSectionPanel.add(panelLabel, constraints);

        // row 2 - reach name
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        crossSectionPanel.add(nameLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        // Only the combos get a bottom inset of 5, which spaces the rows; the labels get none.
        constraints.insets = new Insets(0, 5, 5, 0);
        crossSectionPanel.add(reachNameField, constraints);

        // row 3 - Mannings n
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        crossSectionPanel.add(manningsLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        crossSectionPanel.add(manningsField, constraints);

        // row 4 - Diameter
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        crossSectionPanel.add(diameterLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        crossSectionPanel.add(diameterField, constraints);

        // row 5 - Width
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        crossSectionPanel.add(widthLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        crossSectionPanel.add(widthField, constraints);

        // row 6 - Side Slope
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        crossSectionPanel.add(sideSlopeLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 5;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        crossSectionPanel.add(sideSlopeField, constraints);


        // sub panel
        JPanel methodPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        methodPanel.add(crossSectionPanel);

        return methodPanel;
    } // createCrossSectionPanel()

    // step 3

    private JPanel createEightPointPanel() {
        JPanel eightPointPanel = new JPanel();
        eightPointPanel.setLayout(new BoxLayout(eightPointPanel, BoxLayout.Y_AXIS));
        eightPointPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        // The toggle must be created before setSelected below, because it creates eightPointCheck.
        // The fields must be created before updateEightPointFields, because they create the labels
        // that method enables.
        eightPointPanel.add(createEightPointToggle());
        eightPointPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        eightPointPanel.add(createEightPointFields());

        // setSelected does not fire the check box's ActionListener, so updateEightPointFields is
        // called directly to enable the labels and load the sixteen coordinate combos.
        eightPointCheck.setSelected(true); // select by default
        updateEightPointFields();

        // fill up vertical spacing
        JPanel verticalFill = new JPanel();
        verticalFill.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        eightPointPanel.add(verticalFill);


        return eightPointPanel;
    } // createEightPointPanel()

    private JPanel createEightPointFields() {
        JPanel eightPointPanel;

        // panel label
        JLabel panelLabel = new JLabel(Messages.get("MaricopaRoutingWiz_EightPointFields_L"));
        panelLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        // labels
        JLabel manningsLrLabel = new JLabel(Messages.get("MaricopaRoutingWiz_ManningsLRField_L"));
        manningsLrField = new PersistentComboBox();
        manningsLrField.setMinimumSize(new Dimension(50, 22));
        manningsLrField.setMaximumSize(new Dimension(150, 22));
        manningsLrField.setPreferredSize(new Dimension(120, 22));


        // The right Manning's combo has no label of its own and sits beside the left one in column
        // 2.
        manningsRrField = new PersistentComboBox();
        manningsRrField.setMinimumSize(new Dimension(50, 22));
        manningsRrField.setMaximumSize(new Dimension(150, 22));
        manningsRrField.setPreferredSize(new Dimension(120, 22));

        // x,y coordinates
        x1y1Label = new JLabel(Messages.get("MaricopaRoutingWiz_X1Y1Field_L"));
        x1Field = new PersistentComboBox();
        x1Field.setMinimumSize(new Dimension(50, 22));
        x1Field.setMaximumSize(new Dimension(150, 22));
        x1Field.setPreferredSize(new Dimension(120, 22));

        y1Field = new PersistentComboBox();
        y1Field.setMinimumSize(new Dimension(50, 22));
        y1Field.setMaximumSize(new Dimension(150, 22));
        y1Field.setPreferredSize(new Dimension(120, 22));

        x2y2Label = new JLabel(Messages.get("MaricopaRoutingWiz_X2Y2Field_L"));
        x2Field = new PersistentComboBox();
        x2Field.setMinimumSize(new Dimension(50, 22));
        x2Field.setMaximumSize(new Dimension(150, 22));
        x2Field.setPreferredSize(new Dimension(120, 22));

        y2Field = new PersistentComboBox();
        y2Field.setMinimumSize(new Dimension(50, 22));
        y2Field.setMaximumSize(new Dimension(150, 22));
        y2Field.setPreferredSize(new Dimension(120, 22));

        x3y3Label = new JLabel(Messages.get("MaricopaRoutingWiz_X3Y3Field_L"));
        x3Field = new PersistentComboBox();
        x3Field.setMinimumSize(new Dimension(50, 22));
        x3Field.setMaximumSize(new Dimension(150, 22));
        x3Field.setPreferredSize(new Dimension(120, 22));

        y3Field = new PersistentComboBox();
        y3Field.setMinimumSize(new Dimension(50, 22));
        y3Field.setMaximumSize(new Dimension(150, 22));
        y3Field.setPreferredSize(new Dimension(120, 22));

        x4y4Label = new JLabel(Messages.get("MaricopaRoutingWiz_X4Y4Field_L"));
        x4Field = new PersistentComboBox();
        x4Field.setMinimumSize(new Dimension(50, 22));
        x4Field.setMaximumSize(new Dimension(150, 22));
        x4Field.setPreferredSize(new Dimension(120, 22));

        y4Field = new PersistentComboBox();
        y4Field.setMinimumSize(new Dimension(50, 22));
        y4Field.setMaximumSize(new Dimension(150, 22));
        y4Field.setPreferredSize(new Dimension(120, 22));

        x5y5Label = new JLabel(Messages.get("MaricopaRoutingWiz_X5Y5Field_L"));
        x5Field = new PersistentComboBox();
        x5Field.setMinimumSize(new Dimension(50, 22));
        x5Field.setMaximumSize(new Dimension(150, 22));
        x5Field.setPreferredSize(new Dimension(120, 22));

        y5Field = new PersistentComboBox();
        y5Field.setMinimumSize(new Dimension(50, 22));
        y5Field.setMaximumSize(new Dimension(150, 22));
        y5Field.setPreferredSize(new Dimension(120, 22));

        x6y6Label = new JLabel(Messages.get("MaricopaRoutingWiz_X6Y6Field_L"));
        x6Field = new PersistentComboBox();
        x6Field.setMinimumSize(new Dimension(50, 22));
        x6Field.setMaximumSize(new Dimension(150, 22));
        x6Field.setPreferredSize(new Dimension(120, 22));

        y6Field = new PersistentComboBox();
        y6Field.setMinimumSize(new Dimension(50, 22));
        y6Field.setMaximumSize(new Dimension(150, 22));
        y6Field.setPreferredSize(new Dimension(120, 22));

        x7y7Label = new JLabel(Messages.get("MaricopaRoutingWiz_X7Y7Field_L"));
        x7Field = new PersistentComboBox();
        x7Field.setMinimumSize(new Dimension(50, 22));
        x7Field.setMaximumSize(new Dimension(150, 22));
        x7Field.setPreferredSize(new Dimension(120, 22));

        y7Field = new PersistentComboBox();
        y7Field.setMinimumSize(new Dimension(50, 22));
        y7Field.setMaximumSize(new Dimension(150, 22));
        y7Field.setPreferredSize(new Dimension(120, 22));

        x8y8Label = new JLabel(Messages.get("MaricopaRoutingWiz_X8Y8Field_L"));
        x8Field = new PersistentComboBox();
        x8Field.setMinimumSize(new Dimension(50, 22));
        x8Field.setMaximumSize(new Dimension(150, 22));
        x8Field.setPreferredSize(new Dimension(120, 22));

        y8Field = new PersistentComboBox();
        y8Field.setMinimumSize(new Dimension(50, 22));
        y8Field.setMaximumSize(new Dimension(150, 22));
        y8Field.setPreferredSize(new Dimension(120, 22));


        // create panel
        eightPointPanel = new JPanel();
        eightPointPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        eightPointPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // row 1 - field panel label
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 0, 5, 0);
        // The heading spans all three columns of this grid: label, then x or left n, then y or
        // right n.
        constraints.gridwidth = 3;
        eightPointPanel.add(panelLabel, constraints);

        // row 2 - Mannings Roughness n
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        eightPointPanel.add(manningsLrLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(manningsLrField, constraints);

        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(manningsRrField, constraints);


        // row 3 - x1y1
        constraints.gridx = 0;
        // Points 1 to 8 take grid rows 2 to 9, with x in column 1 and y in column 2.
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        eightPointPanel.add(x1y1Label, constraints);

        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(x1Field, constraints);

        constraints.gridx = 2;
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(y1Field, constraints);

        // row 4 - x2y2
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        eightPointPanel.add(x2y2Label, constraints);

        constraints.gridx = 1;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(x2Field, constraints);

        constraints.gridx = 2;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(y2Field, constraints);

        // row 5 - x3y3
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        eightPointPanel.add(x3y3Label, constraints);

        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(x3Field, constraints);

        constraints.gridx = 2;
        constraints.gridy = 4;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(y3Field, constraints);

        // row 6 - x4y4
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        eightPointPanel.add(x4y4Label, constraints);

        constraints.gridx = 1;
        constraints.gridy = 5;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(x4Field, constraints);

        constraints.gridx = 2;
        constraints.gridy = 5;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(y4Field, constraints);

        // row 7 - x5y5
        constraints.gridx = 0;
        constraints.gridy = 6;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        eightPointPanel.add(x5y5Label, constraints);

        constraints.gridx = 1;
        constraints.gridy = 6;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(x5Field, constraints);

        constraints.gridx = 2;
        constraints.gridy = 6;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(y5Field, constraints);

        // row 8 - x6y6
        constraints.gridx = 0;
        constraints.gridy = 7;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        eightPointPanel.add(x6y6Label, constraints);

        constraints.gridx = 1;
        constraints.gridy = 7;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(x6Field, constraints);

        constraints.gridx = 2;
        constraints.gridy = 7;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(y6Field, constraints);

        // row 9 - x7y7
        constraints.gridx = 0;
        constraints.gridy = 8;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        eightPointPanel.add(x7y7Label, constraints);

        constraints.gridx = 1;
        constraints.gridy = 8;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(x7Field, constraints);

        constraints.gridx = 2;
        constraints.gridy = 8;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(y7Field, constraints);

        // row 10 - x8y8
        constraints.gridx = 0;
        constraints.gridy = 9;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        eightPointPanel.add(x8y8Label, constraints);

        constraints.gridx = 1;
        constraints.gridy = 9;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(x8Field, constraints);

        constraints.gridx = 2;
        constraints.gridy = 9;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        eightPointPanel.add(y8Field, constraints);


        // wrap around component
        JPanel methodPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        methodPanel.add(eightPointPanel);

        return methodPanel;
    } // createEightPointFields()

    /**
     * Creates the panel holding the eight point toggle check box.
     *
     * @return The panel containing the check box
     */
    private JPanel createEightPointToggle() {
        eightPointCheck = new JCheckBox(Messages.get("MaricopaRoutingWiz_CheckBox1_L"));
        eightPointCheck.setToolTipText(Messages.get("MaricopaRoutingWiz_CheckBox1_TT"));
        // Reruns updateEightPointFields on each user toggle, so the coordinate combos are enabled
        // or emptied to match the box.
        eightPointCheck.addActionListener(actionEvent -> updateEightPointFields());


        // toggle panel
        JPanel togglePanel = new JPanel();
        togglePanel.setLayout(new BoxLayout(togglePanel, BoxLayout.X_AXIS));
        togglePanel.add(eightPointCheck);
        // The glue takes the spare width, keeping the check box at the left edge.
        togglePanel.add(Box.createHorizontalGlue());

        return togglePanel;
    } // createEightPointToggle()

    // step 4

    private JPanel createProfilePanel() {
        JPanel profilePanel = new JPanel();
        profilePanel.setLayout(new BoxLayout(profilePanel, BoxLayout.Y_AXIS));
        profilePanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        profilePanel.add(createProfileToggle());
        profilePanel.add(Box.createRigidArea(new Dimension(0, 20)));
        profilePanel.add(createProfileFields());

        // As with the eight-point box, setSelected does not fire the listener, so
        // updateProfileFields is called to put the elevation fields in the disabled state that a
        // selected box implies.
        profileCheck.setSelected(true); // select by default
        updateProfileFields();

        return profilePanel;
    } // createProfilePanel()

    /**
     * Creates the panel holding the profile toggle check box
     *
     * @return The panel containing the check box
     */
    private JPanel createProfileToggle() {
        profileCheck = new JCheckBox(Messages.get("MaricopaRoutingWiz_CheckBox2_L"));
        profileCheck.setToolTipText(Messages.get("MaricopaRoutingWiz_CheckBox2_TT"));
        profileCheck.addActionListener(actionEvent -> updateProfileFields());


        // toggle panel
        JPanel togglePanel = new JPanel();
        togglePanel.setLayout(new BoxLayout(togglePanel, BoxLayout.X_AXIS));
        togglePanel.add(profileCheck);
        togglePanel.add(Box.createHorizontalGlue());

        return togglePanel;
    } // createProfileToggle()

    private JPanel createProfileFields() {
        JPanel filePanel;

        // panel label
        profileLabel = new JLabel(Messages.get("MaricopaRoutingWiz_ProfileFields_L"));
        // The labels start disabled to match profileCheck's selected default; updateProfileFields
        // keeps them in step from then on.
        profileLabel.setEnabled(false);

        // labels
        upElevLabel = new JLabel(Messages.get("MaricopaRoutingWiz_UpElevField_L"));
        upElevLabel.setEnabled(false);
        upElevField = new PersistentComboBox();
        upElevField.setMinimumSize(new Dimension(50, 22));
        upElevField.setMaximumSize(new Dimension(150, 22));
        upElevField.setPreferredSize(new Dimension(120, 22));

        downElevLabel = new JLabel(Messages.get("MaricopaRoutingWiz_DownElevField_L"));
        downElevLabel.setEnabled(false);
        downElevField = new PersistentComboBox();
        downElevField.setMinimumSize(new Dimension(50, 22));
        downElevField.setMaximumSize(new Dimension(150, 22));
        downElevField.setPreferredSize(new Dimension(120, 22));

        // create profile panel
        filePanel = new JPanel();
        filePanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // row 1 - field panel label
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 0, 5, 0);
        constraints.gridwidth = 2;
        filePanel.add(profileLabel, constraints);

        // row 2 - upstream elevation
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        filePanel.add(upElevLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        filePanel.add(upElevField, constraints);


        // row 3 - downstream elevation
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(0, 5, 0, 0);
        filePanel.add(downElevLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 5, 0);
        filePanel.add(downElevField, constraints);


        // wrap around component
        JPanel methodPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        methodPanel.add(filePanel);

        return methodPanel;
    } // createProfileFields()

    // step 5


    /**
     * Prompts the user for a shapefile
     *
     * @param button The source button
     */
    private void chooseShapefile(FileChooserButton button) {
        // set start directory
        JFileChooser fileChooser = new JFileChooser(button.getStartDirectory());
        fileChooser.setMultiSelectionEnabled(true);
        // Only the .shp filter is offered, because the all-files filter is removed.
        fileChooser.setAcceptAllFileFilterUsed(false);

        // add filters
        FileNameExtensionFilter extension = new FileNameExtensionFilter("Shapefiles", "shp");
        fileChooser.addChoosableFileFilter(extension);

        // show open dialog
        int response = fileChooser.showOpenDialog(this);
        // On cancel or error nothing changes. On approval the absolute path goes into the path
        // field, which fires its document listener, and the button is told which file was picked.
        if (response == JFileChooser.APPROVE_OPTION) {
            // get file
            File file = fileChooser.getSelectedFile();
            shapefilePathField.setText(file.getAbsolutePath());
            button.setSelectedFile(file);
        } // end if
    } // chooseShapefile()


    /**
     * @return the name of the chosen channel shape, as the routing and the basin file know it; the
     *     combo shows the shapes' labels, and a shape the routing doesn't know keeps its label
     */
    String selectedShape() {
        Object label = channelShapeCombo.getSelectedItem();
        // The lookup map is rebuilt on every call from the label constants. Map.of rejects
        // duplicate keys, so two labels with the same message text would make this throw
        // IllegalArgumentException, and looking up a null selection throws NullPointerException.
        ChannelShape shape = Map.of(circleMethod, ChannelShape.CIRCULAR, rectangleMethod, ChannelShape.RECTANGULAR,
                trapezoidMethod, ChannelShape.TRAPEZOID, triangleMethod, ChannelShape.TRIANGULAR,
                kinematicWaveDeepMethod, ChannelShape.DEEP, eightPointMethod, ChannelShape.EIGHT_POINT).get(label);
        // Example: if the selected label equals circleMethod, the result is the string of
        // ChannelShape.CIRCULAR. The tabular label has no entry in the map, so the label itself is
        // returned.
        return shape == null ? String.valueOf(label) : shape.toString();
    }

    /**
     * Updates panel based on channel shape method
     */
    void onMethodChanged() {
        // Matches on the name of the selected shape; any shape not listed here, such as eight
        // point or tabular, falls to the default branch.
        switch (selectedShape()) {
            // Circle needs only a diameter column. Diameter is loaded from the shapefile columns
            // listed for its settings key, and the other two combos are reset with an empty text
            // field and no columns.
            case "Circle" -> {
                diameterLabel.setEnabled(true);
                List<String> columns = SelectionColumnMap.columnsFor("field.channel.diameter.selection");
                diameterField.reloadFields(shapefilePathField, columns);

                widthLabel.setEnabled(false);
                widthField.reloadFields(new JTextField(), List.of());

                sideSlopeLabel.setEnabled(false);
                sideSlopeField.reloadFields(new JTextField(), List.of());
            }
            // Rectangle and deep share the same layout, which needs only a width column.
            case "Rectangle", "Deep" -> {
                diameterLabel.setEnabled(false);
                diameterField.reloadFields(new JTextField(), List.of());

                widthLabel.setEnabled(true);
                List<String> columns = SelectionColumnMap.columnsFor("field.channel.width.selection");
                widthField.reloadFields(shapefilePathField, columns);

                sideSlopeLabel.setEnabled(false);
                sideSlopeField.reloadFields(new JTextField(), List.of());
            }
            // Triangle needs only a side slope column.
            case "Triangle" -> {
                diameterLabel.setEnabled(false);
                diameterField.reloadFields(new JTextField(), List.of());

                widthLabel.setEnabled(false);
                widthField.reloadFields(new JTextField(), List.of());

                sideSlopeLabel.setEnabled(true);
                List<String> columns = SelectionColumnMap.columnsFor("field.channel.sideslope.selection");
                sideSlopeField.reloadFields(shapefilePathField, columns);
            }
            // Trapezoid needs both width and side slope, each loaded with the columns listed for
            // its own key.
            case "Trapezoid" -> {
                diameterLabel.setEnabled(false);
                diameterField.reloadFields(new JTextField(), List.of());

                widthLabel.setEnabled(true);
                List<String> columns = SelectionColumnMap.columnsFor("field.channel.width.selection");
                widthField.reloadFields(shapefilePathField, columns);

                sideSlopeLabel.setEnabled(true);
                List<String> columns2 = SelectionColumnMap.columnsFor("field.channel.sideslope.selection");
                sideSlopeField.reloadFields(shapefilePathField, columns2);
            }
            default -> {
                diameterLabel.setEnabled(false);
                diameterField.reloadFields(new JTextField(), List.of());

                widthLabel.setEnabled(false);
                widthField.reloadFields(new JTextField(), List.of());

                sideSlopeLabel.setEnabled(false);
                sideSlopeField.reloadFields(new JTextField(), List.of());
            }
        } // end switch
    } // onMethodChanged()


    /**
     * @return whether a cross section is made for each reach: it is asked for on the eight point
     *     step, which only the eight point shape shows
     */
    boolean isCrossSectionMade() {
        // Compares the combo item against the eight-point label. Example: with the box ticked but
        // trapezoid selected, the result is false.
        return eightPointCheck.isSelected() && eightPointMethod.equals(channelShapeCombo.getSelectedItem());
    }

    /**
     * Updates eight point fields based on toggle check
     */
    void updateEightPointFields() {
        // When selected, each of the sixteen combos, x1 through y8, is reloaded from the shapefile
        // path with the columns listed for its own settings key.
        if (eightPointCheck.isSelected()) {
            eightPointCheck.setForeground(foregroundColor);

            x1y1Label.setEnabled(true);
            x2y2Label.setEnabled(true);
            x3y3Label.setEnabled(true);
            x4y4Label.setEnabled(true);
            x5y5Label.setEnabled(true);
            x6y6Label.setEnabled(true);
            x7y7Label.setEnabled(true);
            x8y8Label.setEnabled(true);
            List<String> columns = SelectionColumnMap.columnsFor("field.manning.n.x1.selection");
            x1Field.reloadFields(shapefilePathField, columns);
            List<String> columns1 = SelectionColumnMap.columnsFor("field.manning.n.y1.selection");
            y1Field.reloadFields(shapefilePathField, columns1);
            List<String> columns2 = SelectionColumnMap.columnsFor("field.manning.n.x2.selection");
            x2Field.reloadFields(shapefilePathField, columns2);
            List<String> columns3 = SelectionColumnMap.columnsFor("field.manning.n.y2.selection");
            y2Field.reloadFields(shapefilePathField, columns3);
            List<String> columns4 = SelectionColumnMap.columnsFor("field.manning.n.x3.selection");
            x3Field.reloadFields(shapefilePathField, columns4);
            List<String> columns5 = SelectionColumnMap.columnsFor("field.manning.n.y3.selection");
            y3Field.reloadFields(shapefilePathField, columns5);
            List<String> columns6 = SelectionColumnMap.columnsFor("field.manning.n.x4.selection");
            x4Field.reloadFields(shapefilePathField, columns6);
            List<String> columns7 = SelectionColumnMap.columnsFor("field.manning.n.y4.selection");
            y4Field.reloadFields(shapefilePathField, columns7);
            List<String> columns8 = SelectionColumnMap.columnsFor("field.manning.n.x5.selection");
            x5Field.reloadFields(shapefilePathField, columns8);
            List<String> columns9 = SelectionColumnMap.columnsFor("field.manning.n.y5.selection");
            y5Field.reloadFields(shapefilePathField, columns9);
            List<String> columns10 = SelectionColumnMap.columnsFor("field.manning.n.x6.selection");
            x6Field.reloadFields(shapefilePathField, columns10);
            List<String> columns11 = SelectionColumnMap.columnsFor("field.manning.n.y6.selection");
            y6Field.reloadFields(shapefilePathField, columns11);
            List<String> columns12 = SelectionColumnMap.columnsFor("field.manning.n.x7.selection");
            x7Field.reloadFields(shapefilePathField, columns12);
            List<String> columns13 = SelectionColumnMap.columnsFor("field.manning.n.y7.selection");
            y7Field.reloadFields(shapefilePathField, columns13);
            List<String> columns14 = SelectionColumnMap.columnsFor("field.manning.n.x8.selection");
            x8Field.reloadFields(shapefilePathField, columns14);
            List<String> columns15 = SelectionColumnMap.columnsFor("field.manning.n.y8.selection");
            y8Field.reloadFields(shapefilePathField, columns15);
        } else {
            // When cleared, the check box text turns grey, the labels are disabled, and every
            // coordinate combo is reloaded against a new empty text field with no columns.
            eightPointCheck.setForeground(disabledColor);

            x1y1Label.setEnabled(false);
            x2y2Label.setEnabled(false);
            x3y3Label.setEnabled(false);
            x4y4Label.setEnabled(false);
            x5y5Label.setEnabled(false);
            x6y6Label.setEnabled(false);
            x7y7Label.setEnabled(false);
            x8y8Label.setEnabled(false);
            x1Field.reloadFields(new JTextField(), List.of());
            y1Field.reloadFields(new JTextField(), List.of());
            x2Field.reloadFields(new JTextField(), List.of());
            y2Field.reloadFields(new JTextField(), List.of());
            x3Field.reloadFields(new JTextField(), List.of());
            y3Field.reloadFields(new JTextField(), List.of());
            x4Field.reloadFields(new JTextField(), List.of());
            y4Field.reloadFields(new JTextField(), List.of());
            x5Field.reloadFields(new JTextField(), List.of());
            y5Field.reloadFields(new JTextField(), List.of());
            x6Field.reloadFields(new JTextField(), List.of());
            y6Field.reloadFields(new JTextField(), List.of());
            x7Field.reloadFields(new JTextField(), List.of());
            y7Field.reloadFields(new JTextField(), List.of());
            x8Field.reloadFields(new JTextField(), List.of());
            y8Field.reloadFields(new JTextField(), List.of());
        } // end if
    } // updateEightPointFields()

    /**
     * Updates profile fields based on toggle check
     */
    void updateProfileFields() {
        // Selected means the profile comes from the basin, so the elevation labels are disabled
        // and both combos are reloaded against an empty field with no columns. The check box text
        // keeps the normal colour.
        if (profileCheck.isSelected()) {
            profileCheck.setForeground(foregroundColor);

            profileLabel.setEnabled(false);
            upElevLabel.setEnabled(false);
            upElevField.reloadFields(new JTextField(), List.of());
            downElevLabel.setEnabled(false);
            downElevField.reloadFields(new JTextField(), List.of());
        } else {
            // Cleared means elevations come from the shapefile. The labels are enabled and both
            // combos are loaded from the path field with the columns listed for the upstream and
            // downstream keys, while the check box text turns grey.
            profileCheck.setForeground(disabledColor);

            profileLabel.setEnabled(true);
            upElevLabel.setEnabled(true);
            List<String> upstreamColumns = SelectionColumnMap.columnsFor("field.upstream.elevation.selection");
            upElevField.reloadFields(shapefilePathField, upstreamColumns);
            downElevLabel.setEnabled(true);
            List<String> downstreamColumns = SelectionColumnMap.columnsFor("field.downstream.elevation.selection");
            downElevField.reloadFields(shapefilePathField, downstreamColumns);
        } // end if
    } // updateProfileFields()


    private JPanel createProcessingPanel() {
        JPanel processingPanel = new JPanel(new GridBagLayout());

        // holds panels
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        JLabel processingLabel = new JLabel(Messages.get("MaricopaRoutingWiz_Processing_L"));

        // add to panel
        JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel1.add(processingLabel);
        mainPanel.add(panel1);

        // progress bar
        progressBar = new JProgressBar(0, 100);
        // Indeterminate, so the bar animates without a value, and no percentage text is painted.
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(false);

        // add to panel
        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel2.add(progressBar);
        mainPanel.add(panel2);


        // wrap mainPanel around all other elements
        processingPanel.add(mainPanel);

        return processingPanel;
    } // createProcessingPanel()

    // step 6

    private JPanel createCompletePanel() {
        // With default constraints, GridBagLayout centres a lone component, so the completion
        // label sits in the middle of the card.
        JPanel completePanel = new JPanel(new GridBagLayout());

        // completion string
        JLabel completeLabel = new JLabel(Messages.get("MaricopaRoutingWiz_Complete_L"));

        // add to panel
        completePanel.add(completeLabel);

        return completePanel;
    } // createCompletePanel()


    // step transition methods (validate, enter)

    /**
     * Validates selected basin
     * @return {@code true} method is valid, {@code false} otherwise
     */
    private boolean validateBasin() {
        // get row selected
        int selectedRow = basinTable.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, which happens when the table is empty
        // or the selection has been cleared.
        if (selectedRow < 0) {
            JOptionPane.showMessageDialog(this, "A basin must be selected.", "Error: No Basin Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        TableModel model = basinTable.getModel();
        // The name is read from model column 0 and used to look up the proxy. Both fields are
        // assigned before the reach check, so a rejected basin still leaves them set.
        basinName = (String) model.getValueAt(selectedRow, 0);
        basinProxy = DataStore.getInstance().getBasinProxy(basinName);

        // The model is acquired before the try and released in finally, so the early return below,
        // or an exception from the stream, still releases it.
        BasinModel basinModel = basinProxy.acquire();
        try {

            // Each REACH element is cast to ReachElement, so a REACH element of any other class
            // would throw ClassCastException here.
            List<RouteMethod> methodList = basinModel.getElements(ElementType.REACH)
                    .stream()
                    .map(ReachElement.class::cast)
                    .map(ReachElement::getRouteMethod)
                    .toList();

            // Passes if at least one reach uses the wizard's route method. Example: a basin whose
            // reaches all use kinematic wave fails in a wizard whose routing type is NORMAL_DEPTH,
            // and the message names the wanted method through its {0} placeholder.
            if (!methodList.contains(getRoutingType())) {
                MessageFormat format = new MessageFormat(Messages.get("MaricopaRoutingWiz_Basin_ErrorMessage"));
                String message = format.format(new Object[]{getRoutingType().getDisplayName()});
                JOptionPane.showMessageDialog(this, message, Messages.get("MaricopaRoutingWiz_Basin_ErrorTitle"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

        } finally {
            basinProxy.release();
        }

        return true;
    } // validateBasin()

    /**
     * Validates selected shapefile
     * @return {@code true} method is valid, {@code false} otherwise
     */
    private boolean validateShapefile() {
        // ensure something is entered
        if (shapefilePathField.getText().isEmpty()) {
            // Only an empty path is rejected; the text is not checked for existence or extension.
            JOptionPane.showMessageDialog(this,
                    Messages.get("MaricopaRoutingWiz_ShpFile_ErrorMessage"),
                    Messages.get("MaricopaRoutingWiz_ShpFile_ErrorTitle"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    } // validateShapefile()

    /**
     * Validates selected method
     * @return always {@code true}
     */
    private boolean validateMethod() {
        // Step 2, the eight-point card, has nothing that needs checking, so the step always
        // passes.
        return true;
    } // validateMethod()

    /**
     * Validates profile selection
     * @return {@code true} method is valid, {@code false} otherwise
     */
    private boolean validateProfile() {
        // verify basin characteristics if user has selected to retain from basin model
        String dialogName = BasinFileNames.forBasin(basinProxy).toString();
        // The registry is read from the basin's geometry file path whether or not the box is
        // selected; a non-empty record list counts as stored characteristics.
        var recordRegistry = RecordRegistry.builder().setFilePath(dialogName).build();
        boolean hasCharacteristics = !recordRegistry.getRecords().isEmpty();

        // A selected box needs stored records; with none, the step fails with the characteristics
        // error.
        if (profileCheck.isSelected()) {
            if (!hasCharacteristics) {
                JOptionPane.showMessageDialog(this,
                        Messages.get("MaricopaRoutingWiz_Char_ErrorMessage"),
                        Messages.get("MaricopaRoutingWiz_Char_ErrorTitle"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // Elevations and names taken from the shapefile need their fields, or the build returns
        // before the worker starts.
        if (!profileCheck.isSelected() && (upElevField.getSelectedItem() == null
                || downElevField.getSelectedItem() == null || reachNameField.getSelectedItem() == null)) {
            JOptionPane.showMessageDialog(this, "Missing elevation or reach name field.",
                    "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    } // validateProfile()

    /**
     * Validates the last step
     * @return always {@code true}
     */
    private boolean validateComplete() {
        // Step 4, the processing card, always passes.
        return true;
    } // validateComplete()


    private void applyBasin() {
        // Runs as the step-0 action and needs basinName, which validateBasin assigns.
        String prefix = getFilePrefix();

        // The settings file is the file prefix, an underscore and the sanitized basin name plus
        // .properties, in the data directory, so each wizard prefix and basin pair has its own
        // file.
        Path path = Paths.get(
                DataPaths.getDataDirectory(),
                prefix.toString() + "_" + StringUtil.sanitize(basinName) + ".properties");

        // A supplier rather than a value, so the elevation bindings follow the check box state at
        // the time ComponentSettings evaluates the condition, not at the time of binding.
        BooleanSupplier condition = () -> !profileCheck.isSelected();

        // create component settings
        savedSettings = new ComponentSettings(path)
                .bindText("routing.shapefile.path", shapefilePathField)
                .bindCombo("field.channel.shape.selection", channelShapeCombo)
                .bindCombo("field.reach.name.selection", reachNameField)
                .bindCombo("field.mannings.n.selection", manningsField)
                .bindCombo("field.channel.diameter.selection", diameterField)
                .bindCombo("field.channel.width.selection", widthField)
                .bindCombo("field.channel.sideslope.selection", sideSlopeField)
                .bindCheckBox("checkbox.hms.characteristics.selection", profileCheck)
                .bindConditionalCombo(condition,"field.upstream.elevation.selection", upElevField)
                .bindConditionalCombo(condition, "field.downstream.elevation.selection", downElevField);


        // allow sub-classes to specify additional settings
        onSettingsSaved(savedSettings);

        // Subclass bindings added by onSettingsSaved are already on savedSettings when this runs,
        // and onSaved then gives the subclass its own hook.
        save();

        onSaved();
    } // applyBasin()

    /**
     * Lets subclasses bind additional settings
     *
     * @param settings The wizard settings
     */
    void onSettingsSaved(ComponentSettings settings) {
        // for subclass to override
    }

    public void save() {
        if (savedSettings != null) {
            savedSettings.load();
        }
    }

    public void load() {
        if (savedSettings != null) {
            savedSettings.save();
        }
    }

    private void enterShapefileStep() {
        // nothing to do
    }

    private void enterMethodStep() {
        // nothing to do
    }

    /**
     * Builds reach records and geometry from the selected shapefile, stores them in the basin model
     * and starts the routing worker.
     */
    private void buildReachData() {
        // build tabular data if user does not retain from basin model
        if (!profileCheck.isSelected()) {
            // basin geometry file
            String path = BasinFileNames.forBasin(basinProxy).toString();

            // define target feature source
            FeatureSource target = FeatureSource.builder()
                    .path(path)
                    .layer("reach2d")
                    .build();
            // The basin's reach2d layer supplies the target reference system; every output
            // geometry is reprojected into it.
            String wkt = target.getSpatialReferenceWkt();

            List<SpatialFeature> features = target.readFeatures();

            // correlate existing reaches to fids
            Map<String, Long> nameToIdMap = new HashMap<>();
            for (SpatialFeature feature : features) {
                List<? extends FeatureAttribute> attributes = feature.getAttributes();

                // Assumes the basin layer's first attribute is the Long fid and its second is the
                // name; any other first attribute type throws ClassCastException. A repeated name
                // keeps the last fid read.
                Long fid = (Long) attributes.get(0).getValue();
                String name = attributes.get(1).getValue().toString();

                nameToIdMap.put(name, fid);
            }

            // input shapefile
            String inputPath = shapefilePathField.getText();

            FeatureSource input = FeatureSource.builder()
                    .path(inputPath)
                    .build();

            // The shapefile's own reference system is the source for the reprojection below.
            String inputWkt = input.getSpatialReferenceWkt();
            List<SpatialFeature> inputFeatures = input.readFeatures();

            // reproject input lines into the basin's reference system
            List<SpatialFeature> crssFeatures = new ArrayList<>();
            // One reprojector, built from the two WKT strings, serves every feature.
            Reprojector reprojector = Reprojector.builder()
                    .from(inputWkt)
                    .to(wkt)
                    .build();


            for (SpatialFeature feature : inputFeatures) {
                // Copies each vertex's x and y with z set to 0; the first vertex then gets the
                // upstream elevation and the last gets the downstream one, so interior vertices
                // keep 0.
                List<Coordinate> coordinates = new ArrayList<>();

                for (Coordinate c : feature.getGeometry().getCoordinates()) {
                    double x = c.getX();
                    double y = c.getY();
                    Coordinate coordinate = new Coordinate(x, y, 0.0);
                    coordinates.add(coordinate);
                }

                // update with z value (upstream)
                Object selectedItem1 = upElevField.getSelectedItem();
                // With no upstream column chosen, the whole method returns, so nothing is stored
                // and the routing worker is not started. validateProfile rejects this state while
                // the box is cleared.
                if (selectedItem1 == null) {
                    return;
                }

                String upstream = selectedItem1.toString();
                // The cast needs the column value to be a Double; an integer or text column throws
                // ClassCastException.
                double elevation = (Double) feature.getValue(upstream);
                coordinates.get(0).setZ(elevation);

                // update with z value (downstream)
                Object selectedItem2 = downElevField.getSelectedItem();
                if (selectedItem2 == null) {
                    return;
                }

                String downstream = selectedItem2.toString();
                elevation = (Double) feature.getValue(downstream);
                // For a single-vertex line, last is 0, so the downstream value overwrites the
                // upstream value on the same vertex.
                int last = coordinates.size() - 1;
                coordinates.get(last).setZ(elevation);

                // reproject
                GeometryFactory factory = new GeometryFactory();
                Geometry geometry = factory.createLineString(coordinates.toArray(new Coordinate[0]));
                // The z-stamped line is reprojected from the shapefile's system into the basin's.
                // The original attributes are carried over so the name column can be matched
                // below.
                geometry = reprojector.reproject(geometry);

                SpatialFeature feature2 = SpatialFeature.builder()
                        .geometry(geometry)
                        .attributes(feature.getAttributes())
                        .build();
                crssFeatures.add(feature2);
            }

            // get the selected item
            Object selectedItem = reachNameField.getSelectedItem();
            // A missing name column also returns before any record is stored or the worker is
            // started.
            if (selectedItem == null) {
                return;
            }

            // correlate features to names
            List<ElevationRecord> records = new ArrayList<>();
            List<SpatialFeature> reaches = new ArrayList<>();


            // add results of these calculations
            for (Map.Entry<String, Long> entry : nameToIdMap.entrySet()) {

                // Iterates the basin's reaches, not the shapefile's, so shapefile lines with no
                // matching basin name are dropped. HashMap order means records and reaches come
                // out in no fixed order.
                String shapefileName = entry.getKey();

                // Uses the first reprojected feature whose name column equals the basin reach
                // name. String.equals returns false for a non-string attribute value, so such a
                // value never matches.
                SpatialFeature shapefileFeature =  crssFeatures.stream()
                        .filter(feature -> shapefileName.equals(feature.getAttribute(selectedItem.toString()).getValue()))
                        .findFirst().orElse(null);

                Unit rawUnits = CrsUtils.unitOf(wkt);
                // A basin reach with no shapefile match is skipped and gets neither a record nor
                // an output feature.
                if (shapefileFeature == null) {
                    continue;
                }

                Geometry lineString = shapefileFeature.getGeometry();

                // add the data
                double lengthInMeters = lineString.getLength();
                ReachLength length = ReachLength.of(lengthInMeters, rawUnits);

                // add the record
                Coordinate[] coordinates = lineString.getCoordinates();
                int numCoordinates = lineString.getNumPoints();
                Coordinate upCoordinate = coordinates[0];
                Coordinate downCoordinate = coordinates[numCoordinates - 1];
                // The drop is the absolute difference of the end z values, so a line digitised
                // from downstream to upstream gives the same positive drop.
                double deltaH = Math.abs(downCoordinate.getZ() - upCoordinate.getZ());

                // Example: a 1000-unit reach from z 120 to z 100 has deltaH 20 and slope 20 / 1000
                // = 0.02. A zero-length line makes this Infinity or NaN.
                double value = deltaH / lengthInMeters;

                // Dividing the length unit by itself gives the dimensionless unit used for both
                // slope and sinuosity.
                Unit<Dimensionless> unit = rawUnits.divide(rawUnits).asType(Dimensionless.class);

                ChannelSlope slope = ChannelSlope.of(value, unit);
                ElevationDrop drop = ElevationDrop.of(deltaH, rawUnits);

                // calculate sinuosity as a/"shortest path between a and b"
                double xDiffSq = Math.pow(upCoordinate.getX() - downCoordinate.getX(), 2);
                double yDiffSq = Math.pow(upCoordinate.getY() - downCoordinate.getY(), 2);
                // Straight-line plan distance between the end vertices, ignoring z. Example: ends
                // 600 apart in x and 800 apart in y give 1000, and a 1250-unit line then has
                // sinuosity 1.25. Coincident ends give a zero divisor.
                double shortestPathDistance = Math.sqrt(xDiffSq + yDiffSq);
                double sinuosityValue = lengthInMeters / shortestPathDistance;

                Sinuosity sinuosity = Sinuosity.of(sinuosityValue, unit);

                // Each record is keyed by the basin's fid and name, and USCustomary is passed as
                // the unit system for every record.
                ElevationRecord record = ElevationRecord.builder()
                        .id(nameToIdMap.get(shapefileName))
                        .name(shapefileName)
                        .length(length)
                        .slope(slope)
                        .drop(drop)
                        .sinuosity(sinuosity)
                        .unitSystem(USCustomary.getInstance())
                        .build();

                records.add(record);

                // attributes for the output reach feature
                FeatureAttribute idAttribute = LongAttribute.of("fid", nameToIdMap.get(shapefileName));
                FeatureAttribute nameAttribute = StringAttribute.of("name", shapefileName);
                List<FeatureAttribute> attributes = new ArrayList<>();
                attributes.add(idAttribute);
                attributes.add(nameAttribute);

                SpatialFeature reach = SpatialFeature.builder()
                        .geometry(lineString)
                        .attributes(attributes)
                        .build();
                reaches.add(reach);
            }

            // The model is acquired for the reach store write and released in finally, even if add
            // or save throws.
            BasinModel basinModel = basinProxy.acquire();
            try {
                ReachStore reachStore = basinModel.getReachStore().open();
                reachStore.add(records);
                reachStore.save();

            } finally {
                basinProxy.release();
            }

            // write reaches to the basin geometry layer
            VectorFileWriter writer = VectorFileWriter.builder()
                    .path(path)
                    .layer("reach2d")
                    .build();
            // The features are written to the same file and reach2d layer read at the start, in
            // the basin's WKT.
            FeatureSet featureSet = FeatureSet.of(reaches, wkt);
            writer.write(featureSet);
            MapPanel mapPanel = Hms.hmsFrame().getMapPanel();
            // The map panel may be null; when it is present, its layers and selection are
            // refreshed and it is repainted.
            if(mapPanel != null) {
                mapPanel.updateLayers();
                mapPanel.updateSelection();
                mapPanel.repaint();
            }
        }

        // save parameters so they can be loaded
        load();

        // Reached on the basin-profile path and on a completed shapefile build alike; the worker
        // is given this wizard.
        RoutingWorker worker = new RoutingWorker(this);
        worker.execute();
    } // buildReachData()

    private void enterCompleteStep() {
        // no action needed
    }

    /**
     * Called when the wizard is shown
     */
    public abstract void onShown();

    /**
     * Called when the wizard is disposed
     */
    abstract void onDisposed();
}
