package hms.model.basin.erosion;

import hms.ParameterValue;
import hms.model.Parameter;

import java.time.LocalDate;

/**
 * The fire and burn parameters of the debris-flow methods that use a fire factor. Getters return
 * copies; setters read text in the current unit system and return 0 when the text was taken. The
 * methods name their text setters in one of two ways, with or without "Text"; each pair below
 * hands one name on to the other, so a method implements one of each pair.
 */
public interface ParameterHolder {

    /** @return the transposition factor */
    ParameterValue getTranspositionFactor();

    /**
     * @param value the transposition factor, as text
     * @return 0 when taken
     */
    default int setTranspositionFactor(String value) {
        return setTranspositionFactorText(value);
    }

    /**
     * @param value the transposition factor, as text
     * @return 0 when taken
     */
    default int setTranspositionFactorText(String value) {
        return setTranspositionFactor(value);
    }

    /** @return the relief ratio */
    ParameterValue getReliefRatio();

    /**
     * @param value the relief ratio, as text
     * @return 0 when taken
     */
    default int setReliefRatio(String value) {
        return setReliefRatioText(value);
    }

    /**
     * @param value the relief ratio, as text
     * @return 0 when taken
     */
    default int setReliefRatioText(String value) {
        return setReliefRatio(value);
    }

    /** @return how the fire factor is found */
    FireFactorType getFireFactorType();

    /** @param type how the fire factor is found */
    void setFireFactorType(FireFactorType type);

    /** @return the fire factor the user gives */
    default ParameterValue getFireFactor() {
        return isDebrisFlowMethod();
    }

    /** @return the fire factor the user gives; see getFireFactor */
    default ParameterValue isDebrisFlowMethod() {
        return getFireFactor();
    }

    /**
     * @param value the fire factor, as text
     * @return 0 when taken
     */
    default int setFireFactor(String value) {
        return setFireFactorText(value);
    }

    /**
     * @param value the fire factor, as text
     * @return 0 when taken
     */
    default int setFireFactorText(String value) {
        return setFireFactor(value);
    }

    /** @return the date of the burn, or null */
    LocalDate getBurnDate();

    /**
     * @param value the date of the burn, empty to clear it
     * @return 0
     */
    default int setBurnDate(String value) {
        return setBurnDateText(value);
    }

    /**
     * @param value the date of the burn, empty to clear it
     * @return 0
     */
    default int setBurnDateText(String value) {
        return setBurnDate(value);
    }

    /** @return the percent of the subbasin burned */
    ParameterValue getPercentBurn();

    /**
     * @param value the percent burned, as text
     * @return 0 when taken
     */
    default int setPercentBurn(String value) {
        return setPercentBurnText(value);
    }

    /**
     * @param value the percent burned, as text
     * @return 0 when taken
     */
    default int setPercentBurnText(String value) {
        return setPercentBurn(value);
    }

    /** @return the flow an event must exceed */
    ParameterValue getFlowRateThreshold();

    /**
     * @param value the threshold, as text
     * @return 0 when taken
     */
    default int setFlowRateThreshold(String value) {
        return setFlowRateThresholdText(value);
    }

    /**
     * @param value the threshold, as text
     * @return 0 when taken
     */
    default int setFlowRateThresholdText(String value) {
        return setFlowRateThreshold(value);
    }

    /**
     * @param value the concentration exponent, as text
     * @return 0 when taken
     */
    default int setConcentrationExponent(String value) {
        return setConcentrationExponentText(value);
    }

    /**
     * @param value the concentration exponent, as text
     * @return 0 when taken
     */
    default int setConcentrationExponentText(String value) {
        return setConcentrationExponent(value);
    }

    /**
     * Sets a parameter from text.
     *
     * @param parameter the parameter
     * @param value its value, as text
     * @return the number of values set
     */
    int setStringValue(Parameter<?> parameter, String value);

    /**
     * Sets a parameter from text, as {@link #setStringValue(Parameter, String)}.
     *
     * @param parameter the parameter
     * @param value its value, as text
     * @return the number of values set
     */
    default int setDoubleValue(Parameter<?> parameter, String value) {
        return setStringValue(parameter, value);
    }
}
