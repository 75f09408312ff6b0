package hms;

import hec.heclib.util.HecDouble;

/**
 * An owner that knows how to convert its parameter values between the unit systems, for values
 * whose dimension has no fixed conversion factor. A ParameterValue handed such an owner asks it
 * for every conversion.
 */
public interface Displayable {

    /**
     * Converts a value to US customary units.
     *
     * @param value the value in its own unit system
     * @return the value in US customary units
     */
    HecDouble convertToEnglish(ParameterValue value);

    /**
     * Converts a value to SI units.
     *
     * @param value the value in its own unit system
     * @return the value in SI units
     */
    HecDouble convertToMetric(ParameterValue value);
}
