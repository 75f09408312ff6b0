package hms.gui.forecast;

import hec.heclib.util.HecDouble;
import hms.gui.table.BasinTable;
import hms.gui.table.EditableTableModel;
import hms.model.forecast.ForecastAlternative;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A fixed tab of the ForecastAlternativeDialog that sets one value for each element of
 * a kind: a table of element names with the value the alternative keeps for
 * each. An empty cell leaves the element its own value. Edits reach the
 * alternative on apply; reset loads the alternative's values again.
 */
abstract class AdjustmentTablePanel extends JPanel {

    final ForecastAlternative alternative;
    private final String[] columnNames;
    /** The element names, in the order of the rows; fixed when the table is built. */
    private List<String> names = List.of();
    BasinTable table;
    private EditableTableModel model;

    /**
     * @param alternative the alternative whose values are shown
     * @param name the tab title, which the dialog also tells the tabs apart by
     * @param columnNames the headers of the name and the value column
     */
    AdjustmentTablePanel(ForecastAlternative alternative, String name, String[] columnNames) {
        this.alternative = alternative;
        this.columnNames = columnNames;
        setName(name);
    }

    /**
     * @return the names of the elements that have a value, in the order to show
     */
    abstract List<String> elementNames();

    /**
     * @param name an element
     * @return the value the alternative keeps for it; unset when it keeps its own
     */
    abstract HecDouble valueOf(String name);

    /**
     * @param name an element
     * @param value the value to keep; unset to leave the element its own
     */
    abstract void store(String name, HecDouble value);

    private Object[][] rows() {
        Object[][] rows = new Object[names.size()][2];
        for (int i = 0; i < rows.length; i++) {
            HecDouble value = valueOf(names.get(i));
            rows[i][0] = names.get(i);
            rows[i][1] = value != null && value.isDefined() ? value.toString() : "";
        }
        return rows;
    }

    /**
     * Builds the table from the alternative's values.
     */
    void build() {
        names = List.copyOf(elementNames());
        model = new EditableTableModel(rows(), columnNames);
        model.setColumnEditable(false, 0);
        model.setColumnEditable(alternative.isEditable(), 1);
        table = new BasinTable(model);
        table.setRowInsertEnabled(false);
        table.setRowAppendEnabled(false);
        table.setRowDeleteEnabled(false);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 10, 10, 10), scrollPane.getBorder()));
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * @return true when a value was edited and not yet applied
     */
    boolean hasChanges() {
        if (table == null) {
            return false;
        }
        table.finishEditing(true);
        return model.isModified();
    }

    /**
     * Hands the edited values to the alternative; the applied values count as loaded.
     */
    void apply() {
        if (!hasChanges()) {
            return;
        }
        for (int row = 0; row < names.size(); row++) {
            if (model.isCellModified(row, 1)) {
                store(names.get(row), new HecDouble(String.valueOf(model.getValueAt(row, 1)).trim()));
            }
        }
        model.clearModified();
    }

    /**
     * Shows the alternative's values again, dropping the edits not applied.
     */
    void reset() {
        if (table == null) {
            return;
        }
        Object[][] rows = rows();
        for (int row = 0; row < rows.length; row++) {
            model.setOriginalValueAt(rows[row][1], row, 1);
            model.setValueAt(rows[row][1], row, 1);
        }
        table.repaint();
    }

    /**
     * Releases the table.
     */
    void dispose() {
        removeAll();
        table = null;
        model = null;
    }
}
