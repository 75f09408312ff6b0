/*
 * Runs a five-step wizard dialog in which the user picks a basin with S-Graph transform subbasins,
 * names a land-use shapefile, a land-use table and their join and Kn fields, then either relies on
 * the basin's computed subbasin characteristics or supplies longest and centroidal flowpath
 * shapefiles. The Next and Back buttons move stepIndex and the CardLayout together, and each Next
 * first validates and then applies the step being left. Leaving step one binds the inputs to a
 * settings file for the chosen basin and loads it. Leaving step three may write characteristic
 * records and two flowpath layers into the basin, saves the settings and starts a background
 * worker. runProcessingJob and applyTransformResults build land-use result rows and copy them onto
 * matching S-Graph rows.
 */
package hms.gui.maricopa;

import static java.util.logging.Level.SEVERE;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.geo.BasinFileNames;
import hms.basin.flow.ResultRecord;
import hms.basin.flow.SubbasinReport;
import hms.fileio.FeatureAttribute;
import hms.fileio.SpatialFeature;
import hms.fileio.FeatureSet;
import hms.fileio.FeatureSource;
import hms.fileio.LongAttribute;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.geo.transform.CoordinateTransformer;
import hms.basin.terrain.CentroidStats;
import hms.geo.characteristics.CharacteristicTable;
import hms.geo.characteristics.FlowpathStats;
import hms.geo.characteristics.SubbasinRecord;
import hms.geo.characteristics.store.CharacteristicRegistry;
import hms.gui.ComponentSettings;
import hms.gui.FileChooserButton;
import hms.gui.HmsDialog;
import hms.gui.k.editors.BasinElementQuery;
import hms.gui.parameters.editors.EditorTable;
import hms.gui.k.editors.TransformRow;
import hms.gui.widgets.PersistentComboBox;
import hms.gui.widgets.PersistentTextField;
import hms.gui.table.BasinTable;
import hms.gui.table.LockableTableModel;
import hms.gui.table.RowValueSetter;
import hms.gui.table.ValueCellRenderer;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxyComparator;
import hms.model.basin.Subbasin;
import hms.model.basin.layer.BasinLayer;
import hms.model.basin.layer.LayerFeatureEntry;
import hms.model.basin.transform.TransformMethod;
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
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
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
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import systems.uom.common.USCustomary;

/**
 * The dialog registers itself as the basin table's RowValueSetter, but its setValuesAt body is
 * empty, so any row values the table hands back are dropped.
 */
public class TerrainPanel extends HmsDialog implements RowValueSetter {

    private static final Logger log = Logger.getLogger(TerrainPanel.class.getName());

    /**
     * Both colors are read from UIManager once, when the class loads, so a look and feel set later
     * is not reflected in the label colors.
     */
    private static final Color disabledLabelColor = UIManager.getColor("Label.disabledForeground");
    private static final Color defaultLabelColor = UIManager.getColor("Label.foreground");

    /**
     * Holds the five step cards. The layout shows one card at a time and moves through them in the
     * order they were added in buildCards.
     */
    private Container cardContainer;
    private CardLayout cardLayout;
    private JButton backButton, nextButton, cancelButton;
    /**
     * Index of the card being shown, from 0 for basin selection to 4 for the completion card. It
     * has to change in step with every cardLayout.next or previous call, because validation and
     * apply dispatch on it.
     */
    private int stepIndex;
    /**
     * Set when applying step three stops before the processing step starts.
     */
    private boolean applyFailed;
    /**
     * Table of basin names and descriptions on the first card; its selected row decides which
     * basin the remaining steps work on.
     */
    private BasinTable basinTable;
    /**
     * Set by validateBasinSelection as soon as a row is selected, before the basin checks, so it
     * can hold a basin that then failed validation. Later steps call acquire and release on it
     * around model access.
     */
    private BasinProxy selectedBasin;
    private String selectedBasinName;
    /**
     * Stays null until step one is applied; flushConfiguration and finishConfiguration test for
     * null, so calling them earlier does nothing.
     */
    private ComponentSettings settings;

    // ChooseInputData
    PersistentTextField landUseShapefileField;
    /**
     * These land-use inputs have no access modifier, so other classes in hms.gui.maricopa, such as
     * the listeners built with this dialog, can reach them directly.
     */
    PersistentTextField landUseTableField;
    PersistentComboBox landUseShapefileJoinBox;
    PersistentComboBox landUseTableJoinBox;
    PersistentComboBox knFieldBox;

    // (continued) UseHmsCharacteristics
    private JCheckBox useCharacteristicsCheckBox;
    /**
     * The flowpath inputs are kept as fields so updateFieldStates can enable, disable and recolor
     * them together when the check box changes.
     */
    private PersistentTextField longestShapefileField;
    private PersistentTextField centroidalShapefileField;
    private FileChooserButton longestShapefileChooser;
    private FileChooserButton centroidalShapefileChooser;
    /**
     * Despite its name, the attribute chosen in longestLengthFieldBox is read in generateFlowpaths
     * as the subbasin name of each longest path feature; centroidalLengthFieldBox plays the same
     * part for the centroidal paths.
     */
    private PersistentComboBox longestLengthFieldBox;
    private PersistentComboBox longestUpElevBox;
    private PersistentComboBox longestDownElevBox;
    private PersistentComboBox centroidalLengthFieldBox;
    private JLabel longestShapefileLabel;
    private JLabel longestFieldsHeaderLabel;
    private JLabel longestLengthLabel;
    private JLabel longestUpElevLabel;
    private JLabel longestDownElevLabel;
    private JLabel centroidalShapefileLabel;
    private JLabel centroidalFieldsHeaderLabel;
    private JLabel centroidalLengthLabel;

    // ProcessingStep
    private List<ResultRecord> transformResults;
    /**
     * Starts indeterminate; the progress listener in runProcessingJob switches it to a determinate
     * bar with a percent string on the first integer progress event.
     */
    private JProgressBar progressBar;

    /**
     * Empty override: showing the dialog needs no extra setup beyond showWizard.
     */
    @Override
    public void onShown() {
    }

    /**
     * Empty override of the row setter interface; the basin table's columns are non-editable, and
     * values passed here are ignored.
     */
    @Override
    public void setValuesAt(List<?> values, int row) {
    }

    /**
     * Builds and shows the wizard. The order matters: buildCards creates the text fields that
     * registerListeners attaches to, so swapping those two calls would hit null fields.
     */
    public void showWizard() {
        initDialog();
        setTitle(Messages.get("MaricopaSGraphWiz_Title"));
        setIconImage(Icons.get("PROG_16").getImage());
        setSize(600, 400);
        setLayout(new BorderLayout());
        buildCards();
        buildButtons();
        registerListeners();
        add(cardContainer, BorderLayout.CENTER);
        setLocationRelativeTo(Hms.hmsFrame());
        setVisible(true);
    }

    /**
     * Adds the five cards in step order. CardLayout.next and previous follow this insertion order,
     * so the order here must match the stepIndex values used by validateCurrentStep and
     * applyCurrentStep.
     */
    private void buildCards() {
        cardContainer = new Container();
        cardLayout = new CardLayout();
        cardContainer.setLayout(cardLayout);
        // Resets the step counter so it agrees with the first card, which CardLayout shows
        // initially.
        stepIndex = 0;
        cardContainer.add("Step One", createBasinPanel());
        cardContainer.add("Step Two", createDataPanel());
        cardContainer.add("Step Three", createFlowpathPanel());
        cardContainer.add("Step Four", createProcessingPanel());
        cardContainer.add("Step Five", createCompletePanel());
    }

    /**
     * Register listeners to react to input.
     */
    private void registerListeners() {
        // Each listener receives this dialog; edits to the two land-use paths and the two flowpath
        // paths, typed or set by a file chooser, reach them through the text fields' documents.
        landUseShapefileField.getDocument().addDocumentListener(new ShapefileJoinListener(this));
        landUseTableField.getDocument().addDocumentListener(new JoinTablesListener(this));
        longestShapefileField.getDocument().addDocumentListener(new ReloadTriggerListener(this));
        centroidalShapefileField.getDocument().addDocumentListener(new RecomputeTriggerListener(this));
    }

    /**
     * Back starts disabled because step one has no previous card; Next and Cancel start enabled.
     */
    private void buildButtons() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        backButton = new JButton(Messages.get("MaricopaSGraphWiz_Back"));
        backButton.setToolTipText(Messages.get("MaricopaSGraphWiz_Back_TT"));
        backButton.setEnabled(false);
        backButton.addActionListener(event -> goBack());
        nextButton = new JButton(Messages.get("MaricopaSGraphWiz_Next"));
        nextButton.setToolTipText(Messages.get("MaricopaSGraphWiz_Next_TT"));
        nextButton.addActionListener(event -> goNext());
        cancelButton = new JButton(Messages.get("MaricopaSGraphWiz_Cancel"));
        cancelButton.setToolTipText(Messages.get("MaricopaSGraphWiz_Cancel_TT"));
        // Cancel hides and disposes the dialog from any step; it does not undo a basin already
        // written in step three.
        cancelButton.addActionListener(event -> {
            setVisible(false);
            dispose();
        });
        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Advances one step only when the current step validates and, after applying, applyFailed is
     * still false. Either failure returns before stepIndex or the card changes, so the user stays
     * on the same card.
     */
    private void goNext() {
        if (validateCurrentStep()) {
            // Cleared before each apply because only generateFlowpaths sets it; without the reset
            // a failure from an earlier attempt would block every later Next.
            applyFailed = false;
            applyCurrentStep();
            if (applyFailed) {
                return;
            }
        } else {
            return;
        }
        // Any successful move forward gives Back something to return to, so it is enabled here.
        ++stepIndex;
        backButton.setEnabled(true);
        // Step 3 is the processing card. Both buttons are turned off there, so the user cannot
        // step away while the background work runs; only Cancel stays usable.
        if (stepIndex == 3) {
            // disable buttons on the processing step
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        cardLayout.next(cardContainer);
    }

    /**
     * Shows the last card once the processing ended. The buttons stay off there, so the wizard is
     * left with Cancel.
     */
    final void showCompleteStep() {
        // Moves from the processing card (3) to the completion card (4) without validation or
        // apply, and leaves the Back and Next buttons as they are.
        ++stepIndex;
        cardLayout.next(cardContainer);
    }

    /**
     * Back skips validation and apply. At step 0 the button is turned off, since
     * CardLayout.previous on the first card would wrap around to the last one.
     */
    private void goBack() {
        --stepIndex;
        if (stepIndex == 0) {
            backButton.setEnabled(false);
        }
        cardLayout.previous(cardContainer);
    }

    /**
     * Maps stepIndex to its check: 0 basin, 1 land-use inputs, 2 flowpath inputs, 3 processing.
     * Step 3 always passes.
     */
    private boolean validateCurrentStep() {
        switch (stepIndex) {
        case 0:
            return validateBasinSelection();
        case 1:
            return validateInputDataset();
        case 2:
            return validateStepThree();
        case 3:
            return validateProcessingStep();
        default:
            // Any other index is logged and treated as invalid, so goNext stops without moving.
            return reportUnknownStep();
        }
    }

    /**
     * Runs the work for the step being left. Step 1 and step 3 have empty bodies; step 2 may write
     * into the basin and starts the background worker.
     */
    private void applyCurrentStep() {
        switch (stepIndex) {
        case 0:
            // Runs each time Next leaves step one, so going back and choosing a different basin
            // rebinds the inputs to that basin's settings file and loads it.
            writeConfiguration();
            break;
        case 1:
            prepareStepTwo();
            break;
        case 2:
            generateFlowpaths();
            break;
        case 3:
            completeProcessing();
            break;
        default:
            reportUnknownStep();
            break;
        }
    }

    /**
     * Always returns false so the caller in validateCurrentStep blocks the move.
     */
    private boolean reportUnknownStep() {
        log.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }

    /**
     * Builds step one: an info text, a two-column basin table and a continue hint. Names and
     * descriptions are copied into an array once, so basins added to the store later do not appear
     * until the wizard is rebuilt.
     */
    private JPanel createBasinPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JTextArea textPanel = new JTextArea(Messages.get("MaricopaSGraphWiz_Basin_Info"));
        textPanel.setEditable(false);
        textPanel.setFont(getFont());
        // A throwaway JLabel supplies the look and feel's label text color, so this read-only text
        // area reads like a label.
        textPanel.setForeground((new JLabel()).getForeground());
        textPanel.setBackground(getBackground());
        textPanel.setLineWrap(true);
        textPanel.setWrapStyleWord(true);
        String[] headers = new String[2];
        headers[0] = Messages.get("MaricopaSGraphWiz_Basin_Name");
        headers[1] = Messages.get("MaricopaSGraphWiz_Basin_Desc");
        // The list is sorted with BasinProxyComparator before its entries are copied, so the
        // table's initial row order follows that comparator.
        List basinProxyList = DataStore.getInstance().getBasinProxyList();
        basinProxyList.sort(new BasinProxyComparator());
        int basinProxyCount = basinProxyList.size();
        Object[][] data = new Object[basinProxyCount][2];
        for (int i = 0; i < basinProxyCount; ++i) {
            BasinProxy basinProxy = (BasinProxy) basinProxyList.get(i);
            data[i][0] = basinProxy.readName();
            data[i][1] = basinProxy.readDescription();
        }
        // Both columns are set non-editable, so the table only serves for selection.
        LockableTableModel model = new LockableTableModel(data, headers);
        model.setEditable(false, 0);
        model.setEditable(false, 1);
        basinTable = new BasinTable(model);
        basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        basinTable.setFont(getFont());
        basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        basinTable.setCellSelectionEnabled(false);
        basinTable.setRowSelectionAllowed(true);
        basinTable.setSortable(true);
        basinTable.setRowValueSetter(this);
        TableColumnModel columnModel = basinTable.getColumnModel();
        TableColumn nameColumn = columnModel.getColumn(0);
        ValueCellRenderer nameRenderer = new ValueCellRenderer();
        nameRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        nameColumn.setCellRenderer(nameRenderer);
        nameColumn.setMinWidth(50);
        nameColumn.setPreferredWidth(110);
        nameColumn.setMaxWidth(250);
        TableColumn descColumn = columnModel.getColumn(1);
        ValueCellRenderer descRenderer = new ValueCellRenderer();
        descRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        descColumn.setCellRenderer(descRenderer);
        descColumn.setMinWidth(50);
        descColumn.setPreferredWidth(275);
        descColumn.setMaxWidth(800);
        // The first row is selected when there is any basin, so Next can pass without a click;
        // with no basins validateBasinSelection reports the missing selection.
        if (basinTable.getRowCount() > 0) {
            basinTable.addRowSelectionInterval(0, 0);
        }
        JScrollPane scrollPane = new JScrollPane(basinTable);
        // The horizontal bar is always shown, so long descriptions can be scrolled to even though
        // the last column resizes.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        JPanel tablePanel = new JPanel();
        tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(scrollPane, BorderLayout.CENTER);
        JTextArea continueTextPanel = new JTextArea(Messages.get("MaricopaSGraphWiz_Basin_Continue_L"));
        continueTextPanel.setEditable(false);
        continueTextPanel.setFont(getFont());
        continueTextPanel.setForeground((new JLabel()).getForeground());
        continueTextPanel.setBackground(getBackground());
        continueTextPanel.setLineWrap(true);
        continueTextPanel.setWrapStyleWord(true);
        panel.add(textPanel, BorderLayout.NORTH);
        panel.add(tablePanel, BorderLayout.CENTER);
        panel.add(continueTextPanel, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Accepts the selection only when the basin has subbasins and at least one of them uses the
     * S-Graph transform. Each failure shows an error dialog and returns false, and the model is
     * released on both paths before that.
     */
    private boolean validateBasinSelection() {
        //  Get the Basin name
        int row = basinTable.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(this, "A basin must be selected.",
                    "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The name is read from the model, at the sorted view row's model index, and serves as the
        // key for getBasinProxy below.
        selectedBasinName = (String) basinTable.getModel().getValueAt(basinTable.convertRowIndexToModel(row), 0);
        //  Get the Basin Proxy
        selectedBasin = DataStore.getInstance().getBasinProxy(selectedBasinName);
        // acquire and release must pair; both the missing-subbasin exit and the normal path call
        // release once, before any dialog is shown.
        BasinModel basinModel = selectedBasin.acquire();
        if (!basinModel.hasElementType(ElementType.SUBBASIN)) {
            selectedBasin.release();
            JOptionPane.showMessageDialog(this,
                    "The selected basin layer must contain geo-referenced subbasins.",
                    "Error: Missing Geo-referenced Elements", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Collects the transform method of each subbasin. The cast assumes every element of type
        // SUBBASIN is a Subbasin.
        List<TransformMethod> transforms = basinModel.getElements(ElementType.SUBBASIN).stream()
            .map(Subbasin.class::cast)
            .map(Subbasin::getTransformMethod)
            .collect(Collectors.toList());
        selectedBasin.release();
        // contains makes one S-Graph subbasin enough: a basin with three subbasins, one of them
        // S-Graph, passes, while a basin with none fails.
        if (!transforms.contains(TransformMethod.S_GRAPH_TRANSFORM)) {
            JOptionPane.showMessageDialog(this,
                    "The selected basin layer must utilize S-Graph Transform.",
                    "Error: Invalid Transform Method", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Binds every wizard input to a properties file named after the selected basin, then loads it
     * so the inputs show what was saved for that basin.
     */
    private void writeConfiguration() {
        // The basin name passes through StringUtil.sanitize before it becomes part of the file
        // name "MaricopaSGraphWizard_<name>.properties" in the data directory.
        Path savePath = Paths.get(DataPaths.getDataDirectory(),
            "MaricopaSGraphWizard_" + StringUtil.sanitize(selectedBasinName) + ".properties");
        // The flowpath bindings are conditional on this supplier, which is true only while the
        // characteristics check box is unchecked.
        BooleanSupplier flowPathSupplier = () -> { return !useCharacteristicsCheckBox.isSelected(); };
        // The hook to updateFieldStates sits after the check box binding and before the
        // conditional bindings, so the combo boxes are reset for the loaded check box state before
        // the conditional values are bound; keep that order when adding bindings.
        settings = new ComponentSettings(savePath)
            .bindText("landuse.shapefile.path", landUseShapefileField)
            .bindText("landuse.table.path", landUseTableField)
            .bindCombo("landuse.shapefile.join.selection", landUseShapefileJoinBox)
            .bindCombo("landuse.table.join.selection", landUseTableJoinBox)
            .bindCombo("field.kn.selection", knFieldBox)
            .bindCheckBox("checkbox.hms.characteristics.selection", useCharacteristicsCheckBox)
            .addHook(this::updateFieldStates)
            .bindConditionalText(flowPathSupplier, "longest.shapefile.path", longestShapefileField)
            .bindConditionalText(flowPathSupplier, "centroidal.shapefile.path", centroidalShapefileField)
            .bindConditionalCombo(flowPathSupplier, "field.subbasin.id.selection", longestLengthFieldBox)
            .bindConditionalCombo(flowPathSupplier, "field.upstream.elevation.selection", longestUpElevBox)
            .bindConditionalCombo(flowPathSupplier, "field.downstream.elevation.selection", longestDownElevBox)
            .bindConditionalCombo(flowPathSupplier, "field.subbasin.id.selection2", centroidalLengthFieldBox);
        // Loading here, right after binding, fills the inputs of steps two and three before those
        // cards are shown.
        flushConfiguration();
    }

    /**
     * Public and null-guarded, so a call before step one is applied loads nothing.
     */
    public void flushConfiguration() {
        if (settings != null) {
            settings.load();
        }
    }

    /**
     * Builds step two as a vertical stack of the file inputs, the join fields and the Kn field,
     * with 10 pixel gaps between them.
     */
    private JPanel createDataPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        panel.add(createShapefileInputs());
        panel.add(Box.createRigidArea(new Dimension(0, 10)));
        panel.add(createJoinPanel());
        panel.add(Box.createRigidArea(new Dimension(0, 10)));
        panel.add(createKnPanel());
        return panel;
    }

    private JPanel createShapefileInputs() {
        JLabel shapefileLabel = new JLabel(Messages.get("MaricopaSGraphWiz_LandUseShpFile_L"));
        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.X_AXIS));
        landUseShapefileField = new PersistentTextField();
        // Zero columns plus an unbounded maximum width and a 22 pixel maximum height let BoxLayout
        // stretch the field across the row without growing it vertically.
        landUseShapefileField.setColumns(0);
        landUseShapefileField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        inputPanel.add(landUseShapefileField);
        inputPanel.add(Box.createRigidArea(new Dimension(8, 0)));
        FileChooserButton shapefileChooser = new FileChooserButton();
        // All four file choosers in this class are given this same preference key.
        shapefileChooser.setPreferenceKey(getClass().getName() + "." + Messages.get("MaricopaSGraphWiz_Import"));
        shapefileChooser.setIcon(Icons.get("DIALOG_OpenFile"));
        shapefileChooser.setPreferredSize(new Dimension(22, 22));
        shapefileChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                chooseLandUseShapefile(shapefileChooser);
            }
        });
        inputPanel.add(shapefileChooser);
        JPanel shapefilePanel = new JPanel(new BorderLayout());
        shapefilePanel.add(shapefileLabel, BorderLayout.NORTH);
        shapefilePanel.add(inputPanel, BorderLayout.CENTER);

        JLabel landUseLabel = new JLabel(Messages.get("MaricopaSGraphWiz_LandUseTableFile_L"));
        JPanel tableInputPanel = new JPanel();
        tableInputPanel.setLayout(new BoxLayout(tableInputPanel, BoxLayout.X_AXIS));
        landUseTableField = new PersistentTextField();
        landUseTableField.setColumns(0);
        landUseTableField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        tableInputPanel.add(landUseTableField);
        tableInputPanel.add(Box.createRigidArea(new Dimension(8, 0)));
        FileChooserButton tableChooser = new FileChooserButton();
        tableChooser.setPreferenceKey(getClass().getName() + "." + Messages.get("MaricopaSGraphWiz_Import"));
        tableChooser.setIcon(Icons.get("DIALOG_OpenFile"));
        tableChooser.setPreferredSize(new Dimension(22, 22));
        tableChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                chooseLandUseTable(tableChooser);
            }
        });
        tableInputPanel.add(tableChooser);
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(landUseLabel, BorderLayout.NORTH);
        tablePanel.add(tableInputPanel, BorderLayout.CENTER);

        JPanel returnPanel = new JPanel();
        returnPanel.setLayout(new BoxLayout(returnPanel, BoxLayout.Y_AXIS));
        returnPanel.add(shapefilePanel);
        returnPanel.add(tablePanel);
        return returnPanel;
    }

    /**
     * The table's join box is placed before the shapefile's join box on the row, even though the
     * shapefile box is created first.
     */
    private JPanel createJoinPanel() {
        JLabel label = new JLabel(Messages.get("MaricopaSGraphWiz_LandUseJoin_L"));

        JLabel shapefileLabel = new JLabel(Messages.get("MaricopaSGraphWiz_LandUseShp_L"));
        landUseShapefileJoinBox = new PersistentComboBox();
        landUseShapefileJoinBox.setMinimumSize(new Dimension(50, 22));
        landUseShapefileJoinBox.setMaximumSize(new Dimension(120, 22));
        landUseShapefileJoinBox.setPreferredSize(new Dimension(100, 22));

        JLabel tableLabel = new JLabel(Messages.get("MaricopaSGraphWiz_LandUseTable_L"));
        landUseTableJoinBox = new PersistentComboBox();
        landUseTableJoinBox.setMinimumSize(new Dimension(50, 22));
        landUseTableJoinBox.setMaximumSize(new Dimension(120, 22));
        landUseTableJoinBox.setPreferredSize(new Dimension(100, 22));

        JPanel row = new JPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createRigidArea(new Dimension(20, 0)));
        row.add(tableLabel);
        row.add(Box.createRigidArea(new Dimension(13, 0)));
        row.add(landUseTableJoinBox);
        row.add(Box.createRigidArea(new Dimension(20, 0)));
        row.add(shapefileLabel);
        row.add(Box.createRigidArea(new Dimension(13, 0)));
        row.add(landUseShapefileJoinBox);

        JPanel joinPanel = new JPanel(new BorderLayout());
        joinPanel.add(label, BorderLayout.NORTH);
        joinPanel.add(row, BorderLayout.CENTER);

        return joinPanel;
    }

    /**
     * Builds the row for choosing the Kn field; its selection is passed as knField when
     * runProcessingJob builds its report.
     */
    private JPanel createKnPanel() {
        JLabel label = new JLabel(Messages.get("MaricopaSGraphWiz_LandUseKn_L"));

        JLabel knFieldLabel = new JLabel(Messages.get("MaricopaSGraphWiz_KnField_L"));
        knFieldBox = new PersistentComboBox();
        knFieldBox.setMinimumSize(new Dimension(50, 22));
        knFieldBox.setMaximumSize(new Dimension(120, 22));
        knFieldBox.setPreferredSize(new Dimension(100, 22));

        JPanel row = new JPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createRigidArea(new Dimension(20, 0)));
        row.add(knFieldLabel);
        row.add(Box.createRigidArea(new Dimension(4, 0)));
        row.add(knFieldBox);

        JPanel knPanel = new JPanel(new BorderLayout());
        knPanel.add(label, BorderLayout.NORTH);
        knPanel.add(row, BorderLayout.CENTER);

        return knPanel;
    }

    /**
     * Opens a chooser limited to .shp files, starting in the button's remembered directory.
     * Cancelling leaves the field and button as they were.
     */
    private void chooseLandUseShapefile(FileChooserButton shapefileChooser) {
        JFileChooser fileChooser = new JFileChooser(shapefileChooser.getDirectory());
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        FileFilter fileFilter = new FileNameExtensionFilter("Shapefiles", "shp");
        fileChooser.addChoosableFileFilter(fileFilter);
        int response = fileChooser.showOpenDialog(this);
        // 0 is JFileChooser.APPROVE_OPTION, the only response that changes the field.
        if (response == 0) {
            File selectedFile = fileChooser.getSelectedFile();
            // setText changes the field's document, so the document listener added in
            // registerListeners sees the new path just as it sees typed text.
            landUseShapefileField.setText(selectedFile.getAbsolutePath());
            shapefileChooser.setSelectedFile(selectedFile);
        }
    }

    /**
     * Same pattern as the shapefile chooser, but limited to .csv files and filling the land-use
     * table field.
     */
    private void chooseLandUseTable(FileChooserButton tableChooser) {
        JFileChooser fileChooser = new JFileChooser(tableChooser.getDirectory());
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        FileFilter fileFilter = new FileNameExtensionFilter("CSV Tables", "csv");
        fileChooser.addChoosableFileFilter(fileFilter);
        int response = fileChooser.showOpenDialog(this);
        if (response == 0) {
            File selectedFile = fileChooser.getSelectedFile();
            landUseTableField.setText(selectedFile.getAbsolutePath());
            tableChooser.setSelectedFile(selectedFile);
        }
    }

    /**
     * Only emptiness is checked: a path that does not exist or contains only spaces passes, and
     * the join and Kn boxes are not checked here.
     */
    private boolean validateInputDataset() {
        if (landUseShapefileField.getText().isEmpty() || landUseTableField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Input dataset is required.", "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Leaving step two needs no work; the land-use inputs are read later by runProcessingJob.
     */
    private void prepareStepTwo() {
        // No action needed for preparation.
    }

    /**
     * Builds step three. Every label, field and combo box that updateFieldStates touches is
     * created by the sub-panels first, which is why the initial state is set only at the end.
     */
    private JPanel createFlowpathPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        panel.add(createUseCharacteristicsPanel());
        panel.add(Box.createRigidArea(new Dimension(0, 20)));
        panel.add(createFlowpathFilesPanel());
        panel.add(Box.createRigidArea(new Dimension(0, 20)));
        panel.add(createLongestFieldsPanel());
        panel.add(createCentroidalFieldsPanel());
        panel.add(Box.createVerticalGlue());
        // Call updateFieldStates() to enter its initial state
        useCharacteristicsCheckBox.setSelected(true);
        // setSelected does not fire an ActionEvent, so the listener added in
        // createUseCharacteristicsPanel does not run and updateFieldStates must be called
        // directly.
        updateFieldStates();
        return panel;
    }

    /**
     * With the check box checked, the basin's characteristic registry must already hold records;
     * with it unchecked, both flowpath paths must be non-empty. The registry lookup runs in either
     * case, keyed by the basin file name.
     */
    private boolean validateStepThree() {
        // The same basin file name is used as the registry key here and as the vector file path in
        // generateFlowpaths.
        String basinFileName = BasinFileNames.forBasin(selectedBasin).toString();
        boolean characteristicsPresent = !CharacteristicRegistry.instance().forBasin(basinFileName)
                                             .getRecords().isEmpty();
        if (useCharacteristicsCheckBox.isSelected() && !characteristicsPresent) {
            JOptionPane.showMessageDialog(this, "Subbasin characteristics have not been computed.",
                    "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (!useCharacteristicsCheckBox.isSelected() && longestShapefileField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Missing longest flowpath shapefile input.",
                    "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (!useCharacteristicsCheckBox.isSelected() && centroidalShapefileField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Missing centroidal flowpath shapefile input.",
                    "Error: Missing Field", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Creates the check box that chooses between computed characteristics and user flowpath
     * shapefiles; each click reruns updateFieldStates.
     */
    private JPanel createUseCharacteristicsPanel() {
        useCharacteristicsCheckBox = new JCheckBox(Messages.get("MaricopaSGraphWiz_CheckBox_L"));
        useCharacteristicsCheckBox.setToolTipText(Messages.get("MaricopaSGraphWiz_CheckBox_TT"));
        useCharacteristicsCheckBox.addActionListener(event -> updateFieldStates());
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(0, -3, 0, 0));
        panel.setFont(getFont());
        panel.add(useCharacteristicsCheckBox);
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    /**
     * Builds the label and path row for each flowpath shapefile. The chooser buttons are stored in
     * fields so updateFieldStates can disable them with the text fields.
     */
    private JPanel createFlowpathFilesPanel() {
        longestShapefileLabel = new JLabel(Messages.get("MaricopaSGraphWiz_LongestPathFile_L"));
        JPanel longestPanel = new JPanel();
        longestPanel.setLayout(new BoxLayout(longestPanel, BoxLayout.X_AXIS));
        longestPanel.add(longestShapefileLabel);
        longestPanel.add(Box.createHorizontalGlue());

        JPanel longestInputPanel = new JPanel();
        longestInputPanel.setLayout(new BoxLayout(longestInputPanel, BoxLayout.X_AXIS));
        longestShapefileField = new PersistentTextField();
        longestShapefileField.setColumns(0);
        longestShapefileField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        longestInputPanel.add(longestShapefileField);
        longestInputPanel.add(Box.createRigidArea(new Dimension(8, 0)));
        longestShapefileChooser = new FileChooserButton();
        longestShapefileChooser.setPreferenceKey(getClass().getName() + "." + Messages.get("MaricopaSGraphWiz_Import"));
        longestShapefileChooser.setIcon(Icons.get("DIALOG_OpenFile"));
        longestShapefileChooser.setPreferredSize(new Dimension(22, 22));
        longestShapefileChooser.addActionListener(event -> chooseLongestShapefile(longestShapefileChooser));
        longestInputPanel.add(longestShapefileChooser);

        centroidalShapefileLabel = new JLabel(Messages.get("MaricopaSGraphWiz_CentroidalPathFile_L"));
        JPanel centroidalPanel = new JPanel();
        centroidalPanel.setLayout(new BoxLayout(centroidalPanel, BoxLayout.X_AXIS));
        centroidalPanel.add(centroidalShapefileLabel);
        centroidalPanel.add(Box.createHorizontalGlue());

        JPanel centroidalInputPanel = new JPanel();
        centroidalInputPanel.setLayout(new BoxLayout(centroidalInputPanel, BoxLayout.X_AXIS));
        centroidalShapefileField = new PersistentTextField();
        centroidalShapefileField.setColumns(0);
        centroidalShapefileField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        centroidalInputPanel.add(centroidalShapefileField);
        centroidalInputPanel.add(Box.createRigidArea(new Dimension(8, 0)));
        centroidalShapefileChooser = new FileChooserButton();
        centroidalShapefileChooser.setPreferenceKey(getClass().getName() + "." + Messages.get("MaricopaSGraphWiz_Import"));
        centroidalShapefileChooser.setIcon(Icons.get("DIALOG_OpenFile"));
        centroidalShapefileChooser.setPreferredSize(new Dimension(22, 22));
        centroidalShapefileChooser.addActionListener(event -> chooseCentroidalShapefile(centroidalShapefileChooser));
        centroidalInputPanel.add(centroidalShapefileChooser);

        JPanel flowpathFilesPanel = new JPanel();
        flowpathFilesPanel.setLayout(new BoxLayout(flowpathFilesPanel, BoxLayout.Y_AXIS));
        flowpathFilesPanel.add(longestPanel);
        flowpathFilesPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        flowpathFilesPanel.add(longestInputPanel);
        flowpathFilesPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        flowpathFilesPanel.add(centroidalPanel);
        flowpathFilesPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        flowpathFilesPanel.add(centroidalInputPanel);
        return flowpathFilesPanel;
    }

    /**
     * Builds the three attribute rows for the longest path file. The gaps after the labels are 32,
     * 16 and 3 pixels.
     */
    private JPanel createLongestFieldsPanel() {
        longestFieldsHeaderLabel = new JLabel(Messages.get("MaricopaSGraphWiz_LongestPathFields_L"));
        longestFieldsHeaderLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        longestLengthLabel = new JLabel(Messages.get("MaricopaSGraphWiz_LengthField_L"));
        longestLengthFieldBox = new PersistentComboBox();
        longestLengthFieldBox.setMinimumSize(new Dimension(50, 22));
        longestLengthFieldBox.setMaximumSize(new Dimension(150, 22));
        longestLengthFieldBox.setPreferredSize(new Dimension(120, 22));
        JPanel longestLengthPanel = new JPanel();
        longestLengthPanel.setLayout(new BoxLayout(longestLengthPanel, BoxLayout.X_AXIS));
        longestLengthPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        longestLengthPanel.add(longestLengthLabel);
        longestLengthPanel.add(Box.createRigidArea(new Dimension(32, 0)));
        longestLengthPanel.add(longestLengthFieldBox);
        longestLengthPanel.add(Box.createHorizontalGlue());

        longestUpElevLabel = new JLabel(Messages.get("MaricopaSGraphWiz_UpElevField_L"));
        longestUpElevBox = new PersistentComboBox();
        longestUpElevBox.setMinimumSize(new Dimension(50, 22));
        longestUpElevBox.setMaximumSize(new Dimension(150, 22));
        longestUpElevBox.setPreferredSize(new Dimension(120, 22));
        JPanel longestUpElevPanel = new JPanel();
        longestUpElevPanel.setLayout(new BoxLayout(longestUpElevPanel, BoxLayout.X_AXIS));
        longestUpElevPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        longestUpElevPanel.add(longestUpElevLabel);
        longestUpElevPanel.add(Box.createRigidArea(new Dimension(16, 0)));
        longestUpElevPanel.add(longestUpElevBox);
        longestUpElevPanel.add(Box.createHorizontalGlue());

        longestDownElevLabel = new JLabel(Messages.get("MaricopaSGraphWiz_DownElevField_L"));
        longestDownElevBox = new PersistentComboBox();
        longestDownElevBox.setMinimumSize(new Dimension(50, 22));
        longestDownElevBox.setMaximumSize(new Dimension(150, 22));
        longestDownElevBox.setPreferredSize(new Dimension(120, 22));
        JPanel longestDownElevPanel = new JPanel();
        longestDownElevPanel.setLayout(new BoxLayout(longestDownElevPanel, BoxLayout.X_AXIS));
        longestDownElevPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        longestDownElevPanel.add(longestDownElevLabel);
        longestDownElevPanel.add(Box.createRigidArea(new Dimension(3, 0)));
        longestDownElevPanel.add(longestDownElevBox);
        longestDownElevPanel.add(Box.createHorizontalGlue());

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new BoxLayout(fieldsPanel, BoxLayout.Y_AXIS));
        fieldsPanel.add(longestLengthPanel);
        fieldsPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        fieldsPanel.add(longestUpElevPanel);
        fieldsPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        fieldsPanel.add(longestDownElevPanel);

        JPanel combinedPanel = new JPanel(new BorderLayout());
        combinedPanel.add(longestFieldsHeaderLabel, BorderLayout.NORTH);
        combinedPanel.add(fieldsPanel, BorderLayout.CENTER);
        return combinedPanel;
    }

    /**
     * Builds the one attribute row for the centroidal path file.
     */
    private JPanel createCentroidalFieldsPanel() {
        centroidalFieldsHeaderLabel = new JLabel(Messages.get("MaricopaSGraphWiz_CentroidalPathFields_L"));
        centroidalFieldsHeaderLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        centroidalLengthLabel = new JLabel(Messages.get("MaricopaSGraphWiz_LengthField_L"));
        centroidalLengthFieldBox = new PersistentComboBox();
        centroidalLengthFieldBox.setMinimumSize(new Dimension(50, 22));
        centroidalLengthFieldBox.setMaximumSize(new Dimension(150, 22));
        centroidalLengthFieldBox.setPreferredSize(new Dimension(120, 22));
        JPanel lengthPanel = new JPanel();
        lengthPanel.setLayout(new BoxLayout(lengthPanel, BoxLayout.X_AXIS));
        lengthPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        lengthPanel.add(centroidalLengthLabel);
        // This row reuses the length label text and the 32 pixel gap of the first longest path
        // row, so its combo box starts at the same position.
        lengthPanel.add(Box.createRigidArea(new Dimension(32, 0)));
        lengthPanel.add(centroidalLengthFieldBox);
        lengthPanel.add(Box.createHorizontalGlue());

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new BoxLayout(fieldsPanel, BoxLayout.Y_AXIS));
        fieldsPanel.add(lengthPanel);

        JPanel combinedPanel = new JPanel(new BorderLayout());
        combinedPanel.add(centroidalFieldsHeaderLabel, BorderLayout.NORTH);
        combinedPanel.add(fieldsPanel, BorderLayout.CENTER);
        return combinedPanel;
    }

    /**
     * Enables the flowpath inputs only while the characteristics check box is unchecked. When it
     * is checked, the combo boxes are reloaded from a blank field with no defaults and then
     * disabled. When it is unchecked, they are enabled and reloaded from the shapefile fields, and
     * SelectionColumnMap is keyed by the same strings used for the saved settings. The check box itself
     * takes the default color when checked, the reverse of the other labels.
     */
    final void updateFieldStates() {
        if (useCharacteristicsCheckBox.isSelected()) {
            useCharacteristicsCheckBox.setForeground(defaultLabelColor);
            longestShapefileField.setEnabled(false);
            longestShapefileChooser.setEnabled(false);
            centroidalShapefileField.setEnabled(false);
            centroidalShapefileChooser.setEnabled(false);
            longestLengthFieldBox.reloadFields(new JTextField(), List.of());
            longestLengthFieldBox.setEnabled(false);
            longestUpElevBox.reloadFields(new JTextField(), List.of());
            longestUpElevBox.setEnabled(false);
            longestDownElevBox.reloadFields(new JTextField(), List.of());
            longestDownElevBox.setEnabled(false);
            centroidalLengthFieldBox.reloadFields(new JTextField(), List.of());
            centroidalLengthFieldBox.setEnabled(false);
            longestShapefileLabel.setForeground(disabledLabelColor);
            centroidalShapefileLabel.setForeground(disabledLabelColor);
            longestFieldsHeaderLabel.setForeground(disabledLabelColor);
            longestLengthLabel.setForeground(disabledLabelColor);
            longestUpElevLabel.setForeground(disabledLabelColor);
            longestDownElevLabel.setForeground(disabledLabelColor);
            centroidalFieldsHeaderLabel.setForeground(disabledLabelColor);
            centroidalLengthLabel.setForeground(disabledLabelColor);
        } else {
            useCharacteristicsCheckBox.setForeground(disabledLabelColor);
            longestShapefileField.setEnabled(true);
            longestShapefileChooser.setEnabled(true);
            centroidalShapefileField.setEnabled(true);
            centroidalShapefileChooser.setEnabled(true);
            longestLengthFieldBox.setEnabled(true);
            // The three longest path boxes take their attribute lists from the longest shapefile
            // field; only the centroidal box reads the centroidal shapefile field.
            longestLengthFieldBox.reloadFields(longestShapefileField, SelectionColumnMap.columnsFor("field.subbasin.id.selection"));
            longestUpElevBox.setEnabled(true);
            longestUpElevBox.reloadFields(longestShapefileField, SelectionColumnMap.columnsFor("field.upstream.elevation.selection"));
            longestDownElevBox.setEnabled(true);
            longestDownElevBox.reloadFields(longestShapefileField, SelectionColumnMap.columnsFor("field.downstream.elevation.selection"));
            centroidalLengthFieldBox.setEnabled(true);
            centroidalLengthFieldBox.reloadFields(centroidalShapefileField, SelectionColumnMap.columnsFor("field.subbasin.id.selection2"));
            longestShapefileLabel.setForeground(defaultLabelColor);
            longestFieldsHeaderLabel.setForeground(defaultLabelColor);
            centroidalShapefileLabel.setForeground(defaultLabelColor);
            centroidalFieldsHeaderLabel.setForeground(defaultLabelColor);
            longestLengthLabel.setForeground(defaultLabelColor);
            longestUpElevLabel.setForeground(defaultLabelColor);
            longestDownElevLabel.setForeground(defaultLabelColor);
            centroidalLengthLabel.setForeground(defaultLabelColor);
        }
    }

    /**
     * Same pattern as the land-use chooser, limited to .shp files and filling the longest flowpath
     * field, whose document listener then sees the change.
     */
    private void chooseLongestShapefile(FileChooserButton longestShapefileChooser) {
        JFileChooser fileChooser = new JFileChooser(longestShapefileChooser.getDirectory());
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        FileFilter fileFilter = new FileNameExtensionFilter("Shapefiles", "shp");
        fileChooser.addChoosableFileFilter(fileFilter);
        int response = fileChooser.showOpenDialog(this);
        if (response == 0) {
            File selectedFile = fileChooser.getSelectedFile();
            longestShapefileField.setText(selectedFile.getAbsolutePath());
            longestShapefileChooser.setSelectedFile(selectedFile);
        }
    }

    /**
     * Fills the centroidal flowpath field from a .shp chooser; cancelling changes nothing.
     */
    private void chooseCentroidalShapefile(FileChooserButton centroidalShapefileChooser) {
        JFileChooser fileChooser = new JFileChooser(centroidalShapefileChooser.getDirectory());
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        FileFilter fileFilter = new FileNameExtensionFilter("Shapefiles", "shp");
        fileChooser.addChoosableFileFilter(fileFilter);
        int response = fileChooser.showOpenDialog(this);
        if (response == 0) {
            File selectedFile = fileChooser.getSelectedFile();
            centroidalShapefileField.setText(selectedFile.getAbsolutePath());
            centroidalShapefileChooser.setSelectedFile(selectedFile);
        }
    }

    /**
     * Applies step three. With the check box unchecked it reads the basin's subbasins and both
     * path files, reprojects the paths into the basin's spatial reference, builds one
     * characteristic record per subbasin, writes them and two path layers into the basin, and
     * links those layers to the basin map. In both cases it then saves the settings and starts the
     * worker.
     */
    private void generateFlowpaths() {
        // Set first so that every early return below, including the silent ones for an empty combo
        // selection, leaves goNext on step three.
        applyFailed = true;
        // With characteristics in use nothing is read or written here; the registry records were
        // already checked in validateStepThree.
        if (useCharacteristicsCheckBox.isSelected()) {
            // no action needed
        } else {
            // Retrieve a list of all Subbasins to map names to unique IDs
            String basinFile = BasinFileNames.forBasin(selectedBasin).toString();
            List<SpatialFeature> subbasinList;
            String targetSrs, longestSrs, centroidalSrs;
            // put names and ids of subbasins into a map
            try (FeatureSource source = FeatureSource.builder()
                                            .path(basinFile)
                                            .layer("subbasin2d")
                                            .build()) {
                targetSrs = source.getSpatialReferenceWkt();
                subbasinList = source.readFeatures();
            } catch (Exception ex) {
                log.log(SEVERE, ex, ex::getMessage);
                ErrorProcessor.notifyError(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, new Object[]{basinFile}),
                        ErrorLevel.ERROR, ErrorDestination.POPUP);
                return;
            }
            // Maps each subbasin name, taken from its second attribute, to the Long in its first
            // attribute. A name that occurs twice keeps the id of the later feature.
            Map<String, Long> subbasinIds = new HashMap<>();
            for (SpatialFeature subbasin : subbasinList) {
                List<FeatureAttribute> attributes = subbasin.getAttributes();
                // The cast requires the first attribute value to be a Long; any other type throws
                // a ClassCastException.
                Long id = (Long) attributes.get(0).getValue();
                subbasinIds.put(attributes.get(1).getValue().toString(), id);
            }
            // retrieve shapefile containing longest paths
            String longestPathFile = longestShapefileField.getText();
            List<SpatialFeature> longestPathList;
            try (FeatureSource source = FeatureSource.builder().path(longestPathFile).build()) {
                longestSrs = source.getSpatialReferenceWkt();
                longestPathList = source.readFeatures();
            } catch (Exception ex) {
                log.log(SEVERE, ex, ex::getMessage);
                ErrorProcessor.notifyError(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, new Object[]{longestPathFile}),
                        ErrorLevel.ERROR, ErrorDestination.POPUP);
                return;
            }
            // reproject longest path geometries into the basin SRS
            List<SpatialFeature> longestPaths = new ArrayList<>();
            // Built once and reused for every longest path feature; source and target are the
            // spatial reference WKT strings read from the two files.
            CoordinateTransformer longestTransform = CoordinateTransformer.builder().from(longestSrs).to(targetSrs).build();
            for (SpatialFeature feature : longestPathList) {
                List<Coordinate> coordinates = new ArrayList<>();
                // getCoordinates on a multi-part geometry returns the vertices of all parts in
                // order, so they end up in one line string. Every z starts at 0.0.
                for (Coordinate c : feature.getGeometry().getCoordinates()) {
                    double x = c.getX(), y = c.getY();
                    coordinates.add(new Coordinate(x, y, 0.0));
                }
                // set z values for the two end points
                Object upElev = longestUpElevBox.getSelectedItem();
                if (upElev == null) {
                    return;
                }
                // Only the end points get elevations. A three-vertex path with up elevation 1250.0
                // and down elevation 1190.0 gets z values 1250.0, 0.0 and 1190.0. Both attribute
                // values must be Doubles, and the path needs at least one vertex.
                coordinates.get(0).setZ((Double) feature.getValue(upElev.toString()));
                Object downElev = longestDownElevBox.getSelectedItem();
                if (downElev == null) {
                    return;
                }
                coordinates.get(coordinates.size() - 1).setZ((Double) feature.getValue(downElev.toString()));
                // The new line string is reprojected and keeps the original feature's attributes,
                // which the matching loop below still needs.
                Geometry newGeometry = longestTransform.transform(
                    new GeometryFactory().createLineString(coordinates.toArray(new Coordinate[]{})));
                longestPaths.add(SpatialFeature.builder()
                                     .geometry(newGeometry)
                                     .attributes(feature.getAttributes())
                                     .build());
            }
            // retrieve shapefile containing centroidal paths
            String centroidalPathFile = centroidalShapefileField.getText();
            List<SpatialFeature> centroidalPathList;
            // Read the same way as the longest path file, with the same error report and early
            // return.
            try (FeatureSource source = FeatureSource.builder().path(centroidalPathFile).build()) {
                centroidalSrs = source.getSpatialReferenceWkt();
                centroidalPathList = source.readFeatures();
            } catch (Exception ex) {
                log.log(SEVERE, ex, ex::getMessage);
                ErrorProcessor.notifyError(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, new Object[]{centroidalPathFile}),
                        ErrorLevel.ERROR, ErrorDestination.POPUP);
                return;
            }
            // reproject centroidal path geometries into the basin SRS
            List<SpatialFeature> centroidalPaths = new ArrayList<>();
            // Centroidal paths are reprojected as they are, with no change to their z values.
            CoordinateTransformer centroidalTransform = CoordinateTransformer.builder().from(centroidalSrs).to(targetSrs).build();
            for (SpatialFeature feature : centroidalPathList) {
                Geometry newGeometry = null, geometry = feature.getGeometry();
                newGeometry = centroidalTransform.transform(geometry);
                centroidalPaths.add(SpatialFeature.builder()
                                        .geometry(newGeometry)
                                        .attributes(feature.getAttributes())
                                        .build());
            }

            // An empty selection in either name attribute box returns silently with applyFailed
            // still set, after both files were read but before anything is written.
            Object subbasinSelection = longestLengthFieldBox.getSelectedItem();
            if (subbasinSelection == null) {
                return;
            }
            Object centroidalSelection = centroidalLengthFieldBox.getSelectedItem();
            if (centroidalSelection == null) {
                return;
            }

            // find the longest and centroidal paths corresponding to the subbasin
            List<SubbasinRecord> records = new ArrayList<>();
            // Every basin subbasin needs a matching feature in both path files. A missing match
            // shows an error and returns before anything is written. If several features match,
            // the first one wins.
            // HashMap key order leaves the record order unspecified.
            for (String subbasinName : subbasinIds.keySet()) {
                // The selected attribute's value must equal the subbasin name as a String: a path
                // whose attribute holds "W10" matches subbasin "W10", while a numeric value never
                // equals a String name.
                SpatialFeature longestFeature = longestPaths.stream()
                    .filter(feature -> subbasinName.equals(feature.getAttribute(subbasinSelection.toString()).getValue()))
                    .findFirst().orElse(null);
                if (longestFeature == null) {
                    JOptionPane.showMessageDialog(this, "Missing longest flowpath for subbasin " + subbasinName + ".",
                            "Error: Missing Feature", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Length and slope come from the reprojected longest path, whose end point z
                // values were set above.
                FlowpathStats longestStats = FlowpathStats.builder()
                    .srs(targetSrs)
                    .geometry(longestFeature.getGeometry())
                    .build();

                SpatialFeature centroidalFeature = centroidalPaths.stream()
                    .filter(feature -> subbasinName.equals(feature.getAttribute(centroidalSelection.toString()).getValue()))
                    .findFirst().orElse(null);
                if (centroidalFeature == null) {
                    JOptionPane.showMessageDialog(this, "Missing centroidal flowpath for subbasin " + subbasinName + ".",
                            "Error: Missing Feature", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                CentroidStats centroidalStats = CentroidStats.builder()
                    .srs(targetSrs)
                    .geometry(centroidalFeature.getGeometry())
                    .build();

                // Each record carries the id from subbasinIds and lengths in US customary units.
                records.add(SubbasinRecord.builder()
                    .id(subbasinIds.get(subbasinName))
                    .name(subbasinName)
                    .longestLength(longestStats.getLength())
                    .longestSlope(longestStats.getSlope())
                    .centroidalLength(centroidalStats.getCentroidalLength())
                    .units(USCustomary.getInstance())
                    .build());
            }

            // The model is acquired only after all matching succeeded, so the early returns above
            // leave the basin untouched.
            BasinModel model = selectedBasin.acquire();
            CharacteristicTable table = model.getCharacteristics();
            // The existing records are cleared before the new set is stored and saved.
            table.clear();
            table.setRecords(records);
            table.save();
            BasinLayer basinLayer = model.getBasinLayer();
            // clear previous flowpath and centroid layers if present
            basinLayer.getEntries().forEach(layerEntry -> {
                // Entries are compared with the localized display names, so only layers carrying
                // one of these four names are removed.
                if (layerEntry.getName().equals(Messages.get("DisplayName_1085Flowpath")) ||
                        layerEntry.getName().equals(Messages.get("DisplayName_CentroidalFlowpath")) ||
                        layerEntry.getName().equals(Messages.get("DisplayName_Centroid")) ||
                        layerEntry.getName().equals(Messages.get("DisplayName_LongestFlowpath"))) {
                    basinLayer.removeEntry(layerEntry);
                }
            });
            // map subbasin names to feature fids
            HashMap<String, Long> subbasinMap = new HashMap<>();
            // This second map reads the same subbasin features by the attribute names "name" and
            // "fid" rather than by position; the written layers take their fid from here, while
            // the records took their id from the first attribute.
            subbasinList.forEach(subbasin ->
                    subbasinMap.put(subbasin.getAttribute("name").getValue().toString(),
                                    (long) subbasin.getAttribute("fid").getValue()));
            // write longest paths to basin file
            List<SpatialFeature> longestFeatures = new ArrayList<>();
            // Every feature of the longest path file is written here, including any that no
            // subbasin matched in the loop above. Only two attributes are kept: fid and the
            // subbasin name.
            longestPaths.forEach(path -> {
                Geometry geometry = path.getGeometry();
                String subbasinName = path.getAttribute(subbasinSelection.toString()).getValue().toString();
                LongAttribute fid = LongAttribute.of("fid", subbasinMap.get(subbasinName));
                StringAttribute subbasin = StringAttribute.of("subbasin", subbasinName);
                List<FeatureAttribute> attributes = new ArrayList<>();
                attributes.add(fid);
                attributes.add(subbasin);
                SpatialFeature newFeature = SpatialFeature.builder().geometry(geometry).attributes(attributes).build();
                longestFeatures.add(newFeature);
            });
            // The longest paths go into a layer named longest_flowpath in the basin file, tagged
            // with the basin's spatial reference.
            VectorFileWriter writer = VectorFileWriter.builder().path(basinFile).layer("longest_flowpath").build();
            FeatureSet featureSet = FeatureSet.of(longestFeatures, targetSrs);
            writer.write(featureSet);
            // write centroidal paths to basin file
            List<SpatialFeature> centroidalFeatures = new ArrayList<>();
            centroidalPaths.forEach(path -> {
                Geometry geometry = path.getGeometry();
                String subbasinName = path.getAttribute(centroidalSelection.toString()).getValue().toString();
                LongAttribute fid = LongAttribute.of("fid", subbasinMap.get(subbasinName));
                StringAttribute subbasin = StringAttribute.of("subbasin", subbasinName);
                List<FeatureAttribute> attributes = new ArrayList<>();
                attributes.add(fid);
                attributes.add(subbasin);
                SpatialFeature newFeature = SpatialFeature.builder().geometry(geometry).attributes(attributes).build();
                centroidalFeatures.add(newFeature);
            });
            // The writer variable is reused for a second layer, centroidal_flowpath, in the same
            // basin file.
            writer = VectorFileWriter.builder().path(basinFile).layer("centroidal_flowpath").build();
            featureSet = FeatureSet.of(centroidalFeatures, targetSrs);
            writer.write(featureSet);
            // link new features to the map
            basinLayer.addEntry(
                new LayerFeatureEntry(basinLayer, basinFile, "longest_flowpath", Messages.get("DisplayName_LongestFlowpath")));
            // The two layers are linked to the basin map after both writes, under the display
            // names the removal step above looks for.
            basinLayer.addEntry(
                new LayerFeatureEntry(basinLayer, basinFile, "centroidal_flowpath", Messages.get("DisplayName_CentroidalFlowpath")));
            // Releases the acquire made before the characteristics were written.
            selectedBasin.release();
        }
        // Reached by both branches, so a checked box always counts as a successful apply.
        applyFailed = false;
        // Settings are saved only when step three succeeds; earlier failures leave the properties
        // file as loaded.
        finishConfiguration();
        // The worker is given this dialog and started before goNext switches to the processing
        // card.
        BackgroundLoadWorker worker = new BackgroundLoadWorker(this);
        worker.execute();
    }

    /**
     * Public and null-guarded like flushConfiguration; it saves only once step one has created the
     * settings.
     */
    public void finishConfiguration() {
        if (settings != null) {
            settings.save();
        }
    }

    /**
     * Reads the land-use paths and three selections, builds a SubbasinReport for the selected
     * basin and stores its rows in transformResults. An empty selection or a read error leaves
     * transformResults unchanged, which is null if no earlier run stored rows.
     */
    final void runProcessingJob() {
        String landUse = landUseShapefileField.getText();
        String table = landUseTableField.getText();

        // The table join, shapefile join and Kn boxes are checked in that order; the first empty
        // one ends the method without a message.
        Object selectedItem = landUseTableJoinBox.getSelectedItem();
        if (selectedItem == null) {
            return;
        }
        String tableJoin = selectedItem.toString();

        selectedItem = landUseShapefileJoinBox.getSelectedItem();
        if (selectedItem == null) {
            return;
        }
        String shapefileJoin = selectedItem.toString();

        selectedItem = knFieldBox.getSelectedItem();
        if (selectedItem == null) {
            return;
        }
        String knField = selectedItem.toString();

        // The report is given the basin's name, not its proxy, together with both land-use paths
        // and the three field names.
        SubbasinReport report = SubbasinReport.newBuilder()
            .basin(selectedBasinName)
            .landUseShapefile(landUse)
            .landUseTable(table)
            .landUseShapefileJoin(shapefileJoin)
            .landUseTableJoin(tableJoin)
            .knField(knField)
            .build();
        // Only "progress" events, matched without regard to case, that carry an Integer are shown;
        // any other event leaves the bar untouched.
        report.addChangeListener(event -> {
            if (event.getPropertyName().equalsIgnoreCase("progress")) {
                if (!(event.getNewValue() instanceof Integer)) {
                    return;
                }
                // A value of 42 sets the bar to 42 out of 100 and its text to "42%"; the first
                // such event also ends the indeterminate animation.
                int intProgress = (Integer) event.getNewValue();
                progressBar.setIndeterminate(false);
                progressBar.setStringPainted(true);
                progressBar.setValue(intProgress);
                progressBar.setString(intProgress + "%");
            }
        });
        // An IOException is logged and shown in a popup with its message; transformResults keeps
        // its previous value.
        try {
            transformResults = report.buildRows();
        } catch (IOException ex) {
            log.log(SEVERE, ex, ex::getMessage);
            ErrorProcessor.notifyError(ex.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
        }
    }

    /**
     * A GridBagLayout with one child and default constraints keeps that child centered in the
     * card.
     */
    private JPanel createProcessingPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        JLabel label = new JLabel(Messages.get("MaricopaSGraphWiz_Processing_L"));
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        labelPanel.add(label);
        textPanel.add(labelPanel);
        // The range 0 to 100 matches the percent values the progress listener writes.
        progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(false);
        JPanel progressPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        progressPanel.add(progressBar);
        textPanel.add(progressPanel);
        panel.add(textPanel);
        return panel;
    }

    /**
     * Step 3 always validates; its buttons are turned off while it is shown.
     */
    private boolean validateProcessingStep() {
        return true;
    }

    /**
     * Applying step 3 does nothing.
     */
    private void completeProcessing() {
    }

    /**
     * The completion card is only a centered message; the Cancel button closes the wizard from
     * here.
     */
    private JPanel createCompletePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        JLabel label = new JLabel(Messages.get("MaricopaSGraphWiz_Complete_L"));
        panel.add(label);
        return panel;
    }

    /**
     * Deselects every element of the basin, so the query that follows covers the whole basin
     * rather than the elements a user left selected.
     */
    final void refreshData() {
        selectedBasin.getModel().getElementList().forEach(element -> element.setSelected(false));
    }

    /**
     * Copies the six result values onto each S-Graph row whose name matches a result. Rows without
     * a match keep their values. Nothing is copied when no results were built, for an input that
     * was missing or could not be read; a file that could not be read has already been reported.
     */
    final void applyTransformResults() {
        if (transformResults == null) {
            return;
        }
        // refreshData runs before the query is built, so no element the user left selected narrows
        // the query.
        refreshData();
        // The query covers the selected basin's elements that use the S-Graph transform.
        BasinElementQuery query = BasinElementQuery.builder()
            .basin(selectedBasin)
            .transform(TransformMethod.S_GRAPH_TRANSFORM)
            .build();
        // The table is fetched with getTable(1) and setLevel(1) is called after it; keep this
        // order when changing the query.
        EditorTable elementTable = query.getTable(1);
        query.setLevel(1);
        // Every row of the editor table is cast to TransformRow; a row of another type would throw
        // a ClassCastException.
        Object[] rowObjects = elementTable.getRows().toArray();
        List<TransformRow> rows = Arrays.stream(rowObjects)
            .map(TransformRow.class::cast)
            .toList();
        for (TransformRow row : rows) {
            String name = row.getName();
            // findAny picks a result by exact name: with results for "B" only, rows "A" and "B"
            // leave A unchanged and update B. If two results share a name, which one is copied is
            // not fixed.
            Optional<ResultRecord> match = transformResults.stream().filter(result -> result.getName().equals(name)).findAny();
            if (match.isPresent()) {
                ResultRecord result = match.get();
                // The six values are copied by position, value1 to value1 through value6 to
                // value6, with no conversion.
                row.setValue1(result.getValue1());
                row.setValue2(result.getValue2());
                row.setValue3(result.getValue3());
                row.setValue4(result.getValue4());
                row.setValue5(result.getValue5());
                row.setValue6(result.getValue6());
            }
        }
    }

}
