package hms.model.optimization;

import hms.Messages;

/**
 * The objective type used in an optimization.
 */
public enum ObjectiveType {
    FLOW_ERROR("Flow Error", "ObjectiveType_FlowError", true),
    SWE_ERROR("SWE Error", "ObjectiveType_SWEError", true),
    FLOW_VOLUME("Flow Volume", "ObjectiveType_FlowVolume", false),
    PEAK_FLOW("Peak Flow", "ObjectiveType_PeakFlow", false),
    PEAK_STAGE("Peak Stage", "ObjectiveType_PeakStage", false),
    PRECIPITATION_TOTAL("Total Precipitation", "ObjectiveType_PrecipitationTotal", false),
    UNDEFINED("Undefined", "", false);

    private final String _internalName;
    private final String _displayStringKey;
    /**
     * Only the two error objectives are flagged as statistics.
     */
    private final boolean statistic;

    ObjectiveType(String s, String key, boolean stats) {
        _internalName = s;
        _displayStringKey = key;
        statistic = stats;
    }

    /**
     * Gets the display name for the {@link ObjectiveType}.
     *
     * @return the display name.
     */
    public String getDisplayName() {
        return Messages.get(_displayStringKey);
    }

    /**
     * Returns whether the {@link ObjectiveType} is flagged as a statistic.
     *
     * @return True if statistic
     */
    public boolean isStatistic() {
        return statistic;
    }

    /**
     * Gets the canonical name.
     *
     * @return the canonical name.
     */
    @Override
    public String toString() {
        // The internal name, not the constant name, is what fromInternalName matches.
        return _internalName;
    }

    /**
     * Get the {@link ObjectiveType} defined by the canonical name.
     *
     * @param type The canonical name.
     * @return The {@link ObjectiveType}, or {@link #UNDEFINED} if none matches
     */
    public static ObjectiveType fromInternalName(String type) {
        ObjectiveType[] types = values();
        for (int i = 0; i < types.length; i++) {
            // Matching ignores case. A null or unknown name matches nothing and yields UNDEFINED.
            if (types[i].toString().equalsIgnoreCase(type)) return types[i];
        }
        return UNDEFINED;
    }
}
