package hms.model.basin.erosion;

import hms.ParameterValue;

/**
 * The parameters the USGS debris-flow methods share: each getter returns a copy, and each setter
 * reads text in the current unit system and returns 0 when the text was taken.
 */
public interface ErosionParameterHolder {

    /** @return the area burned */
    ParameterValue getTotalBurnArea();

    /**
     * @param value the area burned, as text
     * @return 0, or -3 when the text is not a number
     */
    int setTotalBurnArea(String value);

    /** @return the watershed relief */
    ParameterValue getRelief();

    /**
     * @param value the watershed relief, as text
     * @return 0, or -3 when the text is not a number
     */
    int setRelief(String value);

    /** @return the watershed relief; see getRelief */
    default ParameterValue getWatershedRelief() {
        return getRelief();
    }

    /**
     * @param value the watershed relief, as text; see setRelief
     * @return 0, or -3 when the text is not a number
     */
    default int setWatershedRelief(String value) {
        return setRelief(value);
    }

    /** @return the flow an event must exceed */
    ParameterValue getFlowRateThreshold();

    /**
     * @param value the flow an event must exceed, as text
     * @return 0, or -3 when the text is not a number
     */
    int setFlowRateThreshold(String value);

    /** @return the exponent of flow that the sediment concentration follows */
    ParameterValue getConcentrationExponent();

    /**
     * @param value the concentration exponent, as text
     * @return 0, or -3 when the text is not a number
     */
    int setConcentrationExponent(String value);
}
