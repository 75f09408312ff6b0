package hms.gui.combo;

import hms.model.data.grid.DataType;

/**
 * Chooses, in a table cell, the gradation curve of a sediment table: a diameter-percent table
 * of the project's paired data.
 */
public class GradationCurveComboBox extends FunctionSelector {

    /**
     * Create the combo box.
     */
    public GradationCurveComboBox() {
        super(DataType.DIAMETER_PERCENT_TABLE);
    }
}
