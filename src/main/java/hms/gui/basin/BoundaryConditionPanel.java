package hms.gui.basin;

import hms.NodeType;
import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.FormColumns;
import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.BasinModel;
import hms.model.basin.boundary.BoundaryCondition;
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
 * Editor of a mesh's boundary condition, a 2D connection of its subbasin: the flow gage, stage
 * gage and stage-flow table its flow or stage is read from. The listeners of this package fill the
 * lists again when the project's gages or tables change.
 */
public class BoundaryConditionPanel extends ElementPanel {

    final SelectableComboBox<String> flowGageCombo = new SelectableComboBox<>();
    final SelectableComboBox<String> stageGageCombo = new SelectableComboBox<>();
    final SelectableComboBox<String> stageFlowCombo = new SelectableComboBox<>();

    private final transient BoundaryCondition boundary;
    private final transient BasinModel basinModel;
    private final transient GageSeriesListener gageListener;
    private final transient StageFlowTableListener tableListener;
    private final transient ModelTableListener boundaryListener;

    /**
     * Builds the lists and selects the boundary's series.
     *
     * @param boundary   the boundary condition edited
     * @param basinModel the basin model that holds its subbasin
     */
    public BoundaryConditionPanel(BoundaryCondition boundary, BasinModel basinModel) {
        this.boundary = boundary;
        this.basinModel = basinModel;
        setLayout(FormGridLayout.create(FormColumns.THREE));
        add(new FormLabel(Messages.getString("Boundary_FlowGage_L"), false));
        add(flowGageCombo);
        add(FormGridLayout.filler());
        add(new FormLabel(Messages.getString("Boundary_StageGage_L"), false));
        add(stageGageCombo);
        add(FormGridLayout.filler());
        add(new FormLabel(Messages.getString("Boundary_StageFlow_L"), false));
        add(stageFlowCombo);
        add(FormGridLayout.filler());
        gageListener = new GageSeriesListener(this, this, DataStore.timeSeries());
        tableListener = new StageFlowTableListener(this, this, DataStore.pairedData());
        boundaryListener = new ModelTableListener(this, this, boundary);
        refresh();
    }

    /**
     * Selects a name in a list and takes it as the list's saved value, so that only a choice made
     * afterwards counts as a change.
     */
    private static void select(SelectableComboBox<String> combo, String name) {
        combo.setCurrentItem(name == null || name.isEmpty() ? SelectableComboBox.NONE : name);
    }

    /** @return the name chosen in a list, or empty for none */
    private static String chosen(SelectableComboBox<String> combo) {
        Object selected = combo.getSelectedItem();
        return selected == null || SelectableComboBox.NONE.equals(selected) ? "" : selected.toString();
    }

    @Override
    public boolean hasChanges(NodeType event) {
        return NodeType.BASIN.equals(event)
                && (flowGageCombo.isModified() || stageGageCombo.isModified() || stageFlowCombo.isModified());
    }

    /**
     * Writes the chosen gages and table to the boundary condition and marks its basin model
     * changed, so they are saved with it.
     */
    @Override
    public boolean apply() {
        boundary.setFlowGageName(chosen(flowGageCombo));
        boundary.setStageGageName(chosen(stageGageCombo));
        boundary.setRatingCurveName(chosen(stageFlowCombo));
        basinModel.setModified(true);
        select(flowGageCombo, boundary.getFlowGageName());
        select(stageGageCombo, boundary.getStageGageName());
        select(stageFlowCombo, boundary.getRatingCurveName());
        return true;
    }

    @Override
    public void dispose() {
        gageListener.detach();
        tableListener.detach();
        boundaryListener.detach();
    }

    /**
     * Fills a list with names, the none entry first, keeping its choice and whether it was
     * changed.
     */
    private static void fill(SelectableComboBox<String> combo, Vector<String> names, String saved) {
        Object selected = combo.getSelectedItem();
        boolean modified = combo.isModified();
        names.sort(DataPaths.nameComparator());
        names.add(0, SelectableComboBox.NONE);
        combo.setModel(new DefaultComboBoxModel<>(names));
        select(combo, saved);
        if (modified) {
            combo.setSelectedItem(selected);
        }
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
                fill(flowGageCombo, gages(GageType.FLOW_GAGE), boundary.getFlowGageName());
            }
        });
    }

    /** The stage gages changed. */
    void refreshStageGage() {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                fill(stageGageCombo, gages(GageType.STAGE_GAGE), boundary.getStageGageName());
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
                fill(stageFlowCombo, names, boundary.getRatingCurveName());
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
