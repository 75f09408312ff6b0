package hms.gui.basin;

import hms.TemporaryHomeTest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.NodeType;
import hms.Messages;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.MonthGroup;
import hms.model.data.distribution.NormalParameters;
import hms.model.data.distribution.UniformDistribution;
import hms.model.met.MetFile;
import hms.model.sampling.AnalysisVariable;
import hms.model.sampling.UncertaintyAnalysis;
import hms.model.sampling.MonthlyPdfSamplingMethod;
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


    /** The project manager the test's project is opened with. */
    private final ProjectManager manager = new ProjectManager(false);

    /**
     * @return a new project's analysis of the reach's basin model, with one variable
     */
    private UncertaintyAnalysis createAnalysis() throws Exception {
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        Path file = home.resolve("Routing.basin");
        Files.writeString(file, BASIN);
        project.importBasin(file.toString(), "Routing");
        MetFile met = project.createNewMet("Met", "", false);
        UncertaintyAnalysis analysis = project.getMonteCarloManager().getOrCreate("U1");
        analysis.setBasinName("Routing");
        analysis.setMetName(met.getName());
        analysis.getAnalysisVariables().add(new AnalysisVariable(analysis));
        return analysis;
    }

    /**
     * @return the editor of the analysis' variable, with the reach's first parameter chosen
     */
    private static UncertaintyParameterEditor editChannel(UncertaintyAnalysis analysis) {
        UncertaintyParameterEditor editor = new UncertaintyParameterEditor(analysis, 1);
        editor.firstComboBox.setSelectedItem("Channel");
        // The element's parameters are offered once it is chosen.
        editor.secondComboBox.setSelectedIndex(1);
        return editor;
    }

    @Test
    void appliedParameterIsSavedAndReadBack() throws Exception {
        UncertaintyAnalysis analysis = createAnalysis();
        Project project = analysis.getProject();
        UncertaintyParameterEditor editor = editChannel(analysis);
        String parameter = editor.secondComboBox.getSelectedItem().toString();
        editor.distributionCombo.setSelectedItem(Messages.getString("UncertaintyParm_Simple_Uniform"));
        // The chosen parameter names the distribution's numbers, and opens their fields, before
        // it is applied.
        assertTrue(editor.firstParameterField.isEnabled());
        editor.minimumField.setText("0.5");
        editor.maximumField.setText("3");
        editor.firstParameterField.setText("1.5");
        editor.secondParameterField.setText("2.5");
        assertTrue(editor.hasChanges(NodeType.UNCERTAINTY_ANALYSIS));
        editor.apply();
        assertFalse(editor.hasChanges(NodeType.UNCERTAINTY_ANALYSIS));
        assertEquals(0, project.saveAll());
        manager.closeProject();

        project = manager.openProject("Creek", home.resolve("Creek").toString(), "", new HashMap<>());
        analysis = project.getMonteCarloManager().findModel("U1");
        AnalysisVariable variable = analysis.getAnalysisVariables().get(0);
        assertEquals("Channel", variable.getTargetName());
        assertEquals(parameter, variable.getMethod().getDisplayName(true));
        assertEquals(3.0, variable.getMaximumValue().value(), 1e-9);
        UniformDistribution uniform = (UniformDistribution) ((PdfSampling) variable.getSamplingMethod()).getDistribution();
        assertEquals(1.5, uniform.get("Minimum").value(), 1e-9);
        assertEquals(2.5, uniform.get("Maximum").value(), 1e-9);
        // A new editor shows the variable as it was read.
        assertEquals(parameter, new UncertaintyParameterEditor(analysis, 1).secondComboBox.getSelectedItem());
        manager.closeProject();
    }

    /**
     * A monthly normal distribution: the mean and standard deviation typed in their fields reach
     * every month, a mean typed in January's row of the table only January, and each month keeps
     * its own through saving and reopening.
     */
    @Test
    void monthlyDistributionKeepsEachMonthsNumbers() throws Exception {
        UncertaintyAnalysis analysis = createAnalysis();
        UncertaintyParameterEditor editor = editChannel(analysis);
        editor.samplerCombo.setSelectedItem(Messages.getString("UncertaintyParm_Sampler_Monthly"));
        editor.monthlyDistributionCombo.setSelectedItem(Messages.getString("UncertaintyParm_Monthly_Normal"));
        editor.firstMonthlyParameterField.setText("2");
        editor.secondMonthlyParameterField.setText("0.1");
        editor.updateMonthlyTable();
        editor.monthlyTable.setValueAt("3", 0, 1);
        editor.apply();
        assertEquals(0, analysis.getProject().saveAll());
        manager.closeProject();

        Project project = manager.openProject("Creek", home.resolve("Creek").toString(), "", new HashMap<>());
        MonthlyPdfSamplingMethod monthly = (MonthlyPdfSamplingMethod) project.getMonteCarloManager()
                .findModel("U1").getAnalysisVariables().get(0).getSamplingMethod();
        NormalParameters january = (NormalParameters) monthly.getDistribution(MonthGroup.JANUARY);
        NormalParameters december = (NormalParameters) monthly.getDistribution(MonthGroup.DECEMBER);
        assertEquals(3.0, january.getMean().value(), 1e-9);
        assertEquals(2.0, december.getMean().value(), 1e-9);
        assertEquals(0.1, december.getStandardDeviation().value(), 1e-9);
        manager.closeProject();
    }
}
