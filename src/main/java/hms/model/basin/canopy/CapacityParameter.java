package hms.model.basin.canopy;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;

/**
 * The properties of the canopy: the depth of water it can hold and the crop coefficient that
 * scales the potential evapotranspiration of the soil beneath it.
 */
public enum CapacityParameter implements ModelOption {
    STORAGE_CAPACITY("Canopy Storage Capacity", "CSI_StorageCapacity"),
    CROP_COEFFICIENT("Crop Coefficient", "CSI_CropCoefficient");

    private final String internalName;
    private final String displayKey;

    CapacityParameter(String internalName, String displayKey) {
        this.internalName = internalName;
        this.displayKey = displayKey;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getIndex() {
        return ordinal() + 1;
    }

    @Override
    public String getDisplayName(boolean expanded) {
        String prefix = expanded ? CanopyMethod.SIMPLE.getDisplayName() + " - " : "";
        return prefix + Messages.getString(displayKey);
    }

    @Override
    public CategoryType getCategory() {
        return CanopyMethod.SIMPLE;
    }
}
