package hms.gui.combo;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.SourceType;

/**
 * Chooses where a parameter of a gridded loss comes from, by its display name: none, specified values or a state grid.
 */
public class SourceTypeComboBox extends SelectableComboBox<String> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public SourceTypeComboBox() {
        setModel(new DefaultComboBoxModel<>(
                Arrays.stream(SourceType.values()).map(SourceType::getDisplayString).toArray(String[]::new)));
    }
}
