package hms.model.data.distribution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.apache.commons.math3.distribution.GumbelDistribution;
import org.junit.jupiter.api.Test;

/** The kappa distribution that also serves the generalized extreme value distribution. */
class KappaRealDistributionTest {

    /** With both shapes zero it is the Gumbel distribution. */
    @Test
    void zeroShapesGiveGumbel() {
        var kappa = new KappaRealDistribution(10, 3, 0, 0);
        var gumbel = new GumbelDistribution(10, 3);
        for (double p : new double[] {0.01, 0.5, 0.99}) {
            assertEquals(gumbel.inverseCumulativeProbability(p), kappa.inverseCumulativeProbability(p), 1e-9);
        }
        assertEquals(gumbel.density(12), kappa.density(12), 1e-12);
    }

    /** The quantile inverts the cumulative probability, for a bounded shape, and the density is its slope. */
    @Test
    void quantileInvertsProbability() {
        var kappa = new KappaRealDistribution(5, 2, 0.2, 0.4);
        for (double p : new double[] {0.05, 0.3, 0.7, 0.95}) {
            double x = kappa.inverseCumulativeProbability(p);
            assertEquals(p, kappa.cumulativeProbability(x), 1e-9);
            double h = 1e-6;
            double slope = (kappa.cumulativeProbability(x + h) - kappa.cumulativeProbability(x - h)) / (2 * h);
            assertEquals(slope, kappa.density(x), 1e-5);
        }
        // k > 0 bounds the values above at xi + alpha / k.
        assertEquals(1.0, kappa.cumulativeProbability(5 + 2 / 0.2 + 1), 0.0);
    }

    /** A scale that is not positive is refused, so the distribution reports the missing marker. */
    @Test
    void nonPositiveScaleIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> new KappaRealDistribution(0, 0, 0, 0));
    }

    /** Stored names read back to their type, and unknown names to UNDEFINED. */
    @Test
    void typeNamesReadBack() {
        for (DistributionType type : DistributionType.values()) {
            assertEquals(type, DistributionType.fromString(type.toString()));
        }
        assertEquals(DistributionType.UNDEFINED, DistributionType.fromString("Pareto"));
    }
}
