package hms.model.basin.lag;

import hms.util.StringUtil;

/**
 * How the lag of an S-graph transform is given: specified, or by the regression of Maricopa
 * County. A wizard names the way by its place in this order.
 */
public enum LagMethod {

    SPECIFIED("Specified"),
    MARICOPA("Maricopa County");

    private final String internalName;

    LagMethod(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * @param name a stored name, ignoring case and blanks
     * @return the method, SPECIFIED for an unknown name
     */
    public static LagMethod fromName(String name) {
        String plain = name == null ? "" : StringUtil.removeBlanks(name);
        for (LagMethod method : values()) {
            if (StringUtil.removeBlanks(method.internalName).equalsIgnoreCase(plain) || method.name().equalsIgnoreCase(plain)) {
                return method;
            }
        }
        return SPECIFIED;
    }
}
