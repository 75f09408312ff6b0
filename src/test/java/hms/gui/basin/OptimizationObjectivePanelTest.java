/*
 * Opens a fresh project and creates an optimization trial whose basin model is never set. It
 * builds the trial's objective tab and searches its whole component tree for a combo box that
 * offers only the discharge label.
 */
package hms.gui.basin;

import hms.TemporaryHomeTest;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Messages;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.optimization.OptimizationAnalysis;

import java.awt.Component;
import java.awt.Container;
import java.util.stream.Stream;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * The objective tab of a new trial, which has no basin model yet.
 */
class OptimizationObjectivePanelTest extends TemporaryHomeTest {


    /**
     * Yields the component and then, for a container, every descendant depth first, so combo boxes
     * nested in inner panels are found too.
     */
    private static Stream<Component> components(Component component) {
        return component instanceof Container container
                ? Stream.concat(Stream.of(component), Stream.of(container.getComponents()).flatMap(c -> components(c)))
                : Stream.of(component);
    }

    /** Without a basin model only the discharge is offered as the time series to match. */
    @Test
    void newTrialWithoutBasinModelOffersDischargeAlone() {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        OptimizationAnalysis trial = project.getOptimizationManager().createAnalysis("Trial 1");
        OptimizationObjectivePanel panel = new OptimizationObjectivePanel(project, trial);
        // The label comes from the message bundle, so the check follows whatever text that bundle
        // holds.
        String discharge = Messages.getString("OptimizationObjective_TimeSeries_Discharge");
        // Passes if at least one combo box holds exactly one item and that item equals the
        // discharge label.
        assertTrue(components(panel).anyMatch(c -> c instanceof JComboBox<?> box
                && box.getItemCount() == 1 && discharge.equals(box.getItemAt(0))));
        panel.dispose();
        manager.closeProject();
    }
}
