/*
 * Offers a fixed list of seventeen gage types, each shown as its display name plus a localized
 * suffix, and converts between those strings and GageType values. gageTypes() drives both the
 * items shown and the reverse lookup, so a type added there is both listed and resolvable.
 */
package hms.gui.combo;

import hms.Messages;
import hms.gui.widgets.SelectableComboBox;
import hms.model.data.gage.GageType;

import java.util.List;

/**
 * Chooser for the gage types of time series data, as listed by {@link #gageTypes()}.
 */
public class GageTypeChooser extends SelectableComboBox<String> {
    /**
     * Read once at class load and appended to every display name; both directions of the
     * conversion rely on this one suffix.
     */
    private static final String displaySuffix = Messages.get("GageType_DisplayStringSuffix");

    public GageTypeChooser() {
        setItems(displayStrings());
    }

    /**
     * Queries the selected gage type.
     * @return the gage type
     */
    public GageType selectedGageType() {
        // Text matching no listed display string, including a null selection, resolves to
        // GageType.UNKNOWN.
        return gageTypeFor(selectedText());
    }

    /**
     * Sets the gage type choice for this combo
     * @param gageType the value to set
     */
    public void setGageType(GageType gageType) {
        // Builds the same name-plus-suffix string the items were made from, so any listed type
        // matches an existing entry.
        setValue(displayString(gageType));
    }

    private static List<String> displayStrings() {
        return gageTypes().stream()
                .map(GageTypeChooser::displayString)
                .toList();
    }

    private static String displayString(GageType gageType) {
        return gageType.getDisplayName() + displaySuffix;
    }

    /**
     * Compares full strings including the suffix, so a bare display name without the suffix also
     * falls through to UNKNOWN.
     */
    private static GageType gageTypeFor(String displayString) {
        return gageTypes().stream()
                .filter(gageType -> displayString(gageType).equals(displayString))
                .findAny()
                .orElse(GageType.UNKNOWN);
    }

    private static List<GageType> gageTypes() {
        return List.of(
                GageType.PRECIP_GAGE,
                GageType.FLOW_GAGE,
                GageType.STORAGE_GAGE,
                GageType.STAGE_GAGE,
                GageType.TEMPERATURE_GAGE,
                GageType.RADIATION,
                GageType.WINDSPEED,
                GageType.AIR_PRESSURE,
                GageType.HUMIDITY,
                GageType.ALTITUDE,
                GageType.CROP_COEFFICIENT,
                GageType.SWE_GAGE,
                GageType.SEDIMENT_LOAD,
                GageType.CONCENTRATION,
                GageType.PERCENT,
                GageType.ET_GAGE,
                GageType.SUNSHINE_HOURS
        );
    }
}
