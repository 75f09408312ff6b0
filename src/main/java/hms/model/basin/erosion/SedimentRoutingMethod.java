package hms.model.basin.erosion;

import hms.model.CategoryType;
import hms.model.ElementType;

/**
 * The methods that route sediment through a reach, each class of grains on its own: the Muskingum
 * method, a linear reservoir per class, Fischer's dispersion, or the SWAT delivery. The constant
 * names are what the program settings store.
 */
public enum SedimentRoutingMethod implements CategoryType {
    /** Sediment passes the reach unrouted. */
    NONE("None"),
    /** Muskingum routing with a travel time and attenuation per class. */
    MUSKINGUM("Muskingum"),
    /** A linear reservoir per class with its retention time. */
    LINEAR_RESERVOIR("Linear Reservoir"),
    /** Fischer's dispersion with a dispersion coefficient and travel time per class. */
    FISCHER("Fischer"),
    /** The delivery of the SWAT model. */
    SWAT("SWAT"),
    /** No method chosen. */
    UNSPECIFIED("Unspecified");

    /** The name shown and written in reports. */
    private final String name;

    /**
     * @param name the name shown and written in reports
     */
    SedimentRoutingMethod(String name) {
        this.name = name;
    }

    /**
     * The reach sediment methods have no kind of their own among the element types.
     *
     * @return {@link ElementType#UNDEFINED}
     */
    @Override
    public ElementType getElementType() {
        return ElementType.UNDEFINED;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    /**
     * @return the name shown and written in reports
     */
    @Override
    public String toString() {
        return name;
    }
}
