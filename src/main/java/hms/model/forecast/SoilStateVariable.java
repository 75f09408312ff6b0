package hms.model.forecast;

/**
 * UNDEFINED stands for any name that fromInternalName cannot match.
 */
public enum SoilStateVariable {

    // Internal names are the values written to and read from project files.
    DC_MOISTURE_DEFICIT("Deficit-Constant Moisture Deficit", ""),
    SMA_SOIL_STORAGE("SMA Soil Storage", ""),
    SMA_GW1_STORAGE("SMA Gw1 Storage", ""),
    SMA_GW2_STORAGE("SMA Gw2 Storage", ""),
    UNDEFINED("Undefined", "");

    private final String _internalName;

    private final String _displayStringKey;

    SoilStateVariable(String internalName, String displayStringKey) {
        this._internalName = internalName;
        this._displayStringKey = displayStringKey;
    }

    /**
     * Gets the internal name used when reading and writing project files.
     *
     * @return The internal name.
     */
    final String getInternalName() {
        return _internalName;
    }

    /**
     * Matching ignores case. An unknown name or null gives UNDEFINED instead of an error.
     */
    public static SoilStateVariable fromInternalName(String input) {
        for (SoilStateVariable e : SoilStateVariable.values()) {
            if (e.getInternalName().equalsIgnoreCase(input)) {
                return e;
            }
        }

        return SoilStateVariable.UNDEFINED;
    }
}
