package fenlenor.dna;

/**
 * The interface for implementing the segregating (DNA/nucleotide) sites 
 * data model. 
 *
 */
public interface SegregatingSiteFrequency {
	/**
	 * Sample size of the data these segregating site counts describe.
	 */
	public int sampleSize();

	public int type(int k);

	public int[] type();

	public int total();

	public int alleleCount();
}
