package hms.gui.area.pattern;

import hms.gui.widgets.SelectableComboBox;
import hms.model.met.depthArea.PatternType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box for choosing a {@link PatternType} other than {@link PatternType#UNKNOWN}.
 */
public class PatternTypeComboBox extends SelectableComboBox<String> {
    /**
     * Entries are display names, so getPatternType relies on each non-UNKNOWN type having a
     * distinct display name to map back correctly.
     */
    private PatternTypeComboBox() {
        // Populate the combo box, omitting UNKNOWN
        String[] names = Arrays.stream(PatternType.values()).filter(
                type -> !type.equals(PatternType.UNKNOWN)).map(
                        PatternType::getDisplayName).toArray(
                                String[]::new);
        setModel(new DefaultComboBoxModel<>(names));
    }


    public static PatternTypeComboBox create() {
        return new PatternTypeComboBox();
    }


    /**
     * @return The pattern type corresponding to the selected text of the combo box.
     */
    public PatternType getPatternType() {
        // Maps the selected text back through fromDisplayName; what an empty or null selection
        // yields depends on that method.
        return PatternType.fromDisplayName(getSelection());
    }
}
