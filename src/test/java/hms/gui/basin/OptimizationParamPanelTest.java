/*
 * Imports a basin whose subbasin sits in a zone and gives a trial two parameters. It chooses a
 * zone, its configuration and a parameter in the first parameter's editor, then saves, closes and
 * reopens the project to check that the choice persisted. A second editor stays open throughout,
 * so two editors share one trial.
 */
package hms.gui.basin;

import hms.TemporaryHomeTest;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.Messages;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.objective.ObjectiveTarget;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationVariable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A trial parameter that scales a zone's subbasins, chosen in the trial parameter editor.
 */
class OptimizationParamPanelTest extends TemporaryHomeTest {

    /**
     * One subbasin, Upland, drains to the sink Outlet and is the only element of zone North in
     * configuration Soils.
     */
    private static final String BASIN = String.join("\n",
            "Basin: Creek", "     Unit System: Metric", "End:", "",
            "Subbasin: Upland", "     Area: 3.6", "     Downstream: Outlet", "     LossRate: SCS Curve Number",
            "     Percent Impervious Area: 0", "     Curve Number: 70", "     Transform: SCS", "     Lag: 60",
            "     Baseflow: Recession", "     Recession Factor: 0.5", "End:", "",
            "Sink: Outlet", "End:", "",
            "Zone Configuration: Soils", "     Zone: North", "     Element: Upland",
            "     End Zone Configuration:", "End:", "");

    /**
     * The configuration, zone and parameter chosen one after the other stay chosen while the
     * trial's other parameter has its editor open too, and the zone is found again after the
     * project is saved and opened.
     */
    @Test
    void zoneChosenInTheEditorIsKeptThroughSaveAndReopen() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        Path file = home.resolve("Creek.basin");
        Files.writeString(file, BASIN);
        project.importBasin(file.toString(), "Creek");
        OptimizationAnalysis trial = project.getOptimizationManager().createAnalysis("Zonal");
        trial.setBasinModelName("Creek");
        trial.setObjectiveTerms(List.of(new ObjectiveTarget().setElementName("Outlet").setTargetNumber(1)));
        // With two variables, the editors at indexes 1 and 2 each have one, and index 1 is read
        // back as list entry 0 after reopening.
        trial.addVariable();
        trial.addVariable();

        OptimizationParamPanel other = new OptimizationParamPanel(project, trial, 2);
        OptimizationParamPanel panel = new OptimizationParamPanel(project, trial, 1);
        // The zone entry, the message text wrapped in dashes, is chosen first; the configuration,
        // the zone and the parameter are set after it, in that order.
        panel.elementCombo.setSelectedItem("--" + Messages.get("Optparam_SUBBASIN_ZONE") + "--");
        panel.zoneConfigCombo.setSelectedItem("Soils");
        panel.zoneCombo.setSelectedItem("North");
        // Index 1 is the second parameter offered, and its text is kept to compare after
        // reopening.
        panel.parameterCombo.setSelectedIndex(1);
        String parameter = String.valueOf(panel.parameterCombo.getSelectedItem());
        assertEquals("Soils", panel.zoneConfigCombo.getSelectedItem());
        assertEquals("North", panel.zoneCombo.getSelectedItem());
        panel.apply();
        other.dispose();
        panel.dispose();
        // A result of zero from saveAll is asserted before the project is closed and read again
        // from disk.
        assertEquals(0, project.saveAll());
        manager.closeProject();

        project = manager.openProject("Creek", home.resolve("Creek").toString(), "", new HashMap<>());
        OptimizationVariable variable = project.getOptimizationManager().findAnalysis("Zonal").getVariables().get(0);
        // The configuration name comes back through getSubbasin and the zone through getZone.
        assertEquals("Soils", variable.getSubbasin());
        assertEquals("North", variable.getZone().getName());
        assertEquals(parameter, variable.getParameterName());
        manager.closeProject();
    }
}
