package fenlenor.analysis;

import fenlenor.util.Input;
import fenlenor.util.Matrix;

import java.text.DecimalFormat;

/**
 * This class is used to compute the Best Linear Unbiased Estimate of theta.
 */
public class Blue {
	static boolean debug = false;

	/**
	 * Computes Blue.
	 *
	 * @param freq The mutation frequency data.
	 * @return The Blue estimate of theta.
	 */
	public static double estimate(final int[] freq) {
		// freq[i] counts mutations of size i+1, so a sample of n sequences has n-1 entries; 9
		// entries give n = 10.
		final int n = freq.length + 1;
		final double alpha[] = new double[n - 1], beta[][] = Matrix.newMatrix(n - 1, n - 1);
		parameters(alpha, beta);

		double t = Tajima.estimate(freq),
				w = Watterson.estimate(freq),
				w1 = Watterson.estimateWithoutSingletons(freq);

		int kk = 0;
		for (int i = 0; i < freq.length; i++) {
			kk += freq[i];
		}
		// Reading freq[1] needs at least two entries.
		System.out.println("Sample size =" + n + "\nNumber of segregating sites=" + kk + "\nNumber of mut" + " of size 1" + " =" + freq[0] + "\nNumber of mut" + " of size 2" + " =" + freq[1] + "\n");
		System.out.println(" Estimates of theta are:\n Tajima estimate" + "  = " + t + "\n Watterson estimate =" + w + "\n Watterson estimate2=" + w1 + "\n");

		double x = estimate(alpha, beta, freq);
		System.out.println(" BLUE = " + x);

		return x;
	}

	/**
	 * Computes Blue.
	 *
	 * @param alpha The alpha array.
	 * @param beta The beta array.
	 * @param freq The mutation frequency data.
	 * @return The Blue estimate of theta.
	 */
	public static double estimate(final double alpha[], final double beta[][], final int freq[]) {
		final double Freq[] = new double[freq.length],
				aa[] = new double[freq.length];
		for (int i = 0; i < Freq.length; i++) {
			Freq[i] = freq[i];
		}

		double x = estimate(alpha, beta, Freq, aa);
		return x;
	}

	/**
	 * Computes Blue.
	 *
	 * @param alpha The alpha array.
	 * @param beta The beta array.
	 * @param freq The mutation frequency data.
	 * @return The Blue estimate of theta.
	 */
	public static double estimate(final double alpha[], final double beta[][], final double freq[]) {
		final double Freq[] = new double[freq.length], aa[] = new double[freq.length];
		for (int i = 0; i < Freq.length; i++) {
			Freq[i] = freq[i];
		}

		final double x = estimate(alpha, beta, freq, aa);
		return x;
	}

	/**
	 * Computes Blue.
	 *
	 * @param alpha The alpha array.
	 * @param beta The beta array.
	 * @param freq The mutation frequency data.
	 * @param aa The work array.
	 * @return The Blue estimate of theta.
	 */
	public static double estimate(final double alpha[], final double beta[][], final double freq[], final double aa[]) {
		final DecimalFormat df = new DecimalFormat("###.###");
		final int n = alpha.length;
		double K = 0., a = 0.;
		for (int i = 0; i < n; i++) {
			a += alpha[i];
			K += freq[i];
		}
		// With no segregating sites the estimate is 0 and no iteration runs.
		if (K == 0.) {
			return 0.;
		}
		final double LU[][] = Matrix.newMatrix(n, n), A[][] = Matrix.newMatrix(n, n);
		// The start value is K / sum(1/i), the Watterson estimate.
		double tpr = -1., tcu = K / a;
		if (debug) {
			System.out.println("Watterson estimate=" + df.format(tcu) + " K=" + K + " a=" + a);
		}
		int cyc = 0;
		// Stops when two estimates differ by at most 0.001 or after 35 cycles; the result is the
		// mean of the last two.
		while (Math.abs(tcu - tpr) > 0.001 && cyc++ < 35) {
			// A negative estimate is clamped to 0 before it is used to build the covariance.
			tpr = tcu < 0 ? 0. : tcu;
			Solution(alpha, beta, tpr, aa, LU, A);
			tcu = 0.;
			for (int i = 0; i < n; i++) {
				tcu += aa[i] * freq[i];
			}
			if (debug) {
				System.out.println("cyc=" + cyc + " theta=" + df.format(tcu));
			}
		}
		return (tcu + tpr) / 2.;
	}

	/**
	 * Sets the solution.
	 *
	 * @param alpha The alpha array.
	 * @param beta The beta array.
	 * @param theta The current estimate of theta.
	 * @param coef The coefficient.
	 * @param LU The work array.
	 * @param A The work array.
	 */
	public static void Solution(final double alpha[], final double beta[][],
            final double theta, final double coef[], final double LU[][], final double A[][]) {
		final int n = alpha.length;
		V_theta(alpha, beta, theta, A);
		Matrix.inverse(A, LU);
		double x = 0.;
		// After the division the weights satisfy sum coef[i] alpha[i] = 1, so the estimate is
		// unbiased when the expected freq[i] is alpha[i] theta.
		for (int i = 0; i < n; i++) {
			coef[i] = 0.;
			for (int j = 0; j < n; j++) {
				coef[i] += alpha[j] * A[i][j];
			}
			x += coef[i] * alpha[i];
		}
		for (int i = 0; i < n; i++) {
			coef[i] /= x;
		}
	}

	/**
	 * Computes the V matrix.
	 *
	 * @param alpha The alpha array.
	 * @param beta the beta array.
	 * @param theta The current estimate of theta.
	 * @param A A work array.
	 */
	public static void V_theta(final double alpha[], final double beta[][], final double theta, final double A[][]) {
		final int n = alpha.length;
		for (int i = 0; i < n; i++) {
			// V = diag(alpha) + theta beta; only the upper triangle is computed and then mirrored.
			A[i][i] = alpha[i] + beta[i][i] * theta;
			for (int j = i + 1; j < n; j++) {
				A[i][j] = beta[i][j] * theta;
				A[j][i] = A[i][j];
			}
		}
	}

	/**
	 * Generates alpha and beta.
	 *
	 * @param alpha The alpha array.
	 * @param beta The beta array.
	 */
	public static void parameters(final double alpha[], final double beta[][]) {
		final int k = alpha.length, n = k + 1;
		for (int i = 0; i < k; i++) {
			// alpha[i] = 1/(i+1), the expected count for size i+1 per unit theta.
			alpha[i] = 1. / (i + 1);
		}
		final double a[] = new double[n + 2];
		a[1] = a[0] = 0.;
		// a[i] = 1 + 1/2 + ... + 1/(i-1), for example a[3] = 1.5. Length n+2 lets Low(n+1, i) read
		// a[n+1].
		for (int i = 2; i < n + 2; i++) {
			a[i] = a[i - 1] + 1. / (i - 1);
		}
		for (int i = 1; i <= k; i++) {
			for (int j = 1; j <= i; j++) {
				double x = 0.;
				if (i == j) {
					x += 2. * Beta(a, n, i);
				}
				if (j < i) {
					x += Phi(a, n, j);
				}
				// The three cases below depend on whether i + j is below, equal to or above n.
				if (i + j < n) {
					x -= Phi(a, n, i) + Phi(a, n, j);
				}
				if (i + j == n) {
					x += Low(a, n, i) + Low(a, n, j);
					x -= Beta(a, n, i) + Beta(a, n, j);
				}
				if (i + j >= n) {
					x -= 1. / (i * j);
				}
				beta[i - 1][j - 1] = x;
				beta[j - 1][i - 1] = x;
			}
		}
	}

	/**
	 * Computes Phi.
	 *
	 * @param harmonic The harmonic array.
	 * @param n The sample size.
	 * @param i The index.
	 * @return The Phi value.
	 */
	public static double Phi(final double harmonic[], final int n, final int i) {
		return Beta(harmonic, n, i) - Beta(harmonic, n, i + 1);
	}

	/**
	 * Computes Beta.
	 *
	 * @param harmonic The harmonic array.
	 * @param n The sample size.
	 * @param i The index.
	 * @return The Beta value.
	 */
	public static double Beta(final double harmonic[], final int n, final int i) {
		// n times the difference of Low for sample sizes n and n+1.
		return (Low(harmonic, n, i) - Low(harmonic, n + 1, i)) * n;
	}

	/**
	 * Computes Low.
	 *
	 * @param harmonic The harmonic array.
	 * @param n The sample size.
	 * @param i The index.
	 * @return The Low value.
	 */
	public static double Low(final double harmonic[], final int n, final int i) {
		// Divides by n - i; the callers in parameters keep i below n.
		return (harmonic[n] - harmonic[i]) / (n - i);
	}

	/**
	 * Main: estimates theta by Blue for the given data file.
	 *
	 * @param arg The data file name.
	 */
	public static void main(final String[] arg) {
		if (arg.length == 1) {
			final int[] freq = Input.mutSizes(arg[0]);
			final int n = freq.length + 1;
			final double alpha[] = new double[n - 1],
					beta[][] = Matrix.newMatrix(n - 1, n - 1);
			parameters(alpha, beta);
			final double t = Tajima.estimate(freq),
					w = Watterson.estimate(freq),
					m = M.estimate(freq);
			int kk = 0;
			for (int i = 0; i < freq.length; i++) {
				kk += freq[i];
			}
			System.out.println("Sample size =" + n + "\nNumber of segregating sites=" + kk + "\nNumber of mut" + " of size 1" + " =" + freq[0] + "\nNumber of mut" + " of size 2" + " =" + freq[1] + "\n");
			System.out.println(" Estimates of theta are:\n Tajima estimate" + " = " + t + "\n Watterson estimate=" + w + "\n M         estimate=" + m + "\n");

			double x = estimate(alpha, beta, freq);
			System.out.println(" BLUE = " + x);

			double bb[][];
			double aa[];
			int Freq[];
			// Drops the first i size classes (0 to 7) and re-estimates from the rest with beta
			// from the full sample size; the data need at least 7 size classes.
			for (int i = 0; i < 8; i++) {
				aa = new double[alpha.length - i];
				bb = Matrix.newMatrix(aa.length, aa.length);
				Freq = new int[aa.length];
				for (int j = 0; j < aa.length; j++) {
					aa[j] = alpha[j + i];
					Freq[j] = freq[j + i];
					for (int l = 0; l < aa.length; l++) {
						bb[j][l] = beta[j + i][l + i];
					}
				}
				x = estimate(aa, bb, Freq);
				System.out.println(" BLUE-" + i + " = " + x);
			}

		} else {
			System.out.println(" Usage:\n     Input frequencies_data_file\n");
		}
	}
}
