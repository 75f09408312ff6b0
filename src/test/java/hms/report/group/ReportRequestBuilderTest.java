package hms.report.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import hms.model.basin.Basin2;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.met.MetFile;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;
import hms.model.project.TimingControl;
import hms.report.basin.SummaryReporter;
import hms.summary.kind.RunType;
import hms.summary.kind.SummaryKind;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Computes a run of a small basin through the project, builds the standard report of the run,
 * and finds each element's computed peak in the report's global results summary.
 */
class ReportRequestBuilderTest {

    private static final String BASIN = String.join("\n",
            "Basin: Network",
            "     Description: two sources joining at a junction that drains to a sink",
            "     Version: 4.11",
            "End:",
            "",
            "Source: Upper",
            "     Downstream: Confluence",
            "     Flow Method: Constant Flow",
            "     Discharge: 12.5",
            "End:",
            "",
            "Source: Lower",
            "     Downstream: Confluence",
            "     Flow Method: Constant Flow",
            "     Discharge: 4",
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
    void standardReportListsEachElementWithItsComputedPeak() throws Exception {
        Path file = dir.resolve("Network.basin");
        Files.writeString(file, BASIN);

        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        Basin2 basinFile = project.importBasin(file.toString(), "Network");
        MetFile metFile = project.createNewMet("No Precipitation", "", false);
        TimingControl control = project.createNewControl("Six Hours", "", false);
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
        run.setMet(metFile.acquireModel());
        run.setSubbasins(basin.getElementList());
        assertTrue(run.runCompute());

        Path report = dir.resolve("report.html");
        ReportRequestBuilder request = ReportRequestBuilder.builder()
                .reporter(new SummaryReporter("Creek", basin, simulation.getElementStore()))
                .outputPath(report)
                .sections(List.of(SummaryKind.GLOBAL_RESULTS_SUMMARY, SummaryKind.ELEMENT_RESULTS_SUMMARY))
                .globalParameters(Map.of())
                .elementParameters(Map.of())
                .timeSeries(List.of())
                .runType(RunType.RUN)
                .build();
        List<Object> messages = new ArrayList<>();
        request.addPropertyChangeListener(event -> {
            if (event.getPropertyName().equals("Message")) {
                messages.add(event.getNewValue());
            }
        });
        request.generate();
        assertEquals(List.of("Success"), messages);

        String html = Files.readString(report);
        for (BasinElement element : basin.getElementList()) {
            // The element's peak as the compute left it in the series it sends downstream.
            double peak = Double.NEGATIVE_INFINITY;
            TimeStep step = TimeStep.first(run);
            for (int i = 1; i <= run.getStepTotal(); i++) {
                peak = Math.max(peak, element.getOutflowSeries().getEndValue(step));
                step = step.next();
            }
            // A row of the global summary: element, drainage area, then the peak discharge.
            Matcher row = Pattern.compile("<tr><td>" + Pattern.quote(element.getName())
                    + "</td><td>[^<]*</td><td>([-0-9.,]+)").matcher(html);
            assertTrue(row.find(), "no peak in the global summary for " + element.getName());
            assertEquals(peak, Double.parseDouble(row.group(1).replace(",", "")), 1e-6, element.getName());
        }
        basinFile.release();
        metFile.release();
        manager.closeProject();
    }
}
