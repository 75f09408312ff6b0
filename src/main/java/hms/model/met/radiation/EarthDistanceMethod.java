package hms.model.met.radiation;

import hms.Messages;
import hms.model.NamedOption;

/**
 * The ways to correct the solar constant for the distance between the earth and the sun.
 */
public enum EarthDistanceMethod implements NamedOption {
    /** The eccentric orbit of Bras (1990). */
    BRAS_1990("Bras 1990", "Bras1990EarthDistance_Name"),
    /** No method chosen. */
    UNDEFINED("Undefined", "Undefined");

    /** Name written to the meteorologic file. */
    private final String internalName;
    /** Key of the localized label. */
    private final String labelKey;

    EarthDistanceMethod(String internalName, String labelKey) {
        this.internalName = internalName;
        this.labelKey = labelKey;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public boolean isDefined() {
        return this != UNDEFINED;
    }

    /**
     * @return the localized name shown in reports
     */
    public String getLabel() {
        return Messages.getString(labelKey);
    }

    @Override
    public String toString() {
        return internalName;
    }
}
