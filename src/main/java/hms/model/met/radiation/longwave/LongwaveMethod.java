package hms.model.met.radiation.longwave;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;

/**
 * The longwave radiation methods of a meteorologic model, each with a flag telling whether it
 * computes on grid cells.
 */
public enum LongwaveMethod implements CategoryType {
    /** No longwave radiation is computed. */
    NO_LONGWAVE("None", "NoLongwave_Name", false),
    /** FAO-56 net longwave from temperature, humidity and the shortwave ratio. */
    FAO_56_LONGWAVE("FAO56", "Fao56Longwave_Name", false),
    /** Longwave read from a gage for each subbasin. */
    GAGE_LONGWAVE("Specified Pyrgeograph", "GageLongwave_Name", false),
    /** Longwave sampled from gridded data. */
    GRID_LONGWAVE("Gridded", "GridLongwave_Name", true),
    /** Shapiro computed for each grid cell. */
    GRIDDED_SHAPIRO_LONGWAVE("Gridded Shapiro", "GriddedShapiroLongwave_Name", true),
    /** Longwave interpolated from gages. */
    INTERPOLATED_LONGWAVE("Interpolated", "InterpolatedLongwave_Name", false),
    /** Satterlund clear-sky emissivity from temperature and vapor pressure. */
    SATTERLUND("Satterlund", "SatterlundLongwave_Name", false),
    /** Shapiro longwave from cloud cover. */
    SHAPIRO_LONGWAVE("Shapiro", "ShapiroLongwave_Name", false),
    /** Stefan-Boltzmann emission of the air at its temperature. */
    STEFAN_BOLTZMANN_LONGWAVE("Stefan Boltzmann", "StefanBoltzmannLongwave_Name", false),
    /** Returned by fromString when no name matches. */
    UNDEFINED_LONGWAVE("Undefined", "Undefined", false);

    /** Name written to the meteorologic file. */
    private final String internalName;
    /** Key of the localized display name. */
    private final String displayKey;
    /** True when the method computes on grid cells. */
    private final boolean gridded;

    LongwaveMethod(String internalName, String displayKey, boolean gridded) {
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
        return ElementType.LONGWAVE_RADIATION;
    }

    /**
     * @return true when the method computes on grid cells; LongwaveRadiationController.dispose
     *         reports it
     */
    public boolean isDisposable() {
        return gridded;
    }

    /**
     * Finds a method by the name written to the file, ignoring case.
     *
     * @param name the stored name
     * @return the method, or UNDEFINED_LONGWAVE when none matches
     */
    public static LongwaveMethod fromString(String name) {
        for (LongwaveMethod method : values()) {
            if (method.internalName.equalsIgnoreCase(name)) {
                return method;
            }
        }
        return UNDEFINED_LONGWAVE;
    }
}
