/*
 * Table model showing each row's hindered-settling method in column 0 and Richardson-Zaki exponent
 * in column 1. Each cell reads from, writes to, or checks for edits on a
 * HinderedSettlingMethodEntity that is either the row itself or a component of a ReachComponents
 * row.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.model.basin.BasinElement;
import hms.model.basin.erosion.SettlingMethod;

import java.util.List;

public class HinderedSettlingTableModel extends EntityTableBase {

    private static final String methodColumn = Messages.get("BasinSed_HinderedSettlingVelocity_L");
    private static final String exponentColumn = Messages.get("BasinSed_HinderedSettlingVelocity_Exponent_L");

    HinderedSettlingTableModel(BasinTypeContext context) {
        super(context);
        columnNames = columnNames();
    }

    static String[] columnNames() {
        return new String[] {methodColumn, exponentColumn};
    }

    @Override
    void insertRow(BasinElement row) {
        super.insertRow(row);
        // The base insert appends, so the new row is the last index; with three rows afterwards,
        // rows 2 to 2 are reported.
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    @Override
    public List<String> getColumnKeys() {
        return List.of();
    }

    private HinderedSettlingMethodEntity getEntry(int row) {
        Object o = rows.get(row);
        if (o instanceof HinderedSettlingMethodEntity entity) {
            return entity;
        }

        // A composite row counts only if it holds an entity component; a null lookup falls through
        // to the exception.
        if (o instanceof ReachComponents components) {
            HinderedSettlingMethodEntity child = components.getComponent(HinderedSettlingMethodEntity.class);
            if (child != null)
                return child;
        }
        throw new IllegalStateException("Row " + row + " is not a HinderedSettlingMethodEntity or composite with a Cohesive child");
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        HinderedSettlingMethodEntity entity = getEntry(row);
        return switch (column) {
            case 0 -> entity.getMethod();
            case 1 -> entity.getExponent();
            default -> null;
        };

    }

    @Override
    public void setValueAt(Object obj, int row, int column) {
        HinderedSettlingMethodEntity entity = getEntry(row);
        // String.valueOf turns a null cell value into the text "null" rather than failing.
        String s = String.valueOf(obj);
        switch (column) {
            case 0 -> entity.setMethod(s);
            case 1 -> entity.setExponent(s);
        }
    }

    @Override
    public boolean isModified(int row, int column) {
        HinderedSettlingMethodEntity entity = getEntry(row);
        return switch (column) {
            case 0 -> entity.isMethodChanged();
            case 1 -> entity.isExponentChanged();
            default -> false;
        };

    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The method column is always editable; the exponent column only while the row's method is
        // Richardson-Zaki; any other column never.
        if (column == 0) {
            return true;
        } else {
            String s = getEntry(row).getMethod();
            if (column == 1)
                return s.equals(SettlingMethod.RICHARDSON_ZAKI.getName());
        }

        return false;
    }
}
