/*
 * Shows and edits a reservoir's dam breach: flow direction, trigger and progression choices, the
 * progression curve, and rows of breach dimensions and times built from label and value pairs. The
 * breach is looked up once in the constructor; when the reservoir has none, every part shows empty
 * or disabled. Model and data-store changes arrive through three forwarders and are shown through
 * tasks queued on the event dispatch thread, which check disposed. Only the direction combo and
 * the value rows can be edited and applied, and the trigger, progression and curve combos are
 * shown read-only.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.Messages;
import hms.gui.basin.editor.BasePanel.ParameterRows;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.FormColumns;
import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.BasinModel;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.DamBreach;
import hms.model.basin.hydraulics.PipingDamBreach;
import hms.model.basin.reservoir.HydraulicElement;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Panel of a reservoir's dam break: the direction of the breach flow, how the breach is triggered
 * and how it develops, with the breach's dimensions and times. The forwarders tell it of model
 * changes; each value shows again on the event dispatch thread.
 */
public class DamBreakPanel extends ReservoirStructurePanel {

    SelectableComboBox<String> directionCombo;
    SelectableComboBox<String> triggerMethodCombo;
    SelectableComboBox<String> progressionMethodCombo;
    SelectableComboBox<String> progressionCurveCombo;

    private JLabel nameValue;
    private transient ParameterRows rows;
    /**
     * The breach edited; null when the reservoir's method is not a hydraulic element with a dam
     * break, and it stays null for the panel's life.
     */
    private transient DamBreach breach;

    /**
     * The structure and breach forwarders exist only when there is a breach; the curve forwarder
     * always follows the paired-data store.
     */
    private transient BasinEventForwarder structureListener;
    private transient HydraulicsEventForwarder breachListener;
    private transient DataModelForwarder curveListener;

    /**
     * @param element the reservoir whose dam break is edited
     * @param basin   the basin model that holds it
     */
    public DamBreakPanel(ReservoirElement element, BasinModel basin) {
        super(element, basin);
        // A breach is taken only from a HydraulicElement whose hasDamBreak is true.
        if (element.getReservoirMethod() instanceof HydraulicElement structures
                && structures.hasDamBreak()) {
            breach = structures.getDamBreach();
        }
        // Components are built before the forwarders attach, so forwarded changes find every field
        // in place.
        initComponents();
        if (breach != null) {
            structureListener = new BasinEventForwarder(this, breach.getStructure());
            breachListener = new HydraulicsEventForwarder(this, breach);
        }
        curveListener = new DataModelForwarder(this, DataStore.pairedData());
    }

    @Override
    public void initComponents() {
        super.initComponents();
        nameValue = new JLabel(reservoir.getName());
        directionCombo = new SelectableComboBox<>(new Vector<>(List.of(
                Messages.getString("ROB_DirectionMain"), Messages.getString("ROB_DirectionAuxillary"))));
        triggerMethodCombo = new SelectableComboBox<>(new Vector<>(List.of(
                Messages.getString("ROB_TriggerMethod_Elev"), Messages.getString("ROB_TriggerMethod_ElevDur"),
                Messages.getString("ROB_TriggerMethod_Time"))));
        progressionMethodCombo = new SelectableComboBox<>(new Vector<>(List.of(
                Messages.getString("ROB_ProgressionMethod_Linear"), Messages.getString("ROB_ProgressionMethod_Sine"),
                Messages.getString("ROB_ProgressionMethod_User"))));
        progressionCurveCombo = new SelectableComboBox<>();
        // The rows get their values from breachValues as a supplier rather than from a fixed list.
        rows = new ParameterRows(this::breachValues, reservoir);
        // The curve list is filled before the breach's curve is selected, so the name to select is
        // already among the entries.
        loadCurves();
        updateName(true);
        updateStructureDirection();
        updateTriggerMethod(true);
        updateProgressionMethod(true);
        new SetProgressionCurveTask(this, breach == null ? null : breach.getProgressionTableName()).run();
        layoutRows();
    }

    private List<Object> breachValues() {
        // With no breach the rows are empty.
        if (breach == null) {
            return List.of();
        }
        List<Object> values = new ArrayList<>(List.of(
                Map.entry("ROB_TopElevation_L", breach.getTopElevation()),
                Map.entry("ROB_BottomElevation_L", breach.getBottomElevation()),
                Map.entry("ROB_BottomWidth_L", breach.getBottomWidth()),
                Map.entry("ROB_LeftSlope_L", breach.getLeftSideSlope()),
                Map.entry("ROB_RightSlope_L", breach.getRightSideSlope()),
                Map.entry("ROB_TriggerElevation_L", breach.getTriggerElevation()),
                Map.entry("ROB_TriggerDuration_L", breach.getTriggerDuration()),
                Map.entry("ROB_DevelopmentTime_L", breach.getDevelopmentTime())));
        // A piping breach adds two rows to the eight common ones, ten in all.
        if (breach instanceof PipingDamBreach piping) {
            values.add(Map.entry("ROB_PipingCoefficient_L", piping.getPipingCoefficient()));
            values.add(Map.entry("ROB_PipingElevation_L", piping.getInitialPipingElevation()));
        }
        return values;
    }

    private void layoutRows() {
        // Each layout starts from an empty panel and a fresh three-column grid, then adds the
        // three header cells and one label, field and filler row per value.
        removeAll();
        setLayout(FormGridLayout.create(FormColumns.THREE));
        List<Component> cells = new ArrayList<>();
        Collections.addAll(cells, topHeader, topheaderR2, topheaderR3);
        Collections.addAll(cells, new FormLabel(Messages.getString("Element_Name_L")), nameValue,
                FormGridLayout.filler());
        Collections.addAll(cells, new FormLabel(Messages.getString("ROB_Direction_L")), directionCombo,
                FormGridLayout.filler());
        Collections.addAll(cells, new FormLabel(Messages.getString("ROB_TriggerMethod_L")),
                triggerMethodCombo, FormGridLayout.filler());
        Collections.addAll(cells, new FormLabel(Messages.getString("ROB_ProgressionMethod_L")),
                progressionMethodCombo, FormGridLayout.filler());
        Collections.addAll(cells, new FormLabel(Messages.getString("ROB_ProgressionCurve_L")),
                progressionCurveCombo, FormGridLayout.filler());
        Collections.addAll(cells, rows.getComponents());
        for (Component cell : cells) {
            add(cell);
        }
        // Only the direction can be edited, and only with save permission and a breach; the
        // trigger, progression and curve combos stay disabled in every case.
        boolean editable = basinModel.savePermitted() && breach != null;
        directionCombo.setEnabled(editable);
        triggerMethodCombo.setEnabled(false);
        progressionMethodCombo.setEnabled(false);
        progressionCurveCombo.setEnabled(false);
        revalidate();
        repaint();
    }

    /** Fills the list of progression curves, the none entry first. */
    private void loadCurves() {
        Vector<String> names = new Vector<>();
        for (DataRecord record : DataStore.pairedData().getRecords(DataType.PERCENT_TABLE)) {
            names.add(record.getName());
        }
        // The none entry is inserted after sorting, so the sort cannot move it out of first place.
        Collections.sort(names, DataPaths.nameComparator());
        names.add(0, Messages.getString("ROB_ProgressionCurve_None"));
        progressionCurveCombo.setModel(new DefaultComboBoxModel<>(names));
    }

    /** The list of progression curves changed in the data store. */
    void refreshProgressionCurveList() {
        // The new combo model starts with its first entry, the none entry, selected, so the
        // breach's curve is selected again in the same queued task.
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                loadCurves();
                new SetProgressionCurveTask(this, breach == null ? null : breach.getProgressionTableName()).run();
            }
        });
    }

    /**
     * Shows the reservoir's name.
     *
     * @param now true to change the label at once, false on the event dispatch thread
     */
    void updateName(boolean now) {
        String name = reservoir.getName();
        if (now) {
            nameValue.setText(name);
        } else {
            // The deferred path goes through handleMessage, which queues the label change and
            // skips it once the panel is disposed.
            handleMessage(name);
        }
    }

    @Override
    public void handleMessage(String s) {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                nameValue.setText(s);
            }
        });
    }

    /**
     * Selects the breach's progression method.
     *
     * @param now true to select at once, false on the event dispatch thread
     */
    void updateProgressionMethod(boolean now) {
        if (breach == null) {
            return;
        }
        // The task carries the progression read now and is run at once or queued.
        SetProgressionMethodTask task = new SetProgressionMethodTask(this, breach.getProgression());
        if (now) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * Selects the breach's trigger method.
     *
     * @param now true to select at once, false on the event dispatch thread
     */
    void updateTriggerMethod(boolean now) {
        if (breach == null) {
            return;
        }
        SetTriggerMethodTask task = new SetTriggerMethodTask(this, breach.getTrigger());
        if (now) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    /** The structure's flow direction changed. */
    void updateStructureDirection() {
        if (breach != null) {
            new SetRobDirectionTask(this, breach.isMainDirection()).run();
        }
    }

    /** The breach's flow direction changed. */
    void updateWidthStructureDirection() {
        if (breach != null) {
            // Unlike updateStructureDirection, which runs its task at once, this queues a separate
            // task on the event dispatch thread.
            SwingUtilities.invokeLater(new SetRobDirectionAltTask(this, breach.isMainDirection()));
        }
    }

    /** Shows the breach's values again on the event dispatch thread. */
    private void refreshValuesLater() {
        // Reloads the rows and rebuilds the whole form; every structure and breach value change
        // below comes here, so any one of them shows all values again.
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                rows.refresh();
                layoutRows();
            }
        });
    }

    void updateStructureTableCount() {
        refreshValuesLater();
    }

    void updateStructureInitialCondition() {
        refreshValuesLater();
    }

    void updateStructureStartingCondition() {
        refreshValuesLater();
    }

    void updateStructureSillElevation() {
        refreshValuesLater();
    }

    void updateStructureGateOpening() {
        refreshValuesLater();
    }

    void updateStructurePercentFullTime() {
        refreshValuesLater();
    }

    void updateStructurePercentOpenTime() {
        refreshValuesLater();
    }

    void updateStructureBottomWidthTime() {
        refreshValuesLater();
    }

    void updateStructureTriggerElevation() {
        refreshValuesLater();
    }

    void updateWidthStructureTableCount() {
        refreshValuesLater();
    }

    void updateWidthStructureInitialCondition() {
        refreshValuesLater();
    }

    void updateWidthStructureStartingCondition() {
        refreshValuesLater();
    }

    void updateWidthStructureSillElevation() {
        refreshValuesLater();
    }

    void updateWidthStructureGateOpening() {
        refreshValuesLater();
    }

    void updateWidthStructurePercentFullTime() {
        refreshValuesLater();
    }

    void updateWidthStructurePercentOpenTime() {
        refreshValuesLater();
    }

    void updateWidthStructureBottomWidthTime() {
        refreshValuesLater();
    }

    void updateWidthStructureTriggerElevation() {
        refreshValuesLater();
    }

    void updateWidthStructurePercentBottomWidthOpen() {
        refreshValuesLater();
    }

    void updateWidthStructureBottomWidthOpenTime() {
        refreshValuesLater();
    }

    @Override
    public boolean hasChanges(NodeType event) {
        // Only the value rows and the direction count, the same parts apply writes.
        return NodeType.BASIN.equals(event) && (rows.isModified() || directionCombo.isModified());
    }

    /**
     * Stores the breach's values and its flow direction.
     */
    @Override
    public boolean apply() {
        if (breach == null) {
            return true;
        }
        // The rows are committed first, and the return value comes from the rows alone.
        boolean stored = rows.commit();
        if (directionCombo.isModified()) {
            // Index 1, the auxiliary entry, sets the auxiliary direction, and the reservoir is
            // marked modified only for this change here.
            breach.setAuxiliaryDirection(directionCombo.getSelectedIndex() == 1);
            reservoir.setModified();
        }
        // refresh reloads every part, so the form shows the breach's values as stored.
        refresh();
        return stored;
    }

    @Override
    public void refresh() {
        // Unlike the constructor, refresh leaves the curve list and its selection as they are.
        rows.refresh();
        updateName(true);
        updateStructureDirection();
        updateTriggerMethod(true);
        updateProgressionMethod(true);
        layoutRows();
    }

    @Override
    public void dispose() {
        // Each forwarder is detached and cleared, and then disposed is set so that tasks still
        // queued skip their work when they run.
        if (structureListener != null) {
            structureListener.dispose();
            structureListener = null;
        }
        if (breachListener != null) {
            breachListener.dispose();
            breachListener = null;
        }
        if (curveListener != null) {
            curveListener.dispose();
            curveListener = null;
        }
        disposed = true;
    }
}
