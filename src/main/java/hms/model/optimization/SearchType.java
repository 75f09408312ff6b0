/*
 * Enumerates the search methods, each with an internal name, a display string key and an order
 * index; the internal name is also its text form.
 */
package hms.model.optimization;

public enum SearchType {
    DIFFERENTIALEVOLUTION("Differential Evolution", "SearchType_DifferentialEvolution", 4),
    MARKOV("Markov Chain", "SearchType_MarkovChain", 3),
    SIMPLEX("Simplex", "SearchType_Simplex", 1),
    UNIVARIATE("Univariate", "SearchType_Univariate", 2),
    UNDEFINED("Undefined", "Undefined", -1);

    private String _internalName;
    private String _displayStringKey;
    private int _orderIndex;

    SearchType(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
    }

    @Override
    public String toString() {
        return _internalName;
    }

    /**
     * Matches case-insensitively against toString, so "markov chain" gives MARKOV; an unmatched or
     * null name yields UNDEFINED.
     */
    public static SearchType fromInternalName(String internalName) {
        for (SearchType type : values()) {
            if (type.toString().equalsIgnoreCase(internalName)) {
                return type;
            }
        }
        return UNDEFINED;
    }
}
