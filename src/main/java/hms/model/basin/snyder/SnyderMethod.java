package hms.model.basin.snyder;

import hms.Messages;
import hms.util.StringUtil;

/**
 * How the lag and the peaking coefficient of a Snyder unit hydrograph are given: directly, or by
 * the regressions of Fort Worth or Tulsa from the subbasin's lengths, slope and land use.
 */
public enum SnyderMethod {

    STANDARD("Standard", "TSN_Method_Standard"),
    FT_WORTH("Fort Worth", "TSN_Method_FtWorth"),
    TULSA("Tulsa", "TSN_Method_Tulsa");

    private final String internalName;
    private final String displayKey;

    SnyderMethod(String internalName, String displayKey) {
        this.internalName = internalName;
        this.displayKey = displayKey;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /** @return the name choosers show */
    public String getName() {
        return Messages.getString(displayKey);
    }

    /**
     * @param name a stored or shown name, ignoring case and blanks
     * @return the method, STANDARD for an unknown name
     */
    public static SnyderMethod fromName(String name) {
        String plain = name == null ? "" : StringUtil.removeBlanks(name);
        for (SnyderMethod method : values()) {
            if (StringUtil.removeBlanks(method.internalName).equalsIgnoreCase(plain) || method.name().equalsIgnoreCase(plain)
                    || method.getName().equalsIgnoreCase(name)) {
                return method;
            }
        }
        return STANDARD;
    }
}
