package hms.gui.results.timeslider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Hms;
import hms.TemporaryHomeTest;
import hms.fileio.FeatureSet;
import hms.fileio.SpatialFeature;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.hdf.HdfLock;
import hms.model.basin.Subbasin;
import hms.model.data.ChangeListenerBase;
import hms.model.data.DataStore;
import hms.model.data.SpatialVariable;
import hms.results.ComputedRun;
import hms.spatial.hdfwriter.SpatialResultsWriter;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import mil.army.usace.hec.vortex.geo.WktFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.io.WKTReader;

/**
 * The time slider with a run that wrote no spatial results: it moves through the run's own steps,
 * until a project is closed; and with a run of two gridded subbasins, each of which wrote its own
 * records of the same variables.
 */
class TimeSliderPanelTest extends TemporaryHomeTest {

    /** A basin of two gridded subbasins, whose cells writeCells makes. */
    private static final String GRIDDED = String.join("\n", "Basin: Network", "     Unit System: Metric", "End:", "",
            "Subbasin: Upland", "     Area: 1", "     File: Network.sqlite", "     Downstream: Outlet", "End:", "",
            "Subbasin: Lowland", "     Area: 1", "     File: Network.sqlite", "     Downstream: Outlet", "End:", "",
            "Sink: Outlet", "End:", "");

    /** A storm of an hour over both subbasins of the gridded basin. */
    private static final String STORM = String.join("\n", "Meteorology: Storm", "     Unit System: Metric",
            "     Precipitation Method: Frequency Based Hypothetical", "     Use Basin Model: Network", "End:", "",
            "Precip Method Parameters: Frequency Based Hypothetical", "     Exceedance Probability: 10",
            "     Convert to Annual Series: No", "     Storm Duration: 60", "     Intensity Duration: 15",
            "     Intensity Position: 50", "     Depth 5: 10", "     Depth 10: 15", "     Depth 15: 18",
            "     Depth 30: 25", "     Depth 60: 32", "     Depth-Area Reduction Method: None", "End:", "",
            "Subbasin: Upland", "End:", "", "Subbasin: Lowland", "End:", "");

    /**
     * Stops the sliders made here from following the compute specification chosen. The program's
     * one slider follows it for the program's life, but these would follow it through the tests
     * after this one, each opening the chosen run's results file on the event thread, which makes
     * the file in that test's project folder, at times while the folder is being deleted.
     */
    @AfterEach
    void stopFollowingTheSpecification() throws ReflectiveOperationException {
        Field listeners = DataStore.class.getDeclaredField("specificationListeners");
        listeners.setAccessible(true);
        for (Object listener : (List<?>) listeners.get(null)) {
            if (listener.getClass().getEnclosingClass() == TimeSliderPanel.class) {
                ((ChangeListenerBase) listener).reset();
            }
        }
    }

    @Test
    void runWithoutSpatialResultsSpansItsOwnWindow() throws Exception {
        String basin = String.join("\n", "Basin: Network", "End:", "", "Source: Inflow",
                "     Flow Method: Constant Flow", "     Discharge: 5", "End:", "");
        new Hms(false, false);
        TimeSliderPanel panel = new TimeSliderPanel();
        try (ComputedRun computed = new ComputedRun(home, basin)) {
            DataStore.setComputeSpecification(computed.simulation, TimeSliderPanelTest.class);
            // The slider loads the run's results on the event thread.
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });

            TimeSliderState state = panel.getState();
            assertNull(state.getVariable());
            assertEquals(LocalDateTime.of(2020, 1, 1, 0, 0), state.getTimeWindow().getStart().toLocalDateTime());
            assertEquals(LocalDateTime.of(2020, 1, 1, 6, 0), state.getTimeWindow().getEnd().toLocalDateTime());
            assertEquals(60, state.getTimeWindow().getInterval());
            assertFalse(panel.isPopupSuppressed());
        }
        // A project closed, as another is opened, empties the slider.
        Hms.hmsEngine().createProject("Other", home.resolve("Other").toString(), "");
        Hms.hmsEngine().closeProject();
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(panel.isPopupSuppressed());
        DataStore.setComputeSpecification(null, TimeSliderPanelTest.class);
    }

    /**
     * Each of two gridded subbasins writes its cells' incremental and cumulative precipitation:
     * the slider lists each variable once.
     */
    @Test
    void variablesOfTwoGriddedSubbasinsAreListedOnce() throws Exception {
        new Hms(false, false);
        TimeSliderPanel panel = new TimeSliderPanel();
        try (ComputedRun computed = new ComputedRun(home, GRIDDED, STORM, project -> writeCells())) {
            DataStore.setComputeSpecification(computed.simulation, TimeSliderPanelTest.class);
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });

            JComboBox<?> variables = (JComboBox<?>) panel.getComponent(0);
            assertEquals(List.of("Cumulative Precip", "Incremental Precip"),
                    List.of(variables.getItemAt(0), variables.getItemAt(1)));
            assertEquals(2, variables.getItemCount());
            DataStore.setComputeSpecification(null, TimeSliderPanelTest.class);
        }
    }

    /**
     * The gridded run's writer of spatial results leaves out a variable that names no subbasin
     * and sets up the others; a row queued before another run's write lands at the row of its
     * own run's window.
     */
    @Test
    void writerSetsUpKnownSubbasinsAndKeepsEachRunsRows() throws Exception {
        new Hms(false, false);
        try (ComputedRun computed = new ComputedRun(home, GRIDDED, STORM, project -> writeCells())) {
            // The compute let go of its basin model, which the writer finds the subbasins in.
            computed.run.setBasin(computed.basin);
            SpatialVariable upland = new SpatialVariable(((Subbasin) computed.basin.getElement("Upland")).getVariables().iterator().next());
            SpatialVariable nowhere = new SpatialVariable(upland);
            nowhere.setDescription("Nowhere");
            String path = home.resolve("spatial.h5").toString();
            SpatialResultsWriter writer = new SpatialResultsWriter(path, true);
            assertTrue(writer.write(computed.run, List.of(nowhere, upland)));

            // The last hour, 06:00, is row 5 of the run's window from 01:00. While the file is held,
            // it is queued, and then a run two hours later writes its datasets.
            upland.allocateValues(1);
            upland.setValue(0, 7.0);
            upland.setTime(LocalDateTime.of(2020, 1, 1, 6, 0));
            HdfLock.lock();
            try {
                writer.queueWrite(List.of(upland));
                computed.run.setTimeOverride(LocalDateTime.of(2020, 1, 1, 2, 0), LocalDateTime.of(2020, 1, 1, 8, 0));
                writer.write(computed.run, List.of(upland));
            } finally {
                HdfLock.unlock();
            }
            writer.close();

            SpatialResultsWriter reader = new SpatialResultsWriter(path, false);
            assertEquals(List.of("Upland"), reader.getRecords().stream().map(SpatialVariable::getDescription).toList());
            assertArrayEquals(upland.getFloatValues(), reader.readColumn(upland));
            reader.close();
        }
    }

    /**
     * Writes a cell of 1 km2 for each subbasin in the basin's cell file.
     */
    private void writeCells() {
        try {
            List<SpatialFeature> cells = new ArrayList<>();
            String[][] shapes = {{"Upland", "POLYGON ((0 1000, 1000 1000, 1000 2000, 0 2000, 0 1000))"},
                {"Lowland", "POLYGON ((0 0, 1000 0, 1000 1000, 0 1000, 0 0))"}};
            for (String[] shape : shapes) {
                cells.add(SpatialFeature.builder().setGeometry(new WKTReader().read(shape[1]))
                        .setAttributes(List.of(StringAttribute.of("subbasin", shape[0]))).build());
            }
            VectorFileWriter.builder().setPath(home.resolve("Creek").resolve("Network.sqlite").toString())
                    .setLayerName("discretization").build().write(FeatureSet.of(cells, WktFactory.fromEpsg(26915)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
