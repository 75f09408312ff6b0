package hms.model.basin;

/**
 * Finds where a function of flow equals a target, by bisection.
 */
public class RootSolver {

    private static final int MAX_ITERATIONS = 100;

    /**
     * Finds the flow between two bounds at which the function equals the target. The bounds must
     * enclose the root.
     *
     * @param function the function
     * @param target the value sought
     * @param upper one bound
     * @param lower the other bound
     * @param tolerance the width of interval at which the search stops
     * @return the flow found
     * @throws IllegalStateException when the bounds do not enclose the root
     */
    public double solve(FlowFunction function, double target, double upper, double lower, double tolerance) {
        double a = lower;
        double b = upper;
        double fa = function.compute(a) - target;
        double fb = function.compute(b) - target;
        // Bisection needs a change of sign between the bounds; without one there is no root to
        // close in on.
        if (fa != 0.0 && fb != 0.0 && (fa < 0) == (fb < 0)) {
            throw new IllegalStateException("The bounds do not enclose a root");
        }
        if (fa == 0.0) {
            return a;
        }
        for (int i = 0; i < MAX_ITERATIONS && Math.abs(b - a) > tolerance; i++) {
            double mid = 0.5 * (a + b);
            double fm = function.compute(mid) - target;
            if (fm == 0.0) {
                return mid;
            }
            if ((fa < 0) == (fm < 0)) {
                a = mid;
                fa = fm;
            } else {
                b = mid;
            }
        }
        return 0.5 * (a + b);
    }
}
