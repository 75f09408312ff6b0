package hms.model.basin.transform;

import hms.util.StringUtil;

/**
 * How a diffusion wave computation chooses its time step: fixed, or adapted to the Courant
 * number.
 */
public enum TimeStepMethod {

    FIXED("Fixed"),
    ADAPTIVE("Adaptive");

    private final String label;

    TimeStepMethod(String label) {
        this.label = label;
    }

    /** @return the name files store and choosers show */
    public String getLabel() {
        return label;
    }

    /** @return the name files store and choosers show; see getLabel */
    public String getName() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * @param name a stored name, ignoring case and blanks
     * @return the method, FIXED for an unknown name
     */
    public static TimeStepMethod fromName(String name) {
        String plain = name == null ? "" : StringUtil.removeBlanks(name);
        for (TimeStepMethod method : values()) {
            if (method.label.equalsIgnoreCase(plain) || method.name().equalsIgnoreCase(plain)) {
                return method;
            }
        }
        return FIXED;
    }
}
