package hms.model.met.dewpoint;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;

/**
 * The dew point and humidity methods of a meteorologic model.
 */
public enum DewPointMethod implements CategoryType {
    /** No dew point is computed. */
    NO_DEW_POINT("None", "NoDewPoint_Name"),
    /** Dew point read from a gage for each subbasin. */
    GAGE_DEW_POINT("Specified Gage", "GageDewPoint_Name"),
    /** Dew point sampled from gridded data. */
    GRID_DEW_POINT("Gridded", "GridDewPoint_Name"),
    /** Relative humidity read from a gage, turned into a dew point with the air temperature. */
    GAGE_HUMIDITY("Specified Humidity Gage", "GageHumidity_Name"),
    /** Relative humidity sampled from gridded data. */
    GRID_HUMIDITY("Gridded Humidity", "GridHumidity_Name"),
    /** Dew point interpolated from gages. */
    INTERPOLATED_DEW_POINT("Interpolated", "InterpolatedDewPoint_Name"),
    /** Relative humidity interpolated from gages. */
    INTERPOLATED_HUMIDITY("Interpolated Humidity", "InterpolatedHumidity_Name"),
    /** Relative humidity set from whether it rains. */
    PRECIPTATION_INDEX_HUMIDITY("Precipitation Index Humidity", "PrecipIndexHumidity_Name"),
    /** Returned by fromString when no name matches. */
    UNDEFINED_DEW_POINT("Undefined", "Undefined");

    /** Name written to the meteorologic file. */
    private final String internalName;
    /** Key of the localized display name. */
    private final String displayKey;

    DewPointMethod(String internalName, String displayKey) {
        this.internalName = internalName;
        this.displayKey = displayKey;
    }

    @Override
    public String toString() {
        return internalName;
    }

    @Override
    public String getDisplayName() {
        return Messages.getString(displayKey);
    }

    @Override
    public ElementType getElementType() {
        // hms.model.ElementType holds no dew point kind, and dew point methods have no parameters.
        return ElementType.UNDEFINED;
    }

    /**
     * Finds a method by the name written to the file, ignoring case.
     *
     * @param name the stored name
     * @return the method, or UNDEFINED_DEW_POINT when none matches
     */
    public static DewPointMethod fromString(String name) {
        for (DewPointMethod method : values()) {
            if (method.internalName.equalsIgnoreCase(name)) {
                return method;
            }
        }
        return UNDEFINED_DEW_POINT;
    }
}
