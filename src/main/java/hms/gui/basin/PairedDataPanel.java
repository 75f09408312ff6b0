package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.NodeType;
import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.FormColumns;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.ModelBase;
import hms.model.data.DataRecord;
import hms.model.data.AnnualPattern;
import hms.model.data.grid.DataType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Editor of one paired data table of the project: its description and units above, and its
 * rows below, typed in a table whose edits reach the table at once, so that its graph follows
 * them. Rows can be added and removed with the buttons below the table. The updaters of this
 * package set its title and text and enable its fields on the event dispatch thread; the date,
 * time, value, location and boundary fields that they also set are not shown for a table.
 */
public class PairedDataPanel extends ElementPanel {

    /** Number of empty rows offered below the table's rows for typing new ones. */
    private static final int SPARE_ROWS = 10;

    /** The project, which tells whether edits may be saved. */
    final transient ModelBase project;

    /** The kind of data the table holds. */
    final DataType seriesKind;

    /** The rows as typed; blank while no row holds a value. */
    final transient ValuesModel valuesModel;

    /** The table edited. */
    private final transient DataRecord record;

    final JLabel titleLabel = new JLabel();
    final ValueField textField = new ValueField(20);
    final ValueField nameField = new ValueField(20);
    final SelectableComboBox<String> entryTypeCombo;
    final ValueField dateField = new ValueField(10);
    final ValueField timeField = new ValueField(10);
    final ValueField endDateField = new ValueField(10);
    final ValueField unitsField = new ValueField(10);
    /** Units of the independent column; {@link #unitsField} holds those of the others. */
    final ValueField xUnitsField = new ValueField(10);
    final ValueField valueField = new ValueField(10);
    final SelectableComboBox<String> pointCombo = new SelectableComboBox<>();
    final SelectableComboBox<String> boundaryCombo = new SelectableComboBox<>();
    final JButton tableButton = new JButton();
    final JButton addButton = new JButton(Messages.getString("PD_AddRow"));
    final JButton removeButton = new JButton(Messages.getString("PD_RemoveRow"));

    /**
     * @param project the project the table belongs to
     * @param record  the table edited
     */
    public PairedDataPanel(ModelBase project, DataRecord record) {
        this.project = project;
        this.record = record;
        this.seriesKind = record.getType();
        this.valuesModel = new ValuesModel();
        entryTypeCombo = new SelectableComboBox<>(new Vector<>(List.of(
                Messages.getString("PD_EntryType_Manual"), Messages.getString("PD_EntryType_External"))));
        entryTypeCombo.addActionListener(e -> updateDependentState());
        // The name is changed in the tree, which renames the table everywhere it is used.
        nameField.setEditable(false);
        nameField.setValue(record.getName());
        xUnitsField.setValue(record.getXUnits());
        unitsField.setValue(record.getYUnits());
        new TitleTextUpdater(this, record.getType().getDisplayName()).run();
        new ComponentTextUpdater(this, record.getDescription()).run();

        JPanel form = new JPanel(FormGridLayout.create(FormColumns.THREE));
        form.add(titleLabel);
        form.add(FormGridLayout.filler());
        form.add(FormGridLayout.filler());
        row(form, "PD_Name_L", nameField);
        row(form, "PD_Description_L", textField);
        row(form, "PD_XUnits_L", xUnitsField);
        row(form, "PD_YUnits_L", unitsField);

        JTable table = new JTable(valuesModel);
        // Short enough that the buttons below stay in sight in the explorer's editor area.
        table.setPreferredScrollableViewportSize(new Dimension(300, 12 * table.getRowHeight()));
        addButton.addActionListener(e -> valuesModel.addRow(new Object[valuesModel.getColumnCount()]));
        removeButton.addActionListener(e -> {
            int[] rows = table.getSelectedRows();
            for (int i = rows.length - 1; i >= 0; i--) {
                valuesModel.removeRow(table.convertRowIndexToModel(rows[i]));
            }
            valuesModel.store();
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttons.add(addButton);
        buttons.add(removeButton);

        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        new ControlStateUpdater(this).run();
        table.setEnabled(project.savePermitted());
    }

    private static void row(JPanel form, String key, Component field) {
        form.add(new FormLabel(Messages.getString(key), false));
        form.add(field);
        form.add(FormGridLayout.filler());
    }

    /**
     * Enables the date, time and units only for manual entry; data read from an external source
     * brings its own.
     */
    void updateDependentState() {
        boolean manual = !Messages.getString("PD_EntryType_External").equals(entryTypeCombo.getSelectedItem());
        dateField.setEnabled(manual);
        timeField.setEnabled(manual);
        endDateField.setEnabled(manual);
        unitsField.setEnabled(manual);
        xUnitsField.setEnabled(manual);
    }

    @Override
    public boolean hasChanges(NodeType event) {
        return textField.isModified() || unitsField.isModified() || xUnitsField.isModified();
    }

    /**
     * Writes the description and units to the table; its rows reached it as they were typed.
     */
    @Override
    public boolean apply() {
        if (textField.isModified()) {
            record.setDescription(textField.getValue().trim());
            textField.setValue(record.getDescription());
        }
        if (unitsField.isModified() || xUnitsField.isModified()) {
            record.setUnits(xUnitsField.getValue().trim(), unitsField.getValue().trim(), false);
            xUnitsField.setValue(record.getXUnits());
            unitsField.setValue(record.getYUnits());
        }
        return true;
    }

    @Override
    public void dispose() {
        disposed = true;
    }

    /**
     * The rows of the table as typed: the independent values in the first column, a date of the
     * pattern year for an annual pattern, and one column for each curve. A cell takes a number,
     * or is left empty; other text is refused with a message.
     */
    final class ValuesModel extends DefaultTableModel {

        /** The record is a pattern, whose first column holds dates. */
        private final boolean dates = record instanceof AnnualPattern;

        ValuesModel() {
            super(columnNames(record), 0);
            int curves = getColumnCount() - 1;
            String[] x = record.getColumn(0);
            for (int row = 0; row < x.length; row++) {
                Object[] cells = new Object[curves + 1];
                cells[0] = dates && !x[row].isEmpty() ? date(Double.parseDouble(x[row])) : x[row];
                for (int curve = 1; curve <= curves; curve++) {
                    cells[curve] = record.getColumn(curve)[row];
                }
                addRow(cells);
            }
            for (int i = 0; i < SPARE_ROWS; i++) {
                addRow(new Object[curves + 1]);
            }
        }

        /**
         * @return true when no cell holds a value
         */
        boolean isBlank() {
            for (int row = 0; row < getRowCount(); row++) {
                if (!isEmptyRow(row)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            String text = value == null ? "" : value.toString().trim();
            if (!text.isEmpty() && Double.isNaN(parse(text, column))) {
                JOptionPane.showMessageDialog(PairedDataPanel.this, Messages.getString("PD_InvalidNumber") + ": " + text,
                        titleLabel.getText(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            super.setValueAt(text, row, column);
            store();
        }

        /**
         * Writes the rows that hold a value to the record; an empty cell of such a row stays
         * undefined.
         */
        void store() {
            int columns = getColumnCount();
            List<Integer> rows = new java.util.ArrayList<>();
            for (int row = 0; row < getRowCount(); row++) {
                if (!isEmptyRow(row)) {
                    rows.add(row);
                }
            }
            double[] x = new double[rows.size()];
            double[][] y = new double[columns - 1][rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                x[i] = cell(rows.get(i), 0);
                for (int column = 1; column < columns; column++) {
                    y[column - 1][i] = cell(rows.get(i), column);
                }
            }
            record.setOrdinates(x, y);
        }

        private boolean isEmptyRow(int row) {
            for (int column = 0; column < getColumnCount(); column++) {
                Object value = getValueAt(row, column);
                if (value != null && !value.toString().isBlank()) {
                    return false;
                }
            }
            return true;
        }

        private double cell(int row, int column) {
            Object value = getValueAt(row, column);
            return value == null || value.toString().isBlank() ? DataRecord.UNDEFINED : parse(value.toString(), column);
        }

        /**
         * @return the number the text of a cell stands for: for a pattern's date, its minute in
         *         the pattern year; NaN when the text can't be read
         */
        private double parse(String text, int column) {
            if (dates && column == 0) {
                HecTime time = new HecTime(text, "");
                return time.isDefined() ? time.value() : Double.NaN;
            }
            try {
                return Double.parseDouble(text.trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }

        /**
         * @return the date that a pattern's minute stands for
         */
        private static String date(double minute) {
            HecTime time = new HecTime("01JAN2000", "");
            time.addMinutes((int) minute - time.value());
            return time.date();
        }
    }

    /**
     * @return the names of a record's columns: the independent values, then each curve
     */
    private static Object[] columnNames(DataRecord record) {
        Object[] names = new Object[Math.max(1, record.getCurveCount()) + 1];
        names[0] = Messages.getString("PD_Column_X");
        for (int i = 1; i < names.length; i++) {
            names[i] = Messages.getString("PD_Column_Y");
        }
        return names;
    }
}
