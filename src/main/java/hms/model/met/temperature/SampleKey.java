package hms.model.met.temperature;

import hms.model.CategoryType;
import hms.model.ModelOption;

/**
 * The settings of the MetSim temperature method that can be sampled or that choose how it
 * computes. The internal name of each is the key of its line in the meteorologic file.
 */
public enum SampleKey implements ModelOption {
    /** How the day's temperatures are spread over its hours. */
    TEMPORAL_DISAGGREGATION_METHOD("Temporal Disaggregation Method", 0),
    /** How the time of the day's maximum temperature is given. */
    TIME_OF_MAX_DAILY_TEMPERATURE_METHOD("Time of Max Daily Temperature Method", 1),
    /** The time of the day's maximum temperature, in minutes after midnight. */
    TIME_OF_MAX_DAILY_TEMPERATURE("Time of Max Daily Temperature", 2),
    /** The annual pattern that gives the time of the day's maximum temperature. */
    TIME_OF_MAX_DAILY_TEMPERATURE_PATTERN("Time of Max Daily Temperature Pattern", 3);

    /** Name written to the meteorologic file. */
    private final String internalName;
    /** Position among the settings. */
    private final int index;

    SampleKey(String internalName, int index) {
        this.internalName = internalName;
        this.index = index;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getDisplayName(boolean expanded) {
        return internalName;
    }

    @Override
    public CategoryType getCategory() {
        return TemperatureMethod.METSIM_TEMPERATURE;
    }

    /**
     * Finds a setting by the key of its line, which is the internal name without its spaces;
     * case is ignored.
     *
     * @param key the key of a line
     * @return the setting, or null when none matches
     */
    public static SampleKey fromString(String key) {
        if (key == null) {
            return null;
        }
        String text = key.replace(" ", "");
        for (SampleKey sample : values()) {
            if (sample.internalName.replace(" ", "").equalsIgnoreCase(text)) {
                return sample;
            }
        }
        return null;
    }
}
