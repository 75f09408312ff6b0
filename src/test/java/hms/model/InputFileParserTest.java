package hms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.TemporaryHomeTest;
import hms.model.basin.Basin2;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Junction;
import hms.model.basin.ReachElement;
import hms.model.basin.Subbasin;
import hms.model.data.DataStore;
import hms.model.met.MetModel2;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;
import hms.model.project.TimingControl;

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

        Basin2 basinFile = project.getBasinProxy("Deck");
        BasinModel basin = new BasinModel(basinFile.acquire());
        ComputeRun run = new ComputeRun(project, simulation, true);
        run.setSpecification(simulation);
        run.setBasin(basin);
        run.setMet(new MetModel2(project.getMetProxy("Storm").acquireModel()));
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
}
