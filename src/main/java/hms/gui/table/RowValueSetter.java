package hms.gui.table;

import java.util.List;

/**
 * This interface is used to inject the set of values into a specific row on a
 * table. The table also tells it when the step that holds it is shown and
 * when its values change; the wizard that owns it says when it is shown.
 * Those calls do nothing unless a setter needs them.
 */
public interface RowValueSetter {
    /**
     * index names the row that receives the values.
     */
    void setValuesAt(List<?> values, int index);

    /**
     * Called by the wizard that owns the setter when it is shown.
     */
    default void onShown() {
    }

    /**
     * Called by the table when the wizard step that holds it is shown.
     */
    default void onStepShown() {
    }

    /**
     * Called by the table when its values changed.
     */
    default void onDocumentChanged() {
    }

    /**
     * Called by the table when it holds no rows any more.
     */
    default void clearValues() {
    }
}
