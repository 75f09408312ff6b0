package hms.model.optimization.transform;

/**
 * Creates the {@link DataTransform} of an {@link TransformType}.
 */
public final class DataTransforms {

    private DataTransforms() {
    }

    /**
     * Creates a transform fitted to the observed values.
     *
     * @param context the kind of transform
     * @param observed the observed values that fix its shift and power
     * @return the transform
     */
    public static DataTransform create(TransformType context, double[] observed) {
        return switch (context) {
            case LOG_10 -> new Log10Transform(observed);
            case BOX_COX -> new BoxCoxTransform(observed);
            case NONE -> values -> values.clone();
        };
    }

    /**
     * Creates a transform without observed values, as before any evaluation: the shift is zero.
     *
     * @param context the kind of transform
     * @return the transform
     */
    public static DataTransform create(TransformType context) {
        return create(context, new double[0]);
    }
}
