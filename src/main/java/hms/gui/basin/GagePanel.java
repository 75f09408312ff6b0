package hms.gui.basin;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecDouble;
import hec.io.TimeSeriesContainer;

import hms.NodeType;
import hms.Messages;
import hms.gui.combo.GageUnitsChooser;
import hms.gui.table.LockableTableModel;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.FormColumns;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.data.gage.GageType;
import hms.model.data.gage.RecordUnits;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid2.EntryType;
import hms.model.data.time.TimeWindow;
import hms.model.met.depthArea.PrecipAccumulation;
import hms.util.DateTimes;
import hms.util.HecTimeConverter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import mil.army.usace.hec.vortex.util.DssUtil;
import mil.army.usace.hec.vortex.util.UnitUtil;

/**
 * Editor of one time-series gage of the project: its description, where its values come from
 * (typed here and kept in the project's .dss file, or a record of another .dss file), their
 * units and interval and, for typed values, the values of one of its time windows in a table.
 * Edits are written to the gage when it is applied.
 */
public class GagePanel extends ElementPanel {

    /** Intervals a gage's values may be typed at, as the E part of their pathname names them. */
    private static final String[] INTERVALS = { "1MIN", "2MIN", "3MIN", "4MIN", "5MIN", "6MIN", "10MIN", "12MIN",
            "15MIN", "20MIN", "30MIN", "1HOUR", "2HOUR", "3HOUR", "4HOUR", "6HOUR", "8HOUR", "12HOUR", "1DAY" };

    private final transient SeriesRecord gage;

    /** The window whose values the table holds, or null for a gage without one. */
    private final transient TimeWindow window;

    private final ValueField descriptionField = new ValueField(20);
    private final SelectableComboBox<EntryType> sourceCombo = new SelectableComboBox<>(
            new EntryType[] { EntryType.MANUAL_ENTRY, EntryType.EXTERNAL_DSS });
    private final GageUnitsChooser unitsChooser;
    private final SelectableComboBox<String> intervalCombo = new SelectableComboBox<>(INTERVALS);
    private final ValueField fileField = new ValueField(30);
    private final ValueField pathField = new ValueField(30);
    /** The gage's place, in degrees; inverse distance weighs the gage by its distance. */
    private final ValueField latitudeField = new ValueField(10);
    private final ValueField longitudeField = new ValueField(10);
    private final JPanel form = new JPanel(FormGridLayout.create(FormColumns.THREE));

    /** The window's times and the values typed for them. */
    final LockableTableModel values;

    /** Whether a value was typed since the gage was loaded. */
    private boolean valuesModified;

    /**
     * @param gage   the gage edited
     * @param window the time window whose values are shown, or null for the gage's first
     */
    public GagePanel(SeriesRecord gage, TimeWindow window) {
        this.gage = gage;
        this.window = window != null || gage.getWindows().isEmpty() ? window : gage.getWindows().getFirst();
        var source = gage.getRecordRef();
        descriptionField.setValue(gage.getPartB());
        sourceCombo.setValue(source.getEntryType().isManual() ? EntryType.MANUAL_ENTRY : EntryType.EXTERNAL_DSS);
        unitsChooser = GageUnitsChooser.forGageType(gage.getVariableType());
        unitsChooser.onDataSourceChanged(sourceCombo.getSelectedValue());
        unitsChooser.selectUnit(UnitUtil.parse(gage.getUnitsName()), gage.getPrecipType());
        // The E part is shown as the list names it, "15MINUTE" as "15MIN".
        int minutes = HecTimeSeriesBase.getIntervalFromEPart(new DSSPathname(source.getPathname()).ePart());
        intervalCombo.setValue(HecTimeSeriesBase.getEPartFromInterval(minutes > 0 ? minutes : 15));
        fileField.setValue(source.getFileName());
        pathField.setValue(source.getPathname());
        latitudeField.setValue(gage.getLatitude().hasValue() ? String.valueOf(gage.getLatitude().getDegrees()) : "");
        longitudeField.setValue(gage.getLongitude().hasValue() ? String.valueOf(gage.getLongitude().getDegrees()) : "");

        values = new LockableTableModel(new Object[] { Messages.getString("Gage_Time_Column"),
                Messages.getString("Gage_Value_Column") }, 0);
        values.setColumnEditable(false, 0);
        loadValues();
        values.addTableModelListener(e -> valuesModified = true);
        sourceCombo.addActionListener(e -> {
            unitsChooser.onDataSourceChanged(sourceCombo.getSelectedValue());
            layoutRows();
            reloadValues();
        });
        intervalCombo.addActionListener(e -> reloadValues());
        JTable table = new JTable(values);
        table.setPreferredScrollableViewportSize(new Dimension(300, 12 * table.getRowHeight()));

        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        layoutRows();
    }

    /**
     * Lays out the rows that the data source takes: the file and pathname of a record of another
     * file, or the interval of typed values.
     */
    private void layoutRows() {
        boolean manual = sourceCombo.getSelectedValue() == EntryType.MANUAL_ENTRY;
        form.removeAll();
        row("Gage_Description_L", descriptionField);
        row("Gage_DataSource_L", sourceCombo);
        row("Gage_Units_L", unitsChooser);
        row("Gage_Latitude_L", latitudeField);
        row("Gage_Longitude_L", longitudeField);
        if (manual) {
            row("Gage_Interval_L", intervalCombo);
        } else {
            row("Gage_Filename_L", fileField);
            row("Gage_Pathname_L", pathField);
        }
        for (Component child : getComponents()) {
            if (child instanceof JScrollPane) {
                child.setVisible(manual);
            }
        }
        revalidate();
        repaint();
    }

    private void row(String key, Component field) {
        form.add(new FormLabel(Messages.getString(key), false));
        form.add(field);
        form.add(FormGridLayout.filler());
    }

    /**
     * Fills the table with the times of the window, one interval apart from one interval after
     * its start to its end, and the values the gage holds at them.
     */
    private void loadValues() {
        if (window == null || sourceCombo.getSelectedValue() != EntryType.MANUAL_ENTRY) {
            return;
        }
        Map<Integer, Double> held = new HashMap<>();
        TimeSeriesContainer series = gage.getSource().getSeries(window);
        for (int i = 0; series != null && series.times != null && i < series.numberValues; i++) {
            held.put(series.times[i], series.values[i]);
        }
        int minutes = HecTimeSeriesBase.getIntervalFromEPart((String) intervalCombo.getSelectedItem());
        for (LocalDateTime time = window.getLocalStart().plusMinutes(minutes); !time.isAfter(window.getLocalEnd());
                time = time.plusMinutes(minutes)) {
            Double value = held.get(HecTimeConverter.localToHecTime(time).value());
            values.addRow(new Object[] { DateTimes.formatDateAndHourMinute(time),
                    value == null || value <= HecDouble.UNDEFINED ? "" : value.toString() });
        }
    }

    /**
     * Lays out the table again for another interval or data source, keeping the values held at
     * times that remain.
     */
    private void reloadValues() {
        values.setRowCount(0);
        loadValues();
    }

    @Override
    public boolean hasChanges(NodeType event) {
        return descriptionField.isModified() || sourceCombo.isModified() || unitsChooser.isModified()
                || intervalCombo.isModified() || fileField.isModified() || pathField.isModified() || valuesModified
                || latitudeField.isModified() || longitudeField.isModified();
    }

    /**
     * Writes the edits to the gage: typed values go to the project's .dss file at the gage's
     * pathname, in the units and at the interval chosen. A value or place that is no number is
     * refused with a message, and nothing is written.
     */
    @Override
    public boolean apply() {
        double[] typed = typedValues();
        if (typed == null) {
            return false;
        }
        Double latitude = degrees(latitudeField, "Gage_Latitude_L");
        if (latitude != null && latitude.isNaN()) {
            return false;
        }
        Double longitude = degrees(longitudeField, "Gage_Longitude_L");
        if (longitude != null && longitude.isNaN()) {
            return false;
        }
        setPlace(gage.getLatitude(), latitude);
        setPlace(gage.getLongitude(), longitude);
        if (descriptionField.isModified()) {
            gage.setBPart(descriptionField.getValue().trim());
        }
        if (sourceCombo.getSelectedValue() == EntryType.EXTERNAL_DSS) {
            gage.selectRecord(EntryType.EXTERNAL_DSS);
            gage.setFilePathFromName(fileField.getValue().trim());
            gage.setUnitsFromName(pathField.getValue().trim());
        } else {
            applyManual(typed);
        }
        // What was applied is what the fields now hold.
        descriptionField.setValue(descriptionField.getValue());
        sourceCombo.setValue(sourceCombo.getSelectedItem());
        unitsChooser.setValue(unitsChooser.getSelectedItem());
        intervalCombo.setValue(intervalCombo.getSelectedItem());
        fileField.setValue(fileField.getValue());
        pathField.setValue(pathField.getValue());
        latitudeField.setValue(latitudeField.getValue());
        longitudeField.setValue(longitudeField.getValue());
        return true;
    }

    /**
     * @return the degrees typed in a field of the gage's place, null when it is empty, NaN after
     *         a message when it holds text that is no number
     */
    private Double degrees(ValueField field, String key) {
        String text = field.getValue().trim();
        try {
            return text.isEmpty() ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, Messages.getString("Gage_InvalidValue") + ": "
                    + Messages.getString(key) + ", " + text, gage.getName(), JOptionPane.WARNING_MESSAGE);
            return Double.NaN;
        }
    }

    /** Gives the gage's latitude or longitude the degrees typed; an empty field clears it. */
    private static void setPlace(hms.geo.Angle angle, Double degrees) {
        if (degrees == null) {
            angle.clear();
        } else {
            angle.setDegrees(degrees);
        }
    }

    /**
     * Keeps the gage's values in the project's .dss file, at a pathname of its name, type and
     * interval, and writes the values typed.
     */
    private void applyManual(double[] typed) {
        if (!gage.getRecordRef().getEntryType().isManual()) {
            gage.selectRecord(EntryType.MANUAL_ENTRY);
            gage.applyDefaultPath();
            gage.applyDefaultUnits();
        }
        DSSPathname path = new DSSPathname(gage.getRecordRef().getPathname());
        path.setCPart(GageType.getDssPartName(gage.getVariableType(), accumulation()));
        path.setEPart((String) intervalCombo.getSelectedItem());
        if (!path.pathname().equals(gage.getRecordRef().getPathname())) {
            gage.setUnitsFromName(path.pathname());
        }
        if (window != null && (valuesModified || unitsChooser.isModified())) {
            writeValues(typed);
        }
    }

    /**
     * @return the values of the table's rows, undefined where a row is empty; null, after a
     *         message, when a row holds text that is no number
     */
    private double[] typedValues() {
        double[] typed = new double[values.getRowCount()];
        for (int row = 0; row < typed.length; row++) {
            String text = String.valueOf(values.getValueAt(row, 1)).trim();
            try {
                typed[row] = text.isEmpty() || "null".equals(text) ? HecDouble.UNDEFINED
                        : Double.parseDouble(text);
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this, Messages.getString("Gage_InvalidValue") + ": "
                        + values.getValueAt(row, 0) + ", " + text, gage.getName(), JOptionPane.WARNING_MESSAGE);
                return null;
            }
        }
        return typed;
    }

    /**
     * Writes the typed values of the window to the gage's record, as a series of the kind its
     * gage type reads.
     */
    private void writeValues(double[] typed) {
        int minutes = HecTimeSeriesBase.getIntervalFromEPart((String) intervalCombo.getSelectedItem());
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.times = new int[typed.length];
        for (int i = 0; i < typed.length; i++) {
            series.times[i] = HecTimeConverter.localToHecTime(
                    window.getLocalStart().plusMinutes((long) minutes * (i + 1))).value();
        }
        series.values = typed;
        series.numberValues = typed.length;
        series.setType(switch (gage.getVariableType()) {
            case PRECIP_GAGE -> accumulation().getDataType().toString();
            case ET_GAGE, SEDIMENT_LOAD, SUNSHINE_HOURS -> DssDataType.PER_CUM.toString();
            case RADIATION -> DssDataType.PER_AVER.toString();
            default -> DssDataType.INST_VAL.toString();
        });
        RecordUnits writer = RecordUnits.forRecord(gage);
        writer.setUnits(DssUtil.getUnitsString(unitsChooser.selectedUnit()));
        writer.setInterval(minutes);
        writer.addSeries(series);
        valuesModified = false;
    }

    /**
     * @return how precipitation typed in the chosen units accumulates: cumulative for the
     *         cumulative units, incremental otherwise
     */
    private PrecipAccumulation accumulation() {
        String units = unitsChooser.selectedText();
        return Messages.get("Gage_Units_CumIN").equals(units) || Messages.get("Gage_Units_CumMM").equals(units)
                ? PrecipAccumulation.CUMULATIVE_PRECIP : PrecipAccumulation.INCREMENTAL_PRECIP;
    }
}
