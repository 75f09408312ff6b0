package hms.basin.flow;

/**
 * The Green and Ampt values the deficit calculator found for one subbasin, as text: the initial
 * deficit and the wetting front suction, each with the name of the way the loss takes it, the
 * effective impervious percent, the conductivity adjusted for vegetation cover, and the
 * area-weighted initial abstraction.
 */
public class DeficitResult {
    private final String name;
    private final String deficit;
    private final String suctionHead;
    private final String conductivity;
    private final String depth;
    private final String initialVariable;
    private final String capillarity;
    private final String imperviousPercent;

    /**
     * Takes the values the calculator sets.
     */
    DeficitResult(DeficitResultBuilder builder) {
        this.name = builder.name;
        this.deficit = builder.offset;
        this.suctionHead = builder.limit;
        this.conductivity = builder.threshold;
        this.depth = builder.priority;
        this.initialVariable = builder.type;
        this.capillarity = builder.scale;
        this.imperviousPercent = builder.count;
    }

    /**
     * @return a builder for the values of one subbasin
     */
    public static DeficitResultBuilder builder() {
        return new DeficitResultBuilder();
    }

    /** @return the subbasin's name */
    public String getName() {
        return name;
    }

    /** @return the area-weighted initial abstraction, a depth */
    public String getDepth() {
        return depth;
    }

    /** @return the initial moisture deficit */
    public String getDeficit() {
        return deficit;
    }

    /** @return the wetting front suction */
    public String getSuctionHead() {
        return suctionHead;
    }

    /** @return the saturated hydraulic conductivity, adjusted for vegetation cover */
    public String getConductivity() {
        return conductivity;
    }

    /**
     * The deficit is the loss's moisture deficit, so the loss takes its initial moisture by the
     * deficit.
     *
     * @return the name of the loss's initial variable, "Initial Deficit"
     */
    public String getSaturation() {
        return initialVariable;
    }

    /**
     * The suction is the loss's wetting front suction, so the loss gives its capillarity by suction.
     *
     * @return the name of the capillarity parameter, "Wetting Front Suction"
     */
    public String getPorosity() {
        return capillarity;
    }

    /**
     * The impervious land, and the rock outcrop in part, shed all their rain.
     *
     * @return the percent impervious plus the effective percent of the rock outcrop, at most 100
     */
    public String getEffectivePorosity() {
        return imperviousPercent;
    }
}
