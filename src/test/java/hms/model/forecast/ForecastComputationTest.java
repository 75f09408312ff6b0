package hms.model.forecast;

import app.model.basin.loss.LossMethod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.ParameterValue;
import hms.gui.forecast.ElementPanel;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinModel;
import hms.model.basin.loss.LossParameter;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.UnitHydrographTable;
import hms.model.data.gage.GageType;
import hms.model.data.gage.RecordUnits;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataType;
import hms.util.BasinModelReader;
import hms.util.HecTimeConverter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Computes a forecast alternative of one subbasin with a deficit and constant loss in its two legs,
 * once as it is and once with the soil's moisture deficit raised at the forecast time, and checks
 * that the leg before the forecast time is the same in both runs while the leg after it loses to
 * the soil exactly the added deficit. The unit hydrograph of one hourly ordinate hands each hour's
 * excess on in that hour: over 3.6 square kilometres, 1 mm an hour runs off as 1 m3/s.
 */
class ForecastComputationTest {

    private static final String BASIN = String.join("\n",
            "Basin: Creek",
            "     Unit System: Metric",
            "End:",
            "",
            "Subbasin: Upland",
            "     Area: 3.6",
            "     Downstream: Outlet",
            "     LossRate: Deficit Constant",
            "     Percent Impervious Area: 0",
            "     Initial Deficit: 10",
            "     Maximum Deficit: 20",
            "     Percolation Rate: 2",
            "     Transform: User-Specified Unit Hydrograph",
            "     Unit Hydrograph: Prompt",
            "     Baseflow: None",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "",
            "Zone Configuration: Regions",
            "     Zone: Hills",
            "     Element: Upland",
            "     End Zone Configuration:",
            "End:",
            "");

    private static final String MET = String.join("\n",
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
            "Subbasin: Upland",
            "     Gage: North",
            "     Depth Weight: 1",
            "     Time Weight: 1",
            "End:",
            "");

    private static final LocalDateTime START = LocalDateTime.of(2020, 1, 1, 0, 0);
    private static final LocalDateTime FORECAST = START.plusHours(3);
    private static final double[] RAIN = {5.0, 15.0, 10.0, 10.0, 10.0, 10.0};
    /** The deficit, in millimetres, the adjustment sets at the forecast time. */
    private static final double ADJUSTED_DEFICIT = 20.0;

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
     * The soil starts 10 mm short and drains 2 mm an hour, so without the adjustment it is full
     * from the second hour on and lets 8 of every 10 mm run off. Raised to a deficit of 20 mm at
     * the forecast time, it first takes 22, 14 and 6 mm of the last three hours' 30 mm before it is
     * full again, so the forecast leg runs off 20 mm less: the deficit added.
     */
    @Test
    void soilMoistureAdjustmentChangesOnlyTheLegAfterTheForecastTime() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        recordGage("North", RAIN);
        Path basinFile = dir.resolve("Creek.basin");
        Files.writeString(basinFile, BASIN);
        Path metFile = dir.resolve("Storm.met");
        Files.writeString(metFile, MET);
        UnitHydrographTable unitGraph = (UnitHydrographTable) DataStore.getPairedDataStore()
                .createPairedData("Prompt", "", DataType.UHG_TABLE);
        unitGraph.setValues(60, new HecDoubleArray(new double[] {1.0}));
        project.importBasin(basinFile.toString(), "Creek");
        project.importMet(metFile.toString(), "Storm");

        double[] plain = computeExcess(project, alternative("Plain"));

        ForecastAlternative adjusted = alternative("Adjusted");
        SoilMoistureAdjustment deficit = adjusted.getStorageState("Upland");
        assertNotNull(deficit, "a deficit and constant loss keeps a deficit state");
        ParameterValue value = new ParameterValue();
        value.setValue(ADJUSTED_DEFICIT, 2);
        deficit.getAdjustments().put(FORECAST, value);
        double[] changed = computeExcess(project, adjusted);

        for (int hour = 0; hour < 3; hour++) {
            assertEquals(plain[hour], changed[hour], 1e-6, "excess in hour " + (hour + 1) + ", before the forecast");
        }
        double plainLeg = 0.0;
        double changedLeg = 0.0;
        for (int hour = 3; hour < RAIN.length; hour++) {
            plainLeg += plain[hour];
            changedLeg += changed[hour];
        }
        assertEquals(ADJUSTED_DEFICIT, plainLeg - changedLeg, 1e-6, "excess the forecast leg loses to the added deficit");
        manager.closeProject();
    }

    /**
     * The basin file written back keeps its zone configuration, and a factor of 2 on the initial
     * deficit of the zone holding the subbasin reaches the subbasin when the alternative computes
     * again: 10 mm become 20, so of the second hour's 15 mm, which without it runs off 6 mm, the
     * soil now takes all.
     */
    @Test
    void zoneAdjustmentReachesTheSubbasinsOfItsZone() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        recordGage("North", RAIN);
        Path basinFile = dir.resolve("Creek.basin");
        Files.writeString(basinFile, BASIN);
        Files.writeString(dir.resolve("Storm.met"), MET);
        UnitHydrographTable unitGraph = (UnitHydrographTable) DataStore.getPairedDataStore()
                .createPairedData("Prompt", "", DataType.UHG_TABLE);
        unitGraph.setValues(60, new HecDoubleArray(new double[] {1.0}));
        project.importBasin(basinFile.toString(), "Creek");
        project.importMet(dir.resolve("Storm.met").toString(), "Storm");

        ForecastAlternative zoned = alternative("Zoned");
        zoned.setLossRateZoneName("Regions");
        project.getForecastManager().addAlternative(zoned);
        Path written = dir.resolve("Written.basin");
        assertEquals(0, zoned.getBasinCopy().write(written.toString()));
        BasinModel reread = new BasinModel("Creek");
        new BasinModelReader().loadBasin(written.toString(), reread, dir.toString(), false);
        assertEquals(List.of("Upland"), reread.getZoneConfiguration("Regions").getZone("Hills").getElementNames());

        double[] plain = computeExcess(project, zoned);
        LossMethod lossMethod = zoned.getLossRateMethods().get(0);
        UncertaintyParameter initialDeficit = zoned.getParameters(lossMethod).stream()
                .filter(p -> p.getType() == LossParameter.INITIAL_DEFICIT).findFirst().orElseThrow();
        zoned.setZoneAdjustment("Hills", initialDeficit, AdjustmentMode.FACTOR, new HecDouble(2.0));
        assertEquals(20.0, zoned.getInheritedValue("Upland", "Hills", initialDeficit).getValue().value(), 1e-9);
        // Computed again later than its met model last changed, the forecast still computes the
        // precipitation of its fresh copy of the met model.
        zoned.getCompute().setExecutionDateTime(ZonedDateTime.now());
        double[] adjusted = computeExcess(project, zoned);
        assertEquals(6.0, plain[1], 1e-6, "second hour's runoff without the adjustment");
        assertEquals(0.0, adjusted[1], 1e-6, "second hour's runoff with the zone's doubled deficit");
        manager.closeProject();
    }

    /**
     * The loss tab of the alternative's editor shows a zone's value of -3 mm as "-3.0", the text
     * an increment of -3 mm shows as too; applying the editor unchanged keeps the value.
     */
    @Test
    void zoneValueBelowZeroStaysAValueWhenTheEditorApplies() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        Path basinFile = dir.resolve("Creek.basin");
        Files.writeString(basinFile, BASIN);
        project.importBasin(basinFile.toString(), "Creek");
        ForecastAlternative zoned = alternative("Zoned");
        zoned.setLossRateZoneName("Regions");
        project.getForecastManager().addAlternative(zoned);
        LossMethod lossMethod = zoned.getLossRateMethods().get(0);
        UncertaintyParameter initialDeficit = zoned.getParameters(lossMethod).stream()
                .filter(p -> p.getType() == LossParameter.INITIAL_DEFICIT).findFirst().orElseThrow();
        zoned.setZoneAdjustment("Hills", initialDeficit, AdjustmentMode.VALUE, new HecDouble(-3.0));

        ElementPanel panel = new ElementPanel(zoned, lossMethod);
        panel.build();
        panel.commitEdits();
        assertEquals(AdjustmentMode.VALUE, zoned.getZoneAdjustment("Hills", initialDeficit).getMode());
        assertEquals(-3.0, zoned.getZoneAdjustment("Hills", initialDeficit).getAmount().value(), 1e-9);
        panel.dispose();
        manager.closeProject();
    }

    /**
     * A zone that holds a subbasin with a deficit and constant loss and one with soil moisture
     * accounting keeps a soil storage state as well, which has no maximum at the first subbasin:
     * a storage of 50 mm set in it, under the second's capacity of 100 mm, adds no error.
     */
    @Test
    void soilStorageOfAZoneWithADeficitSubbasinIsCheckedOnlyWhereItHasAMaximum() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        Path basinFile = dir.resolve("Creek.basin");
        Files.writeString(basinFile, BASIN.replace("     Element: Upland", "     Element: Upland\n     Element: Slope")
                .replace("Sink: Outlet", String.join("\n", "Subbasin: Slope", "     Area: 1",
                        "     Downstream: Outlet", "     LossRate: Soil Moisture Accounting",
                        "     Soil Storage Capacity: 100", "     Soil Tension Capacity: 15", "End:", "", "Sink: Outlet")));
        Files.writeString(dir.resolve("Storm.met"), MET);
        project.importBasin(basinFile.toString(), "Creek");
        project.importMet(dir.resolve("Storm.met").toString(), "Storm");

        ForecastAlternative zoned = alternative("Zoned");
        zoned.setLossRateZoneName("Regions");
        project.getForecastManager().addAlternative(zoned);
        int errors = zoned.validate();
        SoilMoistureAdjustment storage = zoned.getLossStates().values().stream()
                .filter(state -> state.getStateVariable() == SoilStateVariable.SMA_SOIL_STORAGE).findFirst().orElseThrow();
        ParameterValue value = new ParameterValue();
        value.setValue(50.0, 2);
        storage.getAdjustments().put(FORECAST, value);
        assertEquals(errors, zoned.validate());
        manager.closeProject();
    }

    /**
     * A reservoir routes on across the forecast time from the pool its first leg left: its outflow
     * is the same whether the forecast time splits the run after three hours or after five.
     */
    @Test
    void reservoirRoutesOnAcrossTheForecastTime() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        recordGage("North", RAIN);
        Path basinFile = dir.resolve("Creek.basin");
        Files.writeString(basinFile, BASIN.replace("Downstream: Outlet", "Downstream: Lake") + String.join("\n",
                "Reservoir: Lake",
                "     Downstream: Outlet",
                "     Route: Outflow Structures",
                "     Routing Curve: Elevation-Storage",
                "     Elevation-Storage Table: Lake Curve",
                "     Initial Elevation: 100",
                "     Spillway: Broad-Crested Spillway",
                "     Crest Elevation: 100",
                "     Crest Length: 10",
                "     Weir Coefficient: 1.7",
                "     End Spillway:",
                "End:",
                ""));
        Files.writeString(dir.resolve("Storm.met"), MET);
        UnitHydrographTable unitGraph = (UnitHydrographTable) DataStore.getPairedDataStore()
                .createPairedData("Prompt", "", DataType.UHG_TABLE);
        unitGraph.setValues(60, new HecDoubleArray(new double[] {1.0}));
        RatingTable curve = new RatingTable("Lake Curve", DataType.ELEVATION_STORAGE_TABLE);
        curve.setValues(new HecDoubleArray(new double[] {100, 101, 102, 104}),
                new HecDoubleArray(new double[] {0, 100, 200, 400}));
        DataStore.getDataSource().add(curve);
        project.importBasin(basinFile.toString(), "Creek");
        project.importMet(dir.resolve("Storm.met").toString(), "Storm");

        ForecastAlternative late = alternative("Late");
        late.setForecastTime(START.plusHours(5));
        double[] split = computeFlow(project, alternative("Split"), "Lake");
        double[] whole = computeFlow(project, late, "Lake");
        for (int hour = 0; hour < RAIN.length; hour++) {
            assertEquals(whole[hour], split[hour], 1e-6, "lake outflow of hour " + (hour + 1));
        }
        manager.closeProject();
    }

    /**
     * A subbasin without baseflow passes its loss method's excess on in the leg after the
     * forecast time too, when that leg is longer than the first: with the forecast time two hours
     * into the six, its outflow is the same as with the forecast time at the start.
     */
    @Test
    void subbasinWithoutBaseflowComputesALegLongerThanTheFirst() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        recordGage("North", RAIN);
        Path basinFile = dir.resolve("Creek.basin");
        Files.writeString(basinFile, BASIN);
        Files.writeString(dir.resolve("Storm.met"), MET);
        UnitHydrographTable unitGraph = (UnitHydrographTable) DataStore.getPairedDataStore()
                .createPairedData("Prompt", "", DataType.UHG_TABLE);
        unitGraph.setValues(60, new HecDoubleArray(new double[] {1.0}));
        project.importBasin(basinFile.toString(), "Creek");
        project.importMet(dir.resolve("Storm.met").toString(), "Storm");

        ForecastAlternative early = alternative("Early");
        early.setForecastTime(START.plusHours(2));
        ForecastAlternative whole = alternative("Whole");
        whole.setForecastTime(START);
        double[] split = computeExcess(project, early);
        double[] unsplit = computeExcess(project, whole);
        for (int hour = 0; hour < RAIN.length; hour++) {
            assertEquals(unsplit[hour], split[hour], 1e-6, "runoff of hour " + (hour + 1));
        }
        assertEquals(8.0, split[5], 1e-6, "runoff of the last hour");
        manager.closeProject();
    }

    /**
     * A subbasin's snow melts in each hour after the forecast time by the air temperature of that
     * hour, which its gage reads from the run's start: the air rises from 0 degrees C a degree an
     * hour, so hour k averages k - 0.5 degrees, and at 24 mm a degree and day the pack gives 1 mm a
     * degree and hour, which over 3.6 square kilometres runs off as k - 0.5 m3/s. Computed again,
     * on a fresh copy of the met model, the forecast reads the gage again and melts the same.
     */
    @Test
    void snowMeltsAfterTheForecastTimeByTheTemperatureOfItsHour() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        recordGage("Dry", new double[RAIN.length]);
        SeriesRecord air = DataStore.getGageStore().createGage("Air", "air", GageType.TEMPERATURE_GAGE);
        air.setUnitsFromName("//Air/TEMPERATURE//1HOUR/GAGE/");
        TimeSeriesContainer rising = new TimeSeriesContainer();
        rising.times = new int[RAIN.length + 1];
        rising.values = new double[RAIN.length + 1];
        for (int hour = 0; hour <= RAIN.length; hour++) {
            rising.times[hour] = HecTimeConverter.localToHecTime(START.plusHours(hour)).value();
            rising.values[hour] = hour;
        }
        rising.numberValues = RAIN.length + 1;
        rising.interval = 60;
        rising.setUnits("DEG C");
        rising.setType("INST-VAL");
        RecordUnits.forRecord(air).addSeries(rising);
        Path basinFile = dir.resolve("Creek.basin");
        Files.writeString(basinFile, String.join("\n", "Basin: Creek", "     Unit System: Metric", "     Version: 4.13",
                "End:", "", "Subbasin: Upland", "     Area: 3.6", "     Downstream: Outlet",
                "     Transform: User-Specified Unit Hydrograph", "     Unit Hydrograph: Prompt", "     Baseflow: None",
                "     Begin Snow: Temperature Index", "     Snow vs Rain Temperature: 0", "     Base Temperature: 0",
                "     Dry Melt Rate: 24", "     Rain Melt Rate: 24", "     Liquid Water Holding Capacity: 0",
                "     Snow Water Equivalent: 100", "End:", "", "Sink: Outlet", "End:", ""));
        Files.writeString(dir.resolve("Storm.met"), String.join("\n", "Meteorology: Storm", "     Unit System: Metric",
                "     Precipitation Method: Specified Average", "     Air Temperature Method: Specified Gage",
                "     Use Basin Model: Creek", "End:", "", "Precip Method Parameters: Specified Average", "End:", "",
                "Air Temperature Method Parameters: Specified Gage", "End:", "", "Subbasin: Upland", "     Gage: Dry",
                "     Begin AirTemperature:", "     Temperature Gage Name: Air", "     Lapse Rate Method: None",
                "     End Air Temperature: ", "End:", ""));
        UnitHydrographTable unitGraph = (UnitHydrographTable) DataStore.getPairedDataStore()
                .createPairedData("Prompt", "", DataType.UHG_TABLE);
        unitGraph.setValues(60, new HecDoubleArray(new double[] {1.0}));
        project.importBasin(basinFile.toString(), "Creek");
        project.importMet(dir.resolve("Storm.met").toString(), "Storm");

        ForecastAlternative thaw = alternative("Thaw");
        double[] melt = computeExcess(project, thaw);
        double[] again = computeExcess(project, thaw);
        for (int hour = 1; hour <= RAIN.length; hour++) {
            assertEquals(hour - 0.5, melt[hour - 1], 1e-6, "melt of hour " + hour);
            assertEquals(melt[hour - 1], again[hour - 1], 1e-9, "melt of hour " + hour + " computed again");
        }
        manager.closeProject();
    }

    /**
     * Penman-Monteith evapotranspiration reads the air temperature, pressure, dew point, wind and
     * shortwave and longwave radiation of a subbasin's gages and dries its full canopy, which the
     * rain fills again before it runs off. Computed again, on a fresh copy of the met model, the
     * forecast reads each gage again and runs off the same.
     */
    @Test
    void evapotranspirationFromGagesDriesTheCanopyTheSameWhenComputedAgain() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        recordGage("North", RAIN);
        readingGage("Air", GageType.TEMPERATURE_GAGE, "TEMPERATURE", "DEG C", 20);
        readingGage("Press", GageType.AIR_PRESSURE, "PRESSURE", "KPA", 90);
        readingGage("Dew", GageType.TEMPERATURE_GAGE, "TEMPERATURE", "DEG C", 5);
        readingGage("Wind", GageType.WINDSPEED, "WINDSPEED", "KPH", 10);
        readingGage("Sun", GageType.RADIATION, "RADIATION", "WATT/M2", 500);
        readingGage("Sky", GageType.RADIATION, "RADIATION", "WATT/M2", 350);
        Path basinFile = dir.resolve("Creek.basin");
        Files.writeString(basinFile, BASIN.replace("     LossRate:", String.join("\n", "     Canopy: Simple Canopy",
                "     Initial Canopy Storage Percent: 100", "     Canopy Storage Capacity: 5", "     LossRate:")));
        Files.writeString(dir.resolve("Storm.met"), String.join("\n", "Meteorology: Storm", "     Unit System: Metric",
                "     Precipitation Method: Specified Average", "     Air Temperature Method: Specified Gage",
                "     Atmospheric Pressure Method: Specified Gage", "     Dew Point Method: Specified Gage",
                "     Wind Speed Method: Gage", "     Shortwave Radiation Method: Specified Pyranograph",
                "     Longwave Radiation Method: Specified Pyrgeograph", "     Evapotranspiration Method: Penman-Monteith",
                "     Use Basin Model: Creek", "End:", "", "Subbasin: Upland", "     Gage: North",
                "     Begin Et: Penman-Monteith", "     End Et:", "     Begin AirTemperature:",
                "     Temperature Gage Name: Air", "     Lapse Rate Method: None", "     End Air Temperature: ",
                "     Begin Atmospheric Pressure: Specified Gage", "     Pressure Gage Name: Press",
                "     End Atmospheric Pressure: ", "     Begin DewPoint:", "     Gage Name: Dew", "     End DewPoint:",
                "     Begin WindSpeed:", "     Wind Speed Gage Name: Wind", "     End WindSpeed:",
                "     Begin Shortwave Radiation: Specified Pyranograph", "     Shortwave Radiation Gage Name: Sun",
                "     End Shortwave Radiation: ", "     Begin Longwave Radiation: Specified Pyrgeograph",
                "     Longwave Radiation Gage Name: Sky", "     End Longwave Radiation: ", "End:", ""));
        UnitHydrographTable unitGraph = (UnitHydrographTable) DataStore.getPairedDataStore()
                .createPairedData("Prompt", "", DataType.UHG_TABLE);
        unitGraph.setValues(60, new HecDoubleArray(new double[] {1.0}));
        project.importBasin(basinFile.toString(), "Creek");
        project.importMet(dir.resolve("Storm.met").toString(), "Storm");

        ForecastAlternative dry = alternative("Dry");
        double[] runoff = computeExcess(project, dry);
        double[] again = computeExcess(project, dry);
        assertTrue(runoff[0] < RAIN[0] - 0.1, "the first hour's rain fills the canopy that dried: " + runoff[0]);
        assertArrayEquals(runoff, again, 1e-9);
        manager.closeProject();
    }

    /**
     * A forecast alternative of the creek over six hours from the start, with the forecast time
     * three hours in.
     */
    private static ForecastAlternative alternative(String name) {
        ForecastAlternative alternative = new ForecastAlternative(name, new HashMap<>());
        alternative.setBasinModelName("Creek");
        alternative.setMetModelName("Storm");
        alternative.setStartTime(START);
        alternative.setForecastTime(FORECAST);
        alternative.setEndTime(START.plusHours(RAIN.length));
        alternative.setTimeInterval(60);
        return alternative;
    }

    /**
     * Computes the alternative through its own compute, in its two legs, and returns the runoff of
     * each hour as its results file holds the subbasin's outflow.
     */
    private static double[] computeExcess(Project project, ForecastAlternative alternative) throws Exception {
        return computeFlow(project, alternative, "Upland");
    }

    /**
     * Computes the alternative through its own compute and returns an element's outflow at the end
     * of each hour as its results file holds it.
     */
    private static double[] computeFlow(Project project, ForecastAlternative alternative, String element) throws Exception {
        if (project.getForecastManager().getForecast(alternative.getName()) == null) {
            project.getForecastManager().addAlternative(alternative);
        }
        assertEquals(0, alternative.compute(true));
        String file = alternative.getDssFileName();
        TimeSeriesContainer outflow = new TimeSeriesContainer();
        outflow.setFullName("//" + element + "/FLOW/01JAN2020/1HOUR/FOR:" + alternative.getName().toUpperCase() + "/");
        assertEquals(0, new HecTimeSeries(file).read(outflow, false));
        // The first value is the window's start; each hour's runoff follows.
        assertEquals(RAIN.length + 1, outflow.numberValues);
        return Arrays.copyOfRange(outflow.values, 1, RAIN.length + 1);
    }

    /**
     * Writes hourly incremental depths, in millimetres, for a new precipitation gage; the first
     * depth falls in the hour ending an hour after the start.
     */
    private static void recordGage(String name, double... depths) {
        SeriesRecord gage = DataStore.getGageStore().createGage(name, "rain", GageType.PRECIP_GAGE);
        gage.setUnitsFromName("//" + name + "/PRECIP-INC//1HOUR/GAGE/");
        TimeSeriesContainer series = new TimeSeriesContainer();
        int[] times = new int[depths.length];
        for (int i = 0; i < depths.length; i++) {
            HecTime time = HecTimeConverter.localToHecTime(START.plusHours(i + 1));
            times[i] = time.value();
        }
        series.times = times;
        series.values = depths.clone();
        series.numberValues = depths.length;
        series.interval = 60;
        series.setUnits("MM");
        series.setType("PER-CUM");
        RecordUnits.forRecord(gage).addSeries(series);
    }

    /**
     * Writes hourly readings, all of one value, for a new gage of a kind, from the start to the
     * end of the alternatives' window.
     */
    private static void readingGage(String name, GageType type, String parameter, String units, double value) {
        SeriesRecord gage = DataStore.getGageStore().createGage(name, name, type);
        gage.setUnitsFromName("//" + name + "/" + parameter + "//1HOUR/GAGE/");
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.times = new int[RAIN.length + 1];
        for (int i = 0; i <= RAIN.length; i++) {
            series.times[i] = HecTimeConverter.localToHecTime(START.plusHours(i)).value();
        }
        series.values = new double[RAIN.length + 1];
        Arrays.fill(series.values, value);
        series.numberValues = RAIN.length + 1;
        series.interval = 60;
        series.setUnits(units);
        // A radiation gage holds averages over each hour, the others the readings at each hour.
        series.setType(type == GageType.RADIATION ? "PER-AVER" : "INST-VAL");
        RecordUnits.forRecord(gage).addSeries(series);
    }
}
