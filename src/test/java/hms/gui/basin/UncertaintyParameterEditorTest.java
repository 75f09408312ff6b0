package hms.gui.basin;

import hms.TemporaryHomeTest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.ChangeEvent2;
import hms.Messages;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.distribution.UniformDistribution;
import hms.model.met.MetFile;
import hms.model.sampling.AnalysisVariable;
import hms.model.sampling.FlowTableEvent;
import hms.model.sampling.PdfSampling;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * A parameter of an uncertainty analysis as its editor in the explorer sets it: the reach's
 * Muskingum K sampled from a uniform distribution, kept through saving and reopening the project.
 */
class UncertaintyParameterEditorTest extends TemporaryHomeTest {

    private static final String BASIN = String.join("\n",
            "Basin: Routing", "End:", "",
            "Reach: Channel", "     Route: Muskingum", "     Muskingum K: 2", "     Muskingum X: 0.2",
            "     Subreaches: 1", "End:", "");


    @Test
    void appliedParameterIsSavedAndReadBack() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        Path file = home.resolve("Routing.basin");
        Files.writeString(file, BASIN);
        project.importBasin(file.toString(), "Routing");
        MetFile met = project.createNewMet("Met", "", false);
        FlowTableEvent analysis = project.getMonteCarloManager().getOrCreate("U1");
        analysis.setBasinName("Routing");
        analysis.setMetName(met.getName());
        analysis.getAnalysisVariables().add(new AnalysisVariable(analysis));

        UncertaintyParameterEditor editor = new UncertaintyParameterEditor(analysis, 1);
        editor.firstComboBox.setSelectedItem("Channel");
        // The element's parameters are offered once it is chosen.
        editor.secondComboBox.setSelectedIndex(1);
        String parameter = editor.secondComboBox.getSelectedItem().toString();
        editor.distributionCombo.setSelectedItem(Messages.getString("UncertaintyParm_Simple_Uniform"));
        editor.minimumField.setText("0.5");
        editor.maximumField.setText("3");
        editor.firstParameterField.setText("1.5");
        editor.secondParameterField.setText("2.5");
        assertTrue(editor.hasChanges(ChangeEvent2.UNCERTAINTY_ANALYSIS));
        editor.apply();
        assertFalse(editor.hasChanges(ChangeEvent2.UNCERTAINTY_ANALYSIS));
        assertEquals(0, project.saveAll());
        manager.closeProject();

        project = manager.openProject("Creek", home.resolve("Creek").toString(), "", new HashMap<>());
        analysis = project.getMonteCarloManager().findModel("U1");
        AnalysisVariable variable = analysis.getAnalysisVariables().get(0);
        assertEquals("Channel", variable.getTargetName());
        assertEquals(parameter, variable.getMethod().getDisplayName(true));
        assertEquals(3.0, variable.getMaximumValue().value(), 1e-9);
        UniformDistribution uniform = (UniformDistribution) ((PdfSampling) variable.getSamplingMethod()).getDistribution();
        assertEquals(1.5, uniform.getMinimum().value(), 1e-9);
        assertEquals(2.5, uniform.getMaximum().value(), 1e-9);
        // A new editor shows the variable as it was read.
        assertEquals(parameter, new UncertaintyParameterEditor(analysis, 1).secondComboBox.getSelectedItem());
        manager.closeProject();
    }
}
