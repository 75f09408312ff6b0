package hms.model.met.pressure;

/**
 * Carries the pressure measured at a gage to an element whose base pressure differs from the
 * gage's. By the hypsometric equation, ln(P_e / P_g) = -g dz / (R T): the base pressures give the
 * log ratio for the standard atmosphere at 288.15 K, and the ratio for the actual air follows by
 * scaling with the standard over the actual temperature. The slope scales the log ratio, as a
 * subbasin's calibration of the adjustment.
 */
final class HypsometricAdjustment {

    /** Temperature of the standard atmosphere at sea level, in kelvins. */
    static final double STANDARD_TEMPERATURE = 288.15;

    private HypsometricAdjustment() {
    }

    /**
     * @param value the pressure measured at the gage
     * @param gageBase the base pressure at the gage
     * @param elementBase the base pressure at the element, in the units of gageBase
     * @param temperature the air temperature, in degrees Celsius
     * @param slope the slope of the adjustment
     * @return the pressure at the element
     */
    static double combine(double value, double gageBase, double elementBase, double temperature, double slope) {
        double logRatio = Math.log(elementBase / gageBase);
        double kelvin = temperature + 273.15;
        return value * Math.exp(slope * logRatio * STANDARD_TEMPERATURE / kelvin);
    }
}
