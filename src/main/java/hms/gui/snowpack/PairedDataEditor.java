package hms.gui.snowpack;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecDoubleArray;
import hec.io.PairedDataContainer;

import hms.Messages;
import hms.gui.HmsDialog;
import hms.gui.combo.FunctionSelector;
import hms.gui.table.BasinTable;
import hms.gui.widgets.SelectableComboBox;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.snowmelt.MeltContainers;
import hms.snowmelt.PairedDataGenerator;
import hms.snowmelt.SplineContainers;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingWorker;

/**
 * The melt-function wizard: it builds an ATI-meltrate function, the melt rate of a snowpack
 * against its antecedent temperature index, and saves it as a paired data table of the project,
 * which the selector it was opened from then selects. It starts from the function that selector
 * holds.
 * <p>
 * The first step edits the points in a {@link SnowpackTable}. With spline interpolation the ATI
 * and the rate of each point are typed, and the cumulative melt is their integral; a spline
 * fitted to the melt shows the smooth curve. With linear interpolation only the ATI values are
 * typed: the melt at each is read off the melt curve held when linear interpolation was chosen,
 * and the rates are the slopes between the points, so points can be moved along a curve. The
 * graph shows the melt or the rate; other functions of the project, flagged in the table below,
 * are drawn beside the rates for comparison. The second step names the DSS file and path of the
 * table and shows the points that are saved.
 */
public class PairedDataEditor extends HmsDialog {

    private static final Logger LOGGER = Logger.getLogger(PairedDataEditor.class.getName());

    /** Colors of the compared curves, in turn; the edited function is drawn in the first. */
    private static final Color[] COLORS = {Color.BLUE, Color.RED, new Color(0, 128, 0),
        Color.MAGENTA, Color.ORANGE, Color.DARK_GRAY, Color.CYAN};

    /** Builds the melt and rate curves from the points. */
    private final PairedDataGenerator generator = new PairedDataGenerator();

    /** The selector the wizard was opened from; it selects the function saved. */
    private final FunctionSelector selector;

    /** 2 for SI units, else U.S. customary. */
    private final int unitSystem;

    /** The points of the function. */
    final SnowpackTable snowpackTable;

    /** The graph of the melt or the rate. */
    private final SnowpackPlotPanel plotPanel = new SnowpackPlotPanel();

    private final JRadioButton linearButton = new JRadioButton(Messages.getString("SnowpacWiz_Linear"));
    private final JRadioButton splineButton = new JRadioButton(Messages.getString("SnowpacWiz_Spline"));
    private final JRadioButton meltButton = new JRadioButton(Messages.getString("SnowpacWiz_Melt"));
    private final JRadioButton meltRateButton = new JRadioButton(Messages.getString("SnowpacWiz_Meltrate"));

    /** The project's other functions, flagged to be drawn for comparison. */
    final BasinTable flagTable;

    /** Flags all the other functions, or none. */
    final JToggleButton flagToggleButton = new JToggleButton(Messages.getString("SnowpacWiz_ShowAll"));

    private final JTextField nameField = new JTextField(24);
    private final JTextField descriptionField = new JTextField(32);

    /** The DSS file and pathname parts of the table saved. */
    private final PairedDataTable pairedDataTable;

    /** Shows the pathnames the tables are written to. */
    final JButton partFButton = new JButton(Messages.getString("SnowpacWiz_Pathnames"));

    /** The points that are saved, read only. */
    private final BasinTable reviewTable;

    private final JButton backButton = new JButton(Messages.getString("SnowpacWiz_Back"));
    private final JButton nextButton = new JButton(Messages.getString("SnowpacWiz_Next"));
    private final JButton finishButton = new JButton(Messages.getString("SnowpacWiz_Finish"));

    private final CardLayout cards = new CardLayout();
    private final JPanel cardPanel = new JPanel(cards);

    /** The step shown: 0 the function, 1 where it is saved. */
    private int step;

    /** The melt curve that linear interpolation reads the melt off; null until one is held. */
    private double[] baseAti;
    private double[] baseMelt;

    /** The points as last computed: ATI, melt and rate. */
    private double[] ati = new double[0];
    private double[] melt = new double[0];
    private double[] rate = new double[0];

    /** True while the wizard writes computed values into the table, whose events it then ignores. */
    private boolean computing;

    /** The spline fit running, or null. */
    private SwingWorker<SplineContainers, Void> splineWorker;

    /**
     * Create the wizard, loaded with the function the selector holds.
     *
     * @param owner    the window of the selector
     * @param selector the ATI-meltrate selector
     */
    public PairedDataEditor(Frame owner, FunctionSelector selector) {
        super(owner);
        this.selector = selector;
        this.unitSystem = DataStore.get().getUnitSystem();
        setModal(true);
        setTitle(Messages.getString("SnowpacWiz_Title"));

        snowpackTable = new SnowpackTable(unitSystem);
        // Points are inserted and deleted from the table's pop-up menu and keys.
        snowpackTable.setRowInsertEnabled(true);
        snowpackTable.setRowDeleteEnabled(true);
        ReadOnlyCellRenderer renderer = new ReadOnlyCellRenderer(this);
        for (int i = 0; i < snowpackTable.getColumnCount(); i++) {
            snowpackTable.getColumnModel().getColumn(i).setCellRenderer(renderer);
        }
        flagTable = new BasinTable(createFlagModel());
        flagTable.getTableHeader().addMouseListener(new ColumnHeaderClickListener(this, flagTable.getTableHeader()));
        pairedDataTable = new PairedDataTable(this, List.of());
        pairedDataTable.getTableHeader().addMouseListener(
                new PartFColumnClickListener(this, pairedDataTable.getTableHeader(), pairedDataTable));
        reviewTable = new BasinTable();
        reviewTable.setReadOnly(true);

        cardPanel.add(createFunctionStep(), "function");
        cardPanel.add(createSaveStep(), "save");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(cardPanel, BorderLayout.CENTER);
        getContentPane().add(createButtons(), BorderLayout.SOUTH);

        loadFunction(selector.getSelectedName());
        updateControls();
        setSize(900, 600);
        setLocationRelativeTo(owner);
    }

    /**
     * @return the model of the other functions: name, description, DSS file, largest rate and
     *     the flag that draws it
     */
    private EditableFlagModel createFlagModel() {
        Object[] columns = {Messages.getString("SnowpacWiz_Function_Name"),
            Messages.getString("SnowpacWiz_Function_Description"),
            Messages.getString("SnowpacWiz_Function_File"),
            Messages.getString("SnowpacWiz_Function_MaxRate"),
            Messages.getString("SnowpacWiz_Function_Show")};
        List<DataRecord> records = DataStore.get().getTables(DataType.ATI_MELTRATE);
        EditableFlagModel model = new EditableFlagModel(this, columns, records.size());
        for (int row = 0; row < records.size(); row++) {
            DataRecord record = records.get(row);
            double max = 0;
            for (String value : record.getColumn(1)) {
                max = Math.max(max, parse(value, 0));
            }
            model.setValueAt(record.getName(), row, 0);
            model.setValueAt(record.getDescription(), row, 1);
            model.setValueAt(record.getFileName(), row, 2);
            model.setValueAt(max, row, 3);
            model.setValueAt(Boolean.FALSE, row, 4);
        }
        for (int column = 0; column < 4; column++) {
            model.setColumnEditable(false, column);
        }
        model.addTableModelListener(e -> showGraph());
        return model;
    }

    /**
     * @return the first step: the name, the points, the graph and the functions compared
     */
    private JPanel createFunctionStep() {
        JPanel names = new JPanel(new FlowLayout(FlowLayout.LEFT));
        names.add(new JLabel(Messages.getString("SnowpacWiz_Name_L")));
        names.add(nameField);
        names.add(new JLabel(Messages.getString("SnowpacWiz_Description_L")));
        names.add(descriptionField);
        nameField.getDocument().addDocumentListener(new RefreshOnEditListener(this));

        ButtonGroup interpolation = new ButtonGroup();
        interpolation.add(linearButton);
        interpolation.add(splineButton);
        splineButton.setSelected(true);
        // The table starts with the interpolation the button shows, so the rates can be typed.
        snowpackTable.getSnowpackModel().setInterpolation(InterpolationType.SPLINE);
        linearButton.addActionListener(e -> setInterpolation(InterpolationType.LINEAR));
        splineButton.addActionListener(e -> setInterpolation(InterpolationType.SPLINE));
        JPanel interpolationPanel = new JPanel(new GridLayout(1, 2));
        interpolationPanel.add(linearButton);
        interpolationPanel.add(splineButton);
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(interpolationPanel, BorderLayout.NORTH);
        tablePanel.add(new JScrollPane(snowpackTable), BorderLayout.CENTER);
        // The model tells of added and removed rows; a finished edit reaches the row setter.
        snowpackTable.getModel().addTableModelListener(e -> {
            if (!computing) {
                recompute();
            }
        });
        snowpackTable.setRowValueSetter((values, row) -> recompute());

        ButtonGroup graph = new ButtonGroup();
        graph.add(meltButton);
        graph.add(meltRateButton);
        meltRateButton.setSelected(true);
        meltButton.addActionListener(e -> showGraph());
        meltRateButton.addActionListener(e -> showGraph());
        JPanel graphChoice = new JPanel(new GridLayout(1, 2));
        graphChoice.add(meltButton);
        graphChoice.add(meltRateButton);
        JPanel graphPanel = new JPanel(new BorderLayout());
        graphPanel.add(graphChoice, BorderLayout.NORTH);
        graphPanel.add(plotPanel, BorderLayout.CENTER);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tablePanel, graphPanel);
        split.setDividerLocation(330);

        flagToggleButton.addActionListener(e -> {
            for (int row = 0; row < flagTable.getModel().getRowCount(); row++) {
                flagTable.getModel().setValueAt(flagToggleButton.isSelected(), row, 4);
            }
        });
        JPanel compare = new JPanel(new BorderLayout());
        JScrollPane flagScroll = new JScrollPane(flagTable);
        flagScroll.setPreferredSize(new Dimension(600, 110));
        compare.add(flagScroll, BorderLayout.CENTER);
        JPanel toggle = new JPanel(new FlowLayout(FlowLayout.LEFT));
        toggle.add(flagToggleButton);
        compare.add(toggle, BorderLayout.SOUTH);

        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(names, BorderLayout.NORTH);
        panel.add(split, BorderLayout.CENTER);
        panel.add(compare, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * @return the second step: the DSS file and path of the table, and the points saved
     */
    private JPanel createSaveStep() {
        partFButton.addActionListener(e -> showPathnames());
        JPanel top = new JPanel(new BorderLayout());
        JScrollPane scroll = new JScrollPane(pairedDataTable);
        scroll.setPreferredSize(new Dimension(600, 60));
        top.add(scroll, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(partFButton);
        top.add(buttons, BorderLayout.SOUTH);
        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(top, BorderLayout.NORTH);
        panel.add(new JScrollPane(reviewTable), BorderLayout.CENTER);
        return panel;
    }

    /**
     * @return the Back, Next, Finish and Cancel buttons
     */
    private JPanel createButtons() {
        backButton.addActionListener(e -> showStep(0));
        nextButton.addActionListener(e -> showStep(1));
        finishButton.addActionListener(e -> finish());
        JButton cancel = new JButton(Messages.getString("SnowpacWiz_Cancel"));
        cancel.addActionListener(e -> closeDialog());
        JPanel buttons = new JPanel(new GridLayout(1, 4, 6, 0));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(finishButton);
        buttons.add(cancel);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.add(buttons);
        return panel;
    }

    /**
     * Loads the points of a function of the project into the table; with no such function the
     * table keeps its first point alone.
     *
     * @param name the function's name, or null
     */
    private void loadFunction(String name) {
        if (name == null || SelectableComboBox.NONE.equals(name)) {
            return;
        }
        DataRecord record = DataStore.getDataManager().findRecord(name, DataType.ATI_MELTRATE);
        if (record == null) {
            return;
        }
        nameField.setText(record.getName());
        descriptionField.setText(record.getDescription());
        String[] x = record.getColumn(0);
        String[] y = record.getColumn(1);
        SnowpackTableModel model = snowpackTable.getSnowpackModel();
        computing = true;
        try {
            model.setInterpolation(InterpolationType.SPLINE);
            for (int i = 0; i < x.length; i++) {
                // The first point, at ATI 0, is the fixed first row; each other point fills the
                // blank last row, and the model adds a new blank row after it.
                int row = parse(x[i], Double.NaN) == 0 ? 0 : model.getRowCount() - 1;
                if (row > 0) {
                    model.setValueAt(x[i], row, 0);
                }
                model.setValueAt(y[i], row, 2);
            }
            model.commitRows();
        } finally {
            computing = false;
        }
        recompute();
    }

    /**
     * Switches between linear and spline interpolation. Linear interpolation holds the melt curve
     * of the points as they are now, and moves the points along it.
     *
     * @param type the interpolation
     */
    private void setInterpolation(InterpolationType type) {
        snowpackTable.stopEditing(true);
        if (type == InterpolationType.LINEAR) {
            baseAti = ati.clone();
            baseMelt = melt.clone();
        }
        computing = true;
        try {
            snowpackTable.getSnowpackModel().setInterpolation(type);
        } finally {
            computing = false;
        }
        recompute();
    }

    /**
     * Computes the melt, and under linear interpolation the rates, of the points typed, writes
     * them into the table and draws the graph.
     */
    private void recompute() {
        SnowpackTableModel model = snowpackTable.getSnowpackModel();
        boolean linear = linearButton.isSelected();
        List<Integer> rows = new ArrayList<>();
        List<Double> atis = new ArrayList<>();
        List<Double> rates = new ArrayList<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            double x = parse((String) model.getValueAt(row, 0), Double.NaN);
            // Only points in ascending ATI order make a function; others are left out.
            if (Double.isNaN(x) || (!atis.isEmpty() && x <= atis.get(atis.size() - 1))) {
                continue;
            }
            if (linear && baseAti != null && baseAti.length > 1 && x > baseAti[baseAti.length - 1]) {
                continue;
            }
            rows.add(row);
            atis.add(x);
            rates.add(parse((String) model.getValueAt(row, 2), 0));
        }
        ati = atis.stream().mapToDouble(Double::doubleValue).toArray();
        rate = rates.stream().mapToDouble(Double::doubleValue).toArray();
        melt = new double[ati.length];
        if (ati.length > 1) {
            try {
                if (linear && baseAti != null && baseAti.length > 1) {
                    MeltContainers curves = generator.buildMeltContainers(baseAti, baseMelt, ati,
                            atiUnits(), meltUnits(), rateUnits(), "");
                    melt = curves.meltContainer().yOrdinates[0].clone();
                    rate = curves.meltRateContainer().yOrdinates[0].clone();
                } else {
                    // The first point is at ATI 0, so the grid of 1024 steps ends on the last ATI
                    // exactly.
                    MeltContainers curves = generator.buildResampledContainers(ati, rate,
                            ati[ati.length - 1] / 1024, atiUnits(), meltUnits(), rateUnits(), "");
                    melt = curves.meltContainer().yOrdinates[0].clone();
                }
            } catch (IllegalArgumentException e) {
                LOGGER.log(Level.FINE, e, e::getMessage);
            }
        }
        computing = true;
        try {
            for (int i = 0; i < rows.size(); i++) {
                model.setValueAt(Double.toString(melt[i]), rows.get(i), 1);
                if (linear) {
                    model.setValueAt(Double.toString(rate[i]), rows.get(i), 2);
                }
            }
        } finally {
            computing = false;
        }
        snowpackTable.repaint();
        updateControls();
        showGraph();
    }

    /**
     * Draws the melt or the rate of the points; under spline interpolation with three points or
     * more, the fitted spline is added once its fit is done. Flagged functions of the project are
     * drawn beside the rates instead.
     */
    private void showGraph() {
        // A spline still being fitted belongs to points that changed since.
        if (splineWorker != null) {
            splineWorker.cancel(false);
            splineWorker = null;
        }
        if (ati.length < 2) {
            return;
        }
        boolean meltRate = meltRateButton.isSelected();
        List<PairedDataContainer> compared = flaggedCurves();
        if (!compared.isEmpty()) {
            compared.add(0, curve(ati, rate, rateUnits()));
            List<Color> colors = new ArrayList<>();
            for (int i = 0; i < compared.size(); i++) {
                colors.add(COLORS[i % COLORS.length]);
            }
            plotPanel.showPairedDataColored(compared, colors, true, unitSystem);
            return;
        }
        MeltContainers curves;
        try {
            curves = generator.buildMeltContainers(ati, melt, ati, atiUnits(), meltUnits(), rateUnits(), "");
        } catch (IllegalArgumentException e) {
            LOGGER.log(Level.FINE, e, e::getMessage);
            return;
        }
        plotPanel.showPairedData(mainCurves(curves, null, meltRate), null, meltRate, unitSystem);
        if (splineButton.isSelected() && ati.length >= 3) {
            fitSpline(curves, meltRate);
        }
    }

    /**
     * The curves of the graph in the order {@link SnowpackPlotPanel#showPairedData} draws them:
     * for the melt the base curve as a scatter first; then the spline where there is one; then
     * the line and the points.
     */
    private List<PairedDataContainer> mainCurves(MeltContainers curves, SplineContainers spline, boolean meltRate) {
        List<PairedDataContainer> list = new ArrayList<>();
        if (!meltRate) {
            list.add(baseAti != null && linearButton.isSelected()
                    ? curve(baseAti, baseMelt, meltUnits()) : curves.meltContainer());
        }
        if (spline != null) {
            list.add(meltRate ? spline.splineMeltRateContainer() : spline.splineMeltContainer());
        }
        list.add(meltRate ? curves.serialRateContainer() : curves.serialMeltContainer());
        list.add(meltRate ? curves.meltRateContainer() : curves.meltContainer());
        return list;
    }

    /**
     * Fits the spline away from the event thread, which the search of its knots would hold up,
     * and draws it when done unless the points changed meanwhile.
     */
    private void fitSpline(MeltContainers curves, boolean meltRate) {
        double[] x = ati.clone();
        double[] y = melt.clone();
        splineWorker = new SwingWorker<>() {
            @Override
            protected SplineContainers doInBackground() {
                return generator.buildSplineContainers(x, y, x[x.length - 1] / 1024, x.length,
                        atiUnits(), meltUnits(), rateUnits());
            }

            @Override
            protected void done() {
                if (isCancelled() || splineWorker != this) {
                    return;
                }
                try {
                    plotPanel.showPairedData(mainCurves(curves, get(), meltRate), "Spline", meltRate, unitSystem);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (java.util.concurrent.ExecutionException e) {
                    LOGGER.log(Level.FINE, e, e::getMessage);
                }
            }
        };
        splineWorker.execute();
    }

    /**
     * @return the rate curves of the functions flagged in the compare table
     */
    private List<PairedDataContainer> flaggedCurves() {
        List<PairedDataContainer> list = new ArrayList<>();
        for (int row = 0; row < flagTable.getModel().getRowCount(); row++) {
            if (!Boolean.TRUE.equals(flagTable.getModel().getValueAt(row, 4))) {
                continue;
            }
            DataRecord record = DataStore.getDataManager().findRecord(
                    (String) flagTable.getModel().getValueAt(row, 0), DataType.ATI_MELTRATE);
            if (record != null && record.getRowCount() > 0) {
                String[] x = record.getColumn(0);
                String[] y = record.getColumn(1);
                double[] xs = new double[x.length];
                double[] ys = new double[y.length];
                for (int i = 0; i < xs.length; i++) {
                    xs[i] = parse(x[i], 0);
                    ys[i] = parse(y[i], 0);
                }
                PairedDataContainer curve = curve(xs, ys, record.getYUnits());
                curve.setName(record.getName());
                list.add(curve);
            }
        }
        return list;
    }

    /**
     * @return a curve of one column against ATI
     */
    private PairedDataContainer curve(double[] x, double[] y, String yUnits) {
        PairedDataContainer container = new PairedDataContainer();
        container.setName(nameField.getText().trim());
        container.setXOrdinates(x.clone());
        container.setYOrdinates(new double[][] {y.clone()});
        container.setNumberOrdinates(x.length);
        container.setNumberCurves(1);
        container.setXUnits(atiUnits());
        container.setYUnits(yUnits);
        return container;
    }

    /**
     * Shows a step, loading the save step with the table of the function's name and the points.
     *
     * @param index 0 for the function, 1 for where it is saved
     */
    private void showStep(int index) {
        snowpackTable.stopEditing(true);
        if (index == 1) {
            pairedDataTable.getPairedDataModel().setRows(List.of(new PairedDataRow(nameField.getText().trim())));
            SnowpackTableModel model = snowpackTable.getSnowpackModel();
            Object[] columns = {Messages.getString("SnowpacWiz_Point"), model.getColumnName(0),
                model.getColumnName(1), model.getColumnName(2)};
            ReadOnlyDataModel review = new ReadOnlyDataModel(this, columns, ati.length);
            for (int i = 0; i < ati.length; i++) {
                review.setValueAt(i + 1, i, 0);
                review.setValueAt(ati[i], i, 1);
                review.setValueAt(melt[i], i, 2);
                review.setValueAt(rate[i], i, 3);
            }
            reviewTable.setModel(review);
        }
        step = index;
        cards.show(cardPanel, index == 0 ? "function" : "save");
        updateControls();
    }

    /**
     * Enables the buttons: Next once the function has a name and two points, Finish on the save
     * step, Back after the first.
     */
    void updateControls() {
        boolean complete = !nameField.getText().isBlank() && ati.length > 1;
        backButton.setEnabled(step > 0);
        nextButton.setEnabled(step == 0 && complete);
        finishButton.setEnabled(step == 1 && complete);
    }

    /**
     * Shows the pathnames the tables are written to, built from their parts.
     */
    private void showPathnames() {
        StringBuilder text = new StringBuilder();
        for (PairedDataRow row : pairedDataTable.getPairedDataModel().getRows()) {
            text.append(pathname(row)).append('\n');
        }
        JOptionPane.showMessageDialog(this, text.toString(), partFButton.getText(),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * @return the pathname of a row: its parts A, C and F around the function's name
     */
    private static String pathname(PairedDataRow row) {
        DSSPathname path = new DSSPathname();
        path.setAPart(row.partA);
        path.setBPart(row.pairedDataName);
        path.setCPart(row.partC);
        path.setFPart(row.partF);
        return path.getPathname();
    }

    /**
     * Saves the function as the project's table of its name, writes it to its DSS file, selects
     * it in the selector and closes.
     */
    private void finish() {
        pairedDataTable.stopEditing(true);
        String description = descriptionField.getText().trim();
        for (PairedDataRow row : pairedDataTable.getPairedDataModel().getRows()) {
            DataRecord record = DataStore.getDataManager().createPairedData(row.pairedDataName,
                    description, DataType.ATI_MELTRATE);
            record.setDescription(description);
            record.setFileName(row.getDssFileName());
            record.setPathname(pathname(row));
            record.setUnits(atiUnits(), rateUnits(), false);
            if (record instanceof RatingTable table) {
                table.setValues(new HecDoubleArray(ati), new HecDoubleArray(rate));
            }
            if (record.write() < 0) {
                JOptionPane.showMessageDialog(this, Messages.getString("SnowpacWiz_WriteFailed"),
                        getTitle(), JOptionPane.ERROR_MESSAGE);
                return;
            }
            selector.select(row.pairedDataName);
        }
        closeDialog();
    }

    @Override
    public void release() {
        if (splineWorker != null) {
            splineWorker.cancel(false);
        }
        super.release();
    }

    private String atiUnits() {
        return Messages.getString(unitSystem == 2 ? "SnowpacWiz_Units_Ati_SI" : "SnowpacWiz_Units_Ati_US");
    }

    private String meltUnits() {
        return Messages.getString(unitSystem == 2 ? "SnowpacWiz_Units_Melt_SI" : "SnowpacWiz_Units_Melt_US");
    }

    private String rateUnits() {
        return Messages.getString(unitSystem == 2 ? "SnowpacWiz_Units_Meltrate_SI" : "SnowpacWiz_Units_Meltrate_US");
    }

    /**
     * @return a text as a number, or the fallback where it is blank or no number
     */
    private static double parse(String text, double fallback) {
        if (text == null || text.isBlank()) {
            return fallback;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
