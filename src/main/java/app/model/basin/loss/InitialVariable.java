/*
 * Names the variable that sets a starting soil state, and resolves it from text.
 */
package app.model.basin.loss;

import hms.Messages;

public enum InitialVariable {
    /**
     * These two reuse the Green-Ampt parameter message keys, so their labels match those
     * parameters' labels.
     */
    MOISTURE_DEFICIT("Initial Deficit", "GAMoistureDeficitKey"),
    WATER_CONTENT("Initial Content", "GAInitialContentKey"),
    UNSPECIFIED_VARIABLE("Unspecified", "GAInitialUnspecifiedKey");

    private String _internalName;
    private String _displayStringKey;

    InitialVariable(String internalName, String displayStringKey) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
    }

    @Override
    public String toString() {
        return _internalName;
    }

    /**
     * Matches the internal name returned by toString, not name(), or the localized label, ignoring
     * case. Anything else gives UNSPECIFIED_VARIABLE.
     */
    public static InitialVariable fromNameOrDisplayName(String name) {
        for (InitialVariable method: InitialVariable.values()) {
            if (method.toString().equalsIgnoreCase(name) ||
                    method.getDisplayName().equalsIgnoreCase(name))
                return method;
        }
        return InitialVariable.UNSPECIFIED_VARIABLE;
    }

    public String getDisplayName() {
        return Messages.getString(_displayStringKey);
    }
}
