package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.exception.OutOfRangeException;

/**
 * The four-parameter kappa distribution of Hosking, with location xi, scale alpha and shapes k and
 * h:
 * <pre>
 *   F(x) = (1 - h (1 - k (x - xi) / alpha)^(1/k))^(1/h)
 * </pre>
 * where k = 0 stands for the limit exp(-(x - xi) / alpha) of the inner power, and h = 0 for the
 * limit exp(-inner) of the outer one. With h = 0 it is the generalized extreme value
 * distribution, and with h = 0 and k = 0 the Gumbel distribution.
 */
final class KappaRealDistribution extends AbstractRealDistribution {

	private static final long serialVersionUID = 1L;

	private final double xi;
	private final double alpha;
	private final double k;
	private final double h;

	KappaRealDistribution(double xi, double alpha, double k, double h) {
		super(null);
		if (!(alpha > 0)) {
			throw new IllegalArgumentException("scale must be positive: " + alpha);
		}
		this.xi = xi;
		this.alpha = alpha;
		this.k = k;
		this.h = h;
	}

	/** The inner term y = (1 - k z)^(1/k), or exp(-z) for k = 0, with z = (x - xi) / alpha. */
	private double inner(double x) {
		double z = (x - xi) / alpha;
		if (k == 0) {
			return Math.exp(-z);
		}
		double base = 1 - k * z;
		return base <= 0 ? (k > 0 ? 0 : Double.POSITIVE_INFINITY) : Math.pow(base, 1 / k);
	}

	@Override
	public double cumulativeProbability(double x) {
		double y = inner(x);
		if (h == 0) {
			return Math.exp(-y);
		}
		double base = 1 - h * y;
		return base <= 0 ? 0 : Math.pow(base, 1 / h);
	}

	@Override
	public double density(double x) {
		double z = (x - xi) / alpha;
		double base = k == 0 ? 1 : 1 - k * z;
		if (base <= 0) {
			return 0;
		}
		double f = cumulativeProbability(x);
		if (f <= 0) {
			return 0;
		}
		// dF/dx = F^(1-h) (1 - k z)^(1/k - 1) / alpha
		return Math.pow(f, 1 - h) * (k == 0 ? Math.exp(-z) : Math.pow(base, 1 / k - 1)) / alpha;
	}

	@Override
	public double inverseCumulativeProbability(double p) {
		if (p < 0 || p > 1) {
			throw new OutOfRangeException(p, 0, 1);
		}
		// Solve F(x) = p: first for the inner term y, then for x.
		double y = h == 0 ? -Math.log(p) : (1 - Math.pow(p, h)) / h;
		return k == 0 ? xi - alpha * Math.log(y) : xi + alpha / k * (1 - Math.pow(y, k));
	}

	@Override
	public double getNumericalMean() {
		return Double.NaN;
	}

	@Override
	public double getNumericalVariance() {
		return Double.NaN;
	}

	@Override
	public double getSupportLowerBound() {
		return inverseCumulativeProbability(0);
	}

	@Override
	public double getSupportUpperBound() {
		return inverseCumulativeProbability(1);
	}

	@Override
	public boolean isSupportLowerBoundInclusive() {
		return true;
	}

	@Override
	public boolean isSupportUpperBoundInclusive() {
		return true;
	}

	@Override
	public boolean isSupportConnected() {
		return true;
	}
}
