package hms.model.met.radiation.shortwave;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;

/**
 * The shortwave radiation methods of a meteorologic model, each with a flag telling whether it
 * computes on grid cells.
 */
public enum ShortwaveMethodType implements CategoryType {
    /** Bristow-Campbell clear-sky transmittance from the daily temperature range. */
    BRISTOW_CAMPBELL("Bristow Campbell", "BristowCampbellShortwave_Name", false),
    /** FAO-56 shortwave from sunshine hours. */
    FAO_56_SORTWAVE("FAO56", "Fao56Shortwave_Name", false),
    /** Shortwave read from a gage for each subbasin. */
    GAGE_SHORTWAVE("Specified Pyranograph", "GageShortwave_Name", false),
    /** Shortwave sampled from gridded data. */
    GRID_SHORTWAVE("Gridded", "GridShortwave_Name", true),
    /** Bristow-Campbell computed for each grid cell. */
    GRIDDED_BRISTOW_CAMPBELL("Gridded Bristow Campbell", "GriddedBristowCampbellShortwave_Name", true),
    /** Hargreaves computed for each grid cell. */
    GRIDDED_HARGREAVES("Gridded Hargreaves", "GriddedHargreavesShortwave_Name", true),
    /** Shapiro computed for each grid cell. */
    GRIDDED_SHAPIRO_SHORTWAVE("Gridded Shapiro", "GriddedShapiroShortwave_Name", true),
    /** Hargreaves radiation from the daily temperature range. */
    HARGREAVES("Hargreaves", "HargreavesShortwave_Name", false),
    /** Shortwave interpolated from gages. */
    INTERPOLATED_SHORTWAVE("Interpolated", "InterpolatedShortwave_Name", false),
    /** No shortwave radiation is computed. */
    NO_SHORTWAVE("None", "NoShortwave_Name", false),
    /** Solar constant reduced by the atmosphere and the aspect of the slope. */
    REDUCED_SOLAR_CONSTANT("Reduced Solar Constant", "ReducedSolarConstantShortwave_Name", false),
    /** Shapiro shortwave from cloud cover. */
    SHAPIRO_SHORTWAVE("Shapiro", "ShapiroShortwave_Name", false),
    /** Returned by fromString when no name matches. */
    UNDEFINED_SHORTWAVE("Undefined", "Undefined", false);

    /** Name written to the meteorologic file. */
    private final String internalName;
    /** Key of the localized display name. */
    private final String displayKey;
    /** True when the method computes on grid cells. */
    private final boolean gridded;

    ShortwaveMethodType(String internalName, String displayKey, boolean gridded) {
        this.internalName = internalName;
        this.displayKey = displayKey;
        this.gridded = gridded;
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
        return ElementType.SHORTWAVE_RADIATION;
    }

    /**
     * @return true when the method computes on grid cells; ShortwaveMethod.dispose reports it
     */
    public boolean getParent() {
        return gridded;
    }

    /**
     * Finds a method by the name written to the file, ignoring case.
     *
     * @param name the stored name
     * @return the method, or UNDEFINED_SHORTWAVE when none matches
     */
    public static ShortwaveMethodType fromString(String name) {
        for (ShortwaveMethodType method : values()) {
            if (method.internalName.equalsIgnoreCase(name)) {
                return method;
            }
        }
        return UNDEFINED_SHORTWAVE;
    }
}
