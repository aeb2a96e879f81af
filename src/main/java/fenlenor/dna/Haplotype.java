package fenlenor.dna;

import java.io.Serializable;

/**
 * Haplotype of a DNA sequence, with a name, a locus and a count.
 *
 */
public class Haplotype extends Nucleotide implements Cloneable, Serializable {
	/**
	 * Naming counter and defaults
	 */
	protected static int indexCount = 0;
	protected final static int DEFAULT_COUNT = 1;
	protected static final String DEFAULT_NAME_OF_LOCUS = "locus1";

	/* string representation of the sequence of Haplotype */
	public String seq;
	/* the count of the Haplotype in a population */
	public int count;
	/* the name of locus */
	public String locus;
	/* the name of Haplotype */
	public String name;

	/**
	 * Every construction, including each clone and parseSeq call, advances the shared static
	 * indexCount; the first Haplotype is named "seq1".
	 */
	public Haplotype() {
		count = 0;
		locus = name = "";

		locus = DEFAULT_NAME_OF_LOCUS;
		count = DEFAULT_COUNT;
		indexCount++;
		name = "seq" + Integer.toString(indexCount);
		setSeq("");
	}

	/**
	 * this() runs first, so this form also advances indexCount, and str is filtered by setSeq.
	 */
	public Haplotype(String str) {
		this();
		setSeq(str);
	}

	public Haplotype(String str, String nm) {
		this();
		setName(nm);
		setSeq(str);
	}

	/**
	 * append characters to the original sequence of haplotype. Invalid
	 * characters are filtered out of the input first.
	 * 
	 * @param str
	 *            the input string
	 */
	public void appendSeq(String str) {
		str = filter(str);
		// insert places text after index offset, so length() - 1 appends at the end. On an empty
		// sequence, -1 also works and gives just the filtered str.
		this.insert(length() - 1, str);
	}

	/**
	 * modify the sequence ie. insert one string into the original sequence of
	 * haplotype
	 * 
	 * @param offset
	 *            the offset (to the left)to start insertion
	 * @param str
	 *            the string to be inserted
	 */
	public void insert(int offset, String str) {
		// offset is the index after which str goes, and -1 prepends: "acgt" with offset 1 and "tt"
		// gives "acttgt". The result is filtered again.
		String str_ = seq.substring(0, offset + 1) + str
				+ seq.substring(offset + 1);
		setSeq(str_);
	}

	/**
	 * delete the nucleotide at the given position
	 * 
	 * @param pos
	 *            the position
	 */
	public void delNucleotide(int pos) {
		delete(pos, pos + 1);
	}

	/**
	 * modify the haplotype by deleting the string from the haplotype
	 * 
	 * @param start
	 *            the starting position to delete, inclusive
	 * @param end
	 *            the ending position to delete, exclusive
	 */
	public void delete(int start, int end) {
		String str = seq.substring(0, start) + seq.substring(end);
		setSeq(str);
	}

	/**
	 * return the length of the sequence
	 * @return the length of the sequence
	 */
	public int length() {
		return seq.length();
	}

	/**
	 * compare if two gene sequences are identical
	 * 
	 * @param obj
	 * @return true if two strings are exactly the same in orders of characters
	 */
	public boolean equals(Object obj) {
		// Only the sequence text counts; name, count and locus are ignored, matching hashCode.
		if (obj instanceof Haplotype) {
			return this.getSeq().equals(((Haplotype) obj).getSeq());
		} else
			return false;
	}

	/**
	 * return the gene sequence
	 * @return gene sequence string
	 */
	public String getSeq() {
		return seq;
	}

	/**
	 * return the length of gene sequence
	 */
	public int getLength() {
		return getSeq().length();
	}

	/**
	 * return the name of the haplotype/sequence
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * get name of the locus
	 * @return name of locus
	 */
	public String getNameOfLocus() {
		return locus;
	}

	/**
	 * get a particular character in the sequence
	 * 
	 * @param pos index of position of gene, starting from zero
	 * @return the character of the position
	 */
	public char getNucleotide(int pos) {
		return seq.charAt(pos);
	}

	/**
	 * hashCode for this haplotype
	 * @return the hash code
	 */
	public int hashCode() {
		return (this.getSeq().hashCode());
	}

	/**
	 * insert one character into the gene sequence
	 * 
	 * @param offset
	 *            the offset (to the left) to start insertion
	 * @param ch
	 *            the character to be inserted
	 */
	public void insertNucleotide(int offset, char ch) {
		char cbuf[] = new char[1];
		cbuf[0] = ch;
		String str_ = new String(cbuf);
		insert(offset, str_);
	}

	/**
	 * set the count of the haplotype in a population
	 * 
	 * @param count
	 *            the count in a population; nCounts >= 0
	 * @throws IllegalArgumentException
	 */
	public void setCount(int count) throws IllegalArgumentException {
		if ((count < 0)) {
			throw new IllegalArgumentException();
		}
		this.count = count;
	}

	/**
	 * set the name of the haplotype
	 * 
	 * @param nm
	 *            the name of the haplotype
	 */
	public void setName(String nm) {
		this.name = nm.trim();
	}

	/**
	 * set the name of the locus
	 * @param locus the locus
	 */
	public void setNameOfLocus(String locus) {
		this.locus = locus.trim();
	}

	/**
	 * replace the nucleotide at the given position
	 * 
	 * @param pos
	 *            the position
	 * @param ch
	 *            the new nucleotide
	 */
	public void setNucleotide(int pos, char ch) {
		// The result passes through filter, so an invalid ch is dropped and the sequence becomes
		// one shorter.
		String str = seq.substring(0, pos) + ch
				+ seq.substring(pos + 1);
		setSeq(str);
	}

	/**
	 * Set the DNA sequence. This method will check invalid characters, and
	 * strip it off from the input sequence
	 * 
	 * @param seq
	 *            the sequence in string of ATGC
	 */
	public void setSeq(String seq) {
		seq = filter(seq);
		this.seq = seq;
	}

	/**
	 * clone an object of Haplotype
	 */
	public Object clone() {
		// Built through the constructor, so indexCount still advances although the name is copied.
		Haplotype clone = new Haplotype(getSeq(), name);
		clone.setNameOfLocus(locus);
		clone.setCount(count);
		return clone;
	}

	/**
	 * reverse sequence
	 */
	public String reverseSeq() {
		String re_seq = "";
		String str = getSeq();
		for (int i = str.length() - 1; i >= 0; i--)
			re_seq += str.charAt(i);
		return re_seq;
	}

	/**
	 * reverse complement of the sequence
	 * 
	 * @return reverse complement of the sequence
	 */
	public String reverseComplement() {
		String source = "agctAGCTnNmrwsykMRWSYK-";
		String target = "tcgaTCGAnNkywsrmKYWSRM-";
		char ch;
		int p;

		String re_seq = "";
		String str = getSeq();
		// Each character is mapped to the one at the same index of target, read from the end: "aG"
		// becomes "Ct".
		for (int i = str.length() - 1; i >= 0; i--) {
			ch = str.charAt(i);
			p = source.indexOf(ch);
			re_seq += target.charAt(p);
		}
		return re_seq;
	}

	/**
	 * get a sequence count
	 * @return count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * parse a nucleotide sequence. The method will remove invalid characters
	 * in the string. It will return a Haplotype with locus and Haplotype
	 * names assigned based on the static indexCount.
	 *  
	 * @see Haplotype
	 * @param str the sequence to be parsed
	 * @return a new Haplotype with filtered sequence
	 */
	public static Haplotype parseSeq(String str) {
		Haplotype hap = null;

		str = filter(str);
		// null is returned when filtering leaves no character.
		if (str.length() > 0) {
			hap = new Haplotype(str);
			hap.setNameOfLocus(DEFAULT_NAME_OF_LOCUS);
			// The constructor just advanced indexCount, so this repeats the name it assigned.
			hap.setName("seq" + Integer.toString(indexCount));
			/* the default count at input is one */
			hap.setCount(DEFAULT_COUNT);
		} else { // there is no valid character in the string
			hap = null;
		}
		return hap;
	}

	/**
	 * remove the invalid characters in the sequence
	 * @param str nucleotide sequence in string
	 * @return sequence having only recognized nucleotide code characters
	 */
	public static String filter(String str) {
		int i = 0;
		while (i <= str.length() - 1) {
			// After a removal, i is stepped back so the character that moved into slot i is
			// checked: "axg" becomes "ag".
			if (code.indexOf(str.charAt(i)) == -1) {
				if (i != str.length() - 1) {
					str = str.substring(0, i)
							+ str.substring(i + 1);
				} else
					str = str.substring(0, i);
				i--;
			}
			i++;
		}
		return str;
	}

	/**
	 * return the string from the sequence of the haplotype
	 */
	public String toString() {
		// Fields in order name, count, locus and sequence, e.g. "seq1 1 locus1 acgt".
		String seqString = getName();
		seqString += " " + getCount();
		seqString += " " + getNameOfLocus();
		seqString += " " + getSeq();
		return seqString;
	}

	/**
	 * Change/set nucleotide character at the ith locus
	 * 
	 * @param i
	 *            ith locus
	 * @param ch
	 *            the character to be changed/set
	 */
	public void replaceNucleotide(int i, char ch) {
		String str = getSeq();
		// As in setNucleotide, an invalid ch is filtered out, which shortens the sequence.
		str = str.substring(0, i) + ch + str.substring(i + 1);
		setSeq(str);
	}
}
