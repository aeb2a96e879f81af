package fenlenor.dna;

import java.io.Serializable;

/**
 * Abstract model of DNA sequence
 * 
 */
public class Sequence implements DNASequence, Cloneable, Comparable, Serializable {
	/** the name of the strain/allele/gene */
	protected String name;
	
	/** DNA sequence of the gene segment */
	protected StringBuffer seq;
	
	/** Counts of repeat in the given population */
	protected int count;
	
	/** Whether the gene segment is an individual or not */
	protected boolean isIndividual = false;
	
	/** Whether the sequence alignment has known haplotype */
	protected boolean knownHaplotype = false;

	/**
	 * Construct an empty sequence
	 */
	public Sequence() {
		// seq stays null until setSequence is called, so the length and sequence methods need it
		// set first.
		count = 1;
	}

	/**
	 * Construct a sequence whose name
	 * 
	 * @param name
	 *            the name of the sequence
	 */
	public Sequence(String name) {
		this();
		setName(name);
	}

	/**
	 * Construct a sequence with the given name and sequence segment
	 * 
	 * @param name
	 *            the name of the sequence
	 * @param sequence
	 *            the nucleotide sequence
	 */
	public Sequence(String name, String sequence) {
		this();
		setName(name);
		setSequence(sequence);
	}

	/**
	 * Construct a sequence with the given name and sequence segment
	 * 
	 * @param name
	 *            the name of the sequence
	 * @param sequence
	 *            the nucleotide sequence
	 */
	public Sequence(String name, StringBuffer sequence) {
		this();
		setName(name);
		setSequence(sequence);
	}

	/**
	 * set the name of the sequence
	 * 
	 * @param name
	 *            the name of the DNA sequence
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * set the nucleotide sequence
	 * 
	 * @param sequence
	 *            the nucleotide sequence
	 */
	public void setSequence(String sequence) {
		seq = new StringBuffer(sequence);
	}

	/**
	 * set the nucleotide sequence
	 * 
	 * @param sequence
	 *            the nucleotide sequence
	 */
	public void setSequence(StringBuffer sequence) {
		// also allow deep copy of the sequence
		seq = new StringBuffer(sequence.toString());
	}

	/**
	 * whether the sequence is for an individual animal. Otherwise it is for a
	 * strain of animal. Default is false, for a strain of animal.
	 * 
	 * @param ind
	 */
	public void isIndividual(boolean ind) {
		this.isIndividual = ind;
	}

	/**
	 * whether the sequence is for an individual animal. Otherwise it is for a
	 * strain of animal. Default is false, for a strain of animal.
	 * 
	 * @return whether the sequence is for an individual animal.
	 */
	public boolean isIndividual() {
		return isIndividual;
	}

	/**
	 * set the count of the particular sequence in the given population
	 * 
	 * @param count
	 *            the count of the particular sequence in the given population
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Increase the count of the alignment by one. It simply adds one to the
	 * existing count
	 */
	public void oneMore() {
		count++;
	}

	/**
	 * get the count of the particular sequence in the given population
	 * 
	 * @return the count of the particular sequence in the given population
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Append a DNA segment to this sequence
	 * 
	 * @param sequence
	 *            the DNA segment
	 */
	public void appendSeq(String sequence) {
		// Unlike in Haplotype, appended and inserted text is not filtered for valid characters.
		seq.append(sequence);
	}

	/**
	 * get the nucleotide sequence
	 * 
	 * @return the nucleotide sequence
	 */
	public String getSequence() {
		return seq.toString();
	}

	/**
	 * get the name of the sequence
	 * 
	 * @return the name of the alignment
	 */
	public String getName() {
		return name;
	}

	/**
	 * get the length of the sequence alignment
	 * 
	 * @return the length of sequence
	 */
	public int getLength() {
		return seq.length();
	}

	public int length() {
		return seq.length();
	}

	/**
	 * get a particular character in the sequence
	 * 
	 * @param i
	 *            index of position of gene, starting from zero
	 * @return the character of the position
	 */
	public char getNucleotideAt(int i) {
		return seq.charAt(i);
	}

	/**
	 * modify the character in a particular position to the given character
	 * 
	 * @param i
	 *            index of the position starting from zero
	 * @param c
	 *            the character to be changed
	 */
	public void setNucleotideAt(int i, char c) {
		seq.setCharAt(i, c);
	}

	/**
	 * print out the sequence
	 */
	public void print() {
		System.out.println(" Ind=" + isIndividual() + " Count=" + getCount()
				+ "\n" + this);
	}

	/**
	 * the sequence as text, 80 characters per line
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getName() + " " + getLength() + " count=" + getCount() + "\n");
		int len = getLength();
		// Lines hold 80 characters each; a 170-character sequence prints as 80, 80 and 10.
		for (int k = 0; k < len; k += 80) {
			sb.append(seq.substring(k, (k + 80) > seq.length() ? seq.length()
					: (k + 80)));
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * hashCode for this sequence
	 * 
	 * @return the hash code
	 */
	public int hashCode() {
		return (getSequence().hashCode());
	}

	public boolean equals(Object obj) {
		// Only the sequence text is compared, matching hashCode; name and count are ignored.
		return this.getSequence().equals(((Sequence) obj).getSequence());
	}

	public int compareTo(Object obj) {
		return this.getSequence().compareTo(((Sequence) obj).getSequence());
	}

	/**
	 * get difference of two sequence
	 * 
	 * @param a
	 *            a sequence
	 * @param b
	 *            a sequence
	 * @return the difference between two sequence
	 */
	public static double difference(Sequence a, Sequence b) {
		return (difference(a.getSequence(), b.getSequence()));
	}

	/**
	 * get the difference of sequence for allele/DNA data. If either sequence
	 * has ambiguity, compute the mean difference represented by alleles packed
	 * in the character; otherwise, compute the hamming distance.
	 * 
	 * @param seq_a
	 *            a nucleotide sequence
	 * @param seq_b
	 *            a nucleotide sequence
	 * @return the average distance
	 */
	public static double difference(final String seq_a, final String seq_b) {
		// A null sequence on either side gives 0.0.
		if (seq_a == null || seq_b == null) {
			return 0.0;
		}

		double k = 0.0;
		String strA = seq_a.toLowerCase();
		String strB = seq_b.toLowerCase();

		char a, b;
		// Only the length of seq_a is walked, so seq_b must be at least as long.
		int l = strA.length();
		for (int i = 0; i < l; i++) {
			a = strA.charAt(i);
			b = strB.charAt(i);

			/* skip any missing data */
			if ((a == 'n') || (b == 'n') || (a == '-') || (b == '-')
					|| (a == 'x') || (b == 'x'))
				continue;

			// Each ambiguous site adds the mismatch share of the 2 x 2 allele pairs: 'r' {a, g}
			// against 'a' gives 2 of 4 and adds 0.5. Input is lowercased, so the lowercase pair
			// order is used.
			if (Nucleotide.isAmbiguous(a) || Nucleotide.isAmbiguous(b)) {
				char[] ca = Nucleotide.unpack(a);
				char[] cb = Nucleotide.unpack(b);
				double x = 0;
				for (int ia = 0; ia < 2; ia++) {
					for (int ib = 0; ib < 2; ib++) {
						x += (ca[ia] == cb[ib] ? 0 : 1);
					}
				}
				k += x / 4.0;
			} else {
				// '.' is neither skipped nor ambiguous, so it is compared as a plain character.
				k += (strA.charAt(i) == strB.charAt(i) ? 0 : 1);
			}
		}
		return k;
	}

	/**
	 * whether the sequence has an ambiguous site
	 * 
	 * @return true if any site packs two different alleles or an 'n'
	 */
	public static boolean hasAmbiguity(String seq) {
		for (int k = seq.length() - 1; k >= 0; k--) {
			// Characters outside the nucleotide code make unpack throw IllegalArgumentException.
			// Every two-base or multiplex code has differing first two letters and counts as
			// ambiguous; '-' and '.' do not.
			char[] c = Nucleotide.unpack(seq.charAt(k));
			if ((c[0] == 'n') || (c[1] == 'n'))
				return true;
			if (c[0] != c[1]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * change the sequence segment to be 1 from kstart to kend
	 * 
	 * @param kstart
	 *            starting position
	 * @param kend
	 *            ending position
	 */
	public void change(int kstart, int kend) {
		// Positions kstart through kend, both inclusive, become '1': change(2, 4) on "acgtac"
		// gives "ac111c".
		if (kstart > kend)
			return;

		StringBuffer ss = new StringBuffer();
		for (int i = kstart; i <= kend; i++)
			ss.append('1');

		seq = seq.replace(kstart, kend + 1, ss.toString());
	}

	public Object clone() {
		try {
			// super.clone would share seq; giving the clone its own buffer keeps edits to either
			// copy apart.
			Sequence c = (Sequence) super.clone();
			c.setSequence(getSequence());
			return c;
		} catch (CloneNotSupportedException ex) {
			throw new InternalError(ex.toString());
		}
	}

	/**
	 * whether the haplotype of the sequence is known
	 */
	public boolean isHaplotypeKnown() {
		return knownHaplotype;
	}

	public void isHaplotypeKnown(boolean b) {
		knownHaplotype = b;
	}

	public static String pack(Sequence seq, Sequence seq2) {
		return (pack(seq.getSequence(), seq2.getSequence()));
	}

	/**
	 * pack sequences into ambiguous sequences
	 * 
	 * @param seq
	 *            seq1
	 * @param seq_
	 *            seq2
	 * @return ambiguous DNA sequence
	 */
	public static String pack(String seq, String seq_) {
		StringBuffer c = new StringBuffer();
		// seq_ must be at least as long as seq. Strand order follows case: pack("ag", "ac") gives
		// "aS".
		for (int i = 0; i < seq.length(); i++) {
			char c1 = seq.charAt(i);
			char c2 = seq_.charAt(i);
			c.append(Nucleotide.pack(c1, c2));
		}
		return c.toString();
	}

	/**
	 * get the sequence segment of one strain, taking the given allele at
	 * every packed nucleotide site.
	 * 
	 * @param c_
	 *            1 for first sequence; 2 for second
	 * 
	 * @return the nucleotide sequence for that chromosome segment
	 */
	public String getSequence(int c_) {
		char[] c = new char[getLength()];
		for (int i = 0; i < getLength(); i++) {
			char ch = getNucleotideAt(i);
			// c_ 1 or 2 picks the first or second allele. For multiplex codes this is one of the
			// listed bases, e.g. 'n' gives 'a' or 'c'.
			c[i] = Nucleotide.unpack(ch)[c_ - 1];
		}
		return new String(c);
	}

	/**
	 * get the difference of the two DNA sequence. The method assume that it has
	 * ambiguity that is represented using alleles packed. If either sequence
	 * has ambiguity, it will compute the mean difference represented by packed
	 * alleles; otherwise, it will compute the hamming distance.
	 * 
	 * @return the distance of two DNA sequences
	 */
	public double difference() {
		// Both strands unpack to single bases, '-' or '.', so each site is a plain match or
		// mismatch, with '-' skipped.
		return difference(getSequence(1), getSequence(2));
	}

	public void delete(int start, int end) {
		seq.delete(start, end);
	}

	public void insert(int offset, String str) {
		seq.insert(offset, str);
	}

	/**
	 * start is inclusive and end exclusive, as in StringBuffer.substring.
	 */
	public String getSegment(int start, int end) {
		return seq.substring(start, end);
	}
}
