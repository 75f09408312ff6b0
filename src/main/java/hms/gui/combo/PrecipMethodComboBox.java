package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.met.depthArea.PatternRequirement;

/**
 * Chooses how the precipitation depth of a hypothetical storm is given: a point depth or a precipitation frequency grid.
 */
public class PrecipMethodComboBox extends SelectableComboBox<PatternRequirement> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    private PrecipMethodComboBox() {
        setModel(new DefaultComboBoxModel<>(PatternRequirement.values()));
    }

    /**
     * Create the combo box with its choices.
     *
     * @return the combo box
     */
    public static PrecipMethodComboBox create() {
        return new PrecipMethodComboBox();
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(PatternRequirement item) {
        return item == null ? "" : item.getDisplayName();
    }

    /**
     * Load the combo box with a method.
     *
     * @param name the display name of the method
     */
    public void select(String name) {
        applySelection(name);
    }

    /**
     * The method chosen.
     *
     * @return the method, or null
     */
    public PatternRequirement getPrecipMethod() {
        return getSelectedValue();
    }
}
