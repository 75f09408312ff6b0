/*
 * Builds a window for finding stream gages and importing their records from the web service: the
 * user picks a parameter, a spatial bound (a subbasin-bearing basin model or a shapefile, with an
 * optional buffer), a start and end date-time, a frequency and an optional API key. Query
 * validates those inputs, shows a progress dialog and hands them to a background QueryWorker,
 * which fills the GageDataTable on the right. Listeners on that table's model enable Query while
 * the table is empty and Import once it has rows. Import packs the sites, service, parameter,
 * statistic and time window into an ImportRequest and opens an ImportDialog. Helper classes such
 * as the listeners, QueryWorker and ControlChooserDialog receive this frame and read its
 * package-private fields.
 */
package hms.gui.usgs;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Icons;
import hms.Messages;
import hms.geo.BasinFileNames;
import hms.geo.BufferUnit;
import hms.util.DateTimes;
import hms.util.LicenseCheck;
import hms.util.ThemeManager;
import hms.gui.FileChooserButton;
import hms.gui.WindowBoundsStore;
import hms.gui.colors.GraphColor;
import hms.gui.combo.BufferUnitBox;
import hms.gui.combo.UsgsDataTypeCombo;
import hms.gui.combo.UsgsParameterCombo;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.MessageDialog;
import hms.gui.widgets.ProgressDialog;
import hms.gui.widgets.SelectableComboBox;
import hms.hydrology.geometry.SubbasinData;
import hms.fileio.FeatureSource;
import hms.fileio.FeatureSourceException;
import hms.model.ProjectListenerAdapter;
import hms.model.data.DataStore;
import hms.model.project.ElementType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentListener;

import mil.army.usace.hec.usgs.io.UsgsApiKeyCache;
import mil.army.usace.hec.usgs.io.UsgsApiKeyValidator;
import mil.army.usace.hec.usgs.io.UsgsService;
import mil.army.usace.hec.usgs.io.UsgsStatisticId;
import mil.army.usace.hec.vortex.ui.FileNameExtensionFilterEnhanced;

/**
 * Top-level query window; as a WindowBoundsStore it restores its saved size and location on
 * construction and saves them again once shown.
 */
public class UsgsGageDataQueryFrame extends JFrame implements WindowBoundsStore {

    static final Logger LOG = Logger.getLogger(UsgsGageDataQueryFrame.class.getName());

    /**
     * Height of a default text field under the current look and feel, used as the side length of
     * the square icon buttons so they line up with the text fields beside them.
     */
    private static final int cellHeight = (int) new JTextField().getPreferredSize().getHeight();

    /**
     * Default FlowLayout vertical gap (5 pixels), reused as a uniform spacer for borders, rigid
     * areas and grid insets throughout the form.
     */
    private static final int vGap = new FlowLayout().getVgap();

    /**
     * Package-private so helper classes can read it; a change of parameter refreshes the gage
     * table, and at import time its selected parameter goes into the request.
     */
    UsgsParameterCombo basinParamBox;
    private JRadioButton basinModelRadio;
    private JRadioButton shapefileRadio;
    private JLabel basinAsterisk;
    private JLabel shapefileAsterisk;
    private JComboBox<String> basinCombo;
    private JTextField shapefileField;
    private FileChooserButton gisFileButton;
    private JTextField bufferField;
    private BufferUnitBox bufferUnitBox;
    private JTextField startDateField;
    private JTextField startTimeField;
    private JTextField endDateField;
    private JTextField endTimeField;
    /**
     * Opens a ControlChooserDialog; it is enabled only when the project has at least one control,
     * judged once when the time panel is built.
     */
    JButton controlButton;
    /**
     * Chooses the service behind the frequency; statisticFor maps DAILY to MEAN and CONTINUOUS to
     * INSTANTANEOUS for the import request.
     */
    UsgsDataTypeCombo frequencyBox;
    /**
     * The API key text is trimmed before use, and blank text becomes null in both query and
     * import, so an empty field means no key is sent.
     */
    JTextField apiKeyField;

    /**
     * Created before any panel is built because the panel builders attach listeners to its model
     * and call refresh on it.
     */
    final GageDataTable dataTable;
    /**
     * Holds whichever of the Query or Import buttons was last selected by a table-model listener;
     * the two listeners set it under opposite conditions, so it follows whether the table has
     * rows.
     */
    AbstractButton activeButton;

    /**
     * Final, and assigned only at the very end of the constructor, after the window is built and
     * shown.
     */
    final ProjectListenerAdapter queryModel;

    /**
     * Construction order matters: size and location are restored first, the table is created
     * before the panels that reference it, the window is shown, and only then are bounds saved and
     * the close listener and project listener attached.
     */
    public UsgsGageDataQueryFrame() {

        // Runs before any component is created so colours such as the red asterisk and the
        // radio-button foregrounds are taken from the active theme.
        ThemeManager.initialize();

        setTitle(Messages.get("UsgsGageDataQuery_Title"));
        setIconImage(Icons.get("USGS_ICON").getImage());
        applySize();
        applyLocation();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addResizeListener();

        // Must come before buildLeftPanel, whose listeners and refreshBasins path (which can call
        // updateBasinEnabled(false)) refresh this table.
        dataTable = new GageDataTable();
        var leftPanel = buildLeftPanel();
        var rightPanel = buildRightPanel();
        var split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, leftPanel, rightPanel);
        split.setResizeWeight(0);
        // The divider starts at the left panel's minimum height, and a resize weight of 0 gives
        // any extra height to the table below rather than to the form.
        split.setDividerLocation(leftPanel.getMinimumSize().height);

        add(split);

        setFocusPolicy();
        addFocusListener();
        this.setVisible(true);
        // Saved right after the window becomes visible, so the stored bounds reflect the restored
        // or default size and location.
        saveBounds();
        addCloseListener();

        this.queryModel = createModel();
    }

    /**
     * Hands this frame and the current project to a ProjectChangeListener, which becomes the
     * frame's queryModel.
     */
    private ProjectListenerAdapter createModel() {
        return new ProjectChangeListener(this, DataStore.getProject());
    }

    /**
     * Fills the four time fields from inclusive start and end values; a null bound blanks both its
     * date and time fields. Each field edit fires the document listeners added in buildTimePanel,
     * so writing four fields can trigger up to four listener runs, plus removals when text is
     * replaced.
     */
    void setDateTimes(LocalDateTime startInclusive, LocalDateTime endInclusive) {
        var font = DataStore.settings().getFont2();
        this.startDateField.setFont(font);
        this.endDateField.setFont(font);

        this.startDateField.setText(startInclusive != null ? DateTimes.formatDatePart(startInclusive) : "");
        this.startTimeField.setText(startInclusive != null ? DateTimes.formatLocalHourMinute(startInclusive) : "");

        this.endDateField.setText(endInclusive != null ? DateTimes.formatDatePart(endInclusive) : "");
        this.endTimeField.setText(endInclusive != null ? DateTimes.formatLocalHourMinute(endInclusive) : "");
    }

    /**
     * Uses the stored size when one exists, otherwise a 1000 by 800 default.
     */
    private void applySize() {
        Dimension size = loadSize();
        this.setSize(size != null ? size : new Dimension(1000, 800));
    }

    /**
     * Leaves the platform default location in place when no location was stored.
     */
    private void applyLocation() {
        Point location = loadLocation();
        if (location != null) {
            this.setLocation(location);
        }
    }

    private void addResizeListener() {
        this.addComponentListener(new PanelResizeListener(this));
    }

    private void addFocusListener() {
        this.addWindowFocusListener(new WindowFocusHandler(this));
    }

    private void setFocusPolicy() {
        this.setFocusTraversalPolicy(new ImportFocusPolicy(this));
    }

    private void addCloseListener() {
        this.addWindowListener(new PanelWindowCloseListener(this));
    }

    /**
     * Stacks the form sections top to bottom; the glue panel's huge preferred size soaks up spare
     * height so the sections stay packed at the top.
     */
    private JPanel buildLeftPanel() {
        var glue = new JPanel();
        glue.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(buildParameterPanel());
        panel.add(buildBasinPanel());
        panel.add(buildTimePanel());
        panel.add(buildFrequencyPanel());
        panel.add(buildApiKeyPanel());
        panel.add(buildQueryPanel());
        panel.add(glue);
        return panel;
    }

    /**
     * Refreshes the gage model before wrapping the table in a scroll pane; buildLeftPanel has
     * already run, so the Query button's table-model listener is in place before this refresh.
     */
    private JPanel buildRightPanel() {
        dataTable.getGageModel().refresh();

        var scrollPane = new JScrollPane(dataTable);

        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        panel.add(scrollPane);
        panel.add(buildImportPanel());

        return panel;
    }

    /**
     * Builds the parameter combo centred in a titled strip; every selection change refreshes the
     * gage table model.
     */
    private JPanel buildParameterPanel() {
        var label = new FormLabel(Messages.get("UsgsGageDataQuery_Parameter_L"), true);
        this.basinParamBox = new UsgsParameterCombo();
        var toolTipText = Messages.get("UsgsGageDataQuery_Parameter_TT");
        label.setToolTipText(toolTipText);
        this.basinParamBox.setToolTipText(toolTipText);
        this.basinParamBox.addActionListener(_ -> this.dataTable.getGageModel().refresh());

        var comboPanel = new JPanel();
        var comboLayout = new FlowLayout();
        comboLayout.setAlignment(FlowLayout.CENTER);
        comboPanel.setLayout(comboLayout);
        comboPanel.add(label);
        comboPanel.add(this.basinParamBox);

        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(comboPanel);
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.get("UsgsGageDataQuery_Parameter")));

        return panel;
    }

    /**
     * Builds the spatial-bound section as two mutually exclusive rows (basin model or shapefile)
     * plus a buffer row. The basin model is preselected and its controls enabled; the shapefile
     * field and browse button start disabled until updateBasinEnabled(false) enables them.
     */
    private JPanel buildBasinPanel() {

        this.basinModelRadio = new JRadioButton(Messages.get("UsgsGageDataQuery_BasinModelOption"));
        this.basinModelRadio.setToolTipText(Messages.get("UsgsGageDataQuery_BasinModelOption_TT"));
        this.basinModelRadio.setMargin(new Insets(0, 0, 0, 0));

        this.shapefileRadio = new JRadioButton(Messages.get("UsgsGageDataQuery_ShapefileOption"));
        this.shapefileRadio.setToolTipText(Messages.get("UsgsGageDataQuery_ShapefileOption_TT"));
        this.shapefileRadio.setMargin(new Insets(0, 0, 0, 0));

        // Selected before the ButtonGroup is formed; the group then keeps exactly one of the two
        // radios selected from here on.
        this.basinModelRadio.setSelected(true);

        var group = new ButtonGroup();
        group.add(this.basinModelRadio);
        group.add(this.shapefileRadio);

        this.basinCombo = new JComboBox<>();
        this.basinCombo.setToolTipText(Messages.get("UsgsGageDataQuery_Basin_TT"));

        this.shapefileField = new JTextField();
        // Not editable, so the path can only be set through the file chooser, which checks that
        // the chosen path is a regular file.
        this.shapefileField.setEditable(false);
        this.shapefileField.setEnabled(false);
        this.shapefileField.setToolTipText(Messages.get("UsgsGageDataQuery_Shapefile_TT"));

        this.gisFileButton = new FileChooserButton();
        var icon = Icons.get("DIALOG_OpenFile");
        this.gisFileButton.setIcon(icon);
        this.gisFileButton.setKey(UsgsGageDataQueryFrame.class.getName() + ".fileButton");
        this.gisFileButton.setToolTipText(Messages.get("UsgsGageDataQuery_GisFile_TT"));
        // The button passes itself so chooseShapefile can start in its remembered directory and
        // store the chosen file back on it.
        this.gisFileButton.addActionListener(_ -> chooseShapefile(this.gisFileButton));
        this.gisFileButton.setMaximumSize(new Dimension(cellHeight, cellHeight));
        this.gisFileButton.setPreferredSize(new Dimension(cellHeight, cellHeight));
        this.gisFileButton.setEnabled(false);

        this.basinAsterisk = createAsterisk();
        this.shapefileAsterisk = createAsterisk();

        // Each radio switches the enabled controls, the greyed foregrounds and which row shows the
        // red required-field asterisk.
        this.basinModelRadio.addActionListener(_ -> updateBasinEnabled(true));
        this.shapefileRadio.addActionListener(_ -> updateBasinEnabled(false));

        // Called after the asterisks exist, because updateBasinEnabled writes their text.
        updateBasinEnabled(true);

        // Runs after updateBasinEnabled(true) so that, if the project has no basin with subbasins,
        // refreshBasins can flip the selection to the shapefile row.
        refreshBasins();

        var bufferLabel = new FormLabel(Messages.get("UsgsGageDataQuery_Buffer_L"), false);
        bufferLabel.setToolTipText(Messages.get("UsgsGageDataQuery_Buffer_TT"));
        this.bufferField = new JTextField();
        this.bufferField.setToolTipText(Messages.get("UsgsGageDataQuery_Buffer_TT"));
        // The buffer field shares the document listener factory used by the date and API key
        // fields, so buffer edits are reported through the same listener type.
        this.bufferField.getDocument().addDocumentListener(createDateListener());
        this.bufferUnitBox = new BufferUnitBox();
        this.bufferUnitBox.setToolTipText(Messages.get("UsgsGageDataQuery_BufferUnit_TT"));
        // A change of buffer unit refreshes the gage table just as a change of parameter does.
        this.bufferUnitBox.addActionListener(_ -> this.dataTable.getGageModel().refresh());

        // show labels of equal width
        var width = Math.max(Math.max(this.basinModelRadio.getPreferredSize().width, this.shapefileRadio.getPreferredSize().width),
                bufferLabel.getPreferredSize().width);
        // The widest of the two radios and the buffer label sets a shared size; for widths 90, 70
        // and 60 all three become 90 wide. Fixing minimum, preferred and maximum to it keeps
        // BoxLayout from stretching any of them, so the fields to their right start at the same x
        // position.
        var size = new Dimension(width, this.basinModelRadio.getPreferredSize().height);
        this.basinModelRadio.setPreferredSize(size);
        this.basinModelRadio.setMinimumSize(size);
        this.basinModelRadio.setMaximumSize(size);
        this.shapefileRadio.setPreferredSize(size);
        this.shapefileRadio.setMinimumSize(size);
        this.shapefileRadio.setMaximumSize(size);
        bufferLabel.setPreferredSize(size);
        bufferLabel.setMinimumSize(size);
        bufferLabel.setMaximumSize(size);

        var basinPanel = new JPanel();
        basinPanel.setLayout(new BoxLayout(basinPanel, BoxLayout.X_AXIS));
        basinPanel.add(this.basinAsterisk);
        basinPanel.add(this.basinModelRadio);
        basinPanel.add(Box.createRigidArea(new Dimension(vGap, 0)));
        basinPanel.add(this.basinCombo);

        var filePanel = new JPanel();
        filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.X_AXIS));
        filePanel.add(this.shapefileAsterisk);
        filePanel.add(this.shapefileRadio);
        filePanel.add(Box.createRigidArea(new Dimension(vGap, 0)));
        filePanel.add(this.shapefileField);
        filePanel.add(Box.createRigidArea(new Dimension(vGap, 0)));
        filePanel.add(this.gisFileButton);

        // An asterisk label with its text cleared keeps the asterisk's fixed width in the buffer
        // row, so that row stays aligned with the two rows above it while showing that the buffer
        // is optional.
        var label = createAsterisk();
        label.setText("");
        var bufferPanel = new JPanel();
        bufferPanel.setLayout(new BoxLayout(bufferPanel, BoxLayout.X_AXIS));
        bufferPanel.add(label);
        bufferPanel.add(bufferLabel);
        bufferPanel.add(Box.createRigidArea(new Dimension(vGap, 0)));
        bufferPanel.add(this.bufferField);
        bufferPanel.add(Box.createRigidArea(new Dimension(vGap, 0)));
        bufferPanel.add(this.bufferUnitBox);

        var topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        topPanel.setBorder(BorderFactory.createEmptyBorder(vGap, 0, vGap, 0));
        topPanel.add(basinPanel);
        topPanel.add(Box.createRigidArea(new Dimension(0, vGap)));
        topPanel.add(filePanel);
        topPanel.add(Box.createRigidArea(new Dimension(0, vGap)));
        topPanel.add(bufferPanel);

        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(topPanel);

        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.get("UsgsGageDataQuery_SpatialBounds")));
        // Registers a TitledBorderResizeListener on the section panel.
        addPanelListener(panel);

        return panel;
    }

    /**
     * A red, plain-font star whose minimum, preferred and maximum sizes are fixed to the star's
     * width; later clearing its text leaves that width in place, so rows keep their alignment when
     * the marker is hidden.
     */
    private static JLabel createAsterisk() {
        var label = new JLabel("*");
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        label.setForeground(GraphColor.RED.forCurrentTheme());
        var size = label.getPreferredSize();
        label.setMinimumSize(size);
        label.setPreferredSize(size);
        label.setMaximumSize(size);
        return label;
    }

    /**
     * Toggles the two rows in opposite directions: true activates the basin combo, false activates
     * the shapefile field and its browse button. The inactive radio is drawn in the disabled label
     * colour, and only the active row shows the asterisk.
     */
    private void updateBasinEnabled(boolean enabled) {

        var enabledColor = UIManager.getColor("RadioButton.foreground");
        var disabledColor = UIManager.getColor("Label.disabledForeground");

        this.basinCombo.setEnabled(enabled);
        this.basinModelRadio.setForeground(enabled ? enabledColor : disabledColor);
        this.basinAsterisk.setText(enabled ? "*" : "");

        this.shapefileField.setEnabled(!enabled);
        this.gisFileButton.setEnabled(!enabled);
        this.shapefileRadio.setForeground(enabled ? disabledColor : enabledColor);
        this.shapefileAsterisk.setText(enabled ? "" : "*");

        if (enabled) {
            // Re-applies the combo's current selection rather than changing it.
            this.basinCombo.setSelectedItem(this.basinCombo.getSelectedItem());
        } else {
            // Leaving basin-model mode resets the combo to the none entry and refreshes the table
            // explicitly, so a previous basin choice does not linger.
            this.basinCombo.setSelectedItem(SelectableComboBox.NONE_ITEM);
            this.dataTable.getGageModel().refresh();
        }
    }

    /**
     * Rebuilds the basin list from the current data store; package-private and final so other
     * classes can call it and subclasses cannot change it.
     */
    final void refreshBasins() {
        this.basinCombo.removeAllItems();
        // The none entry always comes first, so the list is never empty and an item count of 1
        // means no usable basin exists.
        this.basinCombo.addItem(SelectableComboBox.NONE_ITEM);

        var dataStore = DataStore.current();
        for (var basinProxy : dataStore.getBasinProxyList()) {
            // Each proxy is acquired for the check and released in the finally block, even when
            // the contains check throws.
            var basin = basinProxy.acquire();
            try {
                if (basin.contains(ElementType.SUBBASIN)) {
                    this.basinCombo.addItem(basinProxy.readName());
                }
            } finally {
                basinProxy.release();
            }
        }

        // For example, none plus two subbasin-bearing basins gives a count of 3 and keeps the
        // basin radio usable; none alone gives 1 and disables it.
        var hasBasins = this.basinCombo.getItemCount() > 1;
        this.basinModelRadio.setEnabled(hasBasins);
        // Forces shapefile mode only when basin-model mode was active, so a user who already chose
        // shapefile mode is left alone.
        if (!hasBasins && this.basinModelRadio.isSelected()) {
            this.shapefileRadio.setSelected(true);
            updateBasinEnabled(false);
        }
    }

    /**
     * Reads subbasin geometry for a named basin model; null or the none entry returns null without
     * touching the data store.
     */
    static SubbasinData loadBasinModel(String name) {

        if (name == null || SelectableComboBox.NONE_ITEM.equals(name)) {
            return null;
        }

        var dataStore = DataStore.current();
        var basinProxy = dataStore.getBasinProxy(name);
        try {
            // The basin file path comes from the acquired basin, and geometry is read from its
            // subbasin2d layer; the try-with-resources closes the feature source before the basin
            // is released.
            var basin = basinProxy.acquire();
            var dssPath = BasinFileNames.pathOf(basin).toString();
            try (var source = FeatureSource.builder()
                    .withPath(dssPath)
                    .withLayer("subbasin2d")
                    .build()) {
                return source.toSubbasinData();
            } catch (Exception e) {
                // Any read failure is rethrown as FeatureSourceException carrying the original
                // message and cause.
                throw new FeatureSourceException(e.getMessage(), e);
            }
        } finally {
            // The proxy is released on every exit from the outer try, including after the wrapped
            // exception above.
            basinProxy.release();
        }
    }

    /**
     * Builds a two-row grid of start and end date and time fields with the control-specification
     * button on the right. Label tooltips and field tooltips share the same message text, with
     * date tooltips passed through DateTimes.normalizeDates.
     */
    private JPanel buildTimePanel() {
        var startDateLabel = new FormLabel(Messages.get("UsgsGageDataQuery_StartDate"), true);
        var startTimeLabel = new FormLabel(Messages.get("UsgsGageDataQuery_StartTime"), true);
        var endDateLabel = new FormLabel(Messages.get("UsgsGageDataQuery_EndDate"), true);
        var endTimeLabel = new FormLabel(Messages.get("UsgsGageDataQuery_EndTime"), true);

        startDateLabel.setToolTipText(DateTimes.normalizeDates(Messages.get("UsgsGageDataQuery_StartDate_TT")));
        startTimeLabel.setToolTipText(Messages.get("UsgsGageDataQuery_StartTime_TT"));
        endDateLabel.setToolTipText(DateTimes.normalizeDates(Messages.get("UsgsGageDataQuery_EndDate_TT")));
        endTimeLabel.setToolTipText(Messages.get("UsgsGageDataQuery_EndTime_TT"));

        this.startDateField = new JTextField(10);
        this.startTimeField = new JTextField(10);
        this.endDateField = new JTextField(10);
        this.endTimeField = new JTextField(10);

        // Only the two date fields take the configured font; setDateTimes applies the same font
        // again when it writes dates.
        var font = DataStore.settings().getFont2();
        this.startDateField.setFont(font);
        this.endDateField.setFont(font);

        this.startDateField.setToolTipText(DateTimes.normalizeDates(Messages.get("UsgsGageDataQuery_StartDate_TT")));
        this.startTimeField.setToolTipText(Messages.get("UsgsGageDataQuery_StartTime_TT"));
        this.endDateField.setToolTipText(DateTimes.normalizeDates(Messages.get("UsgsGageDataQuery_EndDate_TT")));
        this.endTimeField.setToolTipText(Messages.get("UsgsGageDataQuery_EndTime_TT"));

        // Every edit of any of the four time fields notifies a listener built by
        // createDateListener.
        this.startDateField.getDocument().addDocumentListener(createDateListener());
        this.startTimeField.getDocument().addDocumentListener(createDateListener());
        this.endDateField.getDocument().addDocumentListener(createDateListener());
        this.endTimeField.getDocument().addDocumentListener(createDateListener());

        var dateTimePanel = new JPanel();
        dateTimePanel.setLayout(new GridBagLayout());
        var constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 0;
        // Column 0 labels have zero left inset and columns 2 labels get a vGap left inset to
        // separate them from the start and end date fields; the end row adds a bottom inset of
        // vGap.
        constraints.insets = new Insets(vGap, 0, 0, vGap);
        constraints.gridx = 0;
        constraints.gridy = 0;
        dateTimePanel.add(startDateLabel, constraints);
        constraints.weightx = 1;
        constraints.insets = new Insets(vGap, 0, 0, vGap);
        constraints.gridx = 1;
        dateTimePanel.add(this.startDateField, constraints);
        constraints.weightx = 0;
        constraints.insets = new Insets(vGap, vGap, 0, vGap);
        constraints.gridx = 2;
        dateTimePanel.add(startTimeLabel, constraints);
        constraints.weightx = 1;
        constraints.gridx = 3;
        dateTimePanel.add(this.startTimeField, constraints);
        constraints.weightx = 0;
        constraints.insets = new Insets(vGap, 0, vGap, vGap);
        constraints.gridx = 0;
        constraints.gridy = 1;
        dateTimePanel.add(endDateLabel, constraints);
        constraints.weightx = 1;
        constraints.insets = new Insets(vGap, 0, vGap, vGap);
        constraints.gridx = 1;
        dateTimePanel.add(this.endDateField, constraints);
        constraints.weightx = 0;
        constraints.insets = new Insets(vGap, vGap, vGap, vGap);
        constraints.gridx = 2;
        dateTimePanel.add(endTimeLabel, constraints);
        constraints.weightx = 1;
        constraints.gridx = 3;
        dateTimePanel.add(this.endTimeField, constraints);

        dateTimePanel.setBorder(BorderFactory.createEmptyBorder(vGap, 0, vGap, 0));

        this.controlButton = new JButton();
        var controlIcon = Icons.get("EX_ControlSpecifications");
        this.controlButton.setIcon(controlIcon);
        this.controlButton.setToolTipText(Messages.get("UsgsGageDataQuery_Control_TT"));
        // Evaluated once while building; the button is only as current as the control list at that
        // moment.
        this.controlButton.setEnabled(hasControls());
        // The dialog receives this frame, so whatever it chooses can be written back, for example
        // through setDateTimes.
        this.controlButton.addActionListener(_ -> new ControlChooserDialog(this));

        // Wrapping centres the square button vertically beside the two-row grid.
        var wrappedControlButton = wrapButton(this.controlButton);

        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(dateTimePanel);
        panel.add(wrappedControlButton);

        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.get("UsgsGageDataQuery_TimeBounds")));
        addPanelListener(panel);

        return panel;
    }

    /**
     * Builds the frequency combo centred in a titled strip; a change of frequency refreshes the
     * gage table.
     */
    private JPanel buildFrequencyPanel() {
        var label = new FormLabel(Messages.get("UsgsGageDataQuery_Frequency_L"), true);
        this.frequencyBox = new UsgsDataTypeCombo();
        var toolTipText = Messages.get("UsgsGageDataQuery_Frequency_TT");
        label.setToolTipText(toolTipText);
        this.frequencyBox.setToolTipText(toolTipText);
        this.frequencyBox.addActionListener(_ -> this.dataTable.getGageModel().refresh());

        var comboPanel = new JPanel();
        var comboLayout = new FlowLayout();
        comboLayout.setAlignment(FlowLayout.CENTER);
        comboPanel.setLayout(comboLayout);
        comboPanel.add(label);
        comboPanel.add(this.frequencyBox);

        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(comboPanel);
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.get("UsgsGageDataQuery_Frequency")));

        return panel;
    }

    /**
     * Builds the API key row, pre-filled from the key cache.
     */
    private JPanel buildApiKeyPanel() {
        var label = new FormLabel(Messages.get("UsgsGageDataQuery_ApiKey_L"), false);

        this.apiKeyField = new JTextField(30);
        this.apiKeyField.setToolTipText(Messages.get("UsgsGageDataQuery_ApiKey_TT"));
        // Attached before the cached key is written, so the setText below notifies this listener.
        this.apiKeyField.getDocument().addDocumentListener(createDateListener());

        // A null cache result leaves the field blank.
        var cached = UsgsApiKeyCache.load();
        if (cached != null) {
            this.apiKeyField.setText(cached);
        }
        // Added after the cached key is loaded, so this second listener reacts only to edits made
        // after startup.
        this.apiKeyField.getDocument().addDocumentListener(createApiKeyListener());

        var innerPanel = new JPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
        innerPanel.setBorder(BorderFactory.createEmptyBorder(vGap, 0, vGap, 0));
        innerPanel.add(label);
        innerPanel.add(Box.createRigidArea(new Dimension(vGap, 0)));
        innerPanel.add(this.apiKeyField);

        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(innerPanel);
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.get("UsgsGageDataQuery_ApiKey")));
        addPanelListener(panel);

        return panel;
    }

    /**
     * The Query button is enabled and selected only while the gage table has no rows, and then
     * becomes the active button.
     */
    private JPanel buildQueryPanel() {
        var queryButton = new JButton(Messages.get("UsgsGageDataQuery_Query"));
        queryButton.setToolTipText(Messages.get("UsgsGageDataQuery_Query_TT"));
        queryButton.addActionListener(_ -> runQuery());
        // Each table-model change recomputes this from hasData, so clearing the table re-enables
        // Query and filling it disables Query.
        this.dataTable.getGageModel().addTableModelListener(_ -> {
            var dataAvailable = hasData();
            queryButton.setEnabled(!dataAvailable);
            queryButton.setSelected(!dataAvailable);
            if (queryButton.isSelected()) {
                activeButton = queryButton;
            }
        });

        var panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, vGap));
        panel.add(queryButton);
        return panel;
    }

    /**
     * Mirror of the query panel: Import is enabled and selected only while the table has rows.
     */
    private JPanel buildImportPanel() {
        var importButton = new JButton(Messages.get("UsgsGageDataQuery_Import"));
        importButton.setToolTipText(Messages.get("UsgsGageDataQuery_Import_TT"));
        importButton.addActionListener(_ -> runImport());
        // Unlike the Query button, Import gets an initial state here because the table already
        // exists and may hold rows.
        importButton.setEnabled(hasData());
        this.dataTable.getGageModel().addTableModelListener(_ -> {
            var dataAvailable = hasData();
            importButton.setEnabled(dataAvailable);
            importButton.setSelected(dataAvailable);
            if (importButton.isSelected()) {
                activeButton = importButton;
            }
        });
        var panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, vGap));
        panel.add(importButton);
        return panel;
    }

    /**
     * True when the gage model has at least one row; this alone decides which of Query and Import
     * is usable.
     */
    private boolean hasData() {
        return this.dataTable.getGageModel().hasRows();
    }

    /**
     * Fixes the button to a cellHeight square and centres it in a panel with vertical glue; the
     * panel is cellHeight wide and cellHeight plus 2 times vGap tall, so for a cellHeight of 20
     * and vGap of 5 it is 20 by 30.
     */
    private static JPanel wrapButton(JButton button) {
        Dimension size = new Dimension(cellHeight, cellHeight);
        button.setMaximumSize(size);
        button.setMinimumSize(size);
        button.setPreferredSize(size);

        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(Box.createVerticalGlue());
        panel.add(button);
        panel.add(Box.createVerticalGlue());

        Dimension panleSize = new Dimension(cellHeight, cellHeight + 2 * vGap);
        panel.setMaximumSize(panleSize);
        panel.setMinimumSize(panleSize);
        panel.setPreferredSize(panleSize);
        return panel;
    }

    /**
     * Returns a new ApiKeyFieldListener bound to this frame; it is attached to the buffer field,
     * all four time fields and the API key field.
     */
    private DocumentListener createDateListener() {
        return new ApiKeyFieldListener(this);
    }

    /**
     * Returns a new ParameterFieldListener bound to this frame; it is attached only to the API key
     * field.
     */
    private DocumentListener createApiKeyListener() {
        return new ParameterFieldListener(this);
    }

    /**
     * Lets the user pick a .shp file; cancelling the dialog, or choosing something that is not an
     * existing regular file, changes nothing.
     */
    private void chooseShapefile(FileChooserButton button) {
        var dialog = new JFileChooser(button.getDirectory());
        // Without the accept-all filter the shapefile filter is the only one offered.
        dialog.setAcceptAllFileFilterUsed(false);

        var filter = new FileNameExtensionFilterEnhanced("Shapefiles (*.shp)", new String[]{".shp"});
        dialog.setFileFilter(filter);

        var returnVal = dialog.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            var selection = dialog.getSelectedFile();
            var path = selection.toPath();
            // On success the path is shown, the gage table is refreshed, and the file is stored on
            // the button so the next dialog opens in that folder.
            if (Files.isRegularFile(path) && Files.exists(path)) {
                this.shapefileField.setText(selection.toString());
                this.dataTable.getGageModel().refresh();
                button.setSelectedFile(selection);
            }
        }
    }

    /**
     * Reads subbasin geometry straight from a file path; a null or blank path returns null, and
     * any read error is rethrown as FeatureSourceException.
     */
    static SubbasinData loadBasinGeometry(String path) {
        if (path == null || path.isBlank()) {
            return null;
        }

        try (var featureSource = FeatureSource.builder().withPath(path).build()) {
            return featureSource.toSubbasinData();
        } catch (Exception e) {
            throw new FeatureSourceException(e.getMessage(), e);
        }
    }

    /**
     * True when the current project has at least one control; used to enable the control button.
     */
    final boolean hasControls() {
        return !DataStore.current().controlList().isEmpty();
    }

    /**
     * Validates first, then shows a progress dialog and captures the form state on the event
     * thread before handing everything to the background worker.
     */
    private void runQuery() {
        if (!validateQuery()) {
            return;
        }

        var progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(Messages.get("UsgsGageDataImport_Progress"));
        progressDialog.setIconImage(Icons.get("USGS_ICON").getImage());
        progressDialog.setMessage(Messages.get("UsgsGageDataQuery_Querying"));
        progressDialog.setLocationRelativeTo(this);
        progressDialog.setVisible(true);

        // Both the combo item and the shapefile text are captured regardless of mode; the boolean
        // tells the worker which one applies.
        var basinModelSelected = this.basinModelRadio.isSelected();
        var basinName = (String) this.basinCombo.getSelectedItem();
        var shapefile = this.shapefileField.getText();
        List siteEntries = new ArrayList<>();
        List queryLog = new ArrayList<>();
        List queryResults = new ArrayList<>();
        ZonedDateTime[] dateTimes = new ZonedDateTime[2];
        String bufferText = this.bufferField.getText().trim();
        // Validation has already passed, so non-empty text parses to a finite non-negative number;
        // an empty field means no buffer, for example "" gives 0 and "2.5" gives 2.5.
        double bufferDistance = bufferText.isEmpty() ? 0 : Double.parseDouble(bufferText);
        BufferUnit bufferUnit = this.bufferUnitBox.selectedUnit();
        String bufferApiKey = this.apiKeyField.getText().trim();
        // A blank key becomes null so no key is passed when none is entered.
        bufferApiKey = bufferApiKey.isEmpty() ? null : bufferApiKey;
        // The empty lists and two-slot date array are handed to the worker together with the
        // progress dialog.
        var worker = new QueryWorker(this, basinModelSelected, basinName, shapefile,
                siteEntries, bufferUnit, bufferDistance,
                dateTimes, bufferApiKey, queryResults, queryLog, progressDialog);
        // Begin the query
        worker.execute();
    }

    /**
     * Collects every problem instead of stopping at the first, then shows them together in one
     * modal dialog from the finally block, which runs even on the early return for an unlicensed
     * copy. The result is true only when no message was added, so the API key warning also stops
     * the query.
     */
    private boolean validateQuery() {
        List<String> messages = new ArrayList<>();
        try {
            // On failure this returns at once with a single message; the finally block still
            // displays it.
            if (!LicenseCheck.isLicensed()) {
                messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100120, null));
                return false;
            }

            // check for either no subbasin or if none is selected
            if (this.basinModelRadio.isSelected() && (this.basinCombo.getSelectedItem() == null || SelectableComboBox.NONE_ITEM.equals(this.basinCombo.getSelectedItem()))) {
                messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100122, null));
            } else if (this.shapefileRadio.isSelected() && this.shapefileField.getText().isBlank()) {
                messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100122, null));
            }

            // Each of the four date and time fields is parsed independently, so two bad fields
            // produce two messages in the same dialog.
            if (DateTimes.parseDate(this.startDateField.getText()) == null) {
                var args = new Object[]{this.startDateField.getText()};
                messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100114, args));
            }

            if (DateTimes.parseHourMinute(this.startTimeField.getText()) == null) {
                var args = new Object[]{this.startTimeField.getText()};
                messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100115, args));
            }

            if (DateTimes.parseDate(this.endDateField.getText()) == null) {
                var args = new Object[]{this.endDateField.getText()};
                messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100116, args));
            }

            if (DateTimes.parseHourMinute(this.endTimeField.getText()) == null) {
                var args = new Object[]{this.endTimeField.getText()};
                messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100117, args));
            }

            // An empty key is allowed; only a non-empty key that fails the validator adds a
            // message, at warning level.
            String queryApiKey = this.apiKeyField.getText().trim();
            if (!queryApiKey.isEmpty() && !UsgsApiKeyValidator.isValid(queryApiKey)) {
                var args = new Object[]{queryApiKey};
                messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 100121, args));
            }

            // An empty buffer is allowed; text such as "abc" throws and "NaN", "Infinity" or "-1"
            // parse but fail the finite non-negative check, and each adds message 100123 with the
            // text.
            String bufferText = this.bufferField.getText().trim();
            if (!bufferText.isEmpty()) {
                var args = new Object[]{bufferText};
                try {
                    double bufferValue = Double.parseDouble(bufferText);
                    if (!Double.isFinite(bufferValue) || bufferValue < 0) {
                        messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100123, args));
                    }
                } catch (NumberFormatException e) {
                    messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100123, args));
                }
            }

        } finally {
            // Modal, so the caller only continues after the user dismisses the dialog.
            if (!messages.isEmpty()) {
                var dlg = new MessageDialog(messages);
                dlg.setModal(true);
                dlg.setLocationRelativeTo(this);
                dlg.setVisible(true);
            }
        }

        // Computed after the finally block, so any message, whether error or warning, returns
        // false.
        return messages.isEmpty();
    }

    /**
     * Requires at least one selected site, then builds an ImportRequest from the form's current
     * state and shows the import dialog.
     */
    private void runImport() {

        if (!validateImport()) {
            return;
        }

        var parameter = this.basinParamBox.selectedParameter();
        var sites = this.dataTable.getGageModel().getSites();
        var service = this.frequencyBox.selectedService();
        // The statistic follows the chosen service: daily data asks for the mean, continuous data
        // for instantaneous values.
        var statisticId = statisticFor(service);
        var apiKey = this.apiKeyField.getText().trim();
        apiKey = apiKey.isEmpty() ? null : apiKey;
        // Start and end are re-parsed from the text fields at this point, so edits made after the
        // query are used in the import.
        var request = new ImportRequest(sites, service, parameter, statisticId, startDateTime(), endDateTime(), apiKey);

        var dialog = new ImportDialog(request);
        dialog.setLocationRelativeTo(this);
        // Centred on this frame first, then moved to its stored location if one exists; its bounds
        // are saved after setVisible returns.
        dialog.restoreLocation();
        dialog.setVisible(true);
        dialog.saveBounds();
    }

    /**
     * Shows a modal error and returns false when no site is selected in the table, otherwise
     * returns true.
     */
    private boolean validateImport() {
        var sites = this.dataTable.getGageModel().getSelectedSites();
        List<String> messages = new ArrayList<>();

        if (sites.isEmpty()) {
            messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100118, null));
        }

        if (!messages.isEmpty()) {
            var dlg = new MessageDialog(messages);
            dlg.setModal(true);
            dlg.setLocationRelativeTo(this);
            dlg.setVisible(true);
            return false;
        }

        return true;
    }

    /**
     * Gives WindowBoundsStore this frame as the component whose bounds are stored and restored.
     */
    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Attaches a TitledBorderResizeListener to the given section panel.
     */
    private static void addPanelListener(JPanel panel) {
        panel.addComponentListener(new TitledBorderResizeListener(panel));
    }

    /**
     * Joins the date and time texts with one space before parsing; date text D and time text T are
     * parsed as "D T".
     */
    private LocalDateTime startDateTime() {
        return DateTimes.parseDateTime(this.startDateField.getText() + " " + this.startTimeField.getText());
    }

    private LocalDateTime endDateTime() {
        return DateTimes.parseDateTime(this.endDateField.getText() + " " + this.endTimeField.getText());
    }

    /**
     * Attaches a zero offset to the parsed local value, so a local start of 08:00 becomes 08:00Z
     * without any shift of the clock time.
     */
    final ZonedDateTime zonedStartDateTime() {
        return ZonedDateTime.of(startDateTime(), ZoneOffset.ofHours(0));
    }

    final ZonedDateTime zonedEndDateTime() {
        return ZonedDateTime.of(endDateTime(), ZoneOffset.ofHours(0));
    }

    /**
     * Null-tolerant maximum: a null argument yields the other one, two nulls yield null, and equal
     * instants return the second argument.
     */
    static ZonedDateTime latestOf(ZonedDateTime time1, ZonedDateTime time2) {
        if (time1 == null) {
            return time2;
        }

        if (time2 == null) {
            return time1;
        }

        return time1.isAfter(time2) ? time1 : time2;
    }

    /**
     * Null-tolerant minimum with the same null rules as latestOf; equal instants again return the
     * second argument.
     */
    static ZonedDateTime earliestOf(ZonedDateTime time1, ZonedDateTime time2) {
        if (time1 == null) {
            return time2;
        }

        if (time2 == null) {
            return time1;
        }

        return time1.isBefore(time2) ? time1 : time2;
    }

    /**
     * The switch expression has no default, so a new service constant needs its own case here.
     */
    private static UsgsStatisticId statisticFor(UsgsService service) {
        return switch (service) {
            case DAILY -> UsgsStatisticId.MEAN;
            case CONTINUOUS -> UsgsStatisticId.INSTANTANEOUS;
        };
    }
}
