package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import hms.model.basin.BasinModel;
import hms.model.data.AnnualPattern;
import hms.model.data.UnitHydrographTable;
import hms.model.data.grid.DataType;

import org.junit.jupiter.api.Test;

/**
 * The editor of a paired data table, as the explorer shows it for a table's node; the model that
 * tells whether edits may be saved is the project there, any model here.
 */
class PairedDataPanelTest {

    /** Typed rows reach the table at once, empty rows left out; description and units on apply. */
    @Test
    void typedRowsAndUnitsReachTheTable() {
        UnitHydrographTable table = new UnitHydrographTable("UH", DataType.UHG_TABLE);
        PairedDataPanel panel = new PairedDataPanel(new BasinModel("P"), table);
        PairedDataPanel.ValuesModel rows = panel.valuesModel;
        rows.setValueAt("30", 0, 0);
        rows.setValueAt("5", 0, 1);
        rows.setValueAt("60", 2, 0);
        rows.setValueAt("12.5", 2, 1);

        HecDoubleArray values = new HecDoubleArray();
        table.load(values);
        assertArrayEquals(new double[] {5, 12.5}, values.getDoubleArray());
        assertEquals(30, table.getInterval());

        panel.textField.setText("Clark");
        panel.xUnitsField.setText("MIN");
        panel.unitsField.setText("CFS");
        panel.apply();
        assertEquals("Clark", table.getDescription());
        assertEquals("MIN", table.getXUnits());
        assertEquals("CFS", table.getYUnits());
    }

    /** A pattern's dates are shown and typed as dates of the pattern year. */
    @Test
    void patternDatesAreTypedAsDates() {
        AnnualPattern pattern = new AnnualPattern("Season", DataType.PERCENT_PATTERN);
        PairedDataPanel panel = new PairedDataPanel(new BasinModel("P"), pattern);
        panel.valuesModel.setValueAt("01MAR2000", 0, 0);
        panel.valuesModel.setValueAt("80", 0, 1);

        HecTimeArray times = new HecTimeArray();
        pattern.getData(times, new HecDoubleArray());
        assertEquals(new HecTime("01MAR2000", "").value(), times.element(0).value());
        assertEquals("01MAR2000", new PairedDataPanel(new BasinModel("P"), pattern).valuesModel.getValueAt(0, 0));
    }
}
