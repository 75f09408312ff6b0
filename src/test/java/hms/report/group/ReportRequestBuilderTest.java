/*
 * Checks generated report HTML against a computed run. Each test writes basin text into a JUnit
 * temporary folder, computes it through ComputedRun, and configures ReportRequestBuilder with a
 * SummaryReporter, an output file and chosen sections. It then generates the report and matches
 * rows of the written HTML. The user.home property points at that folder during each test and is
 * restored afterwards. ComputedRun sits in try-with-resources, so its models are released and the
 * project closed even when an assertion fails.
 */
package hms.report.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.basin.BasinElement;
import hms.report.basin.SummaryReporter;
import hms.results.ComputedRun;
import hms.summary.kind.RunType;
import hms.summary.kind.SummaryKind;

import java.nio.file.Files;
import java.nio.file.Path;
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

    /**
     * Both sources give fixed discharges, 12.5 and 4, so every element's flow comes from these
     * constants and its peak can be checked exactly.
     */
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

    /**
     * JUnit fills this field with a new folder per test before the BeforeEach method runs, so
     * useTemporaryHome can already read it.
     */
    @TempDir
    Path dir;

    private String savedHome;

    @BeforeEach
    void useTemporaryHome() {
        // The program keeps its own files under the home directory; the test's go to its folder.
        savedHome = System.getProperty("user.home");
        // Must run before ComputedRun creates the project, so that everything the program stores
        // under the home lands in the temporary folder.
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    void restoreHome() {
        // Restoring the home keeps later tests from pointing at a folder JUnit has already
        // deleted.
        System.setProperty("user.home", savedHome);
    }

    @Test
    void standardReportListsEachElementWithItsComputedPeak() throws Exception {
        try (ComputedRun computed = new ComputedRun(dir, BASIN)) {
            // Asserting the compute first keeps a failed compute from looking like a report fault.
            assertTrue(computed.computed);

            Path report = dir.resolve("report.html");
            ReportRequestBuilder request = ReportRequestBuilder.builder()
                    .reporter(new SummaryReporter("Creek", computed.basin, computed.simulation.getElementStore()))
                    .outputPath(report)
                    .sections(List.of(SummaryKind.GLOBAL_RESULTS_SUMMARY, SummaryKind.ELEMENT_RESULTS_SUMMARY))
                    .globalParameters(Map.of())
                    .elementParameters(Map.of())
                    .timeSeries(List.of())
                    .runType(RunType.RUN)
                    .build();
            List<Object> messages = new ArrayList<>();
            // The listener is attached before generate so it hears every message, and it keeps
            // only "Message" events.
            request.addPropertyChangeListener(event -> {
                if (event.getPropertyName().equals("Message")) {
                    messages.add(event.getNewValue());
                }
            });
            request.generate();
            // Equality with a one-item list fails on any extra message, not only on a missing
            // "Success".
            assertEquals(List.of("Success"), messages);

            String html = Files.readString(report);
            for (BasinElement element : computed.basin.getElementList()) {
                // A row of the global summary: element, drainage area, then the peak discharge.
                Matcher row = Pattern.compile("<tr><td>" + Pattern.quote(element.getName())
                        + "</td><td>[^<]*</td><td>([-0-9.,]+)").matcher(html);
                assertTrue(row.find(), "no peak in the global summary for " + element.getName());
                // Commas are stripped before parsing, so "1,234.5" compares as 1234.5 against the
                // peak from ComputedRun.
                assertEquals(computed.peakOutflow(element), Double.parseDouble(row.group(1).replace(",", "")), 1e-6,
                        element.getName());
            }
        }
    }

    /**
     * Two subbasins of one baseflow method share its table: each parameter is one column, whose
     * header names its units, and each subbasin's values stand in that column.
     */
    @Test
    void parameterTableKeepsEachParameterInItsColumn() throws Exception {
        String basin = String.join("\n", "Basin: Network", "     Unit System: Metric", "End:", "",
                "Subbasin: Upper", "     Area: 10", "     Baseflow: Recession", "     Recession Factor: 0.5",
                "     Initial Flow/Area Ratio: 0.1", "     Threshold Flow To Peak Ratio: 0.2", "End:", "",
                "Subbasin: Lower", "     Area: 5", "     Baseflow: Recession", "     Recession Factor: 0.8",
                "     Initial Flow/Area Ratio: 0.05", "     Threshold Flow To Peak Ratio: 0.1", "End:", "");
        try (ComputedRun computed = new ComputedRun(dir, basin)) {
            Path report = dir.resolve("report.html");
            // This map selects the Recession baseflow parameters of subbasins for the global
            // parameter table.
            ReportRequestBuilder.builder()
                    .reporter(new SummaryReporter("Creek", computed.basin, computed.simulation.getElementStore()))
                    .outputPath(report)
                    .sections(List.of(SummaryKind.GLOBAL_PARAMETER_SUMMARY))
                    .globalParameters(Map.of("Subbasin", List.of("Recession")))
                    .elementParameters(Map.of())
                    .timeSeries(List.of())
                    .runType(RunType.RUN)
                    .build()
                    .generate();

            // Blanking every header lets the check count columns without depending on header
            // wording. The expected count is four: the name column plus three parameters.
            String table = Files.readString(report).replaceAll("<th>[^<]*</th>", "<th></th>");
            assertTrue(table.contains("<tr><th></th><th></th><th></th><th></th></tr>"), table);
            // Values appear in the table's column order: initial ratio, threshold ratio, then
            // recession factor. That order differs from the basin text. For Upper this gives 0.1,
            // 0.2, 0.5.
            assertTrue(table.contains("<tr><td>Upper</td><td>0.1</td><td>0.2</td><td>0.5</td></tr>"), table);
            assertTrue(table.contains("<tr><td>Lower</td><td>0.05</td><td>0.1</td><td>0.8</td></tr>"), table);
        }
    }
}
