package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.gui.widgets.ValueField;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A subbasin's main tab: an area typed in and applied is the area that drains to the subbasin,
 * from which a run's summary gives the outflow as a depth.
 */
class SubbasinPanelTest {

    @Test
    void anAppliedAreaIsTheDrainageArea() {
        BasinModel model = new BasinModel("Basin");
        Subbasin subbasin = new Subbasin(model);
        SubbasinPanel panel = new SubbasinPanel(subbasin, model);
        // The description comes first and the area last among the fields.
        ValueField area = (ValueField) Arrays.stream(panel.getComponents()).filter(ValueField.class::isInstance)
                .reduce((first, second) -> second).orElseThrow();

        area.setText("10");
        assertTrue(panel.apply());
        assertEquals(10.0, subbasin.getDrainageArea().getHecDouble().value(), 1e-9);
    }
}
