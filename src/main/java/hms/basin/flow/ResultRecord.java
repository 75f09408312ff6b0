package hms.basin.flow;

/**
 * The transform values the subbasin report found for one subbasin, as text, in the order of the
 * transform rows they fill.
 */
public class ResultRecord {
    private final String name;
    private final String value1;
    private final String value2;
    private final String value3;
    private final String value4;
    private final String value5;
    private final String value6;

    /**
     * Keeps the subbasin's name and its six values; the report leaves the builder's basin and
     * subbasin names empty, so they are not kept.
     */
    ResultRecord(SubbasinRowBuilder builder) {
        this.name = builder.name;
        this.value1 = builder.value1;
        this.value2 = builder.value2;
        this.value3 = builder.value3;
        this.value4 = builder.value4;
        this.value5 = builder.value5;
        this.value6 = builder.value6;
    }

    /**
     * @return a builder for one subbasin's record
     */
    public static SubbasinRowBuilder newBuilder() {
        return new SubbasinRowBuilder();
    }

    /** @return the subbasin's name */
    public String getName() {
        return name;
    }

    /** @return the first value, the flow length in miles */
    public String getValue1() {
        return value1;
    }

    /** @return the second value, the slope in feet per mile */
    public String getValue2() {
        return value2;
    }

    /** @return the third value, the distance in miles */
    public String getValue3() {
        return value3;
    }

    /** @return the fourth value, the scaled area-weighted average */
    public String getValue4() {
        return value4;
    }

    /** @return the fifth value */
    public String getValue5() {
        return value5;
    }

    /** @return the sixth value */
    public String getValue6() {
        return value6;
    }
}
