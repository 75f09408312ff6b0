package hms.model.optimization.transform;

/**
 * Takes the base-10 logarithm of each value after adding a shift. The shift is zero when every
 * observed value is positive; otherwise it lifts the smallest observed value to one hundredth of
 * the observed range above zero, so every observed value has a logarithm.
 */
public class Log10Transform implements DataTransform {

    private final double shift;

    /**
     * @param observed the observed values the shift is fitted to
     */
    Log10Transform(double[] observed) {
        this.shift = fitShift(observed);
    }

    /**
     * @return the amount added to each value before its logarithm is taken
     */
    public double getShift() {
        return shift;
    }

    @Override
    public double[] transform(double[] values) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            // A simulated value below the shifted range has no logarithm; it is held at the
            // smallest positive double, which gives a large, finite penalty instead of NaN.
            result[i] = Math.log10(Math.max(values[i] + shift, Double.MIN_NORMAL));
        }
        return result;
    }

    /**
     * Finds the shift that makes every observed value positive. Example: observed 0 to 50 give a
     * shift of 0.5.
     */
    static double fitShift(double[] observed) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (double value : observed) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        if (observed.length == 0 || min > 0.0) {
            return 0.0;
        }
        double range = max - min;
        return -min + (range > 0.0 ? 0.01 * range : 1.0);
    }
}
