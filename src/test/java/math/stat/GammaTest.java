package math.stat;

import static org.junit.Assert.*;

import org.junit.Test;

public class GammaTest {

	/** Gamma(a, x) as the integral over t = x e^y of (x e^y)^a exp(-x e^y) dy, by Simpson's rule. */
	static double integral(double a, double x) {
		int n = 200000;
		double h = 40.0 / n, sum = 0;
		for (int i = 0; i <= n; i++) {
			double t = x * Math.exp(i * h);
			double f = Math.pow(t, a) * Math.exp(-t);
			sum += (i == 0 || i == n ? 1 : i % 2 == 1 ? 4 : 2) * f;
		}
		return sum * h / 3;
	}

	/** The unregularized upper incomplete gamma function for a > 0 (against Colt), a = 0 (the
	 * exponential integral) and a < 0, integer or not. */
	@Test
	public void upperIncompleteGamma() {
		for (double x : new double[] {1e-4, 0.005, 0.3, 1, 2.5, 8}) {
			for (double a : new double[] {0.4, 1, 3.7})
				assertEquals(cern.jet.stat.Gamma.incompleteGammaComplement(a, x) * cern.jet.stat.Gamma.gamma(a),
					Gamma.gamma(a, x), 1e-12 * cern.jet.stat.Gamma.gamma(a));
			for (double a : new double[] {0, -0.02, -0.5, -1, -1.7, -3}) {
				double expected = integral(a, x);
				assertEquals("a=" + a + " x=" + x, expected, Gamma.gamma(a, x), 1e-8 * expected);
			}
		}
	}
}
