package hms.model.data.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import mil.army.usace.hec.vortex.VortexGrid;

import org.junit.jupiter.api.Test;

/** A grid read in other units than the compute's is converted cell by cell. */
class GridConversionsTest {

    /** A cell holding the file's own no-data value stays without data in the converted grid. */
    @Test
    void noDataCellsStayWithoutDataInOtherUnits() {
        VortexGrid inches = VortexGrid.builder().nx(2).ny(1).dx(1).dy(1)
                .data(new float[] {1.0f, -9999.0f}).noDataValue(-9999.0).units("IN").build();
        VortexGrid millimetres = GridConversions.convertUnits(inches, 2);
        assertEquals(25.4, millimetres.getValue(0), 1e-4);
        assertEquals(millimetres.noDataValue(), millimetres.getValue(1), 0.0);
    }
}
