package hms.gui.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The edit rules of the override and parameter tables. */
class EditableTableModelTest {

    /** Edits count against the loaded values until they are saved. */
    @Test
    void editsAreTrackedUntilCleared() {
        EditableTableModel model = new EditableTableModel(
                new Object[][] {{"R1", "2.0"}, {"R2", "3.0"}}, new String[] {"Reach", "K"});
        assertFalse(model.isModified());

        model.setValueAt("2.5", 0, 1);
        assertTrue(model.isCellModified(0, 1));
        assertFalse(model.isCellModified(1, 1));
        assertTrue(model.hasChanges());
        assertEquals("2.0", model.getLastData()[0][1]);

        model.clearModified();
        assertFalse(model.isModified());
        assertArrayEquals(new Object[] {"R1", "2.5"}, model.getCurrentData()[0]);

        // A loaded value replaces the baseline; a current value is an edit.
        model.setOriginalValueAt("4.0", 1, 1);
        assertFalse(model.isModified());
        model.setCurrentValueAt("4.5", 1, 1);
        assertTrue(model.isCellModified(1, 1));
    }

    /** A check box edits a row's override flag, which stays a CheckBoxValue. */
    @Test
    void checkBoxEditKeepsTheOverrideFlag() {
        EditableTableModel model = new EditableTableModel(
                new Object[][] {{new CheckBoxValue(false), "R1"}}, new String[] {"Override", "Reach"});
        model.setValueAt(Boolean.TRUE, 0, 0);
        assertTrue(((CheckBoxValue) model.getValueAt(0, 0)).isChecked());
        assertTrue(model.isCellModified(0, 0));
    }

    /** A locked column, or a read-only table, takes no edit. */
    @Test
    void lockedColumnsAndReadOnlyTablesRefuseEdits() {
        LockableTableModel model = new LockableTableModel(
                new Object[][] {{"S1", "10"}}, new String[] {"Subbasin", "Area"});
        model.setColumnEditable(false, 0);
        assertFalse(model.isCellEditable(0, 0));
        assertTrue(model.isCellEditable(0, 1));

        BasinTable table = new BasinTable(model);
        table.setReadOnly(true);
        assertFalse(table.isCellEditable(0, 1));
    }

    /** The frozen columns keep to the rows as sorted, and take no edit once the table is read-only. */
    @Test
    void frozenColumnsFollowTheSortAndTheReadOnlyFlag() {
        LockableTableModel model = new LockableTableModel(
                new Object[][] {{"S2", "20"}, {"S1", "10"}}, new String[] {"Subbasin", "Area"});
        BasinTable table = new BasinTable(model);
        JScrollPane pane = new JScrollPane(table);
        table.setSortable(true);
        table.setFrozenColumnCount(1);
        JTable frozen = (JTable) ((JPanel) pane.getRowHeader().getView()).getComponent(0);

        table.getRowSorter().toggleSortOrder(1);
        assertEquals("10", table.getValueAt(0, 0));
        assertEquals("S1", frozen.getValueAt(0, 0));

        assertTrue(frozen.isCellEditable(0, 0));
        table.setReadOnly(true);
        assertFalse(frozen.isCellEditable(0, 0));
    }

    /** Rows are added and removed at the end, whatever the model. */
    @Test
    void rowsAreAddedAndRemovedAtTheEnd() {
        EditableTableModel model = new EditableTableModel(
                new Object[][] {{"a"}, {"b"}}, new String[] {"Name"});
        BasinTable table = new BasinTable(model);
        table.addRows(2);
        assertEquals(4, table.getRowCount());
        table.removeRows(3);
        assertEquals(1, table.getRowCount());
        assertEquals("a", model.getValueAt(0, 0));

        LockableTableModel plain = new LockableTableModel(new Object[] {"Name"}, 1);
        JTable other = new BasinTable(plain);
        ((BasinTable) other).addRows(1);
        assertEquals(2, plain.getRowCount());
    }

    /** A fill down copies the first selected row down the selection, where cells take edits. */
    @Test
    void fillDownCopiesTheFirstSelectedRowIntoEditableCells() {
        LockableTableModel model = new LockableTableModel(
                new Object[][] {{"S1", "10", "x"}, {"S2", "20", "y"}, {"S3", "30", "z"}, {"S4", "40", "w"}},
                new String[] {"Subbasin", "Area", "Note"});
        model.setColumnEditable(false, 0);
        BasinTable table = new BasinTable(model);
        table.setCellSelectionEnabled(true);
        table.changeSelection(0, 0, false, false);
        table.changeSelection(2, 1, false, true);

        table.fillDown();

        assertEquals("S2", model.getValueAt(1, 0));
        assertEquals("10", model.getValueAt(1, 1));
        assertEquals("10", model.getValueAt(2, 1));
        assertEquals("40", model.getValueAt(3, 1));
        assertEquals("y", model.getValueAt(1, 2));
    }
}
