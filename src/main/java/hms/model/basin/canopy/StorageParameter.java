/*
 * Names the canopy's one starting-state parameter, the initial storage percent, as a model option
 * filed under the simple canopy method, with a localized display name and an index from its
 * position.
 */
package hms.model.basin.canopy;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;

/**
 * The starting state of the canopy: its initial storage, as a percent of its capacity.
 */
public enum StorageParameter implements ModelOption {
    INITIAL_STORAGE("Initial Canopy Storage Percent", "CSI_InitialStorage");

    private final String internalName;
    private final String displayKey;

    StorageParameter(String internalName, String displayKey) {
        this.internalName = internalName;
        this.displayKey = displayKey;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getIndex() {
        // Counts from 0, unlike CapacityParameter, which adds 1, so INITIAL_STORAGE gets index 0.
        return ordinal();
    }

    @Override
    public String getDisplayName(boolean expanded) {
        // When expanded, the name reads as the simple method's display name, then " - ", then the
        // localized text.
        String prefix = expanded ? CanopyMethod.SIMPLE.getDisplayName() + " - " : "";
        return prefix + Messages.getString(displayKey);
    }

    @Override
    public CategoryType getCategory() {
        return CanopyMethod.SIMPLE;
    }

    @Override
    public boolean isDerived() {
        return true;
    }
}
