package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.model.ModelException;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import app.model.basin.loss.CapillarityMethod;
import app.model.basin.loss.GreenAmptMethod;
import app.model.basin.loss.InitialVariable;
import app.model.basin.loss.LossMethod;
import app.model.basin.loss.SoilMoistureAccount;

import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.baseflow.MonthlyConstantBaseflow;
import hms.model.basin.erosion.GrainClassValues;
import hms.model.basin.snow.AlbedoDecayMethod;
import hms.model.basin.snow.DryMeltMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.snow.TemperatureIndexSnow;
import hms.model.basin.transform.KinematicParameters;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.PairedDataStore;
import hms.model.data.DataStore;
import hms.model.data.UnitHydrographTable;
import hms.model.data.RatingTable;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.data.results.StatisticValue;
import hms.model.data.results.SummaryStatistic;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.project.ComputeRun;
import hms.model.project.ElementType;
import hms.model.project.SimulationRun;
import hms.model.project.TimingControl;
import hms.results.ComputedRun;
import hms.util.BasinModelReader;
import hms.util.DateTimes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads a .basin file with a source, a junction and a sink into a project, computes it over a
 * window through the project's run, and checks that the source's flow arrives at the sink; also
 * the network's rules: connections, writing the model back, copying it, and the sediment pass.
 */
class BasinComputeTest {

    private static final String BASIN = String.join("\n",
            "Basin: Network",
            "     Description: a source feeding a sink through a junction",
            "     Version: 4.11",
            "End:",
            "",
            "Source: Inflow",
            "     Downstream: Confluence",
            "     Flow Method: Constant Flow",
            "     Discharge: 12.5",
            "End:",
            "",
            "Junction: Confluence",
            "     Downstream: Outlet",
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
    void sourceFlowArrivesAtSinkThroughTheRun() throws Exception {
        Path file = dir.resolve("Network.basin");
        Files.writeString(file, BASIN);

        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        BasinProxy basinFile = project.importBasin(file.toString(), "Network");
        MetFile metFile = project.createNewMet("No Precipitation", "", false);
        TimingControl control = project.createNewControl("Six Hours", "", true);
        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        control.setStartDateTime(start);
        control.setEndDateTime(start.plusHours(6));
        control.setTimeInterval(60);
        SimulationRun simulation = new SimulationRun("Run 1");
        simulation.setBasinName("Network");
        simulation.setMetName("No Precipitation");
        simulation.setControlName("Six Hours");
        project.getRunManager().addRun(simulation);

        BasinModel basin = basinFile.acquire();
        ComputeRun run = new ComputeRun(project, simulation, true);
        run.setSpecification(simulation);
        run.setBasin(basin);
        // A new meteorologic model takes the program's default precipitation method; the network
        // has no subbasin, so it needs none.
        MeteorologicModel met = metFile.acquireModel();
        met.setPrecipMethod(PrecipMethodType.NONE_PRECIP);
        run.setMet(met);
        run.setSubbasins(basin.getElementList());
        assertTrue(run.runCompute());

        Sink sink = assertInstanceOf(Sink.class, basin.getElement("Outlet"));
        assertEquals(6, run.getStepTotal());
        TimeStep step = TimeStep.first(run);
        for (int i = 1; i <= run.getStepTotal(); i++) {
            assertEquals(12.5, sink.getCombinedInflowSeries().getEndValue(step), 1e-9, "inflow at the sink in step " + i);
            step = step.next();
        }
        basinFile.release();
        metFile.release();
        manager.closeProject();
    }

    /**
     * A model written to its file and read back writes the same file again: each element keeps
     * its methods and their records, a snow's elevation bands, its observed gages and its computation-point settings,
     * and a reservoir its auxiliary connection.
     */
    @Test
    void writtenModelReadsBackUnchanged() throws IOException {
        new Project("Creek", dir.resolve("Creek.hms").toString(), "", null, null);
        Path file = dir.resolve("Creek.basin");
        Files.writeString(file, String.join("\n",
                "Basin: Creek",
                "     Enable Sediment Routing: Yes",
                "End:",
                "",
                "Subbasin: Hillside",
                "     Downstream: Pond",
                "     Area: 10",
                "     Canopy: Simple Canopy",
                "     LossRate: Deficit Constant",
                "     Initial Deficit: 5",
                "     Maximum Deficit: 20",
                "     Percolation Rate: 1",
                "     Transform: Clark",
                "     Time of Concentration: 3",
                "     Storage Coefficient: 4",
                "     Baseflow: Recession",
                "     Recession Factor: 0.5",
                "     Initial Flow/Area Ratio: 1.0",
                "     Observed SWE Gage: Snow Pillow",
                "End:",
                "",
                "Subbasin: Meadow",
                "     Downstream: Channel",
                "     Area: 4",
                "     LossRate: Green Ampt",
                "     Initial Content: 0.1",
                "     Saturated Content: 0.4",
                "     Wetting Front Suction: 50",
                "     Hydraulic Conductivity: 2.5",
                "     Begin Snow: Energy Budget",
                "     Elevation Band: High",
                "     Band Percent: 60",
                "     Initial Swe: 25",
                "     End Elevation Band:",
                "End:",
                "",
                "Reach: Channel",
                "     Downstream: Outlet",
                "     Route: Muskingum Cunge 8-point",
                "     Length: 1200",
                "     Slope: 0.01",
                "End:",
                "",
                "Reservoir: Pond",
                "     Downstream: Outlet",
                "     Route: Outflow Curve",
                "     Routing Curve: Storage-Outflow",
                "     Storage-Outflow Table: Pond Curve",
                "     Initial Storage: 0",
                "     Sediment Method: Brune Variable Trap",
                "     Elevation At Capacity: 105",
                "     Observed Pool Elevation Gage: Pond Level",
                "End:",
                "",
                "Reservoir: Basin",
                "     Downstream: Outlet",
                "     Auxiliary Flow To: Channel",
                "     Route: Specified Outflow",
                "End:",
                "",
                "Subbasin: Grid",
                "     Downstream: Split",
                "     Area: 2",
                "     LossRate: Gridded SCS Curve Number",
                "     Percent Impervious Area: 12",
                "     Erosion: MSDPM",
                "     Transposition Factor: 1.5",
                "     Erosion Flow Rate Threshold: 0.5",
                "End:",
                "",
                "Diversion: Split",
                "     Downstream: Outlet",
                "     Divert To: Pond",
                "     Flow Diverter: Constant",
                "     Maximum Diversion Flow: 7",
                "End:",
                "",
                "Sink: Outlet",
                "     Computation Point: Yes",
                "     Observed Hydrograph Gage: Outlet Flow",
                "     Observed Stage Gage: Outlet Stage",
                "     Reference Flow: 50",
                "     Reference Flow Label: Flood",
                "     Reference Outflow Gage: Gate Flow",
                "     Rating Table Name: Outlet Rating",
                "     Reference Picture: Outlet.png",
                "End:",
                ""));
        Path first = dir.resolve("First.basin");
        assertEquals(0, BasinModel.load(file.toString(), dir.toString(), 2, false, false).write(first.toString()));
        String written = Files.readString(first);
        for (String record : List.of("Area: 10", "Canopy: Simple Canopy", "LossRate: Deficit Constant", "Maximum Deficit: 20",
                "Transform: Clark", "Storage Coefficient: 4", "Baseflow: Recession", "Recession Factor: 0.5",
                "Route: Outflow Curve", "Storage-Outflow Table: Pond Curve", "Wetting Front Suction: 50",
                "Hydraulic Conductivity: 2.5", "Elevation Band: High", "Band Percent: 60.00",
                "Initial Swe: 25.00", "Route: Muskingum Cunge 8-point", "Length: 1200",
                "Elevation At Capacity: 105.00", "Percent Impervious Area: 12", "Transposition Factor: 1.50",
                "Divert To: Pond", "Auxiliary Flow To: Channel", "Maximum Diversion Flow: 7", "Observed SWE Gage: Snow Pillow",
                "Observed Pool Elevation Gage: Pond Level", "Computation Point: Yes", "Observed Hydrograph Gage: Outlet Flow",
                "Observed Stage Gage: Outlet Stage", "Reference Flow: 50", "Reference Flow Label: Flood",
                "Reference Outflow Gage: Gate Flow", "Rating Table Name: Outlet Rating",
                "Reference Picture: " + dir.resolve("Outlet.png"))) {
            assertTrue(written.contains(record), "written file lacks " + record);
        }
        // The program's reader takes back every line the writer wrote: none is left unread.
        BasinModel model = new BasinModel("Creek");
        assertEquals(0, new BasinModelReader().loadBasin(first.toString(), model, dir.toString(), false));
        Path second = dir.resolve("Second.basin");
        assertEquals(0, model.write(second.toString()));
        assertEquals(written, Files.readString(second));
    }

    /**
     * A file that holds no basin model fails to load, and the model it was read into still takes
     * the user's edits as changes.
     */
    @Test
    void modelOfAFileWithoutBasinStillTakesEdits() throws IOException {
        Path file = dir.resolve("Storm.basin");
        Files.writeString(file, String.join("\n", "Meteorology: Storm", "End:", ""));
        BasinModel model = new BasinModel("Storm");
        model.loadModelModified(DateTimes.minDateTime);
        assertEquals(-1, new BasinModelReader().loadBasin(file.toString(), model, dir.toString(), false));
        model.modelModified();
        assertTrue(DateTimes.isValid(model.getLastModifiedTime()));
    }

    /**
     * A subbasin that names its grid cells keeps the link when the program writes its model and
     * reads it again, as it does when a project opens.
     */
    @Test
    void writtenModelKeepsTheCellFileOfItsSubbasins() throws IOException {
        new Project("Creek", dir.resolve("Creek.hms").toString(), "", null, null);
        Path file = dir.resolve("Creek.basin");
        Files.writeString(file, String.join("\n", "Basin: Creek", "     Version: 4.13", "End:", "",
                "Subbasin: Grid", "     Area: 2", "     File: Creek.sqlite", "End:", ""));
        assertEquals(0, BasinModel.load(file.toString(), dir.toString(), 2, false, false).write(file.toString()));

        Subbasin grid = (Subbasin) BasinModel.load(file.toString(), dir.toString(), 2, false, false).getElement("Grid");
        assertEquals(dir.resolve("Creek.sqlite").toString(), grid.getDiscretization().getFilePath());
    }

    /**
     * A copy of a model keeps each subbasin's snow with its parameters and choices, both the copy
     * a run computes and the project's copy made through the model's file.
     */
    @Test
    void copiedModelKeepsTheSnowOfItsSubbasins() throws IOException {
        Project project = new Project("Creek", dir.resolve("Creek.hms").toString(), "", null, null);
        Path file = dir.resolve("Source.basin");
        Files.writeString(file, String.join("\n", "Basin: Creek", "End:", "", "Subbasin: Hillside", "     Area: 10", "End:", ""));
        BasinProxy original = project.importBasin(file.toString(), "Creek");
        BasinModel model = original.acquire();
        TemperatureIndexSnow snow = (TemperatureIndexSnow) ((Subbasin) model.getElement("Hillside"))
                .snowElement(SnowMethod.TEMPERATURE_INDEX);
        snow.setBaseTemperature("0.5");
        snow.setWetMeltRate("4.2");
        snow.getInitialSwe().setFromString("120", 2);
        snow.setDryMeltMethod(DryMeltMethod.ATI_FUNCTION);
        snow.setAtiMeltFunction("Spring ATI");
        snow.setAlbedoDecayCoeffMethod(AlbedoDecayMethod.ANNUAL_PATTERN);

        Subbasin computed = (Subbasin) new BasinModel(model).getElement("Hillside");
        Subbasin saved = (Subbasin) project.copyBasin(original, "Copy", false).acquire().getElement("Hillside");
        for (Subbasin copied : List.of(computed, saved)) {
            TemperatureIndexSnow copy = assertInstanceOf(TemperatureIndexSnow.class, copied.getSnow());
            assertNotSame(snow, copy);
            assertEquals(0.5, copy.getBaseTemperature().value(), 1e-12);
            assertEquals(4.2, copy.getWetMeltRate().value(), 1e-12);
            assertEquals(120.0, copy.getInitialSwe().value(), 1e-12);
            assertEquals(DryMeltMethod.ATI_FUNCTION, copy.getDryMeltMethod());
            assertEquals("Spring ATI", copy.getAtiMeltFunction());
            assertEquals(AlbedoDecayMethod.ANNUAL_PATTERN, copy.getAlbedoDecayCoeffMethod());
        }
    }

    /** The copy of a model a run computes keeps the ratio a source's options give its flow. */
    @Test
    void computedCopyKeepsTheRatioOfASource() throws IOException {
        new Project("Network", dir.resolve("Network.hms").toString(), "", null, null);
        Path file = dir.resolve("Network.basin");
        Files.writeString(file, BASIN);
        BasinModel model = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        assertEquals(0, ((SourceElement) model.getElement("Inflow")).getSourceDetail().setRatio("0.5"));

        SourceElement copy = (SourceElement) new BasinModel(model).getElement("Inflow");
        assertEquals(0.5, copy.getSourceDetail().getRatio().value(), 1e-12);
    }

    /**
     * With sediment routing on, the sediment pass after the flow compute of a copy of the model,
     * as a run computes, carries the load the subbasin's erosion yields each step through the
     * reach's Muskingum sediment routing and the reservoir's release efficiencies to the sink. The
     * clay, with a travel time of an hour and an attenuation of 0.2, leaves the reach in the first
     * hour with C0 = (1 - 0.4)/2.6 of its inflow, and the reservoir releases half of it; the other
     * classes pass the reach and are released whole. The pool's sediment volume grows by the half
     * of the clay it keeps each step and ends at all it kept.
     */
    @Test
    void sedimentPassCarriesEachStepsYieldDownstream() throws IOException {
        PairedDataStore previous = DataStore.getPairedDataStore();
        PairedDataStore store = PairedDataStore.create();
        UnitHydrographTable unitGraph = (UnitHydrographTable) store.createPairedData("UH", "", DataType.UHG_TABLE);
        unitGraph.setValues(60, new HecDoubleArray(new double[] { 0.5, 0.5 }));
        RatingTable curve = (RatingTable) store.createPairedData("GC", "", DataType.DIAMETER_PERCENT_TABLE);
        curve.setValues(new HecDoubleArray(new double[] { 0.004, 0.0625, 2.0, 64.0 }),
                new HecDoubleArray(new double[] { 20.0, 50.0, 90.0, 100.0 }));
        try {
            new Project("Storm", dir.resolve("Storm.hms").toString(), "", null, null);
            Path file = dir.resolve("Storm.basin");
            Files.writeString(file, String.join("\n",
                    "Basin: Storm",
                    "     Enable Sediment Routing: Yes",
                    "     Grade Scale: Simple 4 Class",
                    "End:",
                    "",
                    "Subbasin: Upland",
                    "     Area: 3.6",
                    "     Downstream: Channel",
                    "     LossRate: None",
                    "     Transform: User-Specified Unit Hydrograph",
                    "     Unit Hydrograph: UH",
                    "     Baseflow: None",
                    "     Erosion: MUSLE",
                    "     Erodibility: 0.3",
                    "     Topographic Factor: 1.5",
                    "     Cover Factor: 0.2",
                    "     Practice Factor: 1",
                    "     Erosion Flow Rate Threshold: 1",
                    "     Sediment Concentration Exponent: 1",
                    "     Gradation Curve: GC",
                    "End:",
                    "",
                    "Reach: Channel",
                    "     Downstream: Pond",
                    "     Route: None",
                    "     Sediment Router: Muskingum",
                    "     Clay Travel Time: 1",
                    "     Clay Attenuation: 0.2",
                    "     Silt Travel Time: 0", "     Silt Attenuation: 0",
                    "     Sand Travel Time: 0", "     Sand Attenuation: 0",
                    "     Gravel Travel Time: 0", "     Gravel Attenuation: 0",
                    "     End Sediment Router: Muskingum",
                    "End:",
                    "",
                    "Reservoir: Pond",
                    "     Downstream: Outlet",
                    "     Sediment Method: Efficiency",
                    "     Clay Efficiency: 50",
                    "     Silt Efficiency: 100",
                    "     Sand Efficiency: 100",
                    "     Gravel Efficiency: 100",
                    "     End Sediment Method:",
                    "End:",
                    "",
                    "Sink: Outlet",
                    "End:",
                    ""));
            BasinModel basin = new BasinModel(BasinModel.load(file.toString(), dir.toString(), 2, false, false));
            DataStore.setPairedDataManager(store);
            Subbasin subbasin = assertInstanceOf(Subbasin.class, basin.getElement("Upland"));
            Sink sink = assertInstanceOf(Sink.class, basin.getElement("Outlet"));

            LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
            LocalDateTime end = start.plusHours(4);
            ComputeRun run = new ComputeRun(null, new SimulationRun("Run 1"), true) {
                @Override
                public int getInterval() {
                    return 60;
                }
            };
            run.setTimeOverride(start, end);
            run.setBasin(basin);
            List<BasinElement> elements = basin.getElementList();
            run.setSubbasins(elements);
            basin.setTimeWindow(elements, start, end, 60);
            basin.applyProject(run);
            // Without a meteorologic model each step takes the precipitation set here: 10 mm.
            subbasin.getPrecip().setValue(10.0);
            assertEquals(0, basin.compute(elements, false, start, false, null));

            double total = 0.0;
            double kept = 0.0;
            ReservoirElement pond = assertInstanceOf(ReservoirElement.class, basin.getElement("Pond"));
            ReachElement channel = assertInstanceOf(ReachElement.class, basin.getElement("Channel"));
            TimeStep step = TimeStep.first(run);
            GrainClassValues first = subbasin.getLoadStore().getValues(step);
            assertEquals(0.5 * 0.6 / 2.6 * first.get(0), sink.getSedimentOutflowStore().getValues(step).get(0), 1e-9);
            for (int i = 1; i <= 4; i++) {
                GrainClassValues yield = subbasin.getLoadStore().getValues(step);
                GrainClassValues arrived = sink.getSedimentOutflowStore().getValues(step);
                for (int c = 1; c < yield.size(); c++) {
                    assertEquals(yield.get(c), arrived.get(c), 1e-9, "class " + c + " at the sink in step " + i);
                }
                total += yield.total();
                kept += 0.5 * channel.getSedimentOutflowStore().getValues(step).get(0);
                assertEquals(kept, pond.getSedimentMethod().getAccumulationStore().getValues(step).total(), 1e-9,
                        "the pool's sediment volume in step " + i);
                step = step.next();
            }
            assertTrue(total > 0.0, "the erosion yields sediment");
        } finally {
            DataStore.setPairedDataManager(previous);
        }
    }

    @Test
    void connectionThatMakesALoopIsRefused() throws IOException {
        new Project("Network", dir.resolve("Network.hms").toString(), "", null, null);
        Path file = dir.resolve("Network.basin");
        Files.writeString(file, BASIN);
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);

        BasinElement junction = basin.getElement("Confluence");
        BasinElement reach = basin.createElement("Loop", ElementType.REACH);
        junction.setDownstream(reach, true);

        // The reach lies downstream of the source, so sending it back to the source's junction
        // would feed the junction its own outflow.
        assertEquals(-1, reach.addDownstream(junction, true));
        List<BasinElement> order = basin.getHydrologicOrder();
        assertTrue(order.indexOf(junction) < order.indexOf(reach));
    }

    /** A refused connection leaves the element's present downstream connection in place. */
    @Test
    void refusedConnectionKeepsThePresentOne() throws IOException {
        new Project("Network", dir.resolve("Network.hms").toString(), "", null, null);
        Path file = dir.resolve("Network.basin");
        Files.writeString(file, BASIN);
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);

        BasinElement junction = basin.getElement("Confluence");
        assertEquals(-1, junction.setDownstream(basin.getElement("Inflow"), true));
        assertEquals("Outlet", junction.getDownstream().getName());
    }

    /**
     * The element editor's downstream list leaves out what isUpstreamElement names: the element
     * itself, as well as what drains to it, would feed the element its own outflow.
     */
    @Test
    void downstreamChoicesLeaveOutTheElementAndWhatDrainsToIt() throws IOException {
        new Project("Network", dir.resolve("Network.hms").toString(), "", null, null);
        Path file = dir.resolve("Network.basin");
        Files.writeString(file, BASIN);
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);

        BasinElement junction = basin.getElement("Confluence");
        assertTrue(junction.isUpstreamElement("Confluence"));
        assertTrue(junction.isUpstreamElement("Inflow"));
        assertFalse(junction.isUpstreamElement("Outlet"));
    }

    /**
     * The copy of a model a run computes keeps what the methods hold beside their parameters:
     * the Green-Ampt choices, the monthly baseflows and the kinematic wave planes.
     */
    @Test
    void computedCopyKeepsTheChoicesOfTheMethods() throws IOException {
        BasinModel model = loadHillside(
                "     LossRate: Green Ampt", "     Initial Content: 0.1", "     Saturated Content: 0.4",
                "     Wetting Front Suction: 100", "     Hydraulic Conductivity: 5",
                "     Transform: Kinematic Wave", "     Plane: 1", "     Length: 500", "     Slope: 0.01",
                "     Mannings N: 0.1", "     Percent Area: 100",
                "     Baseflow: Monthly Constant", "     January Baseflow: 3");
        Subbasin copy = (Subbasin) new BasinModel(model).getElement("Hillside");
        GreenAmptMethod loss = assertInstanceOf(GreenAmptMethod.class, copy.lossElement(LossMethod.GREEN_AMPT));
        assertEquals(InitialVariable.WATER_CONTENT, loss.getInitialVariable());
        assertEquals(CapillarityMethod.SUCTION, loss.getCapillarityMethod());
        assertEquals(3.0, ((MonthlyConstantBaseflow) copy.baseflowElement(BaseflowMethod.MONTHLY_CONSTANT))
                .getMonthlyRate(0).value(), 1e-12);
        assertTrue(((KinematicParameters) copy.transformElement(TransformMethod.KINEMATIC_WAVE)).isPlaneUsed(1));
    }

    /**
     * A Green-Ampt loss read with a moisture deficit and a conductivity but no capillarity method:
     * its check counts the missing method as one error, and each parameter it lists has an editor.
     */
    @Test
    void greenAmptWithoutCapillarityMethodIsCountedAndEditsItsParameters() throws IOException {
        BasinModel model = loadHillside("     LossRate: Green Ampt", "     Moisture Deficit: 0.3",
                "     Hydraulic Conductivity: 5");
        Subbasin hillside = (Subbasin) model.getElement("Hillside");
        assertEquals(1, hillside.validateElement());
        GreenAmptMethod loss = (GreenAmptMethod) hillside.getLoss();
        loss.getUserParameters().forEach(loss::createEditor);
    }

    /**
     * The copy of a model a run computes keeps the percent impervious of a gridded loss method,
     * which the gridded methods hold beside their grids.
     */
    @Test
    void computedCopyKeepsThePercentImperviousOfAGriddedLoss() throws IOException {
        for (LossMethod method : List.of(LossMethod.GRIDDED_GREEN_AMPT, LossMethod.GRIDDED_SCS_LOSS,
                LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
            BasinModel model = loadHillside("     LossRate: " + method, "     Percent Impervious Area: 12");
            Subbasin copy = (Subbasin) new BasinModel(model).getElement("Hillside");
            assertEquals(12.0, copy.lossElement(method).getPercentImpervious().value(), 1e-12, method.toString());
        }
    }

    /**
     * The linear reservoir routes the excess, a depth each step, as a flow: 10 mm an hour over
     * 7.2 km2 is 20 m3/s, and a reservoir of K 1 hour that starts empty releases 20 (1 - 1/e)
     * after the first hour.
     */
    @Test
    void linearReservoirRoutesTheExcessAsAFlow() throws IOException {
        Subbasin hillside = computeHillside(loadHillside("     Baseflow: Linear Reservoir",
                "     GW-1 Initial Baseflow: 0", "     GW-1 Baseflow Fraction: 1",
                "     GW-1 Routing Coefficient: 1", "     GW-1 Number Reservoirs: 1"));
        TimeStep first = TimeStep.first(hillside.getComputeRun());
        assertEquals(20.0 * (1.0 - Math.exp(-1.0)), hillside.getPassThroughFlowSeries().getEndValue(first), 1e-6);
    }

    /**
     * Under a soil moisture account the linear reservoir routes the lateral flow of the account's
     * first groundwater layer, not the excess: a depth d over 7.2 km2 in the first hour is 7200 d
     * m3, and one reservoir of K 1 hour that starts empty releases 2 / (2 K + dt) of it, 7200 d
     * / 5400 m3/s, at the hour's end.
     */
    @Test
    void linearReservoirRoutesTheGroundwaterOfASoilMoistureAccount() throws IOException {
        Subbasin hillside = computeHillside(loadHillside("     LossRate: Soil Moisture Accounting",
                "     Initial Soil Storage Percent: 50", "     Initial Gw1 Storage Percent: 50",
                "     Soil Maximum Infiltration: 5", "     Soil Storage Capacity: 50", "     Soil Tension Capacity: 10",
                "     Soil Maximum Percolation: 4", "     Groundwater 1 Storage Capacity: 40",
                "     Groundwater 1 Routing Coefficient: 20", "     Groundwater 1 Maximum Percolation: 1",
                "     Percent Impervious Area: 0", "     Transform: Clark", "     Time of Concentration: 1",
                "     Storage Coefficient: 1", "     Baseflow: Linear Reservoir", "     GW-1 Initial Baseflow: 0",
                "     GW-1 Baseflow Fraction: 1", "     GW-1 Routing Coefficient: 1", "     GW-1 Number Reservoirs: 1"));
        TimeStep first = TimeStep.first(hillside.getComputeRun());
        double lateral = ((SoilMoistureAccount) hillside.getLossElement()).getFirstLayerPercolation().getEndValue(first);
        assertTrue(lateral > 0.0);
        assertEquals(7200.0 * lateral / 5400.0, hillside.getBaseflow().getTimeSeries().getEndValue(first), 1e-9);
        // The excess the account leaves reaches the transform whole.
        assertEquals(10.0 - hillside.getLossSeries().getEndValue(first), hillside.getTransformInputSeries().getEndValue(first), 1e-9);
    }

    /**
     * Under a kinematic wave of two planes with a soil moisture account on the first plane alone,
     * the linear reservoir routes the first plane's 60 percent of the lateral flow, 0.6 · 7200 d
     * / 5400 m3/s, and the second plane, which has no account, adds none.
     */
    @Test
    void linearReservoirRoutesTheGroundwaterOfTheOnlyPlaneWithAnAccount() throws IOException {
        Subbasin hillside = computeHillside(loadHillside("     LossRate: Soil Moisture Accounting",
                "     Initial Soil Storage Percent: 50", "     Initial Gw1 Storage Percent: 50",
                "     Soil Maximum Infiltration: 5", "     Soil Storage Capacity: 50", "     Soil Tension Capacity: 10",
                "     Soil Maximum Percolation: 4", "     Groundwater 1 Storage Capacity: 40",
                "     Groundwater 1 Routing Coefficient: 20", "     Groundwater 1 Maximum Percolation: 1",
                "     Percent Impervious Area: 0", "     Transform: Kinematic Wave", "     Plane: 1",
                "     Length: 500", "     Slope: 0.01", "     Mannings N: 0.1", "     Percent Area: 60", "     Plane: 2",
                "     Length: 500", "     Slope: 0.01", "     Mannings N: 0.1", "     Percent Area: 40",
                "     Baseflow: Linear Reservoir", "     GW-1 Initial Baseflow: 0", "     GW-1 Baseflow Fraction: 1",
                "     GW-1 Routing Coefficient: 1", "     GW-1 Number Reservoirs: 1"));
        TimeStep first = TimeStep.first(hillside.getComputeRun());
        double lateral = ((SoilMoistureAccount) hillside.getLossElement()).getFirstLayerPercolation().getEndValue(first);
        assertTrue(lateral > 0.0);
        assertEquals(0.6 * 7200.0 * lateral / 5400.0, hillside.getBaseflow().getTimeSeries().getEndValue(first), 1e-9);
    }

    /**
     * A soil moisture account whose tension zone holds more than its soil stops the compute
     * before any step, as its check finds.
     */
    @Test
    void tensionAboveTheSoilCapacityStopsTheCompute() throws IOException {
        BasinModel basin = loadHillside("     LossRate: Soil Moisture Accounting", "     Initial Soil Storage Percent: 0",
                "     Soil Maximum Infiltration: 5", "     Soil Storage Capacity: 100", "     Soil Tension Capacity: 150",
                "     Soil Maximum Percolation: 2");
        assertThrows(ModelException.class, () -> computeHillside(basin));
    }

    /**
     * Under rain the linear deficit and constant loss takes its deficit and its percolation only:
     * 10 mm an hour on a deficit of 5 that drains 2 mm an hour loses 7, then 2 each hour; the
     * deficit recovers between storms alone.
     */
    @Test
    void linearDeficitLossRecoversOnlyBetweenStorms() throws IOException {
        Subbasin hillside = computeHillside(loadHillside("     LossRate: Linear Deficit Constant",
                "     Initial Deficit: 5", "     Maximum Deficit: 40", "     Percolation Rate: 2"));
        TimeStep step = TimeStep.first(hillside.getComputeRun());
        for (double expected : new double[] {3.0, 8.0, 8.0, 8.0}) {
            assertEquals(expected, hillside.getTransformInputSeries().getEndValue(step), 1e-9);
            step = step.next();
        }
    }

    /**
     * The dynamic canopy holds its storage capacity, as the simple canopy does: an empty canopy
     * of 2 mm keeps 2 of the first hour's 10 mm, and is full after.
     */
    @Test
    void dynamicCanopyHoldsItsStorageCapacity() throws IOException {
        Subbasin hillside = computeHillside(loadHillside("     Canopy: Dynamic Canopy",
                "     Initial Canopy Storage Percent: 0", "     Canopy Storage Capacity: 2"));
        TimeStep step = TimeStep.first(hillside.getComputeRun());
        for (double expected : new double[] {8.0, 10.0, 10.0, 10.0}) {
            assertEquals(expected, hillside.getTransformInputSeries().getEndValue(step), 1e-9);
            step = step.next();
        }
    }

    /**
     * A diversion of 0.5 m3/s from a source of 2 m3/s with a limit of 4.5 thousand m3 diverts
     * 0.5, 0.5 and then 0.25 m3/s over hourly steps, the limit's 4500 m3, and nothing after. Its
     * statistics hold those flows alone, in SI units like the flows: a peak of 0.5 m3/s and the
     * trapezoids between the flows from the 0.5 m3/s at the window's start, 5400 m3.
     */
    @Test
    void diversionStopsAtItsMaximumVolumeAndSumsWhatItDiverted() throws Exception {
        try (ComputedRun computed = new ComputedRun(dir, String.join("\n", "Basin: Network", "     Unit System: Metric",
                "End:", "", "Source: Inflow", "     Downstream: Split", "     Flow Method: Constant Flow",
                "     Discharge: 2", "End:", "", "Diversion: Split", "     Downstream: Outlet", "     Divert To: Spill",
                "     Flow Diverter: Constant", "     Constant Flow: 0.5", "     End Flow Diverter:",
                "     Maximum Diversion Volume: 4.5", "End:", "", "Sink: Outlet", "End:", "", "Sink: Spill", "End:", ""))) {
            assertTrue(computed.computed);
            TimeStep step = TimeStep.first(computed.run);
            for (double expected : new double[] {0.5, 0.5, 0.25, 0.0, 0.0, 0.0}) {
                assertEquals(expected, computed.basin.getElement("Spill").getOutflowSeries().getEndValue(step), 1e-9);
                step = step.next();
            }
            List<StatisticValue> statistics = computed.basin.getElement("Split").getResults().getResults();
            StatisticValue peak = statistics.stream().filter(s -> s.getType() == SummaryStatistic.DIVERSIONFLOW_MAXIMUM)
                    .findFirst().orElseThrow();
            StatisticValue volume = statistics.stream().filter(s -> s.getType() == SummaryStatistic.DIVERSIONFLOW_VOLUME)
                    .findFirst().orElseThrow();
            assertEquals(0.5, ((HecDouble) peak.getValue()).value(), 1e-9);
            assertEquals("M3", volume.getUnits());
            assertEquals(3600.0 * (0.5 + 0.5 + 0.375 + 0.125), ((HecDouble) volume.getValue()).value(), 1e-6);
        }
    }

    /**
     * A diversion that 10 km2 drain to takes a diverted area of 5 km2, and its check refuses one
     * of 20 km2, larger than its drainage area.
     */
    @Test
    void divertedAreaLargerThanTheDiversionsAreaIsRefused() throws IOException {
        new Project("Creek", dir.resolve("Creek.hms").toString(), "", null, null);
        Path file = dir.resolve("Split.basin");
        for (String area : new String[] {"5", "20"}) {
            Files.writeString(file, String.join("\n", "Basin: Creek", "     Unit System: Metric", "End:", "",
                    "Subbasin: Hill", "     Area: 10", "     Downstream: Split", "End:", "",
                    "Diversion: Split", "     Downstream: Outlet", "     Divert To: Spill",
                    "     Flow Diverter: Constant", "     Constant Flow: 0.5", "     End Flow Diverter:",
                    "     Area Diverter: Specified", "     Diverted Area: " + area, "     End Area Diverter:", "End:", "",
                    "Sink: Outlet", "End:", "", "Sink: Spill", "End:", ""));
            BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
            assertEquals(area.equals("20") ? 1 : 0, basin.getElement("Split").validateElement(), area);
        }
    }

    /**
     * A source that follows a gage of 0, 10, 30, 20, 10, 0 and 0 m3/s sends the gage's 0 at the
     * window's start, and the volumes it sends and the sink takes are the integral of that
     * hydrograph, the trapezoids between all seven ordinates: (10 + 30 + 20 + 10) * 3600 m3.
     */
    @Test
    void gagedSourceStartsFromTheGageAndTheVolumesCoverTheWholeHydrograph() throws Exception {
        try (ComputedRun computed = new ComputedRun(dir, String.join("\n", "Basin: Network", "     Unit System: Metric",
                "End:", "", "Source: Inflow", "     Downstream: Outlet", "     Flow Method: Gage Flow",
                "     Flow Gage: Hydrograph", "End:", "", "Sink: Outlet", "End:", ""), null,
                project -> ComputedRun.gage("Hydrograph", GageType.FLOW_GAGE, "FLOW", "M3/S", 0, 10, 30, 20, 10, 0, 0))) {
            assertTrue(computed.computed);
            BasinElement source = computed.basin.getElement("Inflow");
            assertEquals(0.0, source.getPassThroughFlowSeries().getStartValue(TimeStep.first(computed.run)), 1e-9);
            assertEquals(252000.0, volume(source, SummaryStatistic.OUTFLOW_VOLUME), 1e-6);
            assertEquals(252000.0, volume(computed.basin.getElement("Outlet"), SummaryStatistic.INFLOW_VOLUME), 1e-6);
        }
    }

    /** @return a volume among the statistics of an element's compute */
    private static double volume(BasinElement element, SummaryStatistic type) {
        StatisticValue value = element.getResults().getResults().stream().filter(s -> s.getType() == type)
                .findFirst().orElseThrow();
        return ((HecDouble) value.getValue()).value();
    }

    /** Reads a model of the subbasin "Hillside", of 7.2 km2, with the records given. */
    private BasinModel loadHillside(String... records) throws IOException {
        new Project("Creek", dir.resolve("Creek.hms").toString(), "", null, null);
        Path file = dir.resolve("Hillside.basin");
        Files.writeString(file, String.join("\n", "Basin: Creek", "End:", "", "Subbasin: Hillside", "     Area: 7.2",
                String.join("\n", records), "End:", ""));
        return BasinModel.load(file.toString(), dir.toString(), 2, false, false);
    }

    /** Computes four hourly steps of the model's subbasin, 10 mm of precipitation each. */
    private static Subbasin computeHillside(BasinModel basin) {
        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        ComputeRun run = new ComputeRun(null, new SimulationRun("Run 1"), true) {
            @Override
            public int getInterval() {
                return 60;
            }
        };
        run.setTimeOverride(start, start.plusHours(4));
        run.setBasin(basin);
        List<BasinElement> elements = basin.getElementList();
        run.setSubbasins(elements);
        basin.setTimeWindow(elements, start, start.plusHours(4), 60);
        basin.applyProject(run);
        Subbasin hillside = (Subbasin) basin.getElement("Hillside");
        hillside.getPrecip().setValue(10.0);
        assertEquals(0, basin.compute(elements, false, start, false, null));
        return hillside;
    }
}
