package hms.model.basin.storage;

import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.model.ElementType;

/**
 * The storage parameters of a element, by their keys.
 */
public enum ElementParameter implements ModelOption {
    /** The storage capacity. */
    STORAGE_CAPACITY("StorageCapacity"),
    /** The initial storage, in percent of the capacity. */
    INITIAL_STORAGE_PERCENT("InitialStoragePercent");

    private final String key;

    ElementParameter(String key) {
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
    public CategoryType getCategory() { return () -> ElementType.RESERVOIR; }

    /**
     * @return the parameter of a key, or null for an unknown key
     */
    static ElementParameter fromKey(String key) {
        for (ElementParameter p : values()) {
            if (p.key.equalsIgnoreCase(key)) {
                return p;
            }
        }
        return null;
    }
}
