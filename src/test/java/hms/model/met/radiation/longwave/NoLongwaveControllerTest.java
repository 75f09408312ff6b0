/*
 * Builds a project under a temporary home from one subbasin draining to a sink and a
 * frequency-based storm that needs no gage, then computes a one-hour run. A handler on the
 * longwave controller's logger gathers whatever is logged there during the compute. The test
 * expects the compute to return true and the handler to hold no messages. Before each test the
 * home property is pointed at the temporary folder; afterwards it is put back and the data store
 * cleared.
 */
package hms.model.met.radiation.longwave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;
import hms.model.project.TimingControl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A run whose meteorologic model has no longwave method gives each subbasin's station the
 * method's element, so the compute finds every station's longwave method set and reports no
 * station without one.
 */
class NoLongwaveControllerTest {

    /**
     * One subbasin, Upland, of area 10 drains to the sink Outlet; the met text's Subbasin block
     * matches it by that name.
     */
    private static final String BASIN = String.join("\n",
            "Basin: Creek",
            "End:",
            "",
            "Subbasin: Upland",
            "     Area: 10",
            "     Downstream: Outlet",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    /** A storm that needs no gage; the model names no longwave method. */
    private static final String MET = String.join("\n",
            "Meteorology: Dry",
            "     Unit System: Metric",
            "     Precipitation Method: Frequency Based Hypothetical",
            "     Use Basin Model: Creek",
            "End:",
            "",
            "Precip Method Parameters: Frequency Based Hypothetical",
            "     Exceedance Probability: 10",
            "     Storm Duration: 60",
            "     Intensity Duration: 15",
            "     Depth 5: 10",
            "     Depth 10: 15",
            "     Depth 15: 18",
            "     Depth 30: 25",
            "     Depth 60: 32",
            "End:",
            "",
            "Subbasin: Upland",
            "End:",
            "");

    /**
     * JUnit makes a new folder for each test, which serves as both the home directory and the
     * place for the project and its imported files.
     */
    @TempDir
    Path dir;

    /**
     * The home directory as it was before the test, so it can be put back afterwards.
     */
    private String savedHome;

    @BeforeEach
    void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", savedHome);
        // DataStore is shared static state, so clearing it keeps this run's records from reaching
        // later tests.
        DataStore.clear();
    }

    @Test
    void computeFindsEveryStationsLongwaveElement() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        Path file = dir.resolve("Creek.basin");
        Files.writeString(file, BASIN);
        BasinProxy basinProxy = project.importBasin(file.toString(), "Creek");
        Path metFile = dir.resolve("Dry.met");
        Files.writeString(metFile, MET);
        MetFile metProxy = project.importMet(metFile.toString(), "Dry");
        TimingControl control = project.createNewControl("Window", "", true);
        // A one-hour window at 15-minute steps gives four steps.
        control.setStartDateTime(LocalDateTime.of(2020, 1, 1, 0, 0));
        control.setEndDateTime(LocalDateTime.of(2020, 1, 1, 1, 0));
        control.setTimeInterval(15);
        SimulationRun simulation = new SimulationRun("Run 1");
        simulation.setBasinName("Creek");
        simulation.setMetName("Dry");
        simulation.setControlName("Window");
        project.getRunManager().addRun(simulation);

        // Holds each record published to the controller's logger during the compute.
        List<LogRecord> warnings = new ArrayList<>();
        // The handler only collects records, so flush and close have nothing to do.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord logRecord) {
                warnings.add(logRecord);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger logger = Logger.getLogger(LongwaveRadiationController.class.getName());
        logger.addHandler(handler);
        // The finally block detaches the handler and releases the proxies and project even if the
        // compute throws, so the shared logger keeps no handler for later tests.
        try {
            BasinModel basin = new BasinModel(basinProxy.acquire());
            MeteorologicModel met = new MeteorologicModel(metProxy.acquireModel());
            ComputeRun run = new ComputeRun(project, simulation, true);
            run.setSpecification(simulation);
            run.setBasin(basin);
            run.setMet(met);
            // The subbasins handed to the run are the basin's whole element list, the sink
            // included.
            run.setSubbasins(basin.getElementList());
            assertTrue(run.runCompute());
        } finally {
            logger.removeHandler(handler);
            basinProxy.release();
            metProxy.release();
            manager.closeProject();
        }
        // Messages are compared with an empty list rather than counted, so a failure prints each
        // warning's text.
        assertEquals(List.of(), warnings.stream().map(LogRecord::getMessage).toList());
    }
}
