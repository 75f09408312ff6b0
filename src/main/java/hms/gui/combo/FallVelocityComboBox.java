package hms.gui.combo;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.erosion.ComponentType;

/**
 * Chooses the method that computes the fall velocity of sediment particles, by its name.
 */
public class FallVelocityComboBox extends SelectableComboBox<String> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public FallVelocityComboBox() {
        setModel(new DefaultComboBoxModel<>(
                Arrays.stream(ComponentType.values()).map(ComponentType::getName).toArray(String[]::new)));
    }

    /**
     * The text of the choice made.
     *
     * @return the text, or null
     */
    public String getValue() {
        return getSelectedText();
    }
}
