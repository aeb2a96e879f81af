package fenlenor.dna;

/**
 * The interface for implementing the site-frequency spectrum
 */
public interface MutationFrequency {
    public int sampleSize();

    /**
     * MutationFrequencyImpl accepts loci from 1 to sampleSize() - 1.
     */
    public int mutation(int loci);

    public int[] mutations();

    public int total();

    public int alleleCount();
}
