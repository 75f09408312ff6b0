/*
 * Panel for one gate of a reservoir spillway. The spillway is looked up by index through the
 * reservoir method, when that method is hydraulic, and the gate at spillwayIndex is taken from it.
 * The panel shows a spillway header, a gate-method combo box and a type-specific
 * ElementEditorPanel from the factory. A SpillwayGateListener rebuilds the editor when a gate
 * changes, and the editor's property events trigger a relayout. Picking a method in the combo
 * writes to the spillway immediately, while apply passes through to the gate editor.
 */
package hms.gui.spillway;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.basin.reservoir.ReservoirOutletPanel;
import hms.gui.combo.GateMethodComboBox;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.model.basin.BasinModel;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.GateMethod;
import hms.model.basin.hydraulics.MultiLink;
import hms.model.basin.hydraulics.MultiLinkModel;
import hms.model.basin.reservoir.HydraulicElement;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

public class SpillwayGatePanel extends ReservoirOutletPanel {

    private final Logger logger = Logger.getLogger(SpillwayGatePanel.class.getName());

    private final MultiLink spillway;
    private final MultiLinkModel gateModel;
    private final int spillwayIndex;
    private FormLabel spillwayLabel;
    private FormLabel spillwayNameLabel;
    private FormLabel gateMethodLabel;
    private GateMethodComboBox gateMethodCombo;
    private ElementEditorPanel gateEditor;

    public SpillwayGatePanel(ReservoirElement element, BasinModel basin, int index, int spillwayIndex) {
        super(element, basin);
        // index selects the spillway; spillwayIndex selects the gate within it and is the position
        // given to setGateMethod.
        this.spillway = findSpillway(index);
        this.gateModel = createGateModel();
        this.spillwayIndex = spillwayIndex;
        initComponents();
        // The first layout runs after initComponents, because getComponents reads gateEditor.
        layoutComponents(getComponents());
    }

    private MultiLinkModel createGateModel() {
        return new SpillwayGateListener(this, spillway);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        createSpillwayLabels();
        createGateMethodControls();
        // An editor must exist before the first layout, because getComponents reads it
        // unconditionally.
        refreshGateEditor();
    }

    /**
     * 创建溢洪道标签
     */
    private void createSpillwayLabels() {
        spillwayLabel = new FormLabel(Messages.getString("RXS_Spillway_L"));
        spillwayLabel.setToolTipText(Messages.getString("RXS_Spillway_TT"));
        spillwayLabel.setBold(true);
        String spillwayText = Messages.getString("ElementReservoir_Spillway") + " " + spillway.getLabel();
        spillwayNameLabel = new FormLabel(spillwayText);
        spillwayNameLabel.setBold(true);
    }

    /**
     * 创建gate method控件
     */
    private void createGateMethodControls() {
        gateMethodLabel = new FormLabel(Messages.getString("RXS_GateMethod_L"));
        gateMethodLabel.setToolTipText(Messages.getString("RXS_GateMethod_TT"));
        gateMethodCombo = new GateMethodComboBox();
        refreshGateMethodText();
        // The listener is attached after the initial text is set, so that fill runs with no
        // listener registered.
        gateMethodCombo.addActionListener(e -> applyGateMethod());
    }

    /**
     * 更新闸门方式的编辑框
     */
    final void refreshGateEditor() {
        // The previous editor, if any, is disposed before it is replaced.
        Optional.ofNullable(gateEditor).ifPresent(Disposable::dispose);
        // A missing gate yields the empty editor, because the factory treats null as an unmatched
        // type.
        gateEditor = ElementEditorPanel.create(findSpillwayGate());
        gateEditor.addPropertyChangeListener(evt -> layoutComponents(getComponents()));
    }

    /**
     * 更新闸门方式的简单文本显示
     */
    final void refreshGateMethodText() {
        Gate gate = findSpillwayGate();
        // When no gate is found, null is passed as the method name.
        String text = gate != null ? gate.getGateMethod().toString() : null;
        gateMethodCombo.setMethodName(text);
    }

    @Override
    public void refresh() {
        // Only the gate editor is reloaded here; the method combo is refreshed by the model
        // listener.
        if (gateEditor != null) {
            gateEditor.reload();
        }
    }

    @Override
    public boolean apply() {
        gateEditor.apply();
        return true;
    }

    @Override
    public boolean isModified() {
        // Returns true if either the method combo or the nested gate editor has unsaved edits.
        return gateMethodCombo.isModified() || gateEditor.isModified();
    }

    @Override
    public void dispose() {
        // clean up
        gateModel.detach();
        gateEditor.dispose();
    }

    private void applyGateMethod() {
        var gateMethod = GateMethod.fromName(gateMethodCombo.getSelectedMethodName());
        // Does nothing when no spillway was found; otherwise writes the method at position
        // spillwayIndex.
        Optional.ofNullable(spillway).ifPresent(s -> s.setGateMethod(gateMethod, spillwayIndex));
    }

    /// /////////////////////////////////
    /// find spillway object
    /// /////////////////////////////////

    /**
     * 根据索引找到溢洪道对象。
     */
    private MultiLink findSpillway(final int index) {
        // A null element, or a reservoir method that is not a HydraulicElement, gives null and a
        // logged warning.
        var res = (MultiLink) Optional.ofNullable(getElement()).map(ReservoirElement::getReservoirMethod)
                .filter(HydraulicElement.class::isInstance)
                .map(HydraulicElement.class::cast)
                .map(element -> element.getSpillway(index)).orElse(null);
        if (res == null) {
            logger.warning("Spillway is null");
        }
        return res;
    }

    private Gate findSpillwayGate() {
        // The gate is read at position spillwayIndex, and a missing spillway gives null.
        var res = (Gate) Optional.ofNullable(spillway)
                .map(s -> s.getGate(spillwayIndex)).orElse(null);
        if (res == null) {
            logger.warning("Spillway Gate is null");
        }
        return res;
    }


    /// /////////////////////////////////
    /// components layout
    /// /////////////////////////////////

    @Override
    public Component[] getComponents() {
        List<Component> all = new ArrayList<>();
        all.addAll(List.of(spillwayLabel, spillwayNameLabel, FormGridLayout.rowBreak()));
        all.addAll(List.of(gateMethodLabel, gateMethodCombo, FormGridLayout.rowBreak()));
        // The editor's rows follow the header and method rows.
        all.addAll(List.of(gateEditor.getComponents()));
        return all.toArray(Component[]::new);
    }
}
