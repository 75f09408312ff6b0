package hms.model.met.radiation;

import hms.Messages;
import hms.model.NamedOption;

/**
 * The ways to carry the beam radiation on a horizontal surface to a surface of given slope and
 * aspect.
 */
public enum AspectReductionMethod implements NamedOption {
    /** The angle of incidence on a tilted surface of Duffie and Beckman (1991). */
    DUFFIE_AND_BECKMAN_1991("Duffie and Beckman 1991", "DuffieBeckman1991Aspect_Name"),
    /** No method chosen. */
    UNDEFINED("Undefined", "Undefined");

    /** Name written to the meteorologic file. */
    private final String internalName;
    /** Key of the localized label. */
    private final String labelKey;

    AspectReductionMethod(String internalName, String labelKey) {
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
