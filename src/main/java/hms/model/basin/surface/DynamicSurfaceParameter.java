package hms.model.basin.surface;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;

/**
 * The parameters of the surface methods: the initial storage, as a percent of the capacity, and
 * the depth the surface can hold.
 */
public enum DynamicSurfaceParameter implements ModelOption {
    INITIAL_STORAGE("Initial Surface Storage Percent", "SSI_InitialStorage"),
    STORAGE_CAPACITY("Surface Storage Capacity", "SSI_StorageCapacity");

    private final String internalName;
    private final String displayKey;

    DynamicSurfaceParameter(String internalName, String displayKey) {
        this.internalName = internalName;
        this.displayKey = displayKey;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getIndex() {
        return ordinal();
    }

    @Override
    public String getDisplayName(boolean expanded) {
        String prefix = expanded ? SurfaceMethod.SIMPLE.getDisplayName() + " - " : "";
        return prefix + Messages.getString(displayKey);
    }

    /**
     * @param expanded true to prefix the method's name
     * @return the key under which the parameter is edited, its display name
     */
    public String getKey(boolean expanded) {
        return getDisplayName(expanded);
    }

    @Override
    public CategoryType getCategory() {
        return SurfaceMethod.SIMPLE;
    }

    @Override
    public boolean isDerived() {
        return this == INITIAL_STORAGE;
    }
}
