package hms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.dss.HecTimeSeries;
import hec.io.TimeSeriesContainer;

import hms.TemporaryHomeTest;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Junction;
import hms.model.basin.ReachElement;
import hms.model.basin.Subbasin;
import hms.model.data.DataStore;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.met.MeteorologicModel;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;
import hms.model.project.TimingControl;
import hms.util.HecTimeConverter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Imports a free-format card deck into a project through the project's own import and computes
 * the models it makes: a subbasin routed by a Muskingum reach and combined with a second
 * subbasin at a junction.
 */
class InputFileParserTest extends TemporaryHomeTest {

    private static final String DECK = String.join("\n",
            "*FREE",
            "ID Two subbasins, a routed reach and a combination",
            "IT 60 01JAN20 0000 10",
            "KK A",
            "BA 1.0",
            "PB 2.0",
            "PI 0.1 0.25 0.15",
            "LU 0.4 0.1 0",
            "UD 1.0",
            "KK R",
            "RM 1 1.0 0.2",
            "KK B",
            "BA 0.5",
            "LS 0 80 0",
            "UC 2.0 1.0",
            "KK OUT",
            "HC 2",
            "ZZ",
            "");

    /** A subbasin with recession baseflow whose precipitation a ZR card reads from a DSS file. */
    private static final String RECORD_DECK = String.join("\n",
            "*FREE",
            "ID A subbasin on a recorded gage",
            "IT 60 01JAN20 0000 7",
            "KK C",
            "ZR=PI B=NORTH F=OBS",
            "BA 0.5",
            "BF -2 5 1.1",
            "LU 0.2 0.1 0",
            "UD 1.0",
            "ZZ",
            "");

    @AfterEach
    void clearData() {
        DataStore.clear();
    }

    /**
     * The pattern of 0.1, 0.25 and 0.15 inches scaled to the storm total of 2 inches falls as
     * 0.4, 1.0 and 0.6 inches; the initial loss of 0.4 inches takes the first hour and the
     * constant rate of 0.1 inches an hour each later one, leaving 0, 0.9 and 0.5 inches. The
     * reach routes by Muskingum K 1 hour and X 0.2 over hourly steps, O2 = (0.6 I2 + 1.4 I1 +
     * 0.6 O1) / 2.6, and the junction adds the reach's and the second subbasin's flows.
     */
    @Test
    void deckBecomesModelsThatComputeItsParameters() throws Exception {
        Path deck = home.resolve("creek.hc1");
        Files.writeString(deck, DECK);
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        assertEquals(0, project.importHEC1(deck.toString(), "", "Deck", "Storm", "Hours"));

        TimingControl control = project.findControl("Hours");
        assertEquals(LocalDateTime.of(2020, 1, 1, 0, 0), control.getStartDateTime());
        assertEquals(LocalDateTime.of(2020, 1, 1, 9, 0), control.getEndDateTime());
        SimulationRun simulation = new SimulationRun("Run 1");
        simulation.setBasinName("Deck");
        simulation.setMetName("Storm");
        simulation.setControlName("Hours");
        project.getRunManager().addRun(simulation);

        BasinProxy basinFile = project.getBasinProxy("Deck");
        BasinModel basin = new BasinModel(basinFile.acquire());
        ComputeRun run = new ComputeRun(project, simulation, true);
        run.setSpecification(simulation);
        run.setBasin(basin);
        run.setMet(new MeteorologicModel(project.getMetProxy("Storm").acquireModel()));
        run.setSubbasins(basin.getElementList());
        assertTrue(run.runCompute());

        Subbasin upper = assertInstanceOf(Subbasin.class, basin.getElement("A"));
        ReachElement reach = assertInstanceOf(ReachElement.class, basin.getElement("R"));
        Junction outlet = assertInstanceOf(Junction.class, basin.getElement("OUT"));
        BasinElement lower = basin.getElement("B");
        assertEquals("R", upper.getDownstream().getName());
        assertEquals("OUT", reach.getDownstream().getName());
        assertEquals("OUT", lower.getDownstream().getName());

        // Depths are in the project's unit system.
        double inch = DataStore.getProjectSettings().getUnitSystem() == 2 ? 25.4 : 1.0;
        double[] excess = {0.0, 0.9, 0.5, 0.0};
        TimeStep step = TimeStep.first(run);
        double inflow = reach.getCombinedInflowSeries().getEndValue(step);
        double outflow = reach.getOutflowSeries().getEndValue(step);
        for (int i = 0; i < run.getStepTotal(); i++) {
            if (i < excess.length) {
                assertEquals(excess[i] * inch, upper.getTransformInputSeries().getEndValue(step), 1e-6, "excess in hour " + (i + 1));
            }
            if (i > 0) {
                double in = reach.getCombinedInflowSeries().getEndValue(step);
                outflow = (0.6 * in + 1.4 * inflow + 0.6 * outflow) / 2.6;
                inflow = in;
                assertEquals(outflow, reach.getOutflowSeries().getEndValue(step), 1e-6, "reach outflow in hour " + (i + 1));
            }
            assertEquals(reach.getOutflowSeries().getEndValue(step) + lower.getOutflowSeries().getEndValue(step),
                    outlet.getOutflowSeries().getEndValue(step), 1e-6, "junction outflow in hour " + (i + 1));
            step = step.next();
        }
        assertTrue(outflow > 0.0);
        basinFile.release();
        manager.closeProject();
    }

    /** A start at 2400, the end of the card's day, is midnight of the next day. */
    @Test
    void startAtTheEndOfTheDayIsMidnightOfTheNext() throws Exception {
        Path deck = home.resolve("late.hc1");
        Files.writeString(deck, DECK.replace("01JAN20 0000", "01JAN20 2400"));
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Late", home.resolve("Late").toString(), "");
        assertEquals(0, project.importHEC1(deck.toString(), "", "Deck", "Storm", "Hours"));
        assertEquals(LocalDateTime.of(2020, 1, 2, 0, 0), project.findControl("Hours").getStartDateTime());
        manager.closeProject();
    }

    /** A two-digit year of the last century, the usual one of such decks, stays in it. */
    @Test
    void twoDigitYearOfTheLastCenturyStaysInIt() throws Exception {
        Path deck = home.resolve("old.hc1");
        Files.writeString(deck, DECK.replace("01JAN20", "01JAN90"));
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Old", home.resolve("Old").toString(), "");
        assertEquals(0, project.importHEC1(deck.toString(), "", "Deck", "Storm", "Hours"));
        assertEquals(LocalDateTime.of(1990, 1, 1, 0, 0), project.findControl("Hours").getStartDateTime());
        manager.closeProject();
    }

    /**
     * Two commas in a row leave the time field empty, which is midnight, and a blank line between
     * cards is no card: the ten hourly ordinates then run from midnight to 9:00.
     */
    @Test
    void skippedFieldsAndBlankLinesKeepTheCardsInPlace() throws Exception {
        Path deck = home.resolve("spaced.hc1");
        Files.writeString(deck, DECK.replace("IT 60 01JAN20 0000 10", "IT 60,01JAN20,,10").replace("KK R", "\nKK R"));
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Spaced", home.resolve("Spaced").toString(), "");
        assertEquals(0, project.importHEC1(deck.toString(), "", "Deck", "Storm", "Hours"));
        assertEquals(LocalDateTime.of(2020, 1, 1, 9, 0), project.findControl("Hours").getEndDateTime());
        manager.closeProject();
    }

    /**
     * The subbasin's gage reads the ZR card's record in the chosen file over the deck's window,
     * and its baseflow starts at 2 cfs a square mile over half a square mile, 1 cfs, and recedes
     * to 1/1.1 of itself each hour until the direct runoff comes.
     */
    @Test
    void recordsAndBaseflowOfTheDeckReachTheModels() throws Exception {
        Path deck = home.resolve("gaged.hc1");
        Files.writeString(deck, RECORD_DECK);
        String dssFile = home.resolve("rain.dss").toString();
        TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.setFullName("//NORTH/PRECIP-INC/01JAN2020/1HOUR/OBS/");
        rain.times = new int[6];
        for (int i = 0; i < rain.times.length; i++) {
            rain.times[i] = HecTimeConverter.localToHecTime(LocalDateTime.of(2020, 1, 1, i + 1, 0)).value();
        }
        rain.values = new double[] {0.0, 0.0, 0.0, 0.0, 0.5, 0.5};
        rain.numberValues = rain.values.length;
        rain.interval = 60;
        rain.setUnits("IN");
        rain.setType("PER-CUM");
        HecTimeSeries writer = new HecTimeSeries(dssFile);
        assertEquals(0, writer.write(rain));
        writer.close();
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Gaged", home.resolve("Gaged").toString(), "");
        assertEquals(0, project.importHEC1(deck.toString(), dssFile, "Deck", "Storm", "Hours"));

        // The deck is in English units; the met model takes the project's, as its basin model.
        MeteorologicModel met = project.getMetProxy("Storm").acquireModel();
        assertEquals(DataStore.getProjectSettings().getUnitSystem(), met.getUnitSystem());
        project.getMetProxy("Storm").release();
        SeriesRecord gage = DataStore.getGageManager().findGage("C", GageType.PRECIP_GAGE);
        assertEquals(dssFile, gage.getRecordRef().getFileName());
        assertEquals("//NORTH/PRECIP-INC//1HOUR/OBS/", gage.getPath());
        assertEquals(1, gage.getWindows().size());
        assertEquals(LocalDateTime.of(2020, 1, 1, 0, 0), gage.getWindows().get(0).getLocalStart());
        assertEquals(LocalDateTime.of(2020, 1, 1, 6, 0), gage.getWindows().get(0).getLocalEnd());

        SimulationRun simulation = new SimulationRun("Run 1");
        simulation.setBasinName("Deck");
        simulation.setMetName("Storm");
        simulation.setControlName("Hours");
        project.getRunManager().addRun(simulation);
        BasinProxy basinFile = project.getBasinProxy("Deck");
        BasinModel basin = new BasinModel(basinFile.acquire());
        ComputeRun run = new ComputeRun(project, simulation, true);
        run.setSpecification(simulation);
        run.setBasin(basin);
        run.setMet(new MeteorologicModel(project.getMetProxy("Storm").acquireModel()));
        run.setSubbasins(basin.getElementList());
        assertTrue(run.runCompute());

        Subbasin subbasin = assertInstanceOf(Subbasin.class, basin.getElement("C"));
        boolean metric = DataStore.getProjectSettings().getUnitSystem() == 2;
        double cfs = metric ? 0.028316846592 : 1.0;
        double inch = metric ? 25.4 : 1.0;
        ManagedTimeSeries baseflowSeries = subbasin.getSeries(SeriesDescriptor.of(SeriesType.BASEFLOW));
        TimeStep step = TimeStep.first(run);
        assertEquals(cfs, baseflowSeries.getStartValue(step), 1e-6, "baseflow at the start");
        double baseflow = cfs;
        for (int hour = 1; hour <= 4; hour++) {
            baseflow /= 1.1;
            assertEquals(baseflow, baseflowSeries.getEndValue(step), 1e-6, "baseflow in hour " + hour);
            step = step.next();
        }
        step = step.next();
        assertEquals(0.5 * inch, subbasin.getPrecipitationSeries().getEndValue(step), 1e-6, "the record's depth in hour 6");
        basinFile.release();
        manager.closeProject();
    }
}
