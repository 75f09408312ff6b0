package hms.gui.combo;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.model.basin.snow.WetMeltMethod;
import hms.gui.widgets.SelectableComboBox;

/**
 * Combo box for the different basin types, leaving out {@link WetMeltMethod#UNDEFINED}.
 */
public class BasinTypeChooser extends SelectableComboBox<String> {
    public BasinTypeChooser() {
        // Enum declaration order, minus UNDEFINED.
        String[] items = Arrays.stream(WetMeltMethod.values())
                .filter(item -> !item.equals(WetMeltMethod.UNDEFINED))
                .map(WetMeltMethod::displayName)
                .toArray(String[]::new);
        // A DefaultComboBoxModel built from an array selects its first item, so the first listed
        // type starts selected.
        setModel(new DefaultComboBoxModel<String>(items));
    }

    /**
     * Queries the selected basin type.
     * @return the basin type
     */
    public WetMeltMethod selectedBasinType() {
        return WetMeltMethod.fromDisplayName(selectedText());
    }
}
