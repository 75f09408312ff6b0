package hms.gui.combo;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.snow.GroundMeltMethod;

/**
 * Chooses how the ground melt rate of a temperature-index snowpack is given: a fixed value or an annual pattern.
 */
public class GroundMethodBox extends SelectableComboBox<GroundMeltMethod> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public GroundMethodBox() {
        setModel(new DefaultComboBoxModel<>(Arrays.stream(GroundMeltMethod.values()).filter(v -> v != GroundMeltMethod.UNDEFINED).toArray(GroundMeltMethod[]::new)));
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(GroundMeltMethod item) {
        return item == null ? "" : item.getDisplayName();
    }
}
