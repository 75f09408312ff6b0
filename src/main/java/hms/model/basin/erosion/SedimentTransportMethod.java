package hms.model.basin.erosion;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;

/**
 * The methods that give a reach's sediment transport capacity, and the cohesive erosion method.
 * SDR passes a fixed ratio of the inflowing sediment of each class instead of a capacity.
 */
public enum SedimentTransportMethod implements CategoryType {
    /** No transport is computed. */
    NONE("None", "ReachSed_Transport_None"),
    /** Ackers and White's total load function. */
    ACKERS_WHITE("Ackers-White", "ReachSed_Transport_AckersWhite"),
    /** Engelund and Hansen's total load function. */
    ENGELUND_HANSEN("Engelund-Hansen", "ReachSed_Transport_EngelundHansen"),
    /** Laursen and Copeland's total load function. */
    LAURSEN_COPELAND("Laursen-Copeland", "ReachSed_Transport_LaursenCopeland"),
    /** Meyer-Peter and Mueller's bed load function. */
    MEYER_PETER_MUELLER("Meyer-Peter Mueller", "ReachSed_Transport_MeyerPeterMueller"),
    /** A sediment delivery ratio per class. */
    SDR("SDR", "ReachSed_Transport_SDR"),
    /** Toffaleti's total load function. */
    TOFFALETI("Toffaleti", "ReachSed_Transport_Toffaleti"),
    /** Wilcock's bed load function for sand and gravel mixtures. */
    WILCOCK("Wilcock", "ReachSed_Transport_Wilcock"),
    /** Yang's unit stream power function. */
    YANG("Yang", "ReachSed_Transport_Yang"),
    /** Krone and Partheniades' erosion and deposition of cohesive sediment. */
    KRONE_PARTHENAIDES("Krone-Parthenaides", "ReachSed_Transport_KroneParthenaides");

    /** The name files store. */
    private final String name;
    /** Message key of the name shown. */
    private final String displayKey;

    /**
     * @param name the name files store
     * @param displayKey message key of the name shown
     */
    SedimentTransportMethod(String name, String displayKey) {
        this.name = name;
        this.displayKey = displayKey;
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

    /**
     * @return the name files store and tables compare
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @return the name choosers show
     */
    public String displayName() {
        return Messages.getString(displayKey);
    }

    /**
     * @return the name files store
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Reads a method from its name or shown name, ignoring case; an unknown text gives NONE.
     *
     * @param name the name
     * @return the method
     */
    public static SedimentTransportMethod fromName(String name) {
        for (SedimentTransportMethod method : values()) {
            if (method.name.equalsIgnoreCase(name) || method.displayName().equalsIgnoreCase(name)) {
                return method;
            }
        }
        return NONE;
    }
}
