/*
 * Returns the sum of (i+1)*freq[i] divided by the array length, NaN for an empty array.
 */
package fenlenor.analysis;

public class M {
	public static double estimate(int[] freq)
	{ int n=freq.length;
		double K=0;
		for(int i=0;i<n;i++)
			K+=(i+1)*freq[i];
		return K/n;
	}
}
