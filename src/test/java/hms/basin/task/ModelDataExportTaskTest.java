/*
 * Writes three hourly precipitation grids to a DSS file with Vortex and registers that file as the
 * external source of one grid. The grid is then exported through a change set naming it, and the
 * records in the new file are counted. A second export to the now existing file must return null.
 */
package hms.basin.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.grid.GriddedData;

import hms.TemporaryHomeTest;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataStore;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid2.EntryType;

import java.io.File;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import mil.army.usace.hec.vortex.VortexData;
import mil.army.usace.hec.vortex.VortexGrid;
import mil.army.usace.hec.vortex.geo.WktFactory;
import mil.army.usace.hec.vortex.io.DataWriter;

import org.junit.jupiter.api.Test;

/**
 * A model's data exported from its popup menu: every record of a grid it reads, one a time step,
 * is copied into the file the user names, and a file that exists is refused.
 */
class ModelDataExportTaskTest extends TemporaryHomeTest {

    @Test
    void everyStepOfAGridIsCopiedAndAnExistingFileRefused() throws Exception {
        new ProjectManager(false).createProject("Creek", home.resolve("Creek").toString(), "");
        String dss = home.resolve("Radar.dss").toString();
        List<VortexData> hours = new ArrayList<>();
        // For i = 0, 1 and 2, each grid starts at 00:00, 01:00 and 02:00, is one cell of 1000 by
        // 1000, and holds the value i, giving three records in all.
        for (int i = 0; i < 3; i++) {
            ZonedDateTime start = ZonedDateTime.of(2020, 1, 1, i, 0, 0, 0, ZoneOffset.UTC);
            hours.add(VortexGrid.builder().dx(1000).dy(1000).nx(1).ny(1).originX(0).originY(0)
                    .wkt(WktFactory.fromEpsg(26915)).data(new float[] {i}).noDataValue(-9999).units("mm")
                    .shortName("PRECIPITATION").fullName("PRECIPITATION").description("PRECIPITATION")
                    .startTime(start).endTime(start.plusHours(1)).interval(Duration.ofHours(1)).build());
        }
        // All three grids go into Radar.dss in one write.
        DataWriter.builder().destination(dss).data(hours).build().write();
        GriddedData catalog = new GriddedData();
        catalog.setDSSFileName(dss);
        DataReference grid = DataReference.create("Radar", DataType.PRECIPITATION);
        // Only the first catalog pathname becomes the source, yet three records are expected after
        // export, so the export has to reach the other time steps from this one location.
        grid.setDataSource(RecordLocation.create(EntryType.EXTERNAL_DSS, dss, catalog.getCatalog(true, null)[0]));
        // Closes the source file's reader once its pathname is taken, before the export runs.
        catalog.done();
        DataStore.getGridStore().addGrid(grid);
        DataChangeSet layer = new DataChangeSet();
        // The change set names the grid by name and type; it is what tells the export which data
        // to copy.
        layer.add(new DataChange(layer, "Radar", DataType.PRECIPITATION));
        File out = home.resolve("Export.dss").toFile();

        new ModelDataExportTask(new BasinModel("Creek"), out, layer).export();
        HecDSSUtilities copy = new HecDSSUtilities();
        copy.setDSSFileName(out.getPath());
        // Counts the pathnames in the export file; 3 means one record for each hour written above.
        int copied = copy.getCatalog(false, null).length;
        copy.done();

        assertEquals(3, copied);
        // Same model, file and layer as before, so the only difference is that Export.dss now
        // exists.
        assertNull(new ModelDataExportTask(new BasinModel("Creek"), out, layer).export());
    }
}
