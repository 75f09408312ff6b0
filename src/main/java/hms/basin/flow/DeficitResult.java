package hms.basin.flow;

/**
 * The Green and Ampt values the deficit calculator found for one subbasin, as text: the initial
 * deficit, the wetting front suction, the conductivity adjusted for rock, and the area-weighted
 * initial abstraction.
 */
public class DeficitResult {
    private final String name;
    private final String deficit;
    private final String suctionHead;
    private final String conductivity;
    private final String depth;

    /**
     * Takes the values the calculator sets; the labels and the deficit percent are only shown in
     * its notes, so they are not kept.
     */
    DeficitResult(OptionsBuilder builder) {
        this.name = builder.name;
        this.deficit = builder.offset;
        this.suctionHead = builder.limit;
        this.conductivity = builder.threshold;
        this.depth = builder.priority;
    }

    /**
     * @return a builder for the values of one subbasin
     */
    public static OptionsBuilder builder() {
        return new OptionsBuilder();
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

    /** @return the saturated hydraulic conductivity, adjusted for rock */
    public String getConductivity() {
        return conductivity;
    }

    /**
     * The calculator works with the moisture deficit, so it finds no porosity.
     *
     * @return null
     */
    public String getPorosity() {
        return null;
    }

    /**
     * The calculator works with the moisture deficit, so it finds no effective porosity.
     *
     * @return null
     */
    public String getEffectivePorosity() {
        return null;
    }

    /**
     * The calculator works with the moisture deficit, so it finds no initial saturation.
     *
     * @return null
     */
    public String getSaturation() {
        return null;
    }
}
