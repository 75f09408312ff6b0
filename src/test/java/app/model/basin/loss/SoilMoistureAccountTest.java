package app.model.basin.loss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A soil moisture accounting subbasin read from a .basin file and computed step by step through the
 * subbasin's compute, its excess and the lateral flow of its groundwater layer checked against
 * values worked by hand.
 */
class SoilMoistureAccountTest {

    private static final String BASIN = String.join("\n",
            "Basin: Storm",
            "     Version: 4.11",
            "End:",
            "",
            "Subbasin: Upland",
            "     Area: 3.6",
            "     Downstream: Outlet",
            "     LossRate: Soil Moisture Accounting",
            "     Percent Impervious Area: 0",
            "     Initial Soil Storage Percent: 0",
            "     Initial Gw1 Storage Percent: 0",
            "     Soil Maximum Infiltration: 10",
            "     Soil Storage Capacity: 100",
            "     Soil Tension Capacity: 15",
            "     Soil Maximum Percolation: 4",
            "     Groundwater 1 Storage Capacity: 40",
            "     Groundwater 1 Routing Coefficient: 10",
            "     Groundwater 1 Maximum Percolation: 0",
            "     Transform: SCS",
            "     Lag: 30",
            "     Baseflow: None",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    @TempDir
    Path dir;

    /**
     * The soil infiltrates 10 mm/h times its empty share: of 20 mm it takes 10, 9 (10 held) and
     * 8.5 (19 held, 15 after draining), so the excesses are 10, 11 and 11.5 mm. Above the tension
     * zone's 15 mm the soil drains at 4 mm/h times the empty share of groundwater layer 1: 4 mm in
     * hour 2, 4 × (1 - 3.61935 / 40) = 3.63807 mm in hour 3, 3.34332 mm in hour 4. That layer
     * releases 1 - exp(-1/10) = 0.0951626 of its storage each hour: 0.38065, 0.69063 and 0.94307 mm.
     */
    @Test
    void soilInfiltratesAndDrainsThroughTheGroundwaterLayer() throws IOException {
        double[] precip = { 20.0, 20.0, 20.0, 0.0 };
        double[] excess = { 10.0, 11.0, 11.5, 0.0 };
        double[] lateral = { 0.0, 0.38065, 0.69063, 0.94307 };

        // A basin model loads into the open project.
        new Project("Storm", dir.resolve("Storm.hms").toString(), "", null, null);
        Path file = dir.resolve("Storm.basin");
        Files.writeString(file, BASIN);
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        Subbasin subbasin = assertInstanceOf(Subbasin.class, basin.getElement("Upland"));
        SoilMoistureAccount account = assertInstanceOf(SoilMoistureAccount.class, subbasin.getLossElement());
        assertEquals(1, account.getGroundwaterLayerCount());

        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        ComputeRun run = new ComputeRun(null, new SimulationRun("Run 1"), true) {
            @Override
            public int getInterval() {
                return 60;
            }
        };
        run.setTimeOverride(start, start.plusHours(precip.length));
        run.setBasin(basin);
        List<BasinElement> elements = basin.getElementList();
        run.setSubbasins(elements);
        basin.setTimeWindow(elements, start, start.plusHours(precip.length), 60);
        basin.applyProject(run);

        subbasin.initializeCompute();
        TimeStep step = TimeStep.first(run);
        for (int i = 0; i < precip.length; i++) {
            subbasin.clearComputeState();
            subbasin.getPrecip().setValue(precip[i]);
            subbasin.getPrecip().setComputed(step);
            assertEquals(0, subbasin.computeStep(step, false));
            assertEquals(excess[i], account.getOutputSeries().getEndValue(step), 1e-4, "excess of hour " + (i + 1));
            assertEquals(lateral[i], account.getFirstLayerPercolation().getEndValue(step), 1e-4,
                    "lateral flow of hour " + (i + 1));
            step = step.next();
        }
        assertEquals(100.0 - 16.51861, account.computeDeficit(), 1e-4);
    }
}
