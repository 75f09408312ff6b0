package hms.model.copula;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;
import org.junit.jupiter.api.Test;

/** The Gaussian copula gives uniform marginals that keep the dependence of the correlation matrix. */
class GaussianCopulaTest {

    /** Strongly correlated components come out in [0,1] with a high rank correlation. */
    @Test
    void samplesAreUniformAndCorrelated() {
        var correlation = new Array2DRowRealMatrix(new double[][] {{1.0, 0.9}, {0.9, 1.0}});
        var copula = new GaussianCopula(correlation, 42L, 1.0e-12);
        int n = 2000;
        double[] a = new double[n];
        double[] b = new double[n];
        for (int i = 0; i < n; i++) {
            double[] u = copula.sample();
            assertTrue(u[0] >= 0.0 && u[0] <= 1.0 && u[1] >= 0.0 && u[1] <= 1.0);
            a[i] = u[0];
            b[i] = u[1];
        }
        assertTrue(new SpearmansCorrelation().correlation(a, b) > 0.8);
    }
}
