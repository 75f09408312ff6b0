package hms.met.adjust;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.temperature.TemperatureMethod;

/**
 * Enum representing the type of adjustment being applied.
 */
public enum AdjustmentType {
    /**
     * Labels are read from Messages once, when the enum class is initialised.
     */
    LAPSE(Messages.getString("LapseAdjustment")),
    BIAS(Messages.getString("BiasAdjustment")),
    NONE(Messages.getString("NoAdjustment"));


    private final String label;

    AdjustmentType(String label) {
        this.label = label;
    }



    @Override
    public String toString() {
        // This returns the display label rather than the constant name, so the result cannot be
        // passed back to valueOf.
        return label;
    }

    /**
     * Looks up the {@link CategoryType} and returns the list of adjustments valid for the method.
     * @param categoryType The {@link CategoryType} to lookup.
     * @return The list of valid adjustment types for the method.
     */
    public static AdjustmentType[] typesFor(CategoryType categoryType) {
        // NONE is always offered first. Precipitation methods add BIAS, temperature methods add
        // LAPSE, and other categories get NONE only. A new array is returned on every call.
        if (categoryType instanceof PrecipMethodType) {
            return new AdjustmentType[] {NONE, BIAS};
        } else if (categoryType instanceof TemperatureMethod){
            return new AdjustmentType[] {NONE, LAPSE};
        } else {
            return new AdjustmentType[] { NONE };
        }
    }
}
