package hms.gui.combo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import hms.Messages;
import hms.gui.widgets.SelectableComboBox;
import hms.model.Project;
import hms.model.data.DataStore;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

/**
 * Chooses a simulation run of the open project for a report; the first entry stands for none.
 */
public class SimulationComboBox extends SelectableComboBox<String> {

    /**
     * Create the combo box with the project's simulation runs.
     */
    public SimulationComboBox() {
        List<String> items = new ArrayList<>();
        items.add(Messages.getString("SimulationCombo_None"));
        Project project = DataStore.getProject();
        if (project != null) {
            for (ComputeSpecification spec : project.getComputeSpecifications()) {
                if (spec.getComputeType() == ComputeType.RUN) {
                    items.add(spec.getName());
                }
            }
        }
        setModel(new DefaultComboBoxModel<>(items.toArray(String[]::new)));
    }

    /**
     * The kind of compute the combo box offers; reports take it together with the name chosen.
     *
     * @return the kind of compute
     */
    public ComputeType getSelectedType() {
        return ComputeType.RUN;
    }

    /**
     * The kind of compute the chosen simulation is; the same as {@link #getSelectedType()}.
     *
     * @return the kind of compute
     */
    public ComputeType getBaseSimulation() {
        return getSelectedType();
    }

    /**
     * The name of the simulation chosen.
     *
     * @return the name, or the entry for none
     */
    public String getSelectedSimulation() {
        return getSelectedText();
    }
}
