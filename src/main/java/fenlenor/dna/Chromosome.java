package fenlenor.dna;

import fenlenor.util.ObjectPoolAdapter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;

/**
 * The abstract model of a chromosome
 *
 */
public class Chromosome implements Cloneable, Serializable {
	/** The number of recombination site */
	private int numberRC;
	/** The recombination sites */
	private BitSet RCsites;
	/** The length of the DNA sequence of a chromosome */
	private int length;
	/** The sample size of a gene/allele/chromosome from a population */
	private int sampleSize;

	/** The bit segment on the chromosome that is still epistatic */
	private BitSet segment;
	/** The size of sample associated with a loci */
	private int[] size;
	/** The DNA sequence associated with this chromosome */
	private Sequence seq;
	/**
	 * The length of the DNA sequence of a chromosome; a fixed value at 
	 * the beginning of the chromosome
	 */
	private final int nSites;

	/**
	 * Construct a chromosome with length one and sample size Integer.MAX_VALUE
	 */
	public Chromosome() {
		// length is set before getSize, since SizePool builds arrays of length(); the pool field
		// is initialised before this body runs.
		RCsites = new BitSet();
		numberRC = 0;
		length = 1;
		sampleSize = Integer.MAX_VALUE;

		// nSites keeps this starting length; setLength later changes length() but not getLength().
		nSites = length;
		segment = new BitSet(nSites);
		size = getSize();
		reset();
	}

	/**
	 * get the modified size at k'th loci
	 * 
	 * @param k
	 *            the loci
	 * @return the modified sample size
	 */
	public int getSize(int k) {
		return size[k];
	}

	/**
	 * get the modified sample for all individual chromosome sites
	 * 
	 * @return the modified sample size for each chromosome site
	 */
	private int[] getSize() {
		// Borrows only when no array is held; every entry starts at 1, one sample per locus.
		if (size == null) {
			size = (int[]) pool.borrow();
			for (int i = size.length - 1; i >= 0; i--)
				size[i] = 1;
		}
		return size;
	}

	/**
	 * when done with Chromosome, release size array back to the pool
	 */
	public void releaseSize() {
		// Only the first length() entries are zeroed. size is null afterwards, so methods that
		// read size must not run until an array is held again.
		for (int i = length() - 1; i >= 0; i--)
			size[i] = 0;
		pool.release(size);
		size = null;
	}

	/**
	 * associate a sequence with the chromosome
	 * 
	 * @param seq
	 *            the sequence
	 */
	public void setSequence(Sequence seq) {
		this.seq = seq;
	}

	/**
	 * get the sequence associated with this chromosome
	 * 
	 * @return the sequence
	 */
	public Sequence getSequence() {
		return seq;
	}

	/**
	 * get the length of DNA sequence
	 * 
	 * @return the length
	 */
	public int getLength() {
		return nSites;
	}

	/**
	 * get the number of links or recombination events
	 * 
	 * @return the number of links or recombination events
	 */
	public int nLinks() {
		// Span between the first and last active locus: active loci {2, 5} give 3. An empty
		// segment gives 0 - 1 - (-1) = 0.
		return segment.length() - 1 - segment.nextSetBit(0);
	}

	/**
	 * get the first active locus in segment
	 * 
	 * @return the first active locus
	 */
	public int firstLocus() {
		return segment.nextSetBit(0);
	}

	/**
	 * get the last loci in segment
	 * 
	 * @return the last locus
	 */
	public int lastLocus() {
		return segment.length() - 1;
	}

	/**
	 * get the proportion of cardinality of segment
	 * 
	 * @return the proportion of cardinality
	 */
	public double cardinalProportion() {
		return (double) segment.cardinality() / (double) length();
	}

	/**
	 * get the cardinality of segment
	 * 
	 * @return the cardinality
	 */
	public int cardinality() {
		return segment.cardinality();
	}

	/**
	 * get the k'th active loci from the chromosome
	 * 
	 * @param k
	 *            the index
	 * @return the k'th active loci
	 */
	public int getActiveLoci(int k) {
		// k counts from 1: with active loci {1, 4, 6}, k = 2 gives 4, and k = 0 gives -1.
		int nextLocus = -1;
		for (int i = k; i > 0; i--)
			nextLocus = segment.nextSetBit(nextLocus+1);
		return nextLocus;
	}

	/**
	 * reset the segment so that every locus is active, with size one
	 */
	public void reset() {
		segment.clear();
		segment.set(0, length());
		java.util.Arrays.fill(size, 1);
	}

	/**
	 * clear the segment
	 */
	public void clear() {
		segment.clear();
	}

	/**
	 * deep clone of the chromosome
	 * 
	 * @return the copy
	 */
	public Object clone() {
		try {
			// super.clone is shallow, so RCsites, seq and pool stay shared with the original; only
			// segment and size are copied.
			Chromosome c = (Chromosome) super.clone();
			c.segment = (BitSet) segment.clone();
			if (size != null)
				c.size = size.clone();
			return c;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * copy the content to the other chromosome
	 * 
	 * @param child
	 *            the copy
	 */
	public void copyTo(Chromosome child) {
		// child.size must hold at least size.length entries; recombination sites are not copied.
		child.segment.clear();
		child.segment.or(this.segment);
		System.arraycopy(size, 0, child.size, 0, size.length);
	}

	/**
	 * reset the bitset for recombination sites
	 */
	public void resetRecombinationSites() {
		RCsites.clear(0, RCsites.size());
		numberRC = 0;
	}

	/**
	 * print the recombination sites
	 * 
	 * @return always null
	 */
	public String recombinationSites() {
		int len = length();
		for (int k = 0; k < len; k++) {
			System.out.print((RCsites.get(k) ? 1 : 0) + " ");
		}
		System.out.println(" RCsites=" + numberRC + " card="
				+ RCsites.cardinality());
		return null;
	}

	/**
	 * print the chromosome
	 * 
	 * @return always null
	 */
	public String toString() {
		int len = Math.max(getLength(), segment.length());
		for (int k = 0; k < len; k++)
			System.out.print((segment.get(k) ? 1 : 0) + " ");
		System.out.println(" Length=" + getLength() + " Cardinal="
				+ cardinalProportion());

		len = Math.max(getLength(), segment.length());
		for (int k = 0; k < len; k++)
			System.out.print(size[k] + " ");
		System.out.println(" Size");

		return null;
	}

	/**
	 * set the sample size of the chromosome
	 * 
	 * @param sampleSize
	 *            the sample size
	 */
	public void setSampleSize(final int sampleSize) {
		this.sampleSize = sampleSize;
	}

	/**
	 * set the length of the DNA sequence of the chromosome
	 * 
	 * @param nsites
	 *            the length of the DNA sequence
	 */
	public void setLength(final int nsites) {
		this.length = nsites;
		if (size != null && size.length < nsites) {
			int old = size.length;
			size = Arrays.copyOf(size, nsites);
			Arrays.fill(size, old, nsites, 1);
		}
	}

	/**
	 * get the length of the DNA sequence of the chromosome
	 * 
	 * @return the length of the DNA sequence
	 */
	public int length() {
		return length;
	}

	/**
	 * get the bitset of the recombination sites
	 * 
	 * @return the bitset
	 */
	public BitSet getRCsites() {
		return (BitSet) RCsites.clone();
	}

	/**
	 * recombination happens on the specified site
	 * 
	 * @param site
	 *            the site that recombination happens
	 * @param mother
	 *            the mother chromosome
	 * @param pair
	 *            the two daughter chromosomes that are "empty"
	 */
	public void breakAfterLocus(int site, Chromosome mother, Chromosome[] pair) {
		// transfer the segment and sizes to the daughters
		for (int i = 0; i < 2; i++) {
			pair[i].segment.clear();
			pair[i].segment.or(mother.segment);
			System.arraycopy(mother.size, 0, pair[i].size, 0, length());
		}

		// active region of left chromosome
		pair[0].segment.clear(site + 1, length());
		java.util.Arrays.fill(pair[0].size, site + 1, length(), 0);

		// active region for right chromosome
		pair[1].segment.clear(0, site + 1);
		java.util.Arrays.fill(pair[1].size, 0, site + 1, 0);

		// The site is recorded on this chromosome, not on mother or pair.
		RCsites.set(site);
		numberRC++;
	}

	/**
	 * get the common ancestor of the pair
	 * 
	 * @param left
	 *            the left chromosome
	 * @param right
	 *            the right chromosome
	 * @param mother
	 *            the common ancestor
	 */
	public void coalesce(Chromosome left, Chromosome right, Chromosome mother) {
		// mother must be a different object from left and right, since this clear would wipe their
		// segment first.
		mother.segment.clear();
		mother.segment.or(left.segment);
		mother.segment.or(right.segment);

		// modify the sample size for the unmerged parts
		for (int i = length() - 1; i >= 0; i--) {
			mother.size[i] = left.size[i] + right.size[i];
			// A locus whose summed size equals sampleSize is merged across the whole sample and
			// leaves the segment; with sampleSize 4, sizes 3 and 1 give 4.
			if (mother.size[i] == sampleSize) {
				mother.segment.clear(i);
			}
		}
	}

	/** The internal pool of int array for size */
	private SizePool pool = new SizePool();

	/**
	 * The int array pool for size
	 */
	private class SizePool extends ObjectPoolAdapter {
		/**
		 * construct an int array of length chromosome length
		 */
		public Object construct() {
			// Uses length() at borrow time, so arrays borrowed after setLength have the new
			// length.
			return new int[length()];
		}
	}
}
