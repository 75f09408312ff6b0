/*
 * Base editor for one spillway of a hydraulic element, picked by index. It provides a method combo
 * box and a gate-count spinner, and places any extra components from a subclass between them.
 * Choosing a method calls setSpillwayType on the basin, which can replace the spillway object. The
 * editor then re-reads that object and fires SwitchSpillway and Refresh on a later EDT pass.
 * Changing the spinner applies at once, adding or removing gates. Both listeners are detached
 * while code writes to their controls, so those writes do not loop back.
 */
package hms.gui.spillway;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.gui.combo.SpillwayMethodComboBox;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SpinnerField;
import hms.model.basin.hydraulics.GateMethod;
import hms.model.basin.hydraulics.MultiLink;
import hms.model.basin.hydraulics.ProgressIndicator;
import hms.model.basin.reservoir.HydraulicElement;
import hms.model.basin.reservoir.SpillwayType;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * 溢洪道编辑器公共基类。
 * <p>
 * 封装了「方式下拉框 + 闸孔数量 Spinner」两组控件的构建、刷新、监听
 * 以及 PropertyChangeSupport 的通用逻辑。
 * 子类只需实现 {@link #createExtraComponents()} 返回各自特有的额外组件。
 */
abstract class SpillwayEditorBase implements ComponentEditor, Applyable, PropertyChangeSource,
        Reloadable, Disposable {

    /**
     * Events carry this editor as their source; SpillwayPanel listens for SwitchSpillway, Refresh
     * and GateCountChanged.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private final HydraulicElement basin;
    /**
     * Not final: after a method change this is replaced by the object the basin now holds at
     * spillwayIndex.
     */
    private MultiLink spillway;
    private final int spillwayIndex;

    // 方式控件
    private FormLabel methodLabel;
    private SpillwayMethodComboBox methodCombo;

    // 闸孔控件
    private FormLabel gatesLabel;
    private SpinnerField gateCountSpinner;
    private boolean listenersInstalled = false;
    private ActionListener methodListener;
    private ChangeListener gateCountListener;
    /**
     * Tracks the spillway that the controls were last synchronised with. apply and the spinner
     * listener act only while spillway is this same object.
     */
    private MultiLink committedSpillway;

    SpillwayEditorBase(HydraulicElement basin, MultiLink spillway, int spillwayIndex) {
        this.basin = basin;
        this.spillway = spillway;
        this.spillwayIndex = spillwayIndex;
        build();
    }

    // ==================== 构建 ====================

    private void build() {
        // Controls must exist before reload() fills them. The method listener is installed after
        // that first fill, so the initial selection does not trigger onMethodChanged().
        buildMethodControls();
        // The gate controls must exist before reload because reload fills both control groups.
        buildGateControls();
        reload();
        installMethodListener();
        // Marks the initial spillway as committed only after the first fill, so setup writes
        // cannot apply anything.
        committedSpillway = spillway;
    }

    // ==================== 方式控件 ====================

    private void buildMethodControls() {
        methodLabel = new FormLabel(Messages.getString("ElementReservoir_Spillway_Method_L"));
        methodLabel.setToolTipText(Messages.getString("ElementReservoir_Spillway_Method_TT"));
        methodCombo = new SpillwayMethodComboBox();
        refreshMethodControls();
    }

    // ==================== 闸孔控件 ====================

    private void buildGateControls() {
        gatesLabel = new FormLabel(Messages.getString("RXS_Gates_L"));
        gatesLabel.setToolTipText(Messages.getString("ElementReservoir_Gates_TT"));
        gateCountSpinner = new SpinnerField(
                new SpinnerNumberModel(spillway.getGateCount(), 0, 10, 1));
        // Each spinner step applies right away, but only while the editor still points at the
        // committed spillway.
        gateCountListener = e -> {
            if (spillway != committedSpillway) {
                return;
            }
            apply();
        };
        gateCountSpinner.addChangeListener(gateCountListener);
        refreshGateControls();
    }

    // ==================== ActionListener 生命周期管理 ====================

    /**
     * 安装方式下拉框监听器。仅在首次调用时添加，防止对下拉框反复注册，
     * 同时清除下拉框上已注册的其他监听器。
     */
    private void installMethodListener() {
        // Repeated calls do nothing, so the combo never gets two copies of the method listener.
        if (listenersInstalled) {
            return;
        }
        // 清除可能存在的外部残留监听器
        for (var l : methodCombo.getActionListeners()) {
            methodCombo.removeActionListener(l);
        }
        methodListener = event -> onMethodChanged();
        methodCombo.addActionListener(methodListener);
        listenersInstalled = true;
    }

    /**
     * Removes the method listener, runs the task, and re-adds the listener in a finally block. The
     * task runs even if removal fails. Before the listener is installed, as during build, the task
     * runs with nothing detached.
     */
    private void runWithMethodListenerDetached(Runnable task) {
        try {
            if (methodListener != null) {
                methodCombo.removeActionListener(methodListener);
            }
        } finally {
            try {
                task.run();
            } finally {
                if (methodListener != null) {
                    methodCombo.addActionListener(methodListener);
                }
            }
        }
    }

    /**
     * Same pattern for the spinner's change listener, so programmatic value changes do not call
     * apply.
     */
    private void runWithGateListenerDetached(Runnable task) {
        try {
            if (gateCountListener != null) {
                gateCountSpinner.removeChangeListener(gateCountListener);
            }
        } finally {
            try {
                task.run();
            } finally {
                if (gateCountListener != null) {
                    gateCountSpinner.addChangeListener(gateCountListener);
                }
            }
        }
    }

    // ==================== ComponentEditor ====================

    @Override
    public void reload() {
        refreshMethodControls();
        refreshGateControls();
    }

    private void refreshMethodControls() {
        // 在不触发监听器的情况下同步方式下拉框的选中值与原始值
        String methodName = this.spillway.getMethodType().getName();
        runWithMethodListenerDetached(() -> {
            methodCombo.selectValue(methodName);
            methodCombo.setOriginalValue(methodName);
        });
    }

    private void refreshGateControls() {
        int gateCount = this.spillway.getGateCount();
        runWithGateListenerDetached(() -> {
            gateCountSpinner.getModel().setValue(gateCount);
            gateCountSpinner.setOriginalValue(gateCount);
        });
    }

    // ==================== 方式切换处理 ====================

    private static ProgressIndicator toModelSpillway(SpillwayType t) {
        // The switch has no default case, so each SpillwayType value needs its own case here.
        return switch (t) {
            case BROAD -> ProgressIndicator.BROAD_CRESTED_SPILLWAY;
            case OGEE -> ProgressIndicator.OGEE_SPILLWAY;
            case SPECIFIED -> ProgressIndicator.RATING_CURVE_SPILLWAY;
        };
    }

    private void onMethodChanged() {
        SpillwayType t = methodCombo.getSelectedType();
        // A null selection, such as an empty combo, is ignored with no model change and no events.
        if (t == null) {
            return;
        }

        // 同步更新 Model
        var modelType = toModelSpillway(t);
        basin.setSpillwayType(modelType, spillwayIndex);

        // The model may now hold a different object at this index, so it is read back and becomes
        // the new committed spillway.
        spillway = basin.getSpillway(spillwayIndex);
        committedSpillway = spillway;

        // 同步闸孔数量联动 Spinner
        runWithGateListenerDetached(() -> {
            int count = spillway.getGateCount();
            gateCountSpinner.getModel().setValue(count);
            gateCountSpinner.setOriginalValue(count);
        });

        // 同步 methodCombo 的显示文本
        refreshMethodControls();

        // 通知外部，在本次 EDT 回调返回后再分发。
        SwingUtilities.invokeLater(() -> {
            // The new value is the selected SpillwayType; the old value is null.
            changeSupport.firePropertyChange("SwitchSpillway", null, t);
            changeSupport.firePropertyChange("Refresh", null, null);
        });
    }

    // ==================== 子类钩子 ====================

    /**
     * 返回该 Spillway 类型特有的额外组件（方式选择下方、闸孔控件上方）。
     * 无额外组件时返回空数组即可。
     */
    protected abstract Component[] createExtraComponents();

    // ==================== 组件组装 ====================

    @Override
    public Component[] getComponents() {
        // Rows run in this order: method, subclass extras, then gate count.
        Component[] methodRow = new Component[]{methodLabel, methodCombo, FormGridLayout.rowBreak()};
        Component[] extras = createExtraComponents();
        return concatComponents(
                methodRow,
                extras,
                new Component[]{gatesLabel, gateCountSpinner, FormGridLayout.rowBreak()}
        );
    }

    /**
     * 将多个数组拼接为一个。
     */
    private Component[] concatComponents(Component[]... arrays) {
        // Arrays are added in argument order; an empty extras array adds nothing.
        List<Component> result = new ArrayList<>();
        for (Component[] arr : arrays) {
            Collections.addAll(result, arr);
        }
        return result.toArray(new Component[0]);
    }

    // ==================== PropertyChangeSource ====================

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    // ==================== Applyable ====================

    @Override
    public void apply() {

        // 守卫：仅当当前溢洪道对象与已提交对象一致时才应用
        if (spillway != committedSpillway) {
            return;
        }

        // 读取闸孔数量
        try {
            // commitEdit moves any typed text into the spinner model. A parse failure is logged,
            // and the last valid model value is used.
            gateCountSpinner.commitEdit();
        } catch (ParseException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
        Integer count = (Integer) gateCountSpinner.getModel().getValue();
        // 同步 Model 闸孔位置数量
        setGateCount(count != null ? count : 0);

        // 在不触发监听器的情况下同步方式下拉框的显示
        runWithMethodListenerDetached(() -> {
            String methodName = spillway.getMethodType().getName();
            methodCombo.selectValue(methodName);
            methodCombo.setOriginalValue(methodName);
        });
    }

    /**
     * 闸孔数量变化处理。
     */
    private void setGateCount(int newCount) {
        // The counts compared here are the model's current count and the requested count.
        int oldCount = this.spillway.getGateCount();
        if (newCount == oldCount) {
            return;
        }
        // When growing, the new gates take positions after the old count with the default method.
        // For example, going from 2 to 4 sets positions 3 and 4.
        if (newCount > oldCount) {
            int toAdd = newCount - oldCount;
            for (int i = 0; i < toAdd; i++) {
                spillway.setGateMethod(GateMethod.DEFAULT, oldCount + 1 + i);
            }
        } else {
            // When shrinking, gates are removed from the highest position down. For example, going
            // from 4 to 2 removes 4 then 3.
            int toRemove = oldCount - newCount;
            for (int i = 0; i < toRemove; i++) {
                spillway.removeGate(oldCount - i);
            }
        }
        // This fires only when the count actually changed, since equal counts return earlier.
        changeSupport.firePropertyChange("GateCountChanged", oldCount, newCount);
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isModified() {
        // Returns true if either control differs from the original value recorded at its last
        // refresh.
        return methodCombo.isModified() || gateCountSpinner.isModified();
    }
}
