package hms;

/**
 * The physical dimension of a parameter value, which fixes the factor between its SI and US
 * customary units. OTHER_DIMENSION has no fixed factor: its owner converts it (see
 * {@link Displayable}).
 */
public enum UnitDimension {
    /** No unit, or the same unit in both systems (percent, hours). */
    NON_DIMENSIONAL(1.0),
    /** Millimetres and inches (depths, depth rates). */
    LENGTH_SHORT(25.4),
    /** Metres and feet (elevations, lengths). */
    LENGTH_MEDIUM(0.3048),
    /** Square kilometres and square miles. */
    AREA_LARGE(2.589988110336),
    /** Cubic metres per second and cubic feet per second. */
    VOLUME_SMALL(0.028316846592),
    /** Thousands of cubic metres and acre-feet. */
    VOLUME_LARGE(1.23348183754752),
    /** Cubic metres per second per square kilometre and cubic feet per second per square mile. */
    VOLUME_PER_AREA(0.028316846592 / 2.589988110336),
    /** Any other unit pair; converted by the value's owner. */
    OTHER_DIMENSION(1.0);

    /** How many SI units make one US customary unit. */
    private final double siPerUs;

    UnitDimension(double siPerUs) {
        this.siPerUs = siPerUs;
    }

    /**
     * @param usValue a value in US customary units
     * @return the value in SI units
     */
    public double toSi(double usValue) {
        return usValue * siPerUs;
    }

    /**
     * @param siValue a value in SI units
     * @return the value in US customary units
     */
    public double toUs(double siValue) {
        return siValue / siPerUs;
    }
}
