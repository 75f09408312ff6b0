package hms.model.optimization;

/**
 * Each constant has an internal name returned by toString, a display string key and a sort order
 * index. UNDEFINED has index -1 and reuses its name as its key.
 */
public enum ToleranceType {
    ABSOLUTE("Absolute", "TolType_Absolute", 1),
    RELATIVE("Relative", "TolType_Relative", 2),
    UNDEFINED("Undefined", "Undefined", -1);

    /**
     * The internal name for the enum.
     */
    private final String _internalName;

    /**
     * Key of the display string.
     */
    private final String _displayStringKey;

    /**
     * The sort order index of this enum.
     */
    private final int _orderIndex;

    private ToleranceType(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
    }

    /**
     * Return the internal name for the enum.
     * @return String
     */
    @Override
    public String toString() {
        return this._internalName;
    }
}
