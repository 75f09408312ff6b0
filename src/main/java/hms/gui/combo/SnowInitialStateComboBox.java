package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.snow.InitialStateType;

/**
 * Chooses how an initial state of a gridded snowpack is given: none, a constant value or an initial grid.
 */
public class SnowInitialStateComboBox extends SelectableComboBox<InitialStateType> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public SnowInitialStateComboBox() {
        setModel(new DefaultComboBoxModel<>(InitialStateType.values()));
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(InitialStateType item) {
        return item == null ? "" : item.getLabel();
    }

    /**
     * The choice made.
     *
     * @return the choice, or null
     */
    public InitialStateType getSelectedType() {
        return getSelectedValue();
    }
}
