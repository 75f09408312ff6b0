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

    private static final String SUBBASIN = String.join("\n",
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
            "     Baseflow: Recession",
            "     Recession Factor: 0.800",
            "     Initial Baseflow: 1.000",
            "     Threshold Flow to Peak Ratio: 0.300",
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
            "     Convert to Annual Series: No",
            "     Storm Duration: 60",
            "     Intensity Duration: 15",
            "     Intensity Position: 50",
            "     Depth 5: 10",
            "     Depth 10: 15",
            "     Depth 15: 18",
            "     Depth 30: 25",
            "     Depth 60: 32",
            "     Depth-Area Reduction Method: None",
            "End:",
            "",
            "Subbasin: Hill",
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

    @Test
    void subbasinRecordsItsPrecipitationLossExcessDirectRunoffAndBaseflow() throws Exception {
        // The storm's model has no shortwave or dew point method; the compute asks them for no
        // data time they cannot have.
        List<LogRecord> faults = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord entry) {
                if (entry.getThrown() instanceof NullPointerException) {
                    faults.add(entry);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("").addHandler(handler);
        try (ComputedRun computed = new ComputedRun(dir, SUBBASIN, STORM)) {
            Logger.getLogger("").removeHandler(handler);
            assertTrue(computed.computed);
            assertTrue(faults.isEmpty(), () -> faults.get(0).getMessage());
            ResultData record = new RunResultsWriter(computed.simulation).findElement("Hill");
            double[] precip = total(record, SeriesType.INCREMENTAL_PRECIP);
            double[] loss = total(record, SeriesType.PRECIP_LOSS);
            double[] excess = total(record, SeriesType.PRECIP_EXCESS);
            // The storm's 32 mm fall in the window; what the loss method keeps is the rest.
            assertEquals(32.0, precip[0], 1e-3);
            assertTrue(loss[0] > 0 && excess[0] > 0);
            assertEquals(precip[0], loss[0] + excess[0], 1e-3);
            // The outflow at its peak is the direct runoff plus the baseflow of that time.
            double[] outflow = total(record, SeriesType.OUTFLOW);
            double[] direct = total(record, SeriesType.DIRECT_FLOW);
            double[] baseflow = total(record, SeriesType.BASEFLOW);
            int peak = (int) outflow[2];
            assertEquals(outflow[1], direct[3 + peak] + baseflow[3 + peak], 1e-3);
        }
    }

    /**
     * @return a stored series of the record: its sum, its peak, the index of the peak, then its
     *         values
     */
    private static double[] total(ResultData record, SeriesType type) {
        HmsTimeSeries series = record.getSeries(SeriesDescriptor.of(type));
        assertNotNull(series, type.getName());
        HecDoubleArray values = new HecDoubleArray();
        series.getData(values);
        double[] result = new double[3 + values.numberElements()];
        result[1] = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < values.numberElements(); i++) {
            // A period series has no value at the window's start.
            double value = Math.max(0.0, values.element(i).value());
            result[0] += value;
            if (value > result[1]) {
                result[1] = value;
                result[2] = i;
            }
            result[3 + i] = value;
        }
        return result;
    }
}
