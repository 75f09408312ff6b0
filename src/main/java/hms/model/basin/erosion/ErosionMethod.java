package hms.model.basin.erosion;

import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;

/**
 * The erosion methods a subbasin can compute its sediment yield with. The debris-flow methods
 * (the Los Angeles, MSDPM and USGS methods) yield an event volume from regressions; the others
 * yield a sediment mass from the event's runoff. The internal name is the text the basin file
 * stores on "Erosion" lines.
 */
public enum ErosionMethod implements CategoryType {
    /** The subbasin computes no erosion. */
    NONE("None"),
    /** Solids build up on the surface between storms and wash off with the runoff. */
    BUILD_UP_WASH_OFF("Build Up Wash Off"),
    /** The modified universal soil loss equation. */
    MUSLE("MUSLE"),
    /** The rangeland hydrology and erosion model. */
    RHEM("RHEM"),
    /** The rangeland hydrology and erosion model on a grid. */
    GRIDDED_RHEM("Gridded RHEM"),
    /** The sediment transport of a two-dimensional flow area. */
    TWO_D_ST("2D Sediment Transport"),
    /** The rangeland erosion of a two-dimensional flow area. */
    TWO_D_RHEM("2D RHEM"),
    /** The Los Angeles debris-flow regression. */
    LA_DEBRIS_FLOW("LA Debris Flow"),
    /** The Los Angeles debris-flow regression for 2 to 5 year storms. */
    LA_DEBRIS_FLOW_2T5("LA Debris Flow 2-5"),
    /** The multi-sequence debris-flow prediction method. */
    MSDPM("MSDPM"),
    /** The USGS long-term debris-flow volume regression. */
    USGS_LONG_TERM("USGS Long Term"),
    /** The USGS emergency assessment debris-flow volume regression. */
    USGS_EMERGENCY_ASSESSMENT("USGS Emergency Assessment"),
    /** No method chosen yet. */
    UNSPECIFIED("Unspecified");

    /** The text the basin file stores. */
    private final String internalName;

    /**
     * @param internalName the text the basin file stores
     */
    ErosionMethod(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.EROSION;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    /**
     * @return the internal name, which reports and basin files write
     */
    @Override
    public String toString() {
        return internalName;
    }

    /**
     * Reads a stored method name, ignoring case; an unknown text gives UNSPECIFIED.
     *
     * @param name the stored name
     * @return the method
     */
    public static ErosionMethod fromString(String name) {
        for (ErosionMethod method : values()) {
            if (method.internalName.equalsIgnoreCase(name)) {
                return method;
            }
        }
        return UNSPECIFIED;
    }

    /**
     * Same as {@link #fromString(String)}.
     *
     * @param name the stored name
     * @return the method
     */
    public static ErosionMethod fromName(String name) {
        return fromString(name);
    }

    /**
     * Creates the parameter of a method by its name, for the methods whose parameters can be
     * sampled or forecast. The others have none and throw.
     *
     * @param method the erosion method
     * @param name the parameter's name
     * @param precision the precision of the parameter's values
     * @return the parameter
     */
    public static Parameter<?> createParameter(ErosionMethod method, String name, int precision) {
        return switch (method) {
            case LA_DEBRIS_FLOW -> LosAngelesDebrisFlow.createParameter(name, precision);
            case LA_DEBRIS_FLOW_2T5 -> LosAngelesDebrisFlow2T5.createParameter(name, precision);
            case MSDPM -> MsdpmDebrisFlow.createParameter(name, precision);
            case USGS_LONG_TERM -> UsgsLongTermDebrisFlow.createParameter(name, precision);
            default -> throw new IllegalArgumentException("method = " + method);
        };
    }
}
