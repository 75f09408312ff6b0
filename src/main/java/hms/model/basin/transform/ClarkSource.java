package hms.model.basin.transform;

import hms.util.StringUtil;

/**
 * How the time of concentration and the storage coefficient of a Clark transform are given:
 * specified, varying with the excess, or by the regression of Maricopa County. A wizard names the
 * way by its place in this order.
 */
public enum ClarkSource {

    SPECIFIED("Specified"),
    VARIABLE("Variable"),
    MARICOPA_COUNTY("Maricopa County");

    private final String internalName;

    ClarkSource(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * @param name a stored name, ignoring case and blanks
     * @return the source, SPECIFIED for an unknown name
     */
    public static ClarkSource fromName(String name) {
        String plain = name == null ? "" : StringUtil.removeBlanks(name);
        for (ClarkSource source : values()) {
            if (StringUtil.removeBlanks(source.internalName).equalsIgnoreCase(plain) || source.name().equalsIgnoreCase(plain)) {
                return source;
            }
        }
        return SPECIFIED;
    }
}
