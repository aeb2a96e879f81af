package fenlenor.dna;

import java.util.List;

/**
 * a short notion of the DNA sequences sample
 */

public interface SequenceSample extends List {

	/**
	 * Counted individuals, which can differ from size() when entries carry counts above 1.
	 */
	public int sampleSize();

	public Sequence sequence(int k);

	public Sequence[] sequences();

}
