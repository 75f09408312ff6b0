package hms.model.basin.erosion;

import hms.ParameterValue;

/**
 * The dry unit weights of the clay, silt and sand of a basin's soil, which turn a volume of
 * eroded soil into a mass. Gravel and coarser classes weigh as sand.
 */
public interface SoilDensities {

    /** @return the unit weight of clay */
    ParameterValue getClay();

    /** @return the unit weight of silt */
    ParameterValue getSilt();

    /** @return the unit weight of sand */
    ParameterValue getSand();

    /** @return the unit weight of clay; see getClay */
    default ParameterValue getClayDensity() {
        return getClay();
    }

    /** @return the unit weight of silt; see getSilt */
    default ParameterValue getSiltDensity() {
        return getSilt();
    }

    /** @return the unit weight of sand; see getSand */
    default ParameterValue getSandDensity() {
        return getSand();
    }
}
