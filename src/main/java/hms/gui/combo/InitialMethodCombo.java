package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import app.model.basin.loss.InitialMethod;

/**
 * Chooses whether the initial state of a Green and Ampt loss is given as a water content or as a deficit.
 */
public class InitialMethodCombo extends SelectableComboBox<InitialMethod> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public InitialMethodCombo() {
        setModel(new DefaultComboBoxModel<>(InitialMethod.values()));
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(InitialMethod item) {
        return item == null ? "" : item.getDisplayString();
    }
}
