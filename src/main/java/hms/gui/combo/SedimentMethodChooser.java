/*
 * Lists sediment transport methods by display name, either all nine or all but SDR, as chosen once
 * by the constructor flag.
 */
package hms.gui.combo;

import hms.model.basin.erosion.SedimentTransportMethod;
import hms.gui.widgets.SelectableComboBox;

import java.util.List;

public class SedimentMethodChooser extends SelectableComboBox<String> {
    public SedimentMethodChooser(boolean allItems) {
        if (allItems) {
            setItems(allSedimentMethods());
        } else {
            setItems(filteredSedimentMethods());
        }
    }

    /**
     * The order here is the order shown, with NONE first.
     */
    private List<String> allSedimentMethods() {
        return List.of(
                SedimentTransportMethod.NONE.displayName(),
                SedimentTransportMethod.ACKERS_WHITE.displayName(),
                SedimentTransportMethod.ENGELUND_HANSEN.displayName(),
                SedimentTransportMethod.LAURSEN_COPELAND.displayName(),
                SedimentTransportMethod.MEYER_PETER_MUELLER.displayName(),
                SedimentTransportMethod.SDR.displayName(),
                SedimentTransportMethod.TOFFALETI.displayName(),
                SedimentTransportMethod.WILCOCK.displayName(),
                SedimentTransportMethod.YANG.displayName()
        );
    }

    /** All methods except SDR. */
    private List<String> filteredSedimentMethods() {
        // Compares display strings rather than enum values, since the list holds strings;
        // Stream.toList returns an unmodifiable list, like the List.of source.
        return allSedimentMethods().stream()
                .filter(method -> !method.equals(SedimentTransportMethod.SDR.displayName()))
                .toList();
    }
}
