/*
 * Pairs the two ways of giving a starting soil state with localized labels, and converts between
 * them and InitialVariable.
 */
package app.model.basin.loss;

import hms.Messages;

public enum InitialMethod {
    /**
     * Labels are read from messages once, when the enum is first loaded, and then stored.
     * fromDisplayString falls back to CONTENT when no label matches.
     */
    CONTENT(Messages.getString("LAM_InitialMethod_Content")),
    DEFICIT(Messages.getString("LAM_InitialMethod_Deficit"));

    private final String displayString;

    InitialMethod(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    public static InitialMethod fromDisplayString(String name) {
        for (InitialMethod method: InitialMethod.values()) {
            if (method.getDisplayString().equalsIgnoreCase(name))
                return method;
        }
        return InitialMethod.CONTENT;
    }

    /**
     * Only MOISTURE_DEFICIT maps to DEFICIT. WATER_CONTENT and UNSPECIFIED_VARIABLE both give
     * CONTENT, so converting back yields WATER_CONTENT.
     */
    public static InitialMethod fromVariable(InitialVariable variable) {
        return (variable.equals(InitialVariable.MOISTURE_DEFICIT))? InitialMethod.DEFICIT: InitialMethod.CONTENT;
    }

    public InitialVariable getVariable() {
        return equals(DEFICIT)? InitialVariable.MOISTURE_DEFICIT: InitialVariable.WATER_CONTENT;
    }
}
