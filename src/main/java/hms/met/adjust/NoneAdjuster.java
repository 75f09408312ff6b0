package hms.met.adjust;

/**
 * The adjuster of no adjustment: values pass through unchanged.
 */
class NoneAdjuster extends AdjusterBase {

    /**
     * @param builder the builder holding the adjuster's parts
     */
    NoneAdjuster(AdjusterBuilder builder) {
        super(builder);
    }

    @Override
    float[] applyToGages(float[] gageData) {
        return gageData.clone();
    }

    @Override
    float[] applyToPoints(float[] pointData) {
        return pointData.clone();
    }

    @Override
    void refresh() {
        // nothing depends on the gages
    }
}
