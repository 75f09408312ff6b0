package hms.gui.basin;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ModelParameter;
import hms.gui.widgets.SelectableComboBox;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataType;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

/**
 * Lists of the flow gages, stage gages and stage-flow tables a boundary condition may read. The
 * listeners of this package fill them again when the project's gages or tables change.
 */
public class SeriesPanel extends ElementPanel {

    final SelectableComboBox<String> flowGageCombo = new SelectableComboBox<>();
    final SelectableComboBox<String> stageGageCombo = new SelectableComboBox<>();
    final SelectableComboBox<String> stageFlowCombo = new SelectableComboBox<>();

    /**
     * Builds the lists.
     */
    public SeriesPanel() {
        setLayout(FormGridLayout.create(ModelParameter.THREE));
        add(new FormLabel(Messages.getString("Boundary_FlowGage_L"), false));
        add(flowGageCombo);
        add(FormGridLayout.filler());
        add(new FormLabel(Messages.getString("Boundary_StageGage_L"), false));
        add(stageGageCombo);
        add(FormGridLayout.filler());
        add(new FormLabel(Messages.getString("Boundary_StageFlow_L"), false));
        add(stageFlowCombo);
        add(FormGridLayout.filler());
        refresh();
    }

    private static void fill(SelectableComboBox<String> combo, Vector<String> names) {
        Object selected = combo.getSelectedItem();
        names.sort(DataPaths.nameComparator());
        names.add(0, SelectableComboBox.NONE);
        combo.setModel(new DefaultComboBoxModel<>(names));
        combo.setSelectedItem(selected == null ? SelectableComboBox.NONE : selected);
    }

    private static Vector<String> gages(GageType type) {
        Vector<String> names = new Vector<>();
        for (SeriesRecord gage : DataStore.timeSeries().getRecords(type)) {
            names.add(gage.getName());
        }
        return names;
    }

    /** The flow gages changed. */
    void refreshFlowGage() {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                fill(flowGageCombo, gages(GageType.FLOW_GAGE));
            }
        });
    }

    /** The stage gages changed. */
    void refreshStageGage() {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                fill(stageGageCombo, gages(GageType.STAGE_GAGE));
            }
        });
    }

    /** The stage-flow tables changed. */
    void refreshStageFlowTable() {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                Vector<String> names = new Vector<>();
                for (DataRecord record : DataStore.pairedData().getRecords(DataType.STAGE_FLOW_TABLE)) {
                    names.add(record.getName());
                }
                fill(stageFlowCombo, names);
            }
        });
    }

    @Override
    public void refresh() {
        refreshFlowGage();
        refreshStageGage();
        refreshStageFlowTable();
    }
}
