package fenlenor.tree;

import fenlenor.dna.Sequence;

import java.io.Serializable;

/**
 * The "Genealogy" is a tree with additional methods for tree array and dna sequences.
 */
public interface Genealogy extends Tree, Serializable {

	/** 
	 * An array of all samples.
	 * The order of sequences is not necessarily the same as of the
	 * order of node leafs in the tree.
	 */
	public Sequence[] getSequences();
	
	/**
	 * A summary for all loci on the tree.
	 */
	public GenealogySummary getSummary();

	/** 
	 * Set branchLengths on this genealogy from the given fenlenor times.
	 */
	public void setBranchLength(FenlenorTime coTime);

	/** 
	 * Set mutations on the tree with the given rate.
	 */
	public void mutate(double rate);

	/**
	 * Get another genealogy at locus index.
	 */
	public Genealogy getGenealogy(int index); 

	public int getLociCount();
	
} // class Genealogy
