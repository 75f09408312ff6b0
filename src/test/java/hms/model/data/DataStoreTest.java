package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import hec.heclib.util.HecDoubleArray;

import hms.model.Project;
import hms.model.basin.SoilMoistureUnit;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.grid2.EntryType;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The data store keeps what it makes for the open project until another project is opened. */
class DataStoreTest {

    @TempDir
    Path dir;

    @AfterEach
    void closeProject() {
        DataStore.clear();
        DataStore.setProject(null);
    }

    /** Basin models of one project share a soil moisture unit by name; the next project starts afresh. */
    @Test
    void soilUnitsAreSharedWithinAProjectOnly() {
        new Project("First", dir.resolve("First.hms").toString(), "", null, new HashMap<>());
        SoilMoistureUnit unit = DataStore.soilUnits().getUnit("Loam");
        assertSame(unit, DataStore.soilUnits().getUnit(" loam "));
        assertNull(DataStore.soilUnits().getUnit(" "));

        new Project("Second", dir.resolve("Second.hms").toString(), "", null, new HashMap<>());
        assertNotSame(unit, DataStore.soilUnits().getUnit("Loam"));
    }

    /**
     * A paired data table and a grid made in a project are written with it and come back, with
     * the table's values and the grid's record, when the project is opened again.
     */
    @Test
    void tablesAndGridsComeBackWhenTheProjectIsReopened() {
        String file = dir.resolve("Creek.hms").toString();
        Project project = new Project("Creek", file, "", null, new HashMap<>());
        RatingTable table = (RatingTable) DataStore.getPairedDataStore()
                .createPairedData("Spillway", "rated 2019", DataType.STORAGE_OUTFLOW_TABLE);
        table.setValues(new HecDoubleArray(new double[] {0.0, 100.0, 250.0}),
                new HecDoubleArray(new double[] {0.0, 5.5, 20.25}));
        DataReference grid = DataReference.create("Curve Numbers", DataType.SCS_CURVE_NUMBER);
        grid.setDescription("from soils");
        grid.setSource(hms.model.data.grid2.RecordLocation.of(EntryType.EXTERNAL_DSS,
                dir.resolve("grids.dss").toString(), "/SHG/CREEK/CURVE NUMBER///CN/"));
        DataStore.getGridStore().addGrid(grid);
        assertEquals(0, project.saveAll());
        project.releaseReferences();

        new Project("Creek", file, "", null, new HashMap<>());
        RatingTable read = DataStore.getPairedData("Spillway", DataType.STORAGE_OUTFLOW_TABLE);
        assertNotNull(read);
        assertEquals("rated 2019", read.getDescription());
        assertArrayEquals(new String[] {"0.0", "5.5", "20.25"}, read.getColumn(1));
        DataReference found = DataStore.getInstance().getGrid("Curve Numbers", DataType.SCS_CURVE_NUMBER);
        assertNotNull(found);
        assertEquals("from soils", found.getDescription());
        assertEquals(EntryType.EXTERNAL_DSS, found.getSource().getEntryType());
        assertEquals(dir.resolve("grids.dss").toString(), found.getSource().getFileName());
        assertEquals("/SHG/CREEK/CURVE NUMBER///CN/", found.getSource().getPathname());
    }

    /** Units changed with conversion convert the table's values: 2 acre-feet are 2.467 thousand m3. */
    @Test
    void unitsChangedWithConversionConvertTheValues() {
        RatingTable table = (RatingTable) DataStore.getPairedDataStore()
                .createPairedData("Pond", "", DataType.STORAGE_OUTFLOW_TABLE);
        table.setValues(new HecDoubleArray(new double[] {0.0, 2.0}), new HecDoubleArray(new double[] {0.0, 10.0}));
        table.setUnits("AC-FT", "CFS", false);
        table.setUnits("1000 M3", "M3/S", true);
        assertEquals(2.46697, Double.parseDouble(table.getColumn(0)[1]), 1e-5);
        assertEquals(0.283168, Double.parseDouble(table.getColumn(1)[1]), 1e-6);
    }

    /**
     * A paired data table deleted, as its popup does it, leaves the store, those that follow the
     * paired data hear of it, and once saved the project no longer holds it when opened again.
     */
    @Test
    void aDeletedTableIsGoneWhenTheProjectIsReopened() {
        String file = dir.resolve("Creek.hms").toString();
        Project project = new Project("Creek", file, "", null, new HashMap<>());
        DataStore.getPairedDataStore().createPairedData("Spillway", "", DataType.STORAGE_OUTFLOW_TABLE);
        assertEquals(0, project.saveAll());
        List<String> removed = new ArrayList<>();
        new DataAdapter(DataStore.getPairedDataStore()) {
            @Override
            public void onRecordRemoved(DataRecord record) {
                removed.add(record.getName());
            }
        };

        assertNotNull(DataStore.getPairedDataStore().removePairedData("Spillway", DataType.STORAGE_OUTFLOW_TABLE));
        assertEquals(List.of("Spillway"), removed);
        assertEquals(0, project.saveAll());
        project.releaseReferences();

        new Project("Creek", file, "", null, new HashMap<>());
        assertNull(DataStore.getPairedData("Spillway", DataType.STORAGE_OUTFLOW_TABLE));
    }

    /** The DSS files that go with a data file are looked for in the directory given. */
    @Test
    void relatedDssFilesAreFoundInTheGivenDirectory() throws IOException {
        Files.createFile(dir.resolve("storm.dss"));
        Files.createFile(dir.resolve("storm-v6.dss"));
        Files.createFile(dir.resolve("other.dss"));
        Files.createFile(dir.resolve("storm.txt"));
        List<String> related = DataStore.findRelatedFiles("storm", dir.toString());
        assertEquals(List.of(dir.resolve("storm-v6.dss").toString(), dir.resolve("storm.dss").toString()),
                related.stream().sorted().toList());
    }

    /** Saving a data source that has not changed keeps the time of its last change. */
    @Test
    void savingASourceKeepsItsLastModifiedTime() {
        VariantSource source = new VariantSource();
        ZonedDateTime changed = source.getLastModified();

        source.write(new PrintWriter(new StringWriter()));
        assertEquals(changed, source.getLastModified());
    }
}
