/*
 * Shows the spillway at one index of a reservoir's hydraulic method, using an editor subclass
 * chosen from the spillway's runtime type. It listens to that editor. SwitchSpillway replaces the
 * editor for the spillway now in the basin, and Refresh rebuilds the contents. GateCountChanged is
 * passed on to this panel's own listeners. updateState reloads the editor and replaces every child
 * with the basin and element name rows followed by the editor's components.
 */
package hms.gui.spillway;

import hms.gui.basin.BasinElementPanel;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormColumns;
import hms.model.basin.BasinModel;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.MultiLink;
import hms.model.basin.hydraulics.Bridge;
import hms.model.basin.hydraulics.RatingCurve;
import hms.model.basin.hydraulics.Weir;
import hms.model.basin.reservoir.HydraulicElement;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class SpillwayPanel extends BasinElementPanel {

    private final HydraulicElement basin2;
    private final int spillwayIndex;
    private SpillwayEditorBase editor;
    private final PropertyChangeListener editorListener;

    public SpillwayPanel(BasinModel basin, ReservoirElement element, int spillwayIndex) {
        super(element, basin);
        // The cast requires the reservoir method to be a HydraulicElement.
        this.basin2 = (HydraulicElement) element.getReservoirMethod();
        this.spillwayIndex = spillwayIndex;
        editor = createEditor(basin2.getSpillway(spillwayIndex));
        // The listener is kept in a field so the same reference can be removed from an editor
        // later.
        editorListener = this::onPropertyChange;
        editor.addPropertyChangeListener(editorListener);
        init();
        updateState();
    }

    // ==================== 事件处理 ====================

    private void onPropertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "SwitchSpillway":
                // The spillway is read again from the basin, because the method change may have
                // replaced the object at this index.
                switchSpillway(basin2.getSpillway(spillwayIndex));
                updateState();
                break;
            case "Refresh":
                updateState();
                break;
            case "GateCountChanged":
                // The event is passed on with its old and new counts unchanged.
                firePropertyChange("GateCountChanged", evt.getOldValue(), evt.getNewValue());
                break;
            default:
                break;
        }
    }

    // ==================== Spillway 切换 ====================

    private void switchSpillway(MultiLink newSpillway) {
        if (editor != null) {
            // The listener is detached before disposal, so the old editor can no longer reach this
            // panel.
            editor.removePropertyChangeListener(editorListener);
            editor.dispose();
        }
        editor = createEditor(newSpillway);
        editor.addPropertyChangeListener(editorListener);
    }

    // ==================== 根据实际类型创建编辑器 ====================

    private SpillwayEditorBase createEditor(MultiLink spillway) {
        // The checks run in order Weir, Bridge, RatingCurve, and any other type is rejected.
        if (spillway instanceof Weir w) {
            return new WeirEditor(basin2, w, spillwayIndex);
        }
        if (spillway instanceof Bridge bm) {
            return new BridgeEditor(basin2, bm, spillwayIndex);
        }
        if (spillway instanceof RatingCurve rc) {
            return new RatingCurveEditor(basin2, rc, spillwayIndex);
        }
        throw new IllegalArgumentException(
                "Unsupported spillway type: " + spillway.getClass());
    }

    // ==================== 组件布局 ====================

    @Override
    public void init() {
        super.initComponents(false);
        // The panel uses a three-column form grid.
        setLayout(FormGridLayout.create(FormColumns.THREE));
    }

    @Override
    public void updateState() {
        super.updateState();
        if (editor != null) {
            // Reloading pulls the current model values into the controls before their components
            // are collected.
            editor.reload();
            // Contents are rebuilt after reload(), so they reflect the current model.
            setContents(editor.getComponents());
        } else {
            setContents();
        }
    }

    @Override
    public boolean apply() {
        super.applyFields(false);
        // Any application in the editor, such as a gate-count change, happens before the view is
        // rebuilt.
        editor.apply();
        // 应用后重新刷新组件
        updateState();
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (editor != null) {
            if (editorListener != null) {
                editor.removePropertyChangeListener(editorListener);
            }
            editor.dispose();
        }
    }

    private void setContents(Component... components) {
        // Every child is removed, and the header rows are added again before the given components.
        removeAll();
        addComponents(collectComponents());
        addComponents(components);
        revalidate();
        repaint();
    }

    private void addComponents(Component... components) {
        for (Component component : components) {
            add(component);
        }
    }

    /**
     * The header has two rows: basin name and element name, each ended by a row break.
     */
    private Component[] collectComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(
                basinNameCaptionLabel,
                basinNameLabel,
                FormGridLayout.rowBreak()
        ));
        components.addAll(List.of(
                nameCaptionLabel,
                nameLabel,
                FormGridLayout.rowBreak()
        ));
        return components.toArray(Component[]::new);
    }
}
