package fenlenor.dna;

/**
 * The interface for allele frequency
 */
public interface AlleleFrequency {
    /**
     * Sample size of the data these allele counts describe.
     */
    public int sampleSize();

    public int allele(int k);

    public int[] allele();

    public int total();
}
