package hms.model.met.evapotranspiration;

import hms.ParameterValue;
import hms.model.met.MetListener;

/**
 * Follows the rate and pattern of an annual evapotranspiration component.
 */
public class AnnualEtListener extends MetListener {

    /**
     * @param component the component to follow
     */
    public AnnualEtListener(PatternEvapotranspiration component) {
        super(component);
    }

    /**
     * Called when the component's constant rate changes.
     *
     * @param rate the new rate
     */
    public void setRate(ParameterValue rate) {
        // for subclasses
    }

    /**
     * Called when the component's pattern changes.
     *
     * @param patternName the name of the new pattern
     */
    public void setPatternName(String patternName) {
        // for subclasses
    }
}
