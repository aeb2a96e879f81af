package fenlenor.dna;

/**
 * The abstract model of the mutation frequency
 *
 */
public class MutationFrequencyImpl implements MutationFrequency {
	/* sample size of mutation of size */
	private int[] msize;
	/* total number of mutation in the sample */
	private int ntotal;
	/* number of allele at a locus */
	private int nallele;
	/* sample size */
	private int nsample;

	/** get mutation sample data from a file; does nothing yet */
	public void getData(String filename) {
	}

	/** set the sample size */
	public void setSampleSize(int nsaple) {
		this.nsample = nsaple;
		// The array only grows. A reused array keeps its earlier counts, while a new one starts at
		// zero.
		if (msize == null || msize.length < nsample) {
			msize = new int[nsample];
		}
	}

	/**
	 * set the mutation distribution
	 * 
	 * @param size
	 *            the size of mutation
	 * @param mutation
	 *            the mutation number of given size
	 */
	public void setMutation(int size, int mutation) {
		assert (size > 0 && size < nsample) : "Size out of bound";
		// Sizes run from 1 to nsample - 1 and are stored one slot lower; the assert checks only
		// when assertions are enabled.
		msize[size - 1] = mutation;
	}

	/**
	 * set the allele number at given locus
	 * 
	 * @param k
	 *            number of alleles in a sample of population
	 */
	public void setAlleleNumber(int k) {
		assert (k > 0 && k <= nsample) : "N. allele larger than sample size";
		nallele = k;
	}

	public int sampleSize() {
		return nsample;
	}

	/**
	 * get the mutations of size k from a sample
	 * 
	 * @param k
	 *            the size must be at least 1 or 2, ... , L-1
	 * @return the number of mutations at locus with size k
	 */
	public int mutation(int k) {
		assert (k > 0 && k < nsample) : "Size is out of bound";
		return msize[k - 1];
	}

	/**
	 * get the mutation sample of size from loci 1 to N-1.
	 * 
	 * @return an array of mutations with size at size-1 (index starting with 0)
	 */
	public int[] mutations() {
		// A copy of the nsample - 1 entries for sizes 1 to nsample - 1, however long msize has grown.
		return java.util.Arrays.copyOf(msize, nsample - 1);
	}

	/**
	 * get the total number of mutations in the give sample
	 * 
	 * @return the total number of mutations in the sample
	 */
	public int total() {
		ntotal = 0;
		// Sums sizes 1 to nsample - 1, e.g. msize[0..2] for nsample 4; gives 0 before any sample
		// size is set.
		for (int i = nsample - 2; i >= 0; i--)
			ntotal += msize[i];
		return ntotal;
	}

	/**
	 * get the number of alleles from a sample population
	 * 
	 * @return number of allele at locus
	 */
	public int alleleCount() {
		return nallele;
	}
}
