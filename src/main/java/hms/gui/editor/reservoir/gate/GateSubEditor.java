package hms.gui.editor.reservoir.gate;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.basin.editor.BasePanel;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.basin.hydraulics.ControlledLink;
import hms.model.basin.hydraulics.ControlStructureMethod;
import hms.model.basin.hydraulics.FixedOpeningControl;
import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.GateControl;
import hms.model.basin.hydraulics.PercentGageControl;
import hms.model.basin.hydraulics.PercentPatternControl;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits how a gate is opened: the kind of its control and the control's values. The gate editors
 * place these rows below the gate's own fields. Choosing another kind sends a "Refresh" event,
 * because the rows shown depend on the kind.
 */
public class GateSubEditor {

    /** The kinds a gate control can be made as. */
    private static final ControlStructureMethod[] CONTROLS = {ControlStructureMethod.FIXED_OPENING,
            ControlStructureMethod.STAGE_PRIORITY, ControlStructureMethod.PERCENT_GAGE,
            ControlStructureMethod.PERCENT_PATTERN};

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final Gate gate;
    private final FormLabel controlLabel;
    private final SelectableComboBox<ControlStructureMethod> controlCombo;
    private final BasePanel.ParameterRows valueRows;
    private final FormLabel nameLabel;
    private final ValueField nameField;
    /** The control edited: the gate's own, or a new one of the kind chosen and not yet applied. */
    private GateControl control;

    /**
     * @param gate the gate whose control is edited
     */
    public GateSubEditor(Gate gate) {
        this.gate = gate;
        controlLabel = new FormLabel(Messages.getString("RXS_SLC_Control_L"), true);
        controlCombo = new SelectableComboBox<>(CONTROLS);
        nameLabel = new FormLabel(Messages.getString("RXS_SLC_ControlName_L"), true);
        nameField = new ValueField(20);
        valueRows = new BasePanel.ParameterRows(this::controlValues, gate.getOwner());
        refresh();
        controlCombo.addActionListener(e -> {
            ControlStructureMethod kind = (ControlStructureMethod) controlCombo.getSelectedItem();
            if (kind != null && (control == null || control.getControlType() != kind)) {
                control = GateControl.create(kind, gate);
                valueRows.refresh();
                nameField.setValue(controlName());
                changeSupport.firePropertyChange("Refresh", null, null);
            }
        });
    }

    /**
     * @return the values of the control edited, in row order
     */
    private List<ParameterValue> controlValues() {
        List<ParameterValue> list = new ArrayList<>();
        if (control instanceof FixedOpeningControl fixed) {
            list.add(fixed.getGateOpening());
        } else if (control instanceof ControlledLink link) {
            list.add(link.getInitialPercentOpen());
            list.add(link.getInitialGateOpening());
            list.add(link.getMaximumGateOpening());
            list.add(link.getMinimumTimeBetweenAdjustments());
        } else if (control instanceof PercentGageControl gage) {
            list.add(gage.getMaximumGateOpening());
        } else if (control instanceof PercentPatternControl pattern) {
            list.add(pattern.getMaximumGateOpening());
        }
        return list;
    }

    /**
     * @return the gage or pattern the control follows, or null for a control that follows none
     */
    private String controlName() {
        if (control instanceof PercentGageControl gage) {
            return gage.getPercentGageName();
        }
        if (control instanceof PercentPatternControl pattern) {
            return pattern.getPercentPatternName();
        }
        return null;
    }

    /**
     * Shows the gate's current control again, dropping unapplied edits.
     */
    public void refresh() {
        control = gate.getGateControl();
        controlCombo.applySelection(control == null ? null : control.getControlType());
        valueRows.refresh();
        nameField.setValue(controlName());
    }

    /**
     * @return the kind row, the value rows, and the name row for a control that follows a gage or
     *         pattern
     */
    public Component[] getComponents() {
        List<Component> list = new ArrayList<>(List.of(controlLabel, controlCombo, FormGridLayout.createRowEnd()));
        list.addAll(List.of(valueRows.getComponents()));
        if (controlName() != null) {
            list.addAll(List.of(nameLabel, nameField, FormGridLayout.createRowEnd()));
        }
        return list.toArray(Component[]::new);
    }

    /**
     * @return true when the kind, a value or the name was edited
     */
    public boolean isModified() {
        return controlCombo.isModified() || valueRows.isModified() || nameField.isModified();
    }

    /**
     * Stores the values and the name in the control, then gives the gate a control of a newly
     * chosen kind.
     */
    public void apply() {
        valueRows.commit();
        String name = nameField.getText().trim();
        if (control instanceof PercentGageControl gage) {
            gage.setPercentGageName(name);
        } else if (control instanceof PercentPatternControl pattern) {
            pattern.setPercentPatternName(name);
        }
        if (control != gate.getGateControl()) {
            gate.setGateControl(control);
        }
        refresh();
    }

    /**
     * @param listener told when the rows change
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Lets go of the host's listeners; the editor holds no listener of the model.
     */
    public void dispose() {
        for (PropertyChangeListener listener : changeSupport.getPropertyChangeListeners()) {
            changeSupport.removePropertyChangeListener(listener);
        }
    }
}
