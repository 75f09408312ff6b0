package hms.gui.combo;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import app.model.basin.loss.InitialMethod;
import hms.gui.widgets.SelectableComboBox;

/**
 * Chooses, in a table cell, whether the initial state of a gridded Green and Ampt loss is given as a water content or as a deficit, by its display name.
 */
public class InitialMethodComboBox extends SelectableComboBox<String> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public InitialMethodComboBox() {
        setModel(new DefaultComboBoxModel<>(
                Arrays.stream(InitialMethod.values()).map(InitialMethod::getDisplayString).toArray(String[]::new)));
    }
}
