package hms.gui.energybudget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.gui.widgets.ValueField;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.snow.TemperatureIndexSnow;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A subbasin's temperature index snow tab: every value typed is stored when the tab is applied,
 * though the method tells the tab of each value as it is stored.
 */
class TempIndexEditorTest {

    @Test
    void everyValueTypedIsStored() throws Exception {
        Subbasin subbasin = new Subbasin(new BasinModel("Basin"));
        TemperatureIndexSnow snow = (TemperatureIndexSnow) subbasin.snowElement(SnowMethod.TEMPERATURE_INDEX);
        TempIndexEditor panel = new TempIndexEditor(snow);
        List<ValueField> fields = new ArrayList<>();
        for (Component component : panel.getComponents()) {
            if (component instanceof ValueField field) {
                fields.add(field);
            }
        }
        // The rain temperature, the base temperature and the dry rate, in their order.
        fields.get(0).setText("1");
        fields.get(1).setText("0.5");
        fields.get(2).setText("2");
        SwingUtilities.invokeAndWait(panel::applyToModel);

        assertEquals(List.of(1.0, 0.5, 2.0), List.of(snow.getRainTemperature().value(),
                snow.getBaseTemperature().value(), snow.getDryRate().value()));
    }
}
