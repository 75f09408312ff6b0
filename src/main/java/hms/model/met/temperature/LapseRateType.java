package hms.model.met.temperature;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;

/**
 * How a temperature gage's values are carried to the elevation of a subbasin. The fixed type is
 * also the option of the gage method's one parameter, the fixed lapse rate.
 */
public enum LapseRateType implements ModelOption {
    /** Gage values are used as they are. */
    NO_LAPSE_RATE("None", "NoLapseRate_Name", 0),
    /** Gage values change by a fixed rate per unit of elevation. */
    FIXED("Fixed", "FixedLapseRate_Name", 1);

    /** Name written to the meteorologic file. */
    private final String internalName;
    /** Key of the localized display name. */
    private final String displayKey;
    /** Position among the options. */
    private final int index;

    LapseRateType(String internalName, String displayKey, int index) {
        this.internalName = internalName;
        this.displayKey = displayKey;
        this.index = index;
    }

    @Override
    public String toString() {
        return internalName;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getDisplayName(boolean expanded) {
        return Messages.getString(displayKey);
    }

    @Override
    public CategoryType getCategory() {
        return TemperatureMethod.GAGE_TEMPERATURE;
    }

    /**
     * Finds a type by the name written to the file, ignoring case.
     *
     * @param name the stored name
     * @return the type, or NO_LAPSE_RATE when none matches
     */
    public static LapseRateType fromName(String name) {
        for (LapseRateType type : values()) {
            if (type.internalName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NO_LAPSE_RATE;
    }
}
