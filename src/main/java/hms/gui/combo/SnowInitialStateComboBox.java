package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.snow.ModelConfig;

/**
 * Chooses how an initial state of a gridded snowpack is given: none, a constant value or an initial grid.
 */
public class SnowInitialStateComboBox extends SelectableComboBox<ModelConfig> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public SnowInitialStateComboBox() {
        setModel(new DefaultComboBoxModel<>(ModelConfig.values()));
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(ModelConfig item) {
        return item == null ? "" : item.getLabel();
    }

    /**
     * The choice made.
     *
     * @return the choice, or null
     */
    public ModelConfig getSelectedType() {
        return getSelectedValue();
    }
}
