package hms.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDoubleArray;
import hec.io.TimeSeriesContainer;

import hms.TemporaryHomeTest;
import hms.model.Project;
import hms.model.data.DataStore;
import hms.model.data.UnitHydrographTable;
import hms.model.data.gage.GageType;
import hms.model.data.gage.RecordUnits;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataType;
import hms.model.forecast.ForecastAlternative;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.project.SimulationRun;
import hms.model.project.TimingControl;
import hms.model.sampling.UncertaintyAnalysis;
import hms.results.cache.TimeSeriesConfig;
import hms.util.ControlIntervals;
import hms.util.DateTimes;
import hms.util.HecTimeConverter;
import hms.util.TaskRunner;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import wcds.hfp.model.HfpAlternativeDataContainer;

/**
 * Drives the command interface from its start as a host does: a creek of one subbasin, whose soil
 * starts 10 mm short and drains 2 mm an hour, takes 5, 15 and then 10 mm an hour, so it runs off
 * 6 mm in the second hour and 8 mm in each hour after; over 3.6 square kilometres with a unit
 * hydrograph of one hourly ordinate, 1 mm an hour runs off as 1 m3/s.
 */
class CommandApplicationTest extends TemporaryHomeTest {

    private static final String BASIN = String.join("\n",
            "Basin: Creek", "     Unit System: Metric", "End:", "",
            "Subbasin: Upland", "     Area: 3.6", "     Downstream: Outlet",
            "     LossRate: Deficit Constant", "     Percent Impervious Area: 0",
            "     Initial Deficit: 10", "     Maximum Deficit: 20", "     Percolation Rate: 2",
            "     Transform: User-Specified Unit Hydrograph", "     Unit Hydrograph: Prompt",
            "     Baseflow: None", "End:", "", "Sink: Outlet", "End:", "");

    private static final String MET = String.join("\n",
            "Meteorology: Storm", "     Unit System: Metric", "     Precipitation Method: Weighted Gages",
            "     Use Basin Model: Creek", "End:", "", "Precip Method Parameters: Weighted Gages", "End:", "",
            "Gage: North", "     Type: Recording", "End:", "",
            "Subbasin: Upland", "     Gage: North", "     Depth Weight: 1", "     Time Weight: 1", "End:", "");

    private static final LocalDateTime START = LocalDateTime.of(2020, 1, 1, 0, 0);

    private static final double[] RAIN = {5.0, 15.0, 10.0, 10.0, 10.0, 10.0};

    /** The notifications, compute messages and progress that reach the host. */
    private final List<String> messages = new CopyOnWriteArrayList<>();

    /** The forecaster's edits that reach the host. */
    private final List<HfpAlternativeDataContainer> edits = new CopyOnWriteArrayList<>();

    private CommandApplication application;

    private Project project;

    @BeforeEach
    void startAndCreateCreek() throws Exception {
        application = new CommandApplication(edits::add);
        application.getCommand().setCallbackMessenger(messages::add);
        assertEquals("OK", send(request("CreateProject", text("ProjectName", "Creek"),
                text("ProjectDirectory", home.resolve("Creek").toString()))).getAttributeValue("status"));
        project = application.getCommand().getProject();
        SeriesRecord gage = DataStore.getGageStore().createGage("North", "rain", GageType.PRECIP_GAGE);
        gage.setUnitsFromName("//North/PRECIP-INC//1HOUR/GAGE/");
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.times = new int[RAIN.length];
        for (int i = 0; i < RAIN.length; i++) {
            series.times[i] = HecTimeConverter.localToHecTime(START.plusHours(i + 1)).value();
        }
        series.values = RAIN.clone();
        series.numberValues = RAIN.length;
        series.interval = 60;
        series.setUnits("MM");
        series.setType("PER-CUM");
        RecordUnits.forRecord(gage).addSeries(series);
        UnitHydrographTable unitGraph = (UnitHydrographTable) DataStore.getPairedDataStore()
                .createPairedData("Prompt", "", DataType.UHG_TABLE);
        unitGraph.setValues(60, new HecDoubleArray(new double[] {1.0}));
        Files.writeString(home.resolve("Creek.basin"), BASIN);
        Files.writeString(home.resolve("Storm.met"), MET);
        project.importBasin(home.resolve("Creek.basin").toString(), "Creek");
        project.importMet(home.resolve("Storm.met").toString(), "Storm");
    }

    /**
     * Closes the project; the session itself stays open, because its end closes the standard
     * output that a run's log copies.
     */
    @AfterEach
    void closeCreek() {
        application.getCommand().getProjectManager().closeProject();
        DataStore.clear();
    }

    /**
     * With no window open, the host computes an alternative into its own file under its own F
     * part, is told where the results are and that no new compute is needed.
     */
    @Test
    void forecastComputesForTheHostWithoutTheInterface() throws Exception {
        ForecastAlternative forecast = project.getForecastManager().createForecast("Spring", new HashMap<>());
        forecast.setBasinModelName("Creek");
        forecast.setMetModelName("Storm");
        forecast.setTimeInterval(60);
        project.getForecastManager().addForecast(forecast);
        String hostFile = home.resolve("host.dss").toString();
        new HecDataManager(hostFile).close();

        // Never computed: the alternative's own compute is asked about when no F part is named.
        Element response = send(request("NeedToCompute", alternative(), text("LastComputeTime", "01Jan2020, 00:00")));
        assertEquals("true", response.getChildText("NeedToCompute"));

        assertEquals("OK", send(request("Compute", alternative(), options(hostFile))).getAttributeValue("status"));
        String end = awaitMessage("EndCompute");
        assertTrue(end.contains("<Success>true</Success>"), end);

        TimeSeriesContainer outflow = new TimeSeriesContainer();
        outflow.setFullName("//Upland/FLOW/01JAN2020/1HOUR/RUN1/");
        assertEquals(0, new HecTimeSeries(hostFile).read(outflow, false));
        assertEquals(6.0, outflow.values[2], 1e-6, "runoff of the second hour");
        // The leg after the forecast time starts from the flow the leg before it ended with.
        assertEquals(8.0, outflow.values[3], 1e-6, "runoff of the third hour, at the forecast time");
        assertEquals(8.0, outflow.values[6], 1e-6, "runoff of the last hour");

        response = send(request("GetDataLocations", alternative(), text("Direction", "Output"), options(hostFile)));
        assertEquals("//Upland/FLOW//1HOUR/RUN1/", response.getChild("DataLocation").getChildText("Pathname"));

        response = send(request("NeedToCompute", alternative(), options(hostFile), text("LastComputeTime", "01Jan2100, 00:00")));
        assertEquals("false", response.getChildText("NeedToCompute"));
    }

    /**
     * An alternative that fails its checks, here for want of an interval, starts no run, yet the
     * host is told that the compute ended without success.
     */
    @Test
    void alternativeThatFailsItsChecksEndsTheHostsCompute() throws Exception {
        ForecastAlternative forecast = project.getForecastManager().createForecast("Spring", new HashMap<>());
        forecast.setBasinModelName("Creek");
        forecast.setMetModelName("Storm");
        project.getForecastManager().addForecast(forecast);
        String hostFile = home.resolve("host.dss").toString();
        new HecDataManager(hostFile).close();

        assertEquals("OK", send(request("Compute", alternative(), options(hostFile))).getAttributeValue("status"));
        String end = awaitMessage("EndCompute");
        assertTrue(end.contains("<Success>false</Success>"), end);
    }

    /**
     * A simulation run named in a Run element computes, reports its progress to the host, and the
     * session's output goes into the log in its compute directory.
     */
    @Test
    void runNamedByTheHostComputesAndReportsItsProgress() throws Exception {
        TimingControl control = project.createNewControl("Six", "", false);
        control.setStartDateTime(START);
        control.setEndDateTime(START.plusHours(RAIN.length));
        control.setTimeInterval(60);
        SimulationRun run = new SimulationRun("Run 1");
        run.setBasinName("Creek");
        run.setMetName("Storm");
        run.setControlName("Six");
        project.getRunManager().addRun(run);
        Path logs = home.resolve("logs");

        Element runElement = new Element("Run");
        runElement.setAttribute("name", "Run 1");
        Element computeOptions = new Element("ComputeOptions");
        computeOptions.addContent(text("ComputeDirectory", logs.toString()));
        runElement.addContent(computeOptions);
        assertEquals("OK", send(request("Compute", runElement)).getAttributeValue("status"));
        awaitMessage("<PercentDone>100</PercentDone>");
        assertTrue(Files.readString(logs.resolve("command.log")).contains("Run 1"));

        Element unknown = new Element("Run");
        unknown.setAttribute("name", "Run 2");
        assertEquals("Error_CommandFailed", send(request("Compute", unknown)).getAttributeValue("status"));
    }

    /**
     * An uncertainty analysis named in a Run element of type MCA computes each of its
     * realizations into its output.
     */
    @Test
    void uncertaintyAnalysisNamedByTheHostComputesItsRealizations() throws Exception {
        UncertaintyAnalysis analysis = project.getMonteCarloManager().getOrCreate("Spread");
        analysis.setBasinName("Creek");
        analysis.setMetName("Storm");
        analysis.setStartDateTime(START);
        analysis.setEndDateTime(START.plusHours(RAIN.length));
        analysis.setInterval(60);
        analysis.setRealizations("2");
        analysis.getResultWriter().addEntry("Upland", TimeSeriesConfig.builder()
                .source(SeriesDescriptor.of(SeriesType.OUTFLOW))
                .options(Set.of(ControlIntervals.intervalName(60))).build());

        Element runElement = new Element("Run");
        runElement.setAttribute("name", "Spread");
        runElement.setAttribute("type", "MCA");
        assertEquals("OK", send(request("Compute", runElement)).getAttributeValue("status"));
        for (int i = 0; i < 600 && !DateTimes.isValid(analysis.getLastExecuted()); i++) {
            Thread.sleep(100);
        }
        // The compute closes its samples and releases its models after it marks the analysis
        // executed, so the project closes only once the compute ended.
        TaskRunner.submit(() -> null).get();
        assertEquals(2, new HecDataManager(analysis.getOutputName()).getCatalog(true, "//Upland/FLOW/*/*/C:*/").length);
    }

    /**
     * The forecaster's edits of the alternative the host opened the windows for reach the host,
     * but not while the host pushes its own settings.
     */
    @Test
    void forecasterEditsReachTheHostWhileItIsNotSynchronizing() {
        ForecastAlternative forecast = project.getForecastManager().createForecast("Spring", new HashMap<>());
        forecast.setBasinModelName("Creek");
        project.getForecastManager().addForecast(forecast);
        application.watchAlternative(forecast);

        forecast.setTimeInterval(30);
        assertTrue(!edits.isEmpty(), "an edit reaches the host");
        assertEquals(30, edits.get(edits.size() - 1).getComputationTimeStep());
        assertEquals("Creek", edits.get(edits.size() - 1).getBasinModelName());

        int sent = edits.size();
        application.setSynchronizing(true);
        forecast.setTimeInterval(15);
        assertEquals(sent, edits.size());
    }

    /** Waits for a message that holds the text. */
    private String awaitMessage(String text) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (String message : messages) {
                if (message.contains(text)) {
                    return message;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message with " + text + " among " + messages);
    }

    private Element send(String command) throws Exception {
        String response = application.getCommand().processCommand(command);
        return new SAXBuilder().build(new StringReader(response)).getRootElement();
    }

    private static Element alternative() {
        Element alternative = new Element("ForecastAlternative");
        alternative.setAttribute("name", "Spring");
        return alternative;
    }

    /** The host's compute options: its file, its F part and the six hours with the forecast at three. */
    private static Element options(String hostFile) {
        Element options = new Element("ComputeOptions");
        options.addContent(text("DssFileName", hostFile));
        options.addContent(text("OutputFPart", "RUN1"));
        options.addContent(text("LookbackStartTime", "01Jan2020, 00:00"));
        options.addContent(text("ForecastStartTime", "01Jan2020, 03:00"));
        options.addContent(text("ForecastEndTime", "01Jan2020, 06:00"));
        return options;
    }

    private static String request(String command, Element... children) {
        Element root = new Element("Request");
        root.setAttribute("command", command);
        root.setAttribute("id", "1");
        for (Element child : children) {
            root.addContent(child);
        }
        return new XMLOutputter().outputString(new Document(root));
    }

    private static Element text(String name, String value) {
        Element element = new Element(name);
        element.setText(value);
        return element;
    }
}
