package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import hms.model.Project;
import hms.model.basin.SoilMoistureUnit;

import java.nio.file.Path;
import java.util.HashMap;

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
}
