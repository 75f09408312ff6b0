package hms.model.met.radiation;

import hms.Messages;
import hms.model.NamedOption;

/**
 * The ways to compute the declination of the sun for a day of the year.
 */
public enum SolarDeclinationMethod implements NamedOption {
    /** The sine curve of the Handbook of Hydrology (Maidment, 1993). */
    HANDBOOK_OF_HYDROLOGY("Handbook of Hydrology", "HandbookOfHydrologyDeclination_Name"),
    /** No method chosen. */
    UNDEFINED("Undefined", "Undefined");

    /** Name written to the meteorologic file. */
    private final String internalName;
    /** Key of the localized label. */
    private final String labelKey;

    SolarDeclinationMethod(String internalName, String labelKey) {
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
