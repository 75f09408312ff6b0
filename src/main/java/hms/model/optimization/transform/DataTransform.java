package hms.model.optimization.transform;

/**
 * Maps values onto the scale on which an objective function compares them. The same transform is
 * applied to the simulated and the observed values.
 */
public interface DataTransform {

    /**
     * @param values the values to transform; they are left unchanged
     * @return the transformed values, one for each given value
     */
    double[] transform(double[] values);
}
