package math;

import cern.jet.random.engine.MersenneTwister64;

public class Multinomial {

	protected MersenneTwister64 rand;

	public Multinomial() {
		rand=fenlenor.util.RandomUtil.getMersenneTwister64();
	}

	protected double drand48() {
		return(rand.nextDouble());
	}

	public int[] randMultinomial(double[] pp, int repetitions) {
		int[] freqs = new int[pp.length];
		for (int i=0; i<freqs.length; i++)
			freqs[i] = 0;

		// The prefix sums turn pp into a step function. For example, {0.3,0.3,0.3,0.1} gives
		// {0.3,0.6,0.9,1.0}, and a draw of 0.75 lands in index 2. pp should sum to 1 so that every
		// draw falls inside cumPp.
		double[] cumPp = new double[pp.length];
		System.arraycopy(pp, 0, cumPp, 0, pp.length);
		for (int i=1; i<pp.length; i++) 
			cumPp[i] += cumPp[i-1];

		// repetitions of 0 returns all zeros.
		for ( int i = 0 ; i < repetitions ; ++i ) {
			freqs[randMult(cumPp)]++;
		}
		return freqs;
	}

	public void testMult() {
		int N=10;
		final double[] pp = new double[]{0.3,0.3,0.3,0.1}; 

		for ( int circle= 0 ; circle < 100 ; ++circle ) {
			int results[] = randMultinomial(pp, N);
			for ( int i= 0 ; i < pp.length ; ++i )
				System.out.print(results[i] + " ");
			System.out.println();
		}
		System.out.println();
	}

	// returns x with its probability 
	// x: random var with multinomial distribution
	protected int randMult(double cumPp[]) {
		// use binary search to make process quicker
		int index = binarySearch(cumPp, rand.nextDouble());
		return index;
	}

	//	return the index of the first value which is >= p
	//	if all values are < p, then returning a.length
	protected int binarySearch(double[] a, double p) {
		// This early return means that when midVal > p below, mid is at least 1, so a[mid-1]
		// exists.
		if (p < a[0])
			return 0;
		
		int low = 0;
		int high = a.length - 1;
		while (low <= high) {
			int mid = (low + high) >> 1;
			double midVal = a[mid];
			if (midVal < p)
				low = mid + 1;
			else if (midVal > p) {
				if (a[mid-1] < p)
					return mid;
				high = mid - 1;
			} else
				return mid;
		}
		// Reached only if every value is below p, giving a.length.
		return a.length; // not found
	}

	public static void main ( String[] args ) {
		new Multinomial().testMult();
	}
}
