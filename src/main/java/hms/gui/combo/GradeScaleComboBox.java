package hms.gui.combo;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.erosion.AguVersion;

/**
 * Chooses the grade scale that divides sediment into size classes, by its name.
 */
public class GradeScaleComboBox extends SelectableComboBox<String> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public GradeScaleComboBox() {
        setModel(new DefaultComboBoxModel<>(
                Arrays.stream(AguVersion.values()).map(AguVersion::getName).toArray(String[]::new)));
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
