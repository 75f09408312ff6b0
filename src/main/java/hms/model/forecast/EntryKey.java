package hms.model.forecast;

import hms.model.data.DataPaths;

/**
 * Stores the name of the element and the type of soil moisture target
 * to uniquely identify soil moisture entities in the cache.
 */
class EntryKey {

    /**
     * Stores the name of the targeted element
     */
    private final String name;

    /**
     * Stores the type of state variable
     */
    private final SoilStateVariable type;

    /**
     * Holds the value of the hash tabulation for this object
     */
    private int hash = 0;

    /**
     * Constructs an instance of this class.
     * @param adjustment indicates the adjustment to be tracked
     */
    EntryKey(SoilMoistureAdjustment adjustment) {
        // Name and type are fixed here and never change, so the hash can be cached.
        name = adjustment.getTargetName();
        type = adjustment.getStateVariable();
        // The hash is computed once, up front. If the computed value happens to be zero, it is
        // recomputed on every call.
        hash = this.hashCode();
    }

    /**
     * Indicates whether the current object matches the other.
     * @param other references the object being compared
     * @return indicator of equivalence
     */
    @Override
    public boolean equals(Object other) {
        try {
            EntryKey base = (EntryKey) other;
            // A null or non-EntryKey argument does not reach this comparison as a key; names are
            // compared through DataPaths, not String.equals.
            return DataPaths.getInstance().equals(name, base.getName()) && type.equals(base.getType());
        } catch (ClassCastException exception) {
            return false;
        }
    }

    /**
     * Gives the text that identifies the element targeted for adjustment.
     * @return descriptive name
     */
    final String getName() {
        return name;
    }

    /**
     * Gives the type of state variable that is tracked by the current instance.
     * @return state variable category
     */
    private SoilStateVariable getType() {
        return type;
    }

    /**
     * Generates the hash tabulation for this object.
     * @return hash tabulation value
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            int prime = 31;
            result = 17;
            // Example: starting from 17, the result is 31 * (31 * 17 + name hash) + type hash.
            result = prime * result + name.hashCode();
            result = prime * result + type.hashCode();
            hash = result;
        }
        return result;
    }
}
