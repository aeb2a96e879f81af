package fenlenor.tree;

/**
 * A summary of number of nodes, number of mutations,
 * number of alleles, branch lengths of trees for all loci on this
 * tree.
 */
public interface GenealogySummary {

	/** 
	 * tree length
	 */
	public double treeLength();

	/** age to the most recent common ancestor  */
	public double ageMRCA();

	/** number of nodes in this summary */
	public int size();

	/** number of mutations */
	public int mutation();

	/** number of alleles */
	public int allele();

	/** number of mutation for each locus */
	public int mutationAtLocus(int loc);

	public int mutationSize(int loc);

	/** allele for an individual number */
	public int alleleNumber(int ind);

	/** tree length for a locus */
	public double branchSize(int loc);

} // GenealogySummary
