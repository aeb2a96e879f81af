/*
 * Declares a named, counted nucleotide sequence with per-position access, a haplotype-known flag
 * and range edits; Sequence implements it over a StringBuffer.
 */
package fenlenor.dna;

/**
 * interface of DNA sequence
 *
 */
public interface DNASequence {
	//parameters
	public void setName(String name);
	public String getName();
	
	public void setCount(int count);
	public int getCount();
	
	public void setSequence(String sequence);
	public String getSequence();
	
	//sequence
	int length();
	char getNucleotideAt(int loci);
	void setNucleotideAt(int loci, char nucleotide);
	
	public boolean isHaplotypeKnown();
	public void isHaplotypeKnown(boolean val);
	
	/**
	 * In Sequence the range runs from start inclusive to end exclusive.
	 */
	public void delete(int start, int end);
	public void insert(int offset, String seq);
	public String getSegment(int start, int end);
}
