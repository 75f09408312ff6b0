package hms.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;

import hms.model.basin.BasinElement;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.util.DateTimes;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Computes a run and reads its results file back into a new store: every element's record is
 * found, with its type, its compute time and the outflow series that the compute wrote.
 */
class RunResultsWriterTest {

    private static final String BASIN = String.join("\n",
            "Basin: Network",
            "     Version: 4.11",
            "End:",
            "",
            "Source: Inflow",
            "     Downstream: Outlet",
            "     Flow Method: Constant Flow",
            "     Discharge: 7.5",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    @TempDir
    Path dir;

    private String savedHome;

    @BeforeEach
    void useTemporaryHome() {
        // The program keeps its own files under the home directory; the test's go to its folder.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void resultsOfARunAreReadBackFromItsResultsFile() throws Exception {
        try (ComputedRun computed = new ComputedRun(dir, BASIN)) {
            assertTrue(computed.computed);

            // A new store reads only what the compute wrote to the results file.
            RunResultsWriter reloaded = new RunResultsWriter(computed.simulation);
            for (BasinElement element : computed.basin.getElementList()) {
                ResultData record = reloaded.findElement(element.getName());
                assertNotNull(record, element.getName());
                assertEquals(element.getElementType(), record.getElementType());
                assertTrue(DateTimes.isValid(record.getComputeTime()), element.getName());

                HmsTimeSeries outflow = record.getSeries(SeriesDescriptor.of(SeriesType.OUTFLOW));
                assertNotNull(outflow, element.getName());
                HecDoubleArray values = new HecDoubleArray();
                outflow.getData(values);
                assertTrue(values.numberElements() > 0, element.getName());
                double stored = Double.NEGATIVE_INFINITY;
                for (int i = 0; i < values.numberElements(); i++) {
                    stored = Math.max(stored, values.element(i).value());
                }
                assertEquals(computed.peakOutflow(element), stored, 1e-6, element.getName());
            }
        }
    }
}
