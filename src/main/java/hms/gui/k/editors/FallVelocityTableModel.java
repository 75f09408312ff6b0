/*
 * Presents a one-column table whose cells are the rows' fall velocity names. A row may be a
 * FallVelocityEntry itself or a ReachComponents composite that holds one. entryAt resolves both
 * kinds before any get, set or modified check.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.model.basin.BasinElement;

import java.util.List;

public class FallVelocityTableModel extends EntityTableBase {
    private static final String FALL_VELOCITY_COLUMN = Messages.getString("BasinSed_FallVelocity_L");

    FallVelocityTableModel(BasinTypeContext run) {
        super(run);

        // Uses the same array builder as SedimentTable, so the header text here and the editor's
        // column lookups stay equal.
        this.columnNames = defaultColumnNames();
    }

    static String[] defaultColumnNames() {
        return new String[]{FALL_VELOCITY_COLUMN};
    }

    @Override
    void addElement(BasinElement element) {
        super.addElement(element);

        // The insert event covers only the last index, so it matches when super.addElement appends
        // at the end; with three rows after the add, both bounds are 2.
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    @Override
    public List<String> getResetParameters() {
        return List.of();
    }

    private FallVelocityEntry entryAt(int row) {
        Object value = this.rows.get(row);

        if (value instanceof FallVelocityEntry) {
            return (FallVelocityEntry) value;
        }

        if (value instanceof ReachComponents) {
            FallVelocityEntry entry = ((ReachComponents) value).getComponent(FallVelocityEntry.class);

            if (entry != null) {
                return entry;
            }
        }

        // A row of any other type, or a composite without a FallVelocityEntry child, fails here
        // for every accessor.
        throw new IllegalStateException("Row " + row + " is not a CohesivePotentialMethodEntity or composite with a Cohesive child");
    }

    @Override
    public Object getValueAt(int row, int column) {
        final FallVelocityEntry entry = entryAt(row);

        if (column == 0) {
            return entry.getFallVelocity();
        }

        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        final FallVelocityEntry entry = entryAt(row);

        // String.valueOf turns a null value into the text "null" instead of throwing.
        String text = String.valueOf(value);

        if (column == 0) {
            entry.setFallVelocity(text);
        }
    }

    @Override
    public boolean isCellModified(int row, int column) {
        final FallVelocityEntry entry = entryAt(row);

        if (column == 0) {
            return entry.isFallVelocityModified();
        }

        return false;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the single fall velocity column is editable; any other index is refused.
        return column == 0;
    }
}
