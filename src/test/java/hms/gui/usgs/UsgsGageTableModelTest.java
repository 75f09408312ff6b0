/*
 * Checks how UsgsGageTableModel's check-box column decides which gages are imported. Three records
 * are loaded: two with a location and one empty one; the second is unchecked, the empty row
 * refuses a check, and getSelectedSites and ImportRequest.getEntries both hold only the first.
 * Calling refresh afterwards leaves the table with no rows.
 */
package hms.gui.usgs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

import mil.army.usace.hec.usgs.io.UsgsMonitoringLocation;
import mil.army.usace.hec.usgs.io.UsgsParameter;
import mil.army.usace.hec.usgs.io.UsgsService;
import mil.army.usace.hec.usgs.io.UsgsStatisticId;

/** The query table's check boxes decide which gages the import gets. */
class UsgsGageTableModelTest {

    /**
     * Unchecked gages and rows without a location stay out of the import, and a changed query
     * field empties the table.
     */
    @Test
    void onlyCheckedGagesWithALocationAreImported() {
        ZonedDateTime start = ZonedDateTime.of(2024, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC);
        // Both located gages span the same three days from midnight UTC.
        GageRecord kept = new GageRecord(UsgsMonitoringLocation.from("01646500"), null, start, start.plusDays(3));
        GageRecord dropped = new GageRecord(UsgsMonitoringLocation.from("01594440"), null, start, start.plusDays(3));
        GageRecord missing = GageRecord.empty();

        UsgsGageTableModel model = new UsgsGageTableModel();
        model.setRecords(List.of(kept, dropped, missing));
        assertTrue(model.hasRows());
        // Column 1 shows the location with a "USGS-" prefix.
        assertEquals("USGS-01646500", model.getValueAt(0, 1));

        model.setValueAt(false, 1, 0);
        // The empty row's check cell is not editable, so this true is dropped and the cell still
        // reads false.
        model.setValueAt(true, 2, 0);
        assertFalse(model.isCellEditable(2, 0));
        assertEquals(Boolean.FALSE, model.getValueAt(2, 0));
        assertEquals(List.of(kept), model.getSelectedSites());

        // The request is given getSites(), not the selected sites, yet its entries must hold only
        // the checked gage that has a location.
        ImportRequest request = new ImportRequest(model.getSites(), UsgsService.DAILY, UsgsParameter.DISCHARGE_CFS,
                UsgsStatisticId.MEAN, LocalDateTime.of(2024, 1, 1, 0, 0), LocalDateTime.of(2024, 1, 4, 0, 0), null);
        assertEquals(List.of(kept), request.getEntries());

        model.refresh();
        assertFalse(model.hasRows());
    }
}
