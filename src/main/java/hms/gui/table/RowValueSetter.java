package hms.gui.table;

import java.util.List;

/**
 * This interface is used to inject the set of values into a specific row on a
 * table.
 */
public interface RowValueSetter {
    /**
     * index names the row that receives the values.
     */
    void setValuesAt(List<?> values, int index);
}
