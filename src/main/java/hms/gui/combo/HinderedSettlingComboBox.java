package hms.gui.combo;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.erosion.SettlingMethod;

/**
 * Chooses the method that corrects the settling velocity of sediment for hindered settling, by its name.
 */
public class HinderedSettlingComboBox extends SelectableComboBox<String> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public HinderedSettlingComboBox() {
        setModel(new DefaultComboBoxModel<>(
                Arrays.stream(SettlingMethod.values()).map(SettlingMethod::getName).toArray(String[]::new)));
    }
}
