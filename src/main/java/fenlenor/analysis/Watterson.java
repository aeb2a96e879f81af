package fenlenor.analysis;

import fenlenor.tree.Genealogy;

/**
 *  mutation parameter theta estimate by Watterson.
 *
 */
public class Watterson {

	/**
	 * Watterson estimate of mutation parameter theta.
	 * @param g genealogy
	 * @return theta
	 */
	public static double estimate(Genealogy g) {
		int size = g.getSummary().size(); // sample size
		int K = g.getSummary().mutation();
		return Watterson.estimate( K, size);
	}

	/**
	 * Watterson estimate of mutation parameter theta.
	 * 
	 * @param freq
	 *            histogram of mutation sizes.
	 * @return theta.
	 */
	public static double estimate(int[] freq) {
		int n = freq.length;
		double K = 0;
		double a = 0.0;
		for (int i = 0; i < n; i++) {
			// a is the harmonic sum 1+1/2+...+1/n over the n size classes; e.g. three classes give
			// 1.833.
			a += 1.0 / (i + 1);
			K += freq[i];
		}
		return K/a;
	}
	
	/**
	 * Watterson estimate of mutation parameter theta without singleton mutation.
	 * 
	 * @param freq
	 *            histogram of mutation sizes.
	 * @return theta.
	 */
	public static double estimateWithoutSingletons(int[] freq) {
		int n = freq.length;
		double K = 0;
		double a = 0.0;
		for (int i = 0; i < n; i++) {
			a += 1.0 / (i + 1);
			K += freq[i];
		}
		// Drops both the singleton count freq[0] and its 1/1 term; a single class gives 0/0.
		return (K-freq[0])/(a-1.0);
	}	

	/**
	 * Watterson estimate of mutation parameter theta.
	 * 
	 * @param K     number of mutations.
	 * @param size  sample size.
	 * @return theta.
	 */
	public static double estimate(int K, int size) {
		double a = 0.0;
		// The sum runs to size-1; a size below 2 leaves a at 0, so the result is infinite or NaN.
		for (int i = 1; i < size; i++)
			a += 1.0 / i;
		return K/a;
	}
}
