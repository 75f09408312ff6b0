/*
 * Builds a subbasin's constant monthly baseflow editor and collects its value fields. It types a
 * rate into one field and applies it, then checks that the rate lands in the matching month of the
 * baseflow method and that the subbasin is marked modified.
 */
package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.gui.widgets.ValueField;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.baseflow.MonthlyConstantBaseflow;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A subbasin's constant monthly baseflow tab: the baseflow of each month is typed in its own
 * row, and the month's value reaches the method.
 */
class MonthlyConstantPanelTest {

    @Test
    void aMonthsBaseflowTypedInItsRowReachesTheMethod() {
        BasinModel model = new BasinModel("Basin");
        Subbasin subbasin = new Subbasin(model);
        // The assertion reads the rate from this object, so the panel built next must write into
        // the same object.
        MonthlyConstantBaseflow baseflow = (MonthlyConstantBaseflow) subbasin.baseflowElement(BaseflowMethod.MONTHLY_CONSTANT);
        MonthlyConstantPanel panel = new MonthlyConstantPanel(subbasin, model);
        List<ValueField> fields = new ArrayList<>();
        for (Component child : panel.getComponents()) {
            if (child instanceof ValueField field) {
                fields.add(field);
            }
        }
        assertEquals(12, fields.size());

        // Field index 2 is checked against month index 2 below, so the fields follow month order.
        fields.get(2).setText("4.5");
        assertTrue(panel.apply());
        assertEquals(4.5, baseflow.getMonthlyRate(2).value(), 1e-9);
        assertTrue(subbasin.isModified());
    }
}
