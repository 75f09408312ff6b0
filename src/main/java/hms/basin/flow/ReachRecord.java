package hms.basin.flow;

/**
 * The Muskingum values the reach summary report read for one reach from its feature, as text.
 */
public class ReachRecord {
    private final String name;
    private final String k;
    private final String x;
    private final String subreaches;

    /**
     * The builder's three values are the K, X and subreach attributes, in that order.
     */
    ReachRecord(SummaryRowBuilder builder) {
        this.name = builder.name;
        this.k = builder.value1;
        this.x = builder.value2;
        this.subreaches = builder.value3;
    }

    /**
     * @return a builder for one reach's record
     */
    public static SummaryRowBuilder newBuilder() {
        return new SummaryRowBuilder();
    }

    /** @return the reach's name */
    public String getName() {
        return name;
    }

    /** @return the travel time K, empty when the feature has none */
    public String getK() {
        return k;
    }

    /** @return the weighting X, empty when the feature has none */
    public String getX() {
        return x;
    }

    /** @return the number of subreaches, empty when the feature has none */
    public String getSubreaches() {
        return subreaches;
    }
}
