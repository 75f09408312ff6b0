package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.hydraulics.GateMethod;

/**
 * Chooses the kind of gate of a reservoir spillway: a sluice gate or a radial gate.
 */
public class GateMethodComboBox extends SelectableComboBox<GateMethod> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public GateMethodComboBox() {
        setModel(new DefaultComboBoxModel<>(GateMethod.values()));
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(GateMethod item) {
        return item == null ? "" : item.toString();
    }

    /**
     * Load the combo box with a gate method.
     *
     * @param name the name of the method
     */
    public void setMethodName(String name) {
        applySelection(name);
    }

    /**
     * The name of the gate method chosen.
     *
     * @return the name, or null
     */
    public String getSelectedMethodName() {
        return getSelectedText();
    }
}
