package hms.model.basin.reach;

import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.model.ElementType;

/**
 * The storage parameters of a reach, by their keys.
 */
public enum ReachParameter implements ModelOption {
    /** The storage capacity. */
    STORAGE_CAPACITY("StorageCapacity"),
    /** The initial storage, in percent of the capacity. */
    INITIAL_STORAGE_PERCENT("InitialStoragePercent");

    private final String key;

    ReachParameter(String key) {
        this.key = key;
    }

    /** @return the key of the parameter */
    public String getKey() { return key; }

    @Override
    public String getInternalName() { return key; }

    @Override
    public int getIndex() { return ordinal() + 1; }

    @Override
    public String getDisplayName(boolean expanded) { return key; }

    @Override
    public CategoryType getCategory() { return () -> ElementType.CHANNEL_ROUTE; }

    /**
     * @return the parameter of a key, or null for an unknown key
     */
    static ReachParameter fromKey(String key) {
        for (ReachParameter p : values()) {
            if (p.key.equalsIgnoreCase(key)) {
                return p;
            }
        }
        return null;
    }
}
