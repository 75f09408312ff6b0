package hms.results;

import hms.TemporaryHomeTest;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.io.TimeSeriesContainer;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinEventListener;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.RecordUnits;
import hms.model.data.gage.SeriesRecord;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.ComputeRun;
import hms.model.project.ProjectListener;
import hms.model.project.SimulationRun;
import hms.util.HecTimeConverter;
import hms.util.TaskRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Whether a computed run is still current: a change of its basin model, its meteorologic model or
 * its control makes it out of date, and a new compute makes it current again; a run read from the
 * project's run file watches its basin model too.
 */
class ElementStatusManagerTest extends TemporaryHomeTest {

    private static final String BASIN = String.join("\n",
            "Basin: Network",
            "     Version: 4.11",
            "     Unit System: Metric",
            "End:",
            "",
            "Subbasin: Hill",
            "     Downstream: Outlet",
            "     Area: 25.5",
            "     LossRate: Initial Constant",
            "     Initial Loss: 2.0",
            "     Constant Rate: 1.0",
            "     Percent Impervious Area: 10.0",
            "     Transform: SCS",
            "     Lag: 30",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    private static final String STORM = String.join("\n",
            "Meteorology: Storm",
            "     Unit System: Metric",
            "     Precipitation Method: Frequency Based Hypothetical",
            "     Use Basin Model: Network",
            "End:",
            "",
            "Precip Method Parameters: Frequency Based Hypothetical",
            "     Exceedance Probability: 10",
            "     Storm Duration: 60",
            "     Intensity Duration: 15",
            "     Intensity Position: 50",
            "     Depth 5: 10",
            "     Depth 10: 15",
            "     Depth 15: 18",
            "     Depth 30: 25",
            "     Depth 60: 32",
            "End:",
            "",
            "Subbasin: Hill",
            "End:",
            "");

    /** Specified average precipitation: the subbasin takes the depths of the gage Rain. */
    private static final String GAGED = String.join("\n",
            "Meteorology: Storm",
            "     Unit System: Metric",
            "     Precipitation Method: Specified Average",
            "     Use Basin Model: Network",
            "End:",
            "",
            "Precip Method Parameters: Specified Average",
            "End:",
            "",
            "Subbasin: Hill",
            "     Gage: Rain",
            "End:",
            "");


    @Test
    void changesOfTheModelsAndControlPutARunOutOfDateUntilItIsComputedAgain() throws Exception {
        try (ComputedRun computed = new ComputedRun(home, BASIN, STORM)) {
            // Computed again while its meteorologic model stays loaded: loading that model gives
            // its subbasins' components the time of the load.
            assertTrue(recompute(computed.simulation));
            ElementStatusManager status = DataStore.getRunManager();
            assertTrue(status.isRunCurrent("Run 1"));

            // A subbasin's parameter, as its editor applies it; the outlet below it follows.
            BasinProxy basin = DataStore.getProject().getBasinProxy("Network");
            basin.acquire().getElement("Hill").setArea(new HecDouble(30.0));
            basin.release();
            assertFalse(status.isElementCurrent("Run 1", "Outlet"));
            assertTrue(recompute(computed.simulation));
            assertTrue(status.isRunCurrent("Run 1"));

            MetFile met = DataStore.getProject().getMetProxy("Storm");
            met.acquireModel().setDescription("Wetter");
            met.release();
            assertFalse(status.isElementCurrent("Run 1", "Hill"));
            assertTrue(recompute(computed.simulation));
            assertTrue(status.isRunCurrent("Run 1"));

            DataStore.getProject().findControl("Six Hours").setTimeInterval(30);
            assertFalse(status.isRunCurrent("Run 1"));
            assertTrue(recompute(computed.simulation));
            assertTrue(status.isRunCurrent("Run 1"));
        }
    }

    @Test
    void aRunReadFromTheRunFileHearsOfItsBasinModelsChanges() throws Exception {
        Path projectFile;
        try (ComputedRun computed = new ComputedRun(home, BASIN, STORM)) {
            DataStore.getProject().saveAll();
            projectFile = Path.of(DataStore.getProject().projectDirectory(), "Creek.hms");
        }
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.openProject(projectFile.toFile(), new HashMap<>());
        try {
            AtomicBoolean told = new AtomicBoolean();
            new ProjectListener(project.getRunManager().getRun("Run 1")) {
                @Override
                public void onUpdate() {
                    told.set(true);
                }
            };
            BasinProxy basin = project.getBasinProxy("Network");
            basin.acquire().getElement("Hill").setArea(new HecDouble(30.0));
            basin.release();
            assertTrue(told.get());
        } finally {
            manager.closeProject();
        }
    }

    @Test
    void aRunComputedSavedAndReopenedIsCurrentUntilItsMetModelChanges() throws Exception {
        Path projectFile;
        try (ComputedRun computed = new ComputedRun(home, BASIN, STORM)) {
            assertTrue(recompute(computed.simulation));
            DataStore.getProject().saveAll();
            projectFile = Path.of(DataStore.getProject().projectDirectory(), "Creek.hms");
        }
        ProjectManager manager = new ProjectManager(false);
        manager.openProject(projectFile.toFile(), new HashMap<>());
        try {
            // The meteorologic model is loaded after the compute and kept loaded while it is
            // edited, as its editor does, with the basin model open as in its map.
            ElementStatusManager status = DataStore.getRunManager();
            BasinProxy basin = DataStore.getProject().getBasinProxy("Network");
            basin.acquire();
            MetFile met = DataStore.getProject().getMetProxy("Storm");
            MeteorologicModel model = met.acquireModel();
            try {
                assertTrue(status.isRunCurrent("Run 1"));
                model.setDescription("Wetter");
                assertFalse(status.isElementCurrent("Run 1", "Hill"));
            } finally {
                met.release();
                basin.release();
            }
        } finally {
            manager.closeProject();
        }
    }

    /**
     * An edited meteorologic model is saved on its last release and, under its own lock, loads the
     * basin models it uses; a status check on another thread loads the same basin model meanwhile
     * and tells the basin's listeners under the basin's lock. Both must finish, the edit saved.
     */
    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void aMetModelReleasedWhileAStatusCheckLoadsItsBasinModelIsSaved() throws Exception {
        Path projectFile;
        try (ComputedRun computed = new ComputedRun(home, BASIN, STORM)) {
            assertTrue(recompute(computed.simulation));
            DataStore.getProject().saveAll();
            projectFile = Path.of(DataStore.getProject().projectDirectory(), "Creek.hms");
        }
        ProjectManager manager = new ProjectManager(false);
        manager.openProject(projectFile.toFile(), new HashMap<>());
        try {
            ElementStatusManager status = DataStore.getRunManager();
            Thread check = new Thread(() -> status.isRunCurrent("Run 1"));
            check.setDaemon(true);
            Thread releaser = Thread.currentThread();
            CountDownLatch loading = new CountDownLatch(1);
            // Registered before the meteorologic model's own listener, it holds the check's load
            // until the release below has begun.
            BasinProxy basin = DataStore.getProject().getBasinProxy("Network");
            new BasinEventListener(basin) {
                @Override
                public void basinLoaded(BasinModel model) {
                    if (Thread.currentThread() == check) {
                        loading.countDown();
                        // The release has begun once the releaser has left the latch and stops
                        // again, for this load's lock or for this check's end.
                        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
                        while (releaser.getState() != Thread.State.RUNNABLE && System.nanoTime() < end) {
                            Thread.onSpinWait();
                        }
                        while (releaser.getState() == Thread.State.RUNNABLE && System.nanoTime() < end) {
                            Thread.onSpinWait();
                        }
                    }
                }
            };
            MetFile met = DataStore.getProject().getMetProxy("Storm");
            met.acquireModel().setDescription("Wetter");
            // The basin model is unloaded, and the status tasks the edit queued are done.
            basin.acquire();
            basin.release();
            TaskRunner.submit(() -> { }).get();
            check.start();
            loading.await();
            met.release();
            check.join();
            assertTrue(Files.readString(Path.of(DataStore.getProject().projectDirectory(),
                    met.getFileName())).contains("Description: Wetter"));
        } finally {
            manager.closeProject();
        }
    }

    @Test
    void newValuesOfAGageThatARunReadsPutItOutOfDate() throws Exception {
        SeriesRecord[] rain = new SeriesRecord[1];
        try (ComputedRun computed = new ComputedRun(home, BASIN, GAGED, project -> {
            rain[0] = DataStore.getGageStore().createGage("Rain", "", GageType.PRECIP_GAGE);
            rain[0].setUnitsFromName("//Rain/PRECIP-INC//1HOUR/GAGE/");
            writeDepths(rain[0], 1.0);
        })) {
            assertTrue(recompute(computed.simulation));
            ElementStatusManager status = DataStore.getRunManager();
            assertTrue(status.isRunCurrent("Run 1"));
            writeDepths(rain[0], 2.0);
            assertFalse(status.isElementCurrent("Run 1", "Hill"));
        }
    }

    /**
     * Writes the gage's hourly depths over the run's window through the data store, as the
     * gage's table applies its values.
     */
    private static void writeDepths(SeriesRecord gage, double depth) {
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.numberValues = 7;
        series.times = new int[series.numberValues];
        series.values = new double[series.numberValues];
        for (int i = 0; i < series.numberValues; i++) {
            series.times[i] = HecTimeConverter.localToHecTime(LocalDateTime.of(2020, 1, 1, i, 0)).value();
            series.values[i] = depth;
        }
        series.interval = 60;
        series.setUnits("MM");
        series.setType("PER-CUM");
        RecordUnits.forRecord(gage).addSeries(series);
    }

    /**
     * Computes the run again on copies of its models, as the program's compute does.
     */
    private static boolean recompute(SimulationRun simulation) throws Exception {
        Project project = DataStore.getProject();
        BasinProxy basinFile = project.getBasinProxy(simulation.getBasinName());
        MetFile metFile = project.getMetProxy(simulation.getMetName());
        try {
            BasinModel basin = new BasinModel(basinFile.acquire());
            ComputeRun run = new ComputeRun(project, simulation, true);
            run.setSpecification(simulation);
            run.setBasin(basin);
            run.setMet(new MeteorologicModel(metFile.acquireModel()));
            run.setSubbasins(basin.getElementList());
            return run.runCompute();
        } finally {
            basinFile.release();
            metFile.release();
        }
    }
}
