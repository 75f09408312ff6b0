package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * A spillway whose flow a weir coefficient sets, as the basin report names it; {@link Weir} is
 * the spillway.
 */
public interface WeirCoefficientSpillway {

    /**
     * @return the weir coefficient
     */
    ParameterValue getWeirCoefficient();
}
