package hms.model.met.radiation;

import hms.Messages;
import hms.model.NamedOption;

/**
 * The ways to reduce the radiation at the top of the atmosphere for absorption and scattering on
 * its way to the ground.
 */
public enum AtmosphericAbsorptionMethod implements NamedOption {
    /** The clear-sky transmissivity of the ASCE standardized reference equation (2005). */
    ASCE_2005("ASCE 2005", "Asce2005Absorption_Name"),
    /** No method chosen. */
    UNDEFINED("Undefined", "Undefined");

    /** Name written to the meteorologic file. */
    private final String internalName;
    /** Key of the localized label. */
    private final String labelKey;

    AtmosphericAbsorptionMethod(String internalName, String labelKey) {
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
