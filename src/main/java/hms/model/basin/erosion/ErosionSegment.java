package hms.model.basin.erosion;

/**
 * The sediment an erosion method yields in one block of runoff, which the erosion model spreads
 * over the block's steps.
 */
public class ErosionSegment {

    /** The sediment mass of the block, tonnes. */
    double sedimentMass;

    /**
     * @param sedimentMass the sediment mass of the block, tonnes
     */
    ErosionSegment(double sedimentMass) {
        this.sedimentMass = sedimentMass;
    }
}
