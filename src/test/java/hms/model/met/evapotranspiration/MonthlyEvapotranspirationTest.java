package hms.model.met.evapotranspiration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeries;
import hec.io.TimeSeriesContainer;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import hms.model.data.DataStore;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.ComputeRun;
import hms.model.project.RunInfo;
import hms.model.project.SimulationRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads a meteorologic model with monthly evapotranspiration from a file and checks a subbasin's
 * evapotranspiration against values worked by hand: each month's depth times its pan coefficient,
 * spread evenly over the minutes of the month.
 */
class MonthlyEvapotranspirationTest {

    private static final String MET = String.join("\n",
            "Meteorology: Dry",
            "     Unit System: Metric",
            "     Evapotranspiration Method: Monthly Evapotranspiration",
            "     Use Basin Model: Creek",
            "End:",
            "",
            "Subbasin: Upland",
            "     Begin Et: Monthly Evapotranspiration",
            "     January: 6.2",
            "     January Coefficient: 0.7",
            "     February: 5.6",
            "     February Coefficient: 0.75",
            "     End Et:",
            "End:",
            "");

    /** The basin model the meteorologic model computes for; it keeps a station for each subbasin. */
    private static final String BASIN = String.join("\n",
            "Basin: Creek",
            "     Unit System: Metric",
            "End:",
            "",
            "Subbasin: Upland",
            "     Area: 10",
            "End:",
            "");

    @TempDir
    Path dir;

    private String savedHome;

    @BeforeEach
    void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", savedHome);
        DataStore.clear();
    }

    /** A run window of one interval after a start; only the start and interval matter here. */
    private static RunInfo window(LocalDateTime start, int minutes) {
        return new RunInfo() {
            @Override
            public LocalDateTime getStartTime() {
                return start;
            }

            @Override
            public LocalDateTime getEndTime() {
                return start.plusMinutes(minutes);
            }

            @Override
            public int getInterval() {
                return minutes;
            }

            @Override
            public ZonedDateTime getSimStart() {
                return null;
            }
        };
    }

    /** The subbasin's monthly table, read from the file through the project. */
    private TableEvapotranspiration readUpland(ProjectManager manager) throws Exception {
        return readUpland(manager, MET);
    }

    /** The subbasin's monthly table, read from a meteorologic model of a text through the project. */
    private TableEvapotranspiration readUpland(ProjectManager manager, String met) throws Exception {
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        Path basinFile = dir.resolve("Creek.basin");
        Files.writeString(basinFile, BASIN);
        project.importBasin(basinFile.toString(), "Creek");
        Path metFile = dir.resolve("Dry.met");
        Files.writeString(metFile, met);
        MetFile metProxy = project.importMet(metFile.toString(), "Dry");
        MeteorologicModel model = metProxy.acquireModel();
        assertEquals(EvapotranspirationKind.MONTHLY_EVAP, model.getEvapMethod());
        return assertInstanceOf(TableEvapotranspiration.class, model.getSubbasin("Upland").getEtComponent());
    }

    /**
     * January: 6.2 mm times 0.7 is 4.34 mm over 31 x 1440 = 44640 minutes, so an hour gets
     * 4.34 x 60 / 44640 = 0.0058333 mm. February 2020 has 29 days: 5.6 x 0.75 = 4.2 mm over 41760
     * minutes, 0.0060345 mm an hour.
     */
    @Test
    void eachHourTakesItsShareOfTheMonthsPanEvaporation() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        TableEvapotranspiration upland = readUpland(manager);

        TimeStep january = TimeStep.first(window(LocalDateTime.of(2019, 1, 15, 6, 0), 60));
        assertEquals(0.0058333333, upland.valueFor(january), 1e-9);

        TimeStep february = TimeStep.first(window(LocalDateTime.of(2020, 2, 10, 0, 0), 60));
        assertEquals(0.0060344828, upland.valueFor(february), 1e-9);
        manager.closeProject();
    }

    /**
     * A run fills the table's series over its window, which the run's start gives it: each hour
     * of January holds its 0.0058333 mm.
     */
    @Test
    void runFillsTheSeriesOverItsWindow() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        TableEvapotranspiration upland = readUpland(manager);
        LocalDateTime start = LocalDateTime.of(2019, 1, 15, 6, 0);
        ComputeRun run = new ComputeRun(null, new SimulationRun("Run 1"), true) {
            @Override
            public int getInterval() {
                return 60;
            }
        };
        run.setTimeOverride(start, start.plusHours(3));
        upland.initialize(run);
        TimeStep step = TimeStep.first(run).next();
        assertEquals(0.0058333333, upland.getDataBuffer().getEndValue(step), 1e-9);
        manager.closeProject();
    }

    /**
     * A model in English units gives its depths in inches, and the run writes them out in
     * millimetres: each hour of January 0.0058333 inches, 0.148167 mm.
     */
    @Test
    void runWritesEnglishDepthsInMillimetres() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        TableEvapotranspiration upland = readUpland(manager, MET.replace("Metric", "English"));
        LocalDateTime start = LocalDateTime.of(2019, 1, 15, 6, 0);
        ComputeRun run = new ComputeRun(null, new SimulationRun("Run 1"), true) {
            @Override
            public int getInterval() {
                return 60;
            }
        };
        run.setTimeOverride(start, start.plusHours(3));
        String file = dir.resolve("Run_1.dss").toString();
        upland.setReference(file, "Upland", "RUN:RUN 1");
        upland.initialize(run);
        DSSPathname path = new DSSPathname(upland.getDataBuffer().getPathname());
        path.setEPart("1HOUR");
        TimeSeriesContainer written = new TimeSeriesContainer();
        written.setFullName(path.pathname());
        assertEquals(0, new HecTimeSeries(file).read(written, false));
        assertEquals("MM", written.units);
        assertEquals(0.0058333333 * 25.4, written.values[0], 1e-9);
        manager.closeProject();
    }

    /**
     * A check task that has an error status still counts down the latch its coordinator waits
     * on, and reports -1.
     */
    @Test
    void taskWithAnErrorStatusReleasesItsCoordinator() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        TableEvapotranspiration upland = readUpland(manager);
        CountDownLatch latch = new CountDownLatch(1);
        upland.doneLatch = latch;
        upland.errorStatus = 1;
        assertEquals(-1, upland.runTask());
        assertEquals(0, latch.getCount());
        manager.closeProject();
    }
}
