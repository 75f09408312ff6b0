package hms.model.met.depthArea;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.grid.GriddedData;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.fileio.FeatureSet;
import hms.fileio.SpatialFeature;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.grid.raster.RasterFileReader;
import hms.gui.results.timeslider.BasinExporter;
import hms.model.BuiltElement;
import hms.model.Project;
import hms.hdf.HdfFile;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.data.DataStore;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.data.gage.GageType;
import hms.model.data.gage.RecordUnits;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid2.EntryType;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;
import hms.model.project.TimingControl;
import hms.spatial.hdfwriter.SpatialResultsWriter;
import hms.util.HecTimeConverter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NavigableSet;
import java.util.function.Consumer;

import mil.army.usace.hec.vortex.VortexData;
import mil.army.usace.hec.vortex.VortexGrid;
import mil.army.usace.hec.vortex.io.DataWriter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.io.WKTReader;

/**
 * Computes a subbasin through a project's run with a meteorologic model read from a file, and
 * checks the precipitation the subbasin receives each step against values worked by hand. The
 * subbasin has no loss or transform method, so the excess it hands its transform each step is
 * its precipitation.
 */
class PrecipitationRunTest {

    private static final String BASIN = String.join("\n",
            "Basin: Creek",
            "     Unit System: Metric",
            "     Version: 4.13",
            "End:",
            "",
            "Subbasin: Upland",
            "     Area: 10",
            "     Downstream: Outlet",
            "     Latitude Degrees: 40.03",
            "     Longitude Degrees: -99.95",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    private static final LocalDateTime START = LocalDateTime.of(2020, 1, 1, 0, 0);

    /** The coordinate system of the grids and shapes the tests write. */
    private static final String PROJECTION = "PROJCS[\"NAD83 / UTM zone 15N\",GEOGCS[\"NAD83\","
            + "DATUM[\"North_American_Datum_1983\",SPHEROID[\"GRS 1980\",6378137,298.257222101]],"
            + "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"central_meridian\",-93],UNIT[\"metre\",1]]";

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

    /**
     * Writes hourly incremental depths, in millimetres, for a new precipitation gage; the first
     * depth falls in the hour ending an hour after the start.
     */
    private static SeriesRecord recordGage(String name, double... depths) {
        return recordGage(name, 1, depths);
    }

    /**
     * Writes hourly incremental depths, in millimetres, for a new precipitation gage; the first
     * depth falls in the hour ending the given hours after the start.
     */
    private static SeriesRecord recordGage(String name, int firstHour, double... depths) {
        SeriesRecord gage = DataStore.getGageStore().createGage(name, "rain", GageType.PRECIP_GAGE);
        gage.setUnitsFromName("//" + name + "/PRECIP-INC//1HOUR/GAGE/");
        TimeSeriesContainer series = new TimeSeriesContainer();
        int[] times = new int[depths.length];
        for (int i = 0; i < depths.length; i++) {
            HecTime time = HecTimeConverter.localToHecTime(START.plusHours(i + firstHour));
            times[i] = time.value();
        }
        series.times = times;
        series.values = depths.clone();
        series.numberValues = depths.length;
        series.interval = 60;
        series.setUnits("MM");
        series.setType("PER-CUM");
        RecordUnits.forRecord(gage).addSeries(series);
        return gage;
    }

    /** Reads the run's meteorology before the run lets it go; none when null. */
    private Consumer<ComputeRun> beforeDispose;

    /** Reads the run's results once it computed, before the project closes; none when null. */
    private Consumer<ComputeRun> afterRun;

    /** Whether runSubbasin expects the run to compute; a run its checks refuse gives no depths. */
    private boolean computes = true;

    /** The messages that the run of runSubbasin posts. */
    private final List<String> messages = new ArrayList<>();

    /**
     * Runs the basin with the meteorologic model of a file over a window from the start, and
     * returns the subbasin's precipitation in each step.
     */
    private double[] runSubbasin(ProjectManager manager, Project project, String met, int minutes, int interval)
            throws Exception {
        return runSubbasin(manager, project, BASIN, met, minutes, interval);
    }

    /**
     * Runs a basin of a text with the meteorologic model of a file; see the overload above.
     */
    private double[] runSubbasin(ProjectManager manager, Project project, String basinText, String met, int minutes,
            int interval) throws Exception {
        Path basinFile = dir.resolve("Creek.basin");
        Files.writeString(basinFile, basinText);
        Path metFile = dir.resolve("Storm.met");
        Files.writeString(metFile, met);
        BasinProxy basinProxy = project.importBasin(basinFile.toString(), "Creek");
        MetFile metProxy = project.importMet(metFile.toString(), "Storm");
        TimingControl control = project.createNewControl("Window", "", true);
        control.setStartDateTime(START);
        control.setEndDateTime(START.plusMinutes(minutes));
        control.setTimeInterval(interval);
        SimulationRun simulation = new SimulationRun("Run 1");
        simulation.setBasinName("Creek");
        simulation.setMetName("Storm");
        simulation.setControlName("Window");
        project.getRunManager().addRun(simulation);

        // The compute runs on copies of the models, as it releases the models it ran on.
        BasinModel basin = new BasinModel(basinProxy.acquire());
        ComputeRun run = new ComputeRun(project, simulation, true) {
            @Override
            public void disposeRun() {
                if (beforeDispose != null) {
                    beforeDispose.accept(this);
                }
                super.disposeRun();
            }
        };
        run.setSpecification(simulation);
        run.setBasin(basin);
        run.setMet(new MeteorologicModel(metProxy.acquireModel()));
        run.setSubbasins(basin.getElementList());
        run.getMessageLog().registerObserver(new hms.ErrorObserver() {
            @Override
            public void observeError(String message) {
                messages.add(message);
            }
        });
        assertEquals(computes, run.runCompute());
        if (!computes) {
            basinProxy.release();
            metProxy.release();
            manager.closeProject();
            return null;
        }

        if (afterRun != null) {
            afterRun.accept(run);
        }
        Subbasin upland = assertInstanceOf(Subbasin.class, basin.getElement("Upland"));
        double[] precipitation = new double[run.getStepTotal()];
        TimeStep step = TimeStep.first(run);
        for (int i = 0; i < precipitation.length; i++) {
            precipitation[i] = upland.getTransformInputSeries().getEndValue(step);
            step = step.next();
        }
        basinProxy.release();
        metProxy.release();
        manager.closeProject();
        return precipitation;
    }

    /**
     * Depth weights of 0.75 and 0.25 on gage totals of 10 and 20 mm make a storm of 12.5 mm,
     * which falls as the North gage's pattern of 20, 60, 20 and 0 percent, the only gage with a
     * time weight.
     */
    @Test
    void weightedGagesSpreadTheWeightedTotalOverTheTimeWeightedPattern() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        recordGage("North", 2.0, 6.0, 2.0, 0.0);
        recordGage("South", 0.0, 10.0, 10.0, 0.0);
        String met = String.join("\n",
                "Meteorology: Storm",
                "     Unit System: Metric",
                "     Precipitation Method: Weighted Gages",
                "     Use Basin Model: Creek",
                "End:",
                "",
                "Precip Method Parameters: Weighted Gages",
                "End:",
                "",
                "Gage: North",
                "     Type: Recording",
                "End:",
                "",
                "Gage: South",
                "     Type: Recording",
                "End:",
                "",
                "Subbasin: Upland",
                "     Gage: North",
                "     Depth Weight: 0.75",
                "     Time Weight: 1",
                "     Gage: South",
                "     Depth Weight: 0.25",
                "     Time Weight: 0",
                "End:",
                "");

        double[] precipitation = runSubbasin(manager, project, met, 240, 60);

        double[] expected = {2.5, 7.5, 2.5, 0.0};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], precipitation[i], 1e-6, "precipitation in hour " + (i + 1));
        }
    }

    /**
     * Cumulative depths of 18, 25, 28.884 and 32 mm at 15, 30, 45 and 60 minutes, the 45-minute
     * depth read on the logarithms of depth and duration between 30 and 60 minutes, give blocks of
     * 18, 7, 3.884 and 3.116 mm. With the peak at half the storm the largest falls third, the next
     * after it, the third before it and the smallest first.
     */
    @Test
    void frequencyStormArrangesItsBlocksAroundThePeak() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        String met = String.join("\n",
                "Meteorology: Storm",
                "     Unit System: Metric",
                "     Precipitation Method: Frequency Based Hypothetical",
                "     Use Basin Model: Creek",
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
                "Subbasin: Upland",
                "End:",
                "");

        double[] precipitation = runSubbasin(manager, project, met, 60, 15);

        double d45 = 25.0 * Math.pow(1.5, Math.log(32.0 / 25.0) / Math.log(2.0));
        double[] expected = {32.0 - d45, d45 - 25.0, 18.0, 7.0};
        assertEquals(28.8838, d45, 1e-4);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], precipitation[i], 1e-6, "precipitation in step " + (i + 1));
        }
    }

    /**
     * A hypothetical storm read from a precipitation-frequency grid in ASCII form, which holds no
     * times: the subbasin's shape covers the grid's two cells of 40 and 60 mm, so its storm is
     * 50 mm, spread over the day by the SCS type II pattern.
     */
    @Test
    void frequencyGridStormGivesTheSubbasinTheGridsMeanOverItsShape() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        Path ascii = dir.resolve("pf.asc");
        Files.writeString(ascii, "ncols 2\nnrows 1\nxllcorner 0\nyllcorner 0\ncellsize 1000\nNODATA_value -9999\n40 60\n");
        DataReference grid = DataReference.create("PF100", DataType.PRECIPITATION_FREQUENCY);
        grid.setSource(RecordLocation.of(EntryType.ASCII, ascii.toString(), ""));
        DataStore.getGridStore().addGrid(grid);
        SpatialFeature shape = SpatialFeature.builder()
                .setGeometry(new WKTReader().read("POLYGON ((0 0, 2000 0, 2000 1000, 0 1000, 0 0))"))
                .setAttributes(List.of(StringAttribute.of("name", "Upland"))).build();
        VectorFileWriter.builder().setPath(dir.resolve("Creek").resolve("Creek.sqlite").toString())
                .setLayerName("subbasin2d").build().write(FeatureSet.of(List.of(shape), PROJECTION));
        String met = String.join("\n",
                "Meteorology: Storm",
                "     Unit System: Metric",
                "     Precipitation Method: Hypothetical Storm",
                "     Use Basin Model: Creek",
                "End:",
                "",
                "Precip Method Parameters: Hypothetical Storm",
                "     Precipitation Method: Precipitation Frequency Grid",
                "     Precip-Freq Grid Name: PF100",
                "     Computation Point Basin Name: Creek",
                "     Computation Point Element Name: Outlet",
                "     Storm Type: SCS Type II",
                "     Storm Duration: 1440",
                "     Depth-Area Reduction Method: None",
                "     Uniform Depth: Yes",
                "End:",
                "",
                "Subbasin: Upland",
                "End:",
                "");

        double[] precipitation = runSubbasin(manager, project, met, 1440, 60);

        assertEquals(50.0, Arrays.stream(precipitation).sum(), 1e-6);
    }

    /**
     * A percent pattern renamed from P1 to P3 is counted, and renamed, in each area of an
     * area-dependent storm that names it, and in no other.
     */
    @Test
    void areaDependentStormFollowsARenamedPercentPattern() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        Path metFile = dir.resolve("Storm.met");
        Files.writeString(metFile, String.join("\n",
                "Meteorology: Storm", "     Unit System: Metric", "     Precipitation Method: Hypothetical Storm",
                "End:", "", "Precip Method Parameters: Hypothetical Storm",
                "     Precipitation Method: Point Depth", "     Storm Type: Area Dependent Pattern",
                "     Storm Duration: 1440", "     Pattern Area: 5", "     Pattern Name: P1",
                "     Pattern Area: 50", "     Pattern Name: P2", "     Pattern Area: 500", "     Pattern Name: P1",
                "     Depth-Area Reduction Method: None", "End:", ""));
        MetFile proxy = project.importMet(metFile.toString(), "Storm");
        MeteorologicModel model = proxy.acquireModel();

        assertEquals(2, model.countDataRecords("P1", "P3", DataType.PERCENT_PATTERN));

        HypotheticalStorm storm = assertInstanceOf(HypotheticalStorm.class, model.getPrecipModel());
        AreaDependentPattern pattern = assertInstanceOf(AreaDependentPattern.class, storm.getStormMethod());
        assertEquals(List.of("P3", "P2", "P3"),
                pattern.getPatterns().stream().map(AreaPattern::getPatternName).toList());
        proxy.release();
        manager.closeProject();
    }

    /**
     * Writes the storm of the grid "Radar", whose cells of 1 km hold 10 and 30 mm in the first hour
     * and none in the eleven after it, and the cells of the subbasin Upland in the basin's
     * geometry file: the first grid cell, 1 km2, and the part of the second that holds its centre,
     * 0.6 km2.
     *
     * @return the meteorologic model that takes the grid's precipitation
     */
    private String writeRadarStorm() throws Exception {
        String dss = dir.resolve("Creek").resolve("Storm.dss").toString();
        List<VortexData> hours = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            ZonedDateTime start = START.atZone(ZoneOffset.UTC).plusHours(i);
            hours.add(VortexGrid.builder().dx(1000).dy(1000).nx(2).ny(1).originX(0).originY(0).wkt(PROJECTION)
                    .data(i == 0 ? new float[] {10f, 30f} : new float[2]).noDataValue(-9999).units("mm")
                    .shortName("PRECIPITATION").fullName("PRECIPITATION").description("PRECIPITATION")
                    .startTime(start).endTime(start.plusHours(1)).interval(Duration.ofHours(1)).build());
        }
        DataWriter.builder().destination(dss).data(hours).build().write();
        GriddedData catalog = new GriddedData();
        catalog.setDSSFileName(dss);
        String pathname = catalog.getCatalog(true, null)[0];
        catalog.done();
        DataReference grid = DataReference.create("Radar", DataType.PRECIPITATION);
        grid.setDataSource(RecordLocation.create(EntryType.EXTERNAL_DSS, dss, pathname));
        DataStore.getGridStore().addGrid(grid);
        WKTReader shapes = new WKTReader();
        List<SpatialFeature> cells = new ArrayList<>();
        for (String cell : new String[] {"POLYGON ((0 0, 1000 0, 1000 1000, 0 1000, 0 0))",
                "POLYGON ((1000 0, 1600 0, 1600 1000, 1000 1000, 1000 0))"}) {
            cells.add(SpatialFeature.builder().setGeometry(shapes.read(cell))
                    .setAttributes(List.of(StringAttribute.of("subbasin", "Upland"))).build());
        }
        VectorFileWriter.builder().setPath(dir.resolve("Creek").resolve("Creek.sqlite").toString())
                .setLayerName("discretization").build().write(FeatureSet.of(cells, PROJECTION));
        return String.join("\n",
                "Meteorology: Storm",
                "     Unit System: Metric",
                "     Precipitation Method: Gridded Precipitation",
                "     Use Basin Model: Creek",
                "End:",
                "",
                "Precip Method Parameters: Gridded Precipitation",
                "     Grid Name: Radar",
                "End:",
                "",
                "Subbasin: Upland",
                "End:",
                "");
    }

    /**
     * Under gridded precipitation each cell of the subbasin takes its own initial loss: of an
     * initial loss of 15 mm the first cell's 10 mm are all lost and the second cell's 30 mm leave
     * 15, so the subbasin's excess is 15 x 0.6/1.6 = 5.625 mm, where its mean depth of 17.5 mm
     * would leave 2.5.
     */
    @Test
    void initialLossIsTakenFromEachCellsOwnPrecipitation() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        String met = writeRadarStorm();
        String basin = BASIN.replace("     Area: 10\n", String.join("\n", "     Area: 1.6", "     File: Creek.sqlite",
                "     LossRate: Initial Constant", "     Initial Loss: 15", "     Constant Rate: 0",
                "     Percent Impervious Area: 0", ""));

        double[] excess = runSubbasin(manager, project, basin, met, 720, 60);

        assertEquals(5.625, excess[0], 1e-4);
    }

    /**
     * A gridded curve number loss reads each cell's curve number from its grid, the cells moved
     * into the grid's coordinate system: the first cell's 10 mm fall under a curve number of 90 and
     * the second cell's 30 mm under 80, each losing as the SCS method, and their excesses are
     * weighted by the cells' areas of 1 and 0.6 km2.
     */
    @Test
    void griddedCurveNumbersAreReadForEachCell() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        String met = writeRadarStorm();
        String dss = dir.resolve("Creek").resolve("Cn.dss").toString();
        ZonedDateTime start = START.atZone(ZoneOffset.UTC);
        DataWriter.builder().destination(dss).data(List.of(VortexGrid.builder().dx(1000).dy(1000).nx(2).ny(1).originX(0)
                .originY(0).wkt(PROJECTION).data(new float[] {90f, 80f}).noDataValue(-9999).units("")
                .shortName("CURVE NUMBER").fullName("CURVE NUMBER").description("CURVE NUMBER")
                .startTime(start).endTime(start.plusHours(1)).interval(Duration.ofHours(1)).build())).build().write();
        GriddedData catalog = new GriddedData();
        catalog.setDSSFileName(dss);
        DataReference grid = DataReference.create("CN", DataType.SCS_CURVE_NUMBER);
        grid.setDataSource(RecordLocation.create(EntryType.EXTERNAL_DSS, dss, catalog.getCatalog(true, null)[0]));
        catalog.done();
        DataStore.getGridStore().addGrid(grid);
        String basin = BASIN.replace("     Area: 10\n", String.join("\n", "     Area: 1.6", "     File: Creek.sqlite",
                "     LossRate: Gridded SCS Curve Number", "     Percent Impervious Area: 0",
                "     CurveNumberSource: State Grid", "     CurveNumberGrid: CN", ""));

        double[] excess = runSubbasin(manager, project, basin, met, 720, 60);

        double first = 25400 / 90.0 - 254;
        double second = 25400 / 80.0 - 254;
        double expected = (Math.pow(10 - 0.2 * first, 2) / (10 + 0.8 * first)
                + 0.6 * Math.pow(30 - 0.2 * second, 2) / (30 + 0.8 * second)) / 1.6;
        assertEquals(expected, excess[0], 1e-4);
    }

    /**
     * Gridded precipitation on a subbasin of two cells: the grid's cells of 1 km hold 10 and 30 mm
     * in the first hour and none in the eleven after it, and the subbasin's cells, read from the
     * "discretization" layer of the basin's geometry file, are the first grid cell, 1 km2, and the
     * part of the second that holds its centre, 0.6 km2. The subbasin receives 10 x 1/1.6 + 30 x
     * 0.6/1.6 = 17.5 mm, and its modified Clark transform hands all of it, 17.5 mm over 1.6 km2 or
     * 28000 m3, to the outlet within the window. The run writes the cells' depths as spatial
     * results, which export to a raster of the cells, and a subbasin without cells after it, which
     * writes none, leaves them written.
     */
    @Test
    void griddedPrecipitationReachesTheSubbasinAsTheAreaWeightedMeanOfItsCells() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        String met = writeRadarStorm();
        String basin = BASIN.replace("     Area: 10\n", String.join("\n",
                "     Area: 1.6",
                "     File: Creek.sqlite",
                "     Transform: ModClark",
                "     Time of Concentration: 1",
                "     Storage Coefficient: 1",
                "")).replace("Sink: Outlet", "Subbasin: Meadow\n     Area: 1\nEnd:\n\nSink: Outlet");
        double[] volume = new double[1];
        beforeDispose = run -> {
            var outlet = run.getBasin().getElement("Outlet").getCombinedInflowSeries();
            TimeStep step = TimeStep.first(run);
            for (int i = 0; i < run.getStepTotal(); i++) {
                volume[0] += outlet.getEndValue(step) * 3600.0;
                step = step.next();
            }
        };
        // The run's spatial results, and the first hour of their cumulative depth exported as a
        // raster of the cells' grid.
        List<float[]> spatial = new ArrayList<>();
        String[] units = new String[1];
        afterRun = run -> {
            String path = run.getSpecification().specificationFor(run).getFilePath(true);
            SpatialResultsWriter results = new SpatialResultsWriter(path, false);
            SpatialVariable cumulative = results.getRecords().stream()
                    .filter(v -> v.getType() == SpatialVariableType.CUM_PRECIP && v.getDescription().equals("Upland"))
                    .findFirst().orElseThrow();
            NavigableSet<ZonedDateTime> times = results.getTimeSteps(cumulative);
            spatial.add(new float[] {times.size()});
            spatial.add(results.readSeries(cumulative, times.last(), times.last()));
            results.close();
            HdfFile hdf = new HdfFile(path, false);
            units[0] = hdf.execute(() -> hdf.getDataset(SpatialResultsWriter.resultsPath("Upland",
                    SpatialVariableType.CUM_PRECIP, null)).getAttribute("units"));
            hdf.close();
            DataStore.setComputeSpecification(run.getSpecification(), getClass());
            String file = dir.resolve("precip.tif").toString();
            new BasinExporter(file, project).export(cumulative, new ZonedDateTime[] {times.first()});
            try (RasterFileReader raster = RasterFileReader.open(file)) {
                spatial.add(new float[] {raster.getCell(1, 0), raster.getCell(1, 1)});
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };

        double[] precipitation = runSubbasin(manager, project, basin, met, 720, 60);

        assertEquals(17.5, precipitation[0], 1e-4);
        assertEquals(0.0, precipitation[1], 1e-9);
        assertEquals(28000.0, volume[0], 28.0);
        assertEquals(12, spatial.get(0)[0]);
        assertArrayEquals(new float[] {10f, 30f}, spatial.get(1));
        assertEquals("MM", units[0]);
        assertArrayEquals(new float[] {10f, 30f}, spatial.get(2));
    }

    /**
     * Interpolation by triangles: the subbasin at 40.03 N, 99.95 W lies in the triangle of the
     * gages at 40.0 N 100.0 W, 40.0 N 99.8 W and 40.1 N 100.0 W, whose weights there are 0.45,
     * 0.25 and 0.3, so depths of 10, 20 and 30 mm give 4.5 + 5 + 9 = 18.5 mm. The subbasin has no
     * grid, so the computation point is its own place.
     */
    @Test
    void interpolatedPrecipitationWeighsTheGagesOfTheTriangleAroundTheSubbasin() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        recordTriangleGages();

        double[] precipitation = runSubbasin(manager, project, interpolatedMet("NoAdjustment"), 60, 60);

        assertEquals(18.5, precipitation[0], 1e-4);
    }

    /**
     * Lapse adjustment needs the elevation of each gage, which a gage file gives as Elevation and
     * SeriesRecord sets with setProjectPath: of three gages that all keep the default reference
     * height, only Top, which has no elevation, is reported as lacking it.
     */
    @Test
    void lapseAdjustmentReportsTheGageWithoutElevation() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        SeriesRecord[] gages = recordTriangleGages();
        gages[0].setProjectPath("500");
        gages[1].setProjectPath("500");
        computes = false;

        runSubbasin(manager, project, interpolatedMet("LapseAdjustment"), 60, 60);

        List<String> lacking = messages.stream().filter(message -> message.contains("25506")).toList();
        assertEquals(1, lacking.size(), messages.toString());
        assertTrue(lacking.get(0).contains("Top"), lacking.toString());
    }

    /**
     * Records the gages North at 40.0 N 100.0 W, East at 40.0 N 99.8 W and Top at 40.1 N 100.0 W,
     * with depths of 10, 20 and 30 mm in the first hour.
     */
    private static SeriesRecord[] recordTriangleGages() {
        double[][] places = {{40.0, -100.0}, {40.0, -99.8}, {40.1, -100.0}};
        String[] names = {"North", "East", "Top"};
        SeriesRecord[] gages = new SeriesRecord[names.length];
        for (int g = 0; g < names.length; g++) {
            gages[g] = recordGage(names[g], 0, 0.0, 10.0 * (g + 1));
            gages[g].getLatitude().setDegrees(places[g][0]);
            gages[g].getLongitude().setDegrees(places[g][1]);
        }
        return gages;
    }

    /**
     * A meteorologic model that interpolates the three gages of recordTriangleGages for the
     * subbasin Upland, with an adjustment method of the file.
     */
    private static String interpolatedMet(String adjustment) {
        return String.join("\n",
                "Meteorology: Storm",
                "     Unit System: Metric",
                "     Precipitation Method: Interpolated",
                "     Use Basin Model: Creek",
                "End:",
                "",
                "Precip Method Parameters: Interpolated",
                "     Gage Type: Precipitation",
                "     Interpolation Method: Bilinear",
                "     Adjustment Method: " + adjustment,
                "     Interpolation Gage: North",
                "     Interpolation Gage: East",
                "     Interpolation Gage: Top",
                "     Gage Unit System: Metric",
                "End:",
                "",
                "Subbasin: Upland",
                "End:",
                "");
    }

    /**
     * A pack of 100 mm under a gage's steady 8 degrees C and no precipitation melts by the dry
     * rate of 3 mm per degree above the base of 0 degrees and per day: 1 mm an hour, all of which
     * leaves the pack, as it holds no liquid water.
     */
    @Test
    void temperatureIndexSnowMeltsByTheDegreeDaysOfTheGage() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        recordGage("Dry", 0.0, 0.0, 0.0, 0.0);
        SeriesRecord gage = DataStore.getGageStore().createGage("Air", "air", GageType.TEMPERATURE_GAGE);
        gage.setUnitsFromName("//Air/TEMPERATURE//1HOUR/GAGE/");
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.times = new int[5];
        for (int i = 0; i < 5; i++) {
            series.times[i] = HecTimeConverter.localToHecTime(START.plusHours(i)).value();
        }
        series.values = new double[] {8.0, 8.0, 8.0, 8.0, 8.0};
        series.numberValues = 5;
        series.interval = 60;
        series.setUnits("DEG C");
        series.setType("INST-VAL");
        RecordUnits.forRecord(gage).addSeries(series);
        String basin = BASIN.replace("     Downstream: Outlet\n", String.join("\n",
                "     Downstream: Outlet",
                "     Begin Snow: Temperature Index",
                "     Snow vs Rain Temperature: 0",
                "     Base Temperature: 0",
                "     Dry Melt Rate: 3",
                "     Rain Melt Rate: 3",
                "     Liquid Water Holding Capacity: 0",
                "     Snow Water Equivalent: 100",
                ""));
        String met = String.join("\n",
                "Meteorology: Storm",
                "     Unit System: Metric",
                "     Precipitation Method: Specified Average",
                "     Air Temperature Method: Specified Gage",
                "     Snowmelt Method: Temperature Index",
                "     Use Basin Model: Creek",
                "End:",
                "",
                "Precip Method Parameters: Specified Average",
                "End:",
                "",
                "Air Temperature Method Parameters: Specified Gage",
                "End:",
                "",
                "Subbasin: Upland",
                "     Gage: Dry",
                "     Begin AirTemperature:",
                "     Temperature Gage Name: Air",
                "     Lapse Rate Method: None",
                "     End Air Temperature: ",
                "End:",
                "");

        double[] melt = runSubbasin(manager, project, basin, met, 240, 60);

        for (int i = 0; i < melt.length; i++) {
            assertEquals(1.0, melt[i], 1e-6, "melt in hour " + (i + 1));
        }
    }

    /**
     * A day of hourly air temperatures from a gage, 5 + 5 sin(hour x 15 degrees): the day's
     * maximum is 10 degrees C at 06:00 and its minimum 0 at 18:00.
     */
    private static void recordDayOfTemperatures(String name) {
        SeriesRecord gage = DataStore.getGageStore().createGage(name, "air", GageType.TEMPERATURE_GAGE);
        gage.setUnitsFromName("//" + name + "/TEMPERATURE//1HOUR/GAGE/");
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.times = new int[25];
        series.values = new double[25];
        for (int i = 0; i < 25; i++) {
            series.times[i] = HecTimeConverter.localToHecTime(START.plusHours(i)).value();
            series.values[i] = 5.0 + 5.0 * Math.sin(Math.toRadians(15.0 * i));
        }
        series.numberValues = 25;
        series.interval = 60;
        series.setUnits("DEG C");
        series.setType("INST-VAL");
        RecordUnits.forRecord(gage).addSeries(series);
    }

    /**
     * Hargreaves shortwave radiation, Rs = k sqrt(Tmax - Tmin) Ra, and Stefan-Boltzmann longwave
     * radiation, sigma T^4, over 1 January at 40.03 N. The day's extraterrestrial radiation (FAO-56
     * eqs. 21 to 25: declination -22.976 degrees, sunset hour angle 1.20666, inverse distance
     * 1.032995) averages 1367 x 1.032995 / pi x (1.20666 sin(phi) sin(delta) + cos(phi) cos(delta)
     * sin(1.20666)) = 159.922 W/m2, so the hourly values average 0.17 x sqrt(10 - 0) x 159.922 =
     * 85.972 W/m2. The hour ending at 06:00 has the mean of its ends, 5 + 2.5 (sin 75 + sin 90) =
     * 9.91481 degrees C, so the sky sends 5.670374e-8 x 283.06481^4 = 364.045 W/m2.
     */
    @Test
    void radiationFollowsTheDaysTemperatureRangeAndTheAirTemperature() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        recordGage("Dry", new double[24]);
        recordDayOfTemperatures("Air");
        String met = String.join("\n",
                "Meteorology: Storm",
                "     Unit System: Metric",
                "     Precipitation Method: Specified Average",
                "     Air Temperature Method: Specified Gage",
                "     Shortwave Radiation Method: Hargreaves",
                "     Longwave Radiation Method: Stefan Boltzmann",
                "     Use Basin Model: Creek",
                "End:",
                "",
                "Precip Method Parameters: Specified Average",
                "End:",
                "",
                "Air Temperature Method Parameters: Specified Gage",
                "End:",
                "",
                "Shortwave Radiation Method Parameters: Hargreaves",
                "     Adjustment Coefficient: 0.17",
                "     Time Zone Meridian: -90",
                "End:",
                "",
                "Longwave Radiation Method Parameters: Stefan Boltzmann",
                "End:",
                "",
                "Subbasin: Upland",
                "     Gage: Dry",
                "     Begin AirTemperature:",
                "     Temperature Gage Name: Air",
                "     Lapse Rate Method: None",
                "     End Air Temperature: ",
                "     Begin Shortwave Radiation: Hargreaves",
                "     End Shortwave Radiation: ",
                "     Begin Longwave Radiation: Stefan Boltzmann",
                "     End Longwave Radiation:",
                "End:",
                "");
        double[] shortwave = new double[24];
        double[] longwave = new double[24];
        beforeDispose = run -> {
            var record = run.getMet().findBasinModel("Upland");
            TimeStep step = TimeStep.first(run);
            for (int i = 0; i < 24; i++) {
                shortwave[i] = record.getShortwaveRadiation().getShortWaveValue(step);
                longwave[i] = record.getLongwaveRadiation().getValue(step);
                step = step.next();
            }
        };

        runSubbasin(manager, project, met, 1440, 60);

        assertEquals(85.972, java.util.Arrays.stream(shortwave).average().orElseThrow(), 1e-3);
        assertEquals(364.045, longwave[5], 1e-3);
    }

    /**
     * FAO-56 net longwave radiation over the day of temperatures: the hour ending at the run's end
     * has the same mean air, 5 + 2.5 (sin 345 + sin 360) degrees C, as the hour ending at 13:00,
     * and both take the cloud factor of the day's last sunlit hour, so both get the same value.
     */
    @Test
    void faoLongwaveReachesTheHourEndingAtTheRunsEnd() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        recordGage("Dry", new double[24]);
        recordDayOfTemperatures("Air");
        String met = String.join("\n", "Meteorology: Storm", "     Unit System: Metric",
                "     Precipitation Method: Specified Average", "     Air Temperature Method: Specified Gage",
                "     Shortwave Radiation Method: Hargreaves", "     Longwave Radiation Method: FAO56",
                "     Use Basin Model: Creek", "End:", "",
                "Precip Method Parameters: Specified Average", "End:", "",
                "Air Temperature Method Parameters: Specified Gage", "End:", "",
                "Shortwave Radiation Method Parameters: Hargreaves", "     Adjustment Coefficient: 0.17",
                "     Time Zone Meridian: -90", "End:", "",
                "Longwave Radiation Method Parameters: FAO56", "     Time Zone Meridian: -90", "End:", "",
                "Subbasin: Upland", "     Gage: Dry", "     Begin AirTemperature:", "     Temperature Gage Name: Air",
                "     Lapse Rate Method: None", "     End Air Temperature: ",
                "     Begin Shortwave Radiation: Hargreaves", "     End Shortwave Radiation: ",
                "     Begin Longwave Radiation: FAO56", "     Elevation: 100", "     End Longwave Radiation:", "End:", "");
        double[] longwave = new double[24];
        beforeDispose = run -> {
            TimeStep step = TimeStep.first(run);
            for (int i = 0; i < 24; i++) {
                longwave[i] = run.getMet().findBasinModel("Upland").getLongwaveRadiation().getValue(step);
                step = step.next();
            }
        };

        runSubbasin(manager, project, met, 1440, 60);

        assertEquals(47.699, longwave[12], 1e-3);
        assertEquals(longwave[12], longwave[23], 1e-9);
    }

    /**
     * Hamon evapotranspiration at 40.03 N on 1 January: the site's shortest and longest days have
     * 9.15326 and 14.84687 hours of daylight (FAO-56 eq. 34), so 1 January has 12.00006 - 2.84680
     * x 0.97785 = 9.21632 hours; the first hour's air, 5 + 2.5 (sin 0 + sin 15) = 5.64705 degrees
     * C, holds 216.7 x 9.12504 / 278.94705 = 7.08879 g/m3 when saturated, and 0.1651 x 9.21632 /
     * 12 x 7.08879 = 0.898867 mm a day fall to the hour as 0.0374528 mm.
     */
    @Test
    void hamonEvapotranspirationFollowsTheDaylightOfTheSubbasinsLatitude() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        recordGage("Dry", new double[24]);
        recordDayOfTemperatures("Air");
        String met = String.join("\n", "Meteorology: Storm", "     Unit System: Metric",
                "     Precipitation Method: Specified Average", "     Air Temperature Method: Specified Gage",
                "     Evapotranspiration Method: Hamon", "     Use Basin Model: Creek", "End:", "",
                "Precip Method Parameters: Specified Average", "End:", "",
                "Air Temperature Method Parameters: Specified Gage", "End:", "",
                "Evapotranspiration Method Parameters: Hamon", "     Hamon Coefficient: 0.1651", "End:", "",
                "Subbasin: Upland", "     Gage: Dry", "     Begin AirTemperature:", "     Temperature Gage Name: Air",
                "     Lapse Rate Method: None", "     End Air Temperature: ", "End:", "");
        double[] pet = new double[1];
        beforeDispose = run -> pet[0] = run.getMet().evapAt(
                BuiltElement.fromBasinElement(run.getBasin().getElement("Upland")), TimeStep.first(run));

        runSubbasin(manager, project, met, 1440, 60);

        assertEquals(0.0374528, pet[0], 1e-6);
    }

    /**
     * Writes hourly values for a new gage: instantaneous values from the start, period values
     * from the hour after it.
     */
    private static void recordHourly(String name, GageType type, String cPart, String units, String kind,
            double... values) {
        SeriesRecord gage = DataStore.getGageStore().createGage(name, "air", type);
        gage.setUnitsFromName("//" + name + "/" + cPart + "//1HOUR/GAGE/");
        TimeSeriesContainer series = new TimeSeriesContainer();
        int first = kind.startsWith("INST") ? 0 : 1;
        series.times = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            series.times[i] = HecTimeConverter.localToHecTime(START.plusHours(i + first)).value();
        }
        series.values = values.clone();
        series.numberValues = values.length;
        series.interval = 60;
        series.setUnits(units);
        series.setType(kind);
        RecordUnits.forRecord(gage).addSeries(series);
    }

    /**
     * Energy budget snow under gages of steady air at 2 degrees C, dew point 2 degrees C, wind
     * 3.6 km/h (1 m/s) and pressure 100 kPa, shortwave 200 W/m2 and longwave 300 W/m2, 250 in the
     * second hour. The 10 mm of the first hour fall as snow, at the snow threshold of 2 degrees.
     * The pack's surface stays at 0 degrees, so it emits 0.97 x 5.67e-8 x 273.15^4 = 306.168
     * W/m2; the air of density 100000 / (287.05 x 275.15) brings 1.26611 x 0.002 x 1 m/s times
     * 1005 x 2 = 5.0898 W/m2 of sensible heat and, by the vapour pressures 0.70564 and 0.6108 kPa
     * at 2 and 0 degrees, 2.834e6 x 0.622 x 0.094841 / 100 times the same = 4.2334 W/m2 of latent
     * heat, which also condenses 0.005378 mm an hour onto the pack. The albedo, 0.8 for the new
     * snow, decays toward 0.5 by e^(-1 per day of age). Hour 1 nets 0.2 x 200 + 300 - 306.168 +
     * 9.3232 = 43.1553 W/m2, melting 43.1553 x 3600 / 334000 = 0.465147 mm; hour 2 loses 4.396
     * W/m2, a cold content of 15825.7 J/m2, which hour 3 (net 47.9527) pays before it melts
     * 0.469473 mm; hour 4 melts 0.541137 mm. The pack keeps 10 + 4 x 0.005378 less the melt.
     */
    @Test
    void energyBudgetSnowMeltsByTheHeatOfTheStepsMeteorology() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        recordEnergyGages();
        String basin = energyBasin();
        double[] pack = new double[1];
        beforeDispose = run -> pack[0] = ((Subbasin) run.getBasin().getElement("Upland")).getSnow()
                .getSnowWaterEquivalent();

        double[] melt = runSubbasin(manager, project, basin, ENERGY_MET, 240, 60);

        double[] expected = {0.465147, 0.0, 0.469473, 0.541137};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], melt[i], 1e-5, "melt in hour " + (i + 1));
        }
        assertEquals(10.0 + 4 * 0.005378 - 0.465147 - 0.469473 - 0.541137, pack[0], 1e-5);
    }

    /**
     * The energy budget snow of the test above split into two elevation bands, each a pack of its
     * own under the same meteorology. Low, 40 percent of the subbasin, starts with 5 mm of snow at
     * -2 degrees C, a cold content of 5 x 2100 x 2 = 21000 J/m2 that hour 1 pays before it melts
     * (155359 - 21000) / 334000 = 0.402273 mm; its index of 10, the subbasin's, takes the 10 mm of
     * snow. High, 60 percent, has an index of 20 and takes 20 mm, melting as the single pack did.
     * The later hours melt alike in both. The subbasin gives off 0.4 x 0.402273 + 0.6 x 0.465147 =
     * 0.439997 mm in hour 1 and holds 0.4 x 13.587117 + 0.6 x 18.524243 + 4 x 0.005378 mm.
     */
    @Test
    void energyBudgetSnowMeltsByElevationBands() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        recordEnergyGages();
        String basin = energyBasin(
                "     Index Precip: 10",
                "     Elevation Band: Low",
                "     Band Percent: 40",
                "     Band Precip Index: 10",
                "     Initial Swe: 5",
                "     Initial Pack Temperature: -2",
                "     End Elevation Band:",
                "     Elevation Band: High",
                "     Band Percent: 60",
                "     Band Precip Index: 20",
                "     End Elevation Band:");
        double[] pack = new double[1];
        beforeDispose = run -> pack[0] = ((Subbasin) run.getBasin().getElement("Upland")).getSnow()
                .getSnowWaterEquivalent();

        double[] melt = runSubbasin(manager, project, basin, ENERGY_MET, 240, 60);

        double[] expected = {0.439997, 0.0, 0.469473, 0.541137};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], melt[i], 1e-5, "melt in hour " + (i + 1));
        }
        assertEquals(0.4 * 13.587117 + 0.6 * 18.524243 + 4 * 0.005378, pack[0], 1e-5);
    }

    /**
     * @param records more records of the snow
     * @return the basin of the tests whose subbasin has the energy budget snow of the energy
     *         budget tests, with the given records
     */
    private static String energyBasin(String... records) {
        return BASIN.replace("     Downstream: Outlet\n", String.join("\n", "     Downstream: Outlet",
                "     Begin Snow: Energy Budget", "     Snow Threshold Temperature: 2",
                "     Rain Threshold Temperature: 3", "     New Snow Albedo: 0.8", "     Min Snow Albedo: 0.5",
                "     Albedo Decay Coeff Method: Fixed Value", "     Albedo Decay Coeff Constant: 1", "")
                + String.join("", Arrays.stream(records).map(record -> record + "\n").toList()));
    }

    /**
     * Records the gages of the energy budget tests: 10 mm of snow in the first hour, air and dew
     * point at 2 degrees C, wind 3.6 km/h, pressure 100 kPa, shortwave 200 W/m2 and longwave 300
     * W/m2, 250 in the second hour.
     */
    private static void recordEnergyGages() {
        recordGage("Snow", 10.0, 0.0, 0.0, 0.0);
        recordHourly("Air", GageType.TEMPERATURE_GAGE, "TEMPERATURE", "DEG C", "INST-VAL", 2, 2, 2, 2, 2);
        recordHourly("Dew", GageType.TEMPERATURE_GAGE, "TEMPERATURE-DEWPOINT", "DEG C", "INST-VAL", 2, 2, 2, 2, 2);
        recordHourly("Wind", GageType.WINDSPEED, "WINDSPEED", "KPH", "INST-VAL", 3.6, 3.6, 3.6, 3.6, 3.6);
        recordHourly("Pressure", GageType.AIR_PRESSURE, "PRESSURE", "KPA", "INST-VAL", 100, 100, 100, 100, 100);
        recordHourly("Sun", GageType.RADIATION, "SOLAR RADIATION", "WATT/M2", "PER-AVER", 200, 200, 200, 200);
        recordHourly("Sky", GageType.RADIATION, "LONGWAVE RADIATION", "WATT/M2", "PER-AVER", 300, 250, 300, 300);
    }

    /**
     * The meteorologic model of the energy budget tests: every gage of {@link #recordEnergyGages()}
     * on the subbasin.
     */
    private static final String ENERGY_MET = String.join("\n",
            "Meteorology: Storm",
            "     Unit System: Metric",
            "     Precipitation Method: Specified Average",
            "     Air Temperature Method: Specified Gage",
            "     Atmospheric Pressure Method: Specified Gage",
            "     Dew Point Method: Specified Gage",
            "     Wind Speed Method: Gage",
            "     Shortwave Radiation Method: Specified Pyranograph",
            "     Longwave Radiation Method: Specified Pyrgeograph",
            "     Snowmelt Method: Energy Budget",
            "     Use Basin Model: Creek",
            "End:",
            "",
            "Precip Method Parameters: Specified Average",
            "End:",
            "",
            "Air Temperature Method Parameters: Specified Gage",
            "End:",
            "",
            "Subbasin: Upland",
            "     Gage: Snow",
            "     Begin AirTemperature:",
            "     Temperature Gage Name: Air",
            "     Lapse Rate Method: None",
            "     End Air Temperature: ",
            "     Begin Atmospheric Pressure: Specified Gage",
            "     Pressure Gage Name: Pressure",
            "     End Atmospheric Pressure: ",
            "     Begin Dew Point: Specified Gage",
            "     Gage Name: Dew",
            "     End Dew Point: ",
            "     Begin WindSpeed:",
            "     Wind Speed Gage Name: Wind",
            "     End WindSpeed:",
            "     Begin Shortwave Radiation: Specified Pyranograph",
            "     Shortwave Radiation Gage Name: Sun",
            "     End Shortwave Radiation: ",
            "     Begin Longwave Radiation: Specified Pyrgeograph",
            "     Longwave Radiation Gage Name: Sky",
            "     End Longwave Radiation: ",
            "End:",
            "");
}
