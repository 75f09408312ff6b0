package hms.model.basin.sediment;

import hms.Messages;
import hms.model.basin.erosion.GrainParameter;
import hms.util.StringUtil;

/**
 * The parameters of the reach sediment methods that tables edit by name: the travel time,
 * attenuation, dispersion and delivery ratio of each grain class, and the bed and temperature
 * settings. A key is the name without blanks, followed by the units in parentheses when the
 * parameter has any; a shown name is the localized name followed the same way by its units.
 */
public enum SedimentParameter implements GrainParameter {
    /** The clay travel time. */
    CLAY_K("Clay Travel Time", "ReachSed_ClayK", "HR", "HR"),
    /** The clay Muskingum attenuation. */
    CLAY_X("Clay Attenuation", "ReachSed_ClayX", "", ""),
    /** The clay dispersion coefficient. */
    CLAY_DISP("Clay Dispersion", "ReachSed_ClayDisp", "M2/S", "FT2/S"),
    /** The clay sediment delivery ratio. */
    CLAY_RATIO("Clay Delivery Ratio", "ReachSed_ClayRatio", "", ""),
    /** The silt travel time. */
    SILT_K("Silt Travel Time", "ReachSed_SiltK", "HR", "HR"),
    /** The silt Muskingum attenuation. */
    SILT_X("Silt Attenuation", "ReachSed_SiltX", "", ""),
    /** The silt dispersion coefficient. */
    SILT_DISP("Silt Dispersion", "ReachSed_SiltDisp", "M2/S", "FT2/S"),
    /** The silt sediment delivery ratio. */
    SILT_RATIO("Silt Delivery Ratio", "ReachSed_SiltRatio", "", ""),
    /** The sand travel time. */
    SAND_K("Sand Travel Time", "ReachSed_SandK", "HR", "HR"),
    /** The sand Muskingum attenuation. */
    SAND_X("Sand Attenuation", "ReachSed_SandX", "", ""),
    /** The sand dispersion coefficient. */
    SAND_DISP("Sand Dispersion", "ReachSed_SandDisp", "M2/S", "FT2/S"),
    /** The sand sediment delivery ratio. */
    SAND_RATIO("Sand Delivery Ratio", "ReachSed_SandRatio", "", ""),
    /** The gravel travel time. */
    GRAVEL_K("Gravel Travel Time", "ReachSed_GravelK", "HR", "HR"),
    /** The gravel Muskingum attenuation. */
    GRAVEL_X("Gravel Attenuation", "ReachSed_GravelX", "", ""),
    /** The gravel dispersion coefficient. */
    GRAVEL_DISP("Gravel Dispersion", "ReachSed_GravelDisp", "M2/S", "FT2/S"),
    /** The gravel sediment delivery ratio. */
    GRAVEL_RATIO("Gravel Delivery Ratio", "ReachSed_GravelRatio", "", ""),
    /** The cobble travel time. */
    COBBLE_K("Cobble Travel Time", "ReachSed_CobbleK", "HR", "HR"),
    /** The cobble Muskingum attenuation. */
    COBBLE_X("Cobble Attenuation", "ReachSed_CobbleX", "", ""),
    /** The cobble dispersion coefficient. */
    COBBLE_DISP("Cobble Dispersion", "ReachSed_CobbleDisp", "M2/S", "FT2/S"),
    /** The cobble sediment delivery ratio. */
    COBBLE_RATIO("Cobble Delivery Ratio", "ReachSed_CobbleRatio", "", ""),
    /** The boulder travel time. */
    BOULDER_K("Boulder Travel Time", "ReachSed_BoulderK", "HR", "HR"),
    /** The boulder Muskingum attenuation. */
    BOULDER_X("Boulder Attenuation", "ReachSed_BoulderX", "", ""),
    /** The boulder dispersion coefficient. */
    BOULDER_DISP("Boulder Dispersion", "ReachSed_BoulderDisp", "M2/S", "FT2/S"),
    /** The boulder sediment delivery ratio. */
    BOULDER_RATIO("Boulder Delivery Ratio", "ReachSed_BoulderRatio", "", ""),
    /** The width of the erodible bed. */
    BED_WIDTH("Bed Width", "ReachSed_BedWidth", "M", "FT"),
    /** The depth of the erodible bed. */
    BED_DEPTH("Bed Depth", "ReachSed_BedDepth", "M", "FT"),
    /** The factor on the thickness of the bed's active layer. */
    ACTIVE_LAYER("Active Layer Factor", "ReachSed_ActiveLayer", "", ""),
    /** The average water temperature. */
    TEMPERATURE_AVERAGE("Average Temperature", "ReachSed_TemperatureAverage", "DEG C", "DEG F"),
    /** The percent of each class that may deposit. */
    PERCENT_DEPOSITION("Percent Deposition", "ReachSed_PercentDeposition", "%", "%"),
    /** Names that match no parameter. */
    UNDEFINED("Undefined", "ReachSed_Undefined", "", "");

    private final String internalName;
    private final String displayKey;
    private final String siUnits;
    private final String usUnits;

    /**
     * @param internalName the name files store
     * @param displayKey message key of the name shown
     * @param siUnits the SI units, empty for none
     * @param usUnits the US customary units, empty for none
     */
    SedimentParameter(String internalName, String displayKey, String siUnits, String usUnits) {
        this.internalName = internalName;
        this.displayKey = displayKey;
        this.siUnits = siUnits;
        this.usUnits = usUnits;
    }

    /**
     * @param metric whether the SI units apply
     * @return the units, in parentheses, or empty for a parameter without units
     */
    private String unitSuffix(boolean metric) {
        String units = metric ? siUnits : usUnits;
        return units.isEmpty() ? "" : " (" + units + ")";
    }

    /**
     * @param metric whether the SI units apply
     * @return the key tables store the parameter under
     */
    public String getKey(boolean metric) {
        return StringUtil.removeBlanks(internalName) + unitSuffix(metric).trim();
    }

    /**
     * @param metric whether the SI units apply
     * @return the name columns show
     */
    public String getDisplayName(boolean metric) {
        return Messages.getString(displayKey) + unitSuffix(metric);
    }

    /**
     * Reads a parameter from its key, ignoring case; an unknown key gives UNDEFINED.
     *
     * @param key the key
     * @param metric whether the key carries SI units
     * @return the parameter
     */
    public static SedimentParameter fromKey(String key, boolean metric) {
        for (SedimentParameter parameter : values()) {
            if (parameter.getKey(metric).equalsIgnoreCase(key)) {
                return parameter;
            }
        }
        return UNDEFINED;
    }

    /**
     * Reads a parameter from its shown name, ignoring case; an unknown name gives UNDEFINED.
     *
     * @param name the name shown
     * @param metric whether the name carries SI units
     * @return the parameter
     */
    public static SedimentParameter fromName(String name, boolean metric) {
        for (SedimentParameter parameter : values()) {
            if (parameter.getDisplayName(metric).equalsIgnoreCase(name)) {
                return parameter;
            }
        }
        return UNDEFINED;
    }
}
