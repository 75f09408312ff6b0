package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.basin.loss.LossMethod;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.basin.editor.BasePanel.ParameterRows;
import hms.gui.widgets.ValueField;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

import java.awt.HeadlessException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A subbasin's loss tab as the element editor builds it: a value typed into a parameter's field
 * reaches the loss method only when the tab is applied, and applying marks the subbasin and its
 * basin model changed so the project saves them.
 */
class LossBasePanelTest {

    private static ValueField firstField(ParameterRows rows) {
        return (ValueField) Arrays.stream(rows.getComponents())
                .filter(ValueField.class::isInstance)
                .findFirst()
                .orElseThrow();
    }

    private static ParameterValue firstValue(Subbasin subbasin) {
        return ((UncertaintyParameter) subbasin.getLossRate().getParameters().get(0)).getValue();
    }

    @Test
    void applyWritesTheEditedValueToTheLossMethod() {
        BasinModel model = new BasinModel("Basin");
        Subbasin subbasin = new Subbasin(model);
        subbasin.setLossMethod(LossMethod.INITIAL_CONSTANT);
        InitialLossPanel panel = new InitialLossPanel(subbasin, 1, model);
        ParameterRows rows = (ParameterRows) panel.getEditorComponents();
        ValueField field = firstField(rows);

        field.setText("1.5");
        assertTrue(panel.hasChanges(NodeType.BASIN));
        assertFalse(panel.hasChanges(NodeType.CONTROL));
        // Nothing reaches the model before the tab is applied.
        assertFalse(firstValue(subbasin).isDefined() && firstValue(subbasin).doubleValue() == 1.5);

        assertTrue(panel.apply());
        assertEquals(1.5, firstValue(subbasin).doubleValue(), 1e-9);
        assertTrue(subbasin.isModified());
        assertTrue(model.isModified());
        // The rows are loaded again from the model, so the tab holds no edits after applying.
        assertFalse(panel.hasChanges(NodeType.BASIN));
        panel.release();
    }

    @Test
    void unchangedFieldsLeaveTheSubbasinUnmodified() {
        BasinModel model = new BasinModel("Basin");
        Subbasin subbasin = new Subbasin(model);
        subbasin.setLossMethod(LossMethod.INITIAL_CONSTANT);
        model.setModified(false);
        InitialLossPanel panel = new InitialLossPanel(subbasin, 1, model);

        assertTrue(panel.apply());
        assertFalse(model.isModified());
        panel.release();
    }

    @Test
    void aValueOutOfItsRangeIsRefusedAndTheOldOneKept() {
        BasinModel model = new BasinModel("Basin");
        Subbasin subbasin = new Subbasin(model);
        subbasin.setLossMethod(LossMethod.INITIAL_CONSTANT);
        InitialLossPanel panel = new InitialLossPanel(subbasin, 1, model);
        firstField((ParameterRows) panel.getEditorComponents()).setText("2");
        panel.apply();

        firstField((ParameterRows) panel.getEditorComponents()).setText("-5");
        // The refusal is told in a message, which a machine without a display can't show.
        assertThrows(HeadlessException.class, panel::apply);
        assertEquals(2.0, firstValue(subbasin).doubleValue(), 1e-9);
        panel.release();
    }
}
