package math.stat;

/**
 * The upper incomplete gamma function.
 */
public class Gamma {
	private static final double EULER = 0.5772156649015329;

	/**
	 * @return Gamma(a, x), the integral of t^(a-1) e^(-t) from x to infinity, for x > 0 and any a.
	 */
	public static double gamma(double a, double x) {
		if (a > 0)
			return cern.jet.stat.Gamma.incompleteGammaComplement(a, x) * cern.jet.stat.Gamma.gamma(a);
		if (a == 0)
			return e1(x);
		// Gamma(a+1, x) = a Gamma(a, x) + x^a e^(-x)
		return (gamma(a + 1, x) - Math.pow(x, a) * Math.exp(-x)) / a;
	}

	/** The exponential integral E1(x) = Gamma(0, x). */
	private static double e1(double x) {
		if (x <= 1) {
			double sum = 0, term = 1;
			for (int k = 1; k < 100; k++) {
				term *= -x / k;
				sum += term / k;
				if (Math.abs(term) < 1e-17) break;
			}
			return -EULER - Math.log(x) - sum;
		}
		// continued fraction e^(-x) / (x + 1 - 1/(x + 3 - 4/(x + 5 - ...)))
		double b = x + 1, c = 1 / Double.MIN_VALUE, d = 1 / b, h = d;
		for (int i = 1; i < 200; i++) {
			double an = -(double) i * i;
			b += 2;
			d = 1 / (an * d + b);
			c = b + an / c;
			double del = c * d;
			h *= del;
			if (Math.abs(del - 1) < 1e-16) break;
		}
		return h * Math.exp(-x);
	}
}
