package hms.gui.combo;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import app.model.basin.loss.CapillarityMethod;

/**
 * Chooses how the capillarity of a Green and Ampt loss is given: by suction or by sorptivity.
 */
public class CapillarityComboBox extends SelectableComboBox<CapillarityMethod> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public CapillarityComboBox() {
        setModel(new DefaultComboBoxModel<>(Arrays.stream(CapillarityMethod.values()).filter(v -> v != CapillarityMethod.UNDEFINED).toArray(CapillarityMethod[]::new)));
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(CapillarityMethod item) {
        return item == null ? "" : item.getDisplayName();
    }
}
