package fenlenor.dna;

/**
 * The interface for measuring the branch length from gene genealogy
 * 
 */
public interface BranchLength {
    /**
     * Sample size of the gene genealogy whose branches are measured.
     */
    public int sampleSize();

    public double length(int k);

    public double[] length();

    public double total();
}
