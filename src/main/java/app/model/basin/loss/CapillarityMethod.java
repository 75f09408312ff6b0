package app.model.basin.loss;

import hms.Messages;

import java.util.Arrays;

/**
 * A class to represent the different ways to define capillarity in the Green-Ampt loss rate method.
 */
public enum CapillarityMethod {
    /**
     * The method uses the name 'Suction' for the wetting front.
     */
    SUCTION("LAM_GreenAmptCapillarityMethod_Suction"),

    /**
     * The method uses the name 'Sorptivity'.
     */
    SORPTIVITY("LAM_GreenAmptCapillarityMethod_Sorptivity"),

    /**
     * The capillarity method is not defined.
     */
    UNDEFINED("LAM_GreenAmptCapillarityMethod_Undefined");


    /**
     * This is a resource-bundle key, not text. getDisplayName looks it up again on every call, so
     * the lookups below compare against freshly localized names.
     */
    private final String displayKey;

    CapillarityMethod(String displayKey) {
        this.displayKey = displayKey;
    }

    /**
     * Returns the {@link CapillarityMethod} that corresponds to the localized name.
     *
     * @param localizedName representing the capillarity method.
     * @return if none of the enum values match the name passed in, return {@link #SUCTION} and use that method name by
     * default.
     */
    public static CapillarityMethod fromLocalizedName(final String localizedName) {
        // Matching is exact and case-sensitive. Any unmatched name, including null, falls back to
        // SUCTION, so UNDEFINED comes back only when its own localized name matches.
        return Arrays.stream(values())
                .filter(c -> c.getDisplayName().equals(localizedName))
                .findFirst()
                .orElse(SUCTION);
    }

    /**
     * Returns the {@link CapillarityMethod} that corresponds to the name of the enum.
     *
     * @param name of the enum.
     * @return the enum value corresponding to the name, or {@link #SUCTION} by default.
     */
    public static CapillarityMethod fromEnumName(final String name) {
        // toString is not overridden, so this compares constant names, case-sensitively.
        // "sorptivity" in lower case therefore yields SUCTION.
        return Arrays.stream(values())
                .filter(c -> c.toString().equals(name))
                .findFirst()
                .orElse(SUCTION);
    }

    /**
     * Attempts to retrieve the given enum value's corresponding {@link String} value from the resource bundle
     * based on the {@link #displayKey} property.
     *
     * @return the display name of the enum.
     */
    public String getDisplayName() {
        return Messages.getString(displayKey);
    }
}
