package hms.gui.combo;

import java.util.List;
import java.util.Objects;

import hms.Messages;
import hms.gui.widgets.SelectableComboBox;

/**
 * Combo box choosing between the automatic and the control specification adaptive mode of a reservoir.
 */
public class ReservoirAdaptiveChooser extends SelectableComboBox<String> {
    /**
     * Public so callers can set or compare the selection by label.
     */
    public static final String adaptiveAutomatic = Messages.get("ElementReservoir_Adaptive_Automatic");
    public static final String adaptiveControlSpec = Messages.get("ElementReservoir_Adaptive_ControlSpec");

    public ReservoirAdaptiveChooser() {
        setItems(List.of(adaptiveAutomatic, adaptiveControlSpec));
    }

    /**
     * Anything but the exact automatic label, including no selection, counts as control
     * specification.
     */
    public boolean isAutomatic() {
        return Objects.equals(selectedText(), adaptiveAutomatic);
    }
}
