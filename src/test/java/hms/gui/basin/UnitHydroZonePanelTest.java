/*
 * Builds a subbasin whose tabular transform names a paired-data unit hydrograph and two passes,
 * then constructs the unit hydrograph panel while a handler on the root logger records every
 * message. The panel must log nothing and must show both settings in enabled controls.
 */
package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TabularTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * A subbasin's user-specified unit hydrograph tab, as the element editor opens it.
 */
class UnitHydroZonePanelTest {

    /**
     * The tab opens on the subbasin's unit hydrograph and passes, both editable, with nothing
     * logged.
     */
    @Test
    void theTabOpensOnTheUnitHydrographAndPassesWithNothingLogged() {
        // The table is added to the shared paired-data store before the transform names it, so the
        // name refers to an existing entry.
        DataStore.pairedData().add(new RatingTable("Meadow UH", DataType.UHG_TABLE));
        BasinModel model = new BasinModel("Basin");
        Subbasin subbasin = new Subbasin(model);
        // The cast on the next line assumes that this method makes getTransform return a
        // TabularTransform.
        subbasin.setTransformMethod(TransformMethod.TABULAR_TRANSFORM);
        TabularTransform transform = (TabularTransform) subbasin.getTransform();
        transform.setUnitHydroName("Meadow UH");
        transform.setPasses("2");
        List<LogRecord> logged = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // A handler on the root logger receives records that named loggers pass up to their
        // parents; finally removes it even if the constructor throws.
        Logger root = Logger.getLogger("");
        root.addHandler(handler);
        UnitHydroZonePanel panel;
        try {
            panel = new UnitHydroZonePanel(subbasin, model);
        } finally {
            root.removeHandler(handler);
        }

        assertEquals(List.of(), logged.stream().map(LogRecord::getMessage).toList());
        assertEquals("Meadow UH", panel.unitHydroCombo.getSelectedItem());
        // The string 2 given to setPasses must come back as the Integer 2, because assertEquals
        // compares boxed objects here.
        assertEquals(2, panel.passesSpinner.getValue());
        assertTrue(panel.unitHydroCombo.isEnabled());
        assertTrue(panel.passesSpinner.isEnabled());
    }
}
