package hms.gui.observed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.BasinModel;
import hms.model.basin.Junction;
import hms.model.basin.Subbasin;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The observed-gage assignment table: what each element's row shows and which edits count. */
class ObservedTableModelTest {

    /**
     * A gage assigned in the table is reported as a change of that element only; a stored gage
     * that no longer exists shows blank, and only subbasins take an SWE gage.
     */
    @Test
    void assigningAGageMarksOnlyThatElementChanged() {
        BasinModel basin = new BasinModel("Basin");
        Subbasin subbasin = new Subbasin(basin);
        subbasin.setName("Sub-1");
        subbasin.setObservedHydrograph("G1");
        Junction junction = new Junction(basin);
        junction.setName("J-1");
        junction.setObservedHydrograph("Removed gage");

        ObservedTableModel model = new ObservedTableModel();
        model.setBasins(List.of(subbasin, junction), Set.of("G1", "G2"), Set.of(), Set.of("S1"));

        assertEquals("G1", model.getValueAt(0, 1));
        assertEquals(SelectableComboBox.EMPTY_SELECTION, model.getValueAt(1, 1));
        assertTrue(model.changedRows().isEmpty());
        assertTrue(model.isCellEditable(0, 3));
        assertFalse(model.isCellEditable(1, 3));
        assertFalse(model.isCellEditable(0, 0));

        model.setValueAt("G2", 0, 1);
        model.setValueAt("S1", 0, 3);

        assertTrue(model.isChanged(0, 1));
        assertTrue(model.isChanged(0, 3));
        assertFalse(model.isChanged(1, 1));
        List<ObservedRow> changed = model.changedRows();
        assertEquals(1, changed.size());
        assertSame(subbasin, changed.get(0).basin());
        assertEquals("G2", changed.get(0).getFlow());
        assertEquals("S1", changed.get(0).getSwe());
    }
}
