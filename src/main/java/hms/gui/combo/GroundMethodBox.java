package hms.gui.combo;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.snow.SnowParameterMode;

/**
 * Chooses how the ground melt rate of a temperature-index snowpack is given: a fixed value or an annual pattern.
 */
public class GroundMethodBox extends SelectableComboBox<SnowParameterMode> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public GroundMethodBox() {
        setModel(new DefaultComboBoxModel<>(Arrays.stream(SnowParameterMode.values()).filter(v -> v != SnowParameterMode.UNDEFINED).toArray(SnowParameterMode[]::new)));
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(SnowParameterMode item) {
        return item == null ? "" : item.getDisplayName();
    }
}
