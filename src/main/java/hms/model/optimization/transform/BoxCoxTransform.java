package hms.model.optimization.transform;

import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.univariate.BrentOptimizer;
import org.apache.commons.math3.optim.univariate.SearchInterval;
import org.apache.commons.math3.optim.univariate.UnivariateObjectiveFunction;

/**
 * The Box-Cox power transform ((x + shift)^power - 1) / power, which becomes ln(x + shift) at
 * power zero. The shift is fitted as for {@link Log10Transform}; the power is the one in [-2, 2]
 * that maximizes the Box-Cox profile log-likelihood of the shifted observed values.
 */
public class BoxCoxTransform implements DataTransform {

    private final double shift;
    private final double power;

    /**
     * @param observed the observed values the shift and power are fitted to
     */
    BoxCoxTransform(double[] observed) {
        this.shift = Log10Transform.fitShift(observed);
        this.power = fitPower(observed, shift);
    }

    /**
     * @return the power of the transform
     */
    public double getPower() {
        return power;
    }

    /**
     * @return the amount added to each value before the power is taken
     */
    public double getShift() {
        return shift;
    }

    @Override
    public double[] transform(double[] values) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = apply(Math.max(values[i] + shift, Double.MIN_NORMAL), power);
        }
        return result;
    }

    private static double apply(double x, double lambda) {
        if (Math.abs(lambda) < 1e-9) {
            return Math.log(x);
        }
        return (Math.pow(x, lambda) - 1.0) / lambda;
    }

    /**
     * The profile log-likelihood of n values under the power is -n/2 ln(variance of the
     * transformed values) + (power - 1) times the sum of ln(x).
     */
    private static double fitPower(double[] observed, double shift) {
        final int n = observed.length;
        if (n < 2) {
            return 1.0;
        }
        double logSum = 0.0;
        for (double value : observed) {
            logSum += Math.log(value + shift);
        }
        final double sumOfLogs = logSum;
        UnivariateObjectiveFunction likelihood = new UnivariateObjectiveFunction(lambda -> {
            double mean = 0.0;
            double[] y = new double[n];
            for (int i = 0; i < n; i++) {
                y[i] = apply(observed[i] + shift, lambda);
                mean += y[i] / n;
            }
            double variance = 0.0;
            for (double v : y) {
                variance += (v - mean) * (v - mean) / n;
            }
            return -0.5 * n * Math.log(variance) + (lambda - 1.0) * sumOfLogs;
        });
        BrentOptimizer optimizer = new BrentOptimizer(1e-10, 1e-8);
        return optimizer.optimize(likelihood, GoalType.MAXIMIZE, new SearchInterval(-2.0, 2.0, 1.0),
                new MaxEval(500)).getPoint();
    }
}
