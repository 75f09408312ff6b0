/*
 * Each test starts from a project created and then closed through the application engine, so that
 * ProjectOpener opens it from disk. The first test plants an old-format record file in the project
 * folder and checks that opening the project converts it while keeping its data. The second test
 * edits the version line of the project file and checks that the open is refused and no project is
 * left open.
 */
package hms.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecTimeSeries;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.TemporaryHomeTest;
import hms.model.data.DataStore;
import hms.util.HecTimeConverter;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Opens projects as a command does, off the event thread: a data file of an older version in the
 * project's folder is migrated before the project opens, and a project of a newer version is not
 * opened.
 */
class ProjectOpenerTest extends TemporaryHomeTest {

    /**
     * Saved before the project is closed, because the path is then read only from this field.
     */
    private String projectFile;

    @BeforeEach
    void createAndCloseCreek() {
        // Constructing Hms sets up the engine that Hms.hmsEngine() returns in the steps below.
        new Hms(false, false);
        Hms.hmsEngine().createProject("Creek", home.resolve("Creek").toString(), "");
        projectFile = Hms.hmsEngine().project().projectFileName();
        Hms.hmsEngine().closeProject();
    }

    @AfterEach
    void closeCreek() {
        // Closes whatever project a test left open, and DataStore.clear() empties the static data
        // store, so that no state carries over to the next test.
        Hms.hmsEngine().closeProject();
        DataStore.clear();
    }

    @Test
    void olderDataFileIsMigratedBeforeTheProjectOpens() throws Exception {
        String old = home.resolve("Creek").resolve("rain.dss").toString();
        TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.setFullName("//NORTH/PRECIP-INC/01JAN2020/1HOUR/OBS/");
        // One hourly value, stamped 01:00 on 1 January 2020, matching the 1HOUR interval in the
        // record's path.
        rain.times = new int[] {HecTimeConverter.localToHecTime(LocalDateTime.of(2020, 1, 1, 1, 0)).value()};
        rain.values = new double[] {0.5};
        rain.numberValues = 1;
        rain.interval = 60;
        rain.setUnits("IN");
        rain.setType("PER-CUM");
        HecTimeSeries writer = new HecTimeSeries(old);
        // The write reports status 0 on success.
        assertEquals(0, writer.write(rain));
        writer.close();
        // All files are closed so that the appended bytes below go to a file that the library no
        // longer holds open.
        HecDSSFileAccess.closeAllFiles();
        // The store keeps the format number of the file among its properties, the last written
        // counting; an older program wrote version 6.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(old, true))) {
            out.writeByte(3);
            out.writeUTF("version");
            out.writeUTF("6");
        }
        // The check that the file reads as version 6 confirms the setup before opening the
        // project.
        assertEquals(6, new HecDataManager(old).getDssFileVersion());
        HecDSSFileAccess.closeAllFiles();

        // The opener is given no parent window and the path saved in setup.
        assertEquals(ProjectOpenResult.OPENED, ProjectOpener.openProject(null, projectFile));
        // After the open, the same file reports version 7, and the read below still finds the 0.5
        // value.
        assertEquals(7, new HecDataManager(old).getDssFileVersion());
        TimeSeriesContainer read = new TimeSeriesContainer();
        read.setFullName("//NORTH/PRECIP-INC/01JAN2020/1HOUR/OBS/");
        assertEquals(0, new HecTimeSeries(old).read(read, false));
        assertEquals(0.5, read.values[0], 1e-9);
    }

    @Test
    void projectOfANewerVersionIsNotOpened() throws Exception {
        Path file = Path.of(projectFile);
        // Replaces the first version number in the project file with 99.0, higher than the
        // program's own.
        Files.writeString(file, Files.readString(file).replaceFirst("Version: [0-9.]+", "Version: 99.0"));
        assertEquals(ProjectOpenResult.INCOMPATIBLE, ProjectOpener.openProject(null, projectFile));
        // A refused open leaves no current project.
        assertNull(Hms.hmsEngine().project());
    }
}
