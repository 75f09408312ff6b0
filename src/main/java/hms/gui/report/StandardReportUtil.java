/*
 * Static helpers behind the standard report dialog. buildReportData gets a run's compute
 * specification, basin model and element store from the current project and wraps them in a
 * SummaryReporter. The two name collectors then read that reporter's reports to fill the selection
 * trees. The remaining helpers show input warnings, turn a three-letter run type code into a
 * RunType and build the nested split panes that hold the selection panels.
 */
package hms.gui.report;

import hms.gui.widgets.SelectableComboBox;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.project.ComputeSpecification;
import hms.results.ElementStore;
import hms.summary.Report;
import hms.summary.TimeSeriesData;
import hms.report.basin.SummaryReporter;
import hms.summary.kind.ParameterScope;
import hms.summary.kind.RunType;
import hms.report.ParameterNames;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

public final class StandardReportUtil {
    /**
     * Matched against the display-name keys built in groupParameterNames, so a key is removed only
     * when it equals one of these four strings exactly.
     */
    private static final Set<String> excludedElementTypes = Set.of(
            "Sink", "Source", "Reservoir", "Junction"
    );

    /**
     * Returns null as soon as any link is missing: no compute specification for the run, no basin
     * of that name, a basin that acquires to null, or no element store.
     */
    public static SummaryReporter buildReportData(String runType, String runDescription) {
        Project project = DataStore.getProject();
        ComputeSpecification computeSpecification = project.getComputeSpecification(runType, runDescription);
        if (computeSpecification == null) return null;
        BasinProxy basinProxy = project.getBasinProxy(computeSpecification.getBasinName());
        if (basinProxy == null) return null;
        BasinModel basinModel = basinProxy.acquire();
        ElementStore store = computeSpecification.getElementStore();
        if (basinModel == null || store == null) return null;

        return new SummaryReporter(project.name(), basinModel, store);
    }

    /**
     * Keys are display type names in first-seen order, and reports sharing a type merge into one
     * list without duplicates. For example, two reports of type Subbasin with elements A, B and B,
     * C give Subbasin mapped to A, B, C.
     */
    public static Map<String, List<String>> groupParameterNames(SummaryReporter summaryReporter, ParameterScope scope) {
        var groupedData = new LinkedHashMap<String, List<String>>();
        for (var report : summaryReporter.buildReports()) {
            var pInfo = report.getProjectInfo();
            var names = groupedData.computeIfAbsent(ParameterNames.toDisplayName(pInfo.getTypeName()), k -> new ArrayList<>());
            for (var element : pInfo.getElements()) {
                var elementName = ParameterNames.toDisplayName(element.getElementName());
                if (!names.contains(elementName)) {
                    names.add(elementName);
                }
            }
        }
        if (scope == ParameterScope.GLOBAL_PARAMETER) {
            excludedElementTypes.forEach(groupedData::remove);
        }
        return groupedData;
    }

    public static List<String> collectResultNames(SummaryReporter summaryReporter) {
        Set<String> names = new LinkedHashSet<>();
        for (Report report : summaryReporter.buildReports()) {
            // Reports without a summary add nothing; the linked set keeps each source name once,
            // in first-seen order.
            if (report.getSummary() == null) continue;
            for (TimeSeriesData info : report.getSummary().getTimeSeries()) {
                names.add(info.getSourceName());
            }
        }
        return new ArrayList<>(names);
    }

    /**
     * inputValue must not be null. Each failing check shows its own warning and returns, so at
     * most one dialog appears per call; an empty path fails the .html test.
     */
    public static boolean validateInputs(String computeSelection, String inputValue) {
        if (computeSelection == null || computeSelection.equals(SelectableComboBox.NONE_SELECTED)) {
            JOptionPane.showMessageDialog(
                    null,
                    "Please Choose a Simulation Run",
                    "Warning: Insufficient Input",
                    JOptionPane.INFORMATION_MESSAGE
            );
            return false;
        }
        if (!inputValue.endsWith(".html")) {
            JOptionPane.showMessageDialog(
                    null,
                    "Please Enter Output Path",
                    "Warning: Insufficient Input",
                    JOptionPane.INFORMATION_MESSAGE
            );
            return false;
        } 
        return true;
    }
    

    public static RunType parseSimulationType(String type) {
        // A null type throws NullPointerException from the switch itself, not the
        // IllegalArgumentException of the default branch.
        return switch (type) {
            case "MCA" -> RunType.MONTE_CARLO;
            case "FOR" -> RunType.FORECAST;
            case "OPT" -> RunType.OPTIMIZATION;
            case "DAA" -> RunType.DEPTH_AREA;
            case "RUN" -> RunType.RUN;
            default -> throw new IllegalArgumentException("Unknown Simulation Type");
        };
    }

    /**
     * Index 0 is the outer pane and index 1 the inner pane, already set as the outer pane's bottom
     * half; callers fill the outer top and both inner halves.
     */
    public static List<JSplitPane> createSplitPanes() {
        List<JSplitPane> jSplitPanes = new ArrayList<>();
        var mainDivider = new JSplitPane();
        var innerDivider = new JSplitPane();
        mainDivider.setOrientation(JSplitPane.VERTICAL_SPLIT);
        innerDivider.setOrientation(JSplitPane.VERTICAL_SPLIT);
        mainDivider.setRightComponent(innerDivider);
        mainDivider.setBorder(null);
        innerDivider.setBorder(null);
        jSplitPanes.add(mainDivider);
        jSplitPanes.add(innerDivider);
        return jSplitPanes;
    }

}
