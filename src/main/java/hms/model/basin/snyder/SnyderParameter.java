package hms.model.basin.snyder;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.model.basin.transform.TransformMethod;

/**
 * Parameters of the Snyder unit hydrograph: the lag and the peaking coefficient, and the
 * subbasin's lengths, slopes and land use that the regression methods take. The internal name,
 * blanks removed, is the record key of basin files.
 */
public enum SnyderParameter implements ModelOption {

    LAG("Snyder Lag", "TSNLagKey", 0),
    CP("Peaking Coefficient", "TSNPeakingCoefficientKey", 1),
    STREAM_LENGTH("Stream Length", "TSNStreamLengthKey", 2),
    CENTROID_LENGTH("Centroid Length", "TSNCentroidLengthKey", 3),
    WEIGHTED_SLOPE("Weighted Slope", "TSNWeightedSlopeKey", 4),
    PERCENT_CHANNEL("Percent Channel", "TSNPercentChannelKey", 5),
    PERCENT_URBAN("Percent Urban", "TSNPercentUrbanKey", 6),
    PERCENT_SAND("Percent Sand", "TSNPercentSandKey", 7);

    private final String internalName;
    private final String displayKey;
    private final int orderIndex;

    SnyderParameter(String internalName, String displayKey, int orderIndex) {
        this.internalName = internalName;
        this.displayKey = displayKey;
        this.orderIndex = orderIndex;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getIndex() {
        return orderIndex;
    }

    @Override
    public String getDisplayName(boolean abbreviated) {
        String prefix = abbreviated ? TransformMethod.SNYDER.getDisplayName() + " - " : "";
        return prefix.concat(Messages.getString(displayKey));
    }

    /**
     * Same as {@link #getDisplayName(boolean)}.
     *
     * @param abbreviated true to put the method's name in front
     * @return the name shown for the parameter
     */
    public String getName(boolean abbreviated) {
        return getDisplayName(abbreviated);
    }

    @Override
    public CategoryType getCategory() {
        return TransformMethod.SNYDER;
    }

    @Override
    public String toString() {
        return internalName;
    }
}
