package data.seq;

import fenlenor.dna.Haplotype;
import fenlenor.dna.Mutation;
import fenlenor.dna.Nucleotide;
import fenlenor.util.IntegerArray;

import data.PopulationIdentifier;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The class for analyzing .seq/.dna files.
 */
public class SeqData implements Serializable {
	public boolean includeInsDel = false;
	protected List haps;

	protected boolean outgroupAvailability; // outgroup's availability
	protected Haplotype outgroup;
	protected String outgroupName = "Outgroup";
	/**
	 * Holds 0-based site indices as Integer.
	 */
	protected HashSet excludedSites;

	protected static final char insdel = '-'; // gap symbol 

	// number of transition sites
	protected int transition = 0;
	// number of transversion sites
	protected int transversion = 0;
	// number of pyrimidine transition sites
	protected int pyrimidineTrans = 0;
	// number of purine transition sites
	protected int purineTrans = 0;
	protected PopulationIdentifier[] populations;

	public SeqData() {
		outgroupAvailability = false;
		excludedSites = new HashSet(100);
	}

	public SeqData(List haps) {
		this();
		setData(haps);
	}

	/**
	 * the sum of 1/i for i = 1 .. n-1, used especially for calculation of Watterson's estimator
	 * 
	 * @return a(n)
	 * @throws IllegalArgumentException if n<=0
	 */
	public static double an(int n) {
		if (n <= 0) throw new IllegalArgumentException();
		// Returns 1 for n == 1 instead of the empty sum 0, so K / an(1) stays finite. Example:
		// an(4) = 1 + 1/2 + 1/3 = 1.833.
		if (n == 1) return 1.0;
		double an = 0.0;
		for (int i = 1; i < n; i++)
			an += 1.0 / i;
		return an;
	}

	/**
	 * @return the number of sites at which seqA differs from seqB.
	 */
	protected int countDiff(String seqA, String seqB) {
		final String commonNucl = "atcgATCG-";
		int count = 0;

		char aimA, aimB;
		// Only sites below the shortest sequence length are compared.
		int seqLength = getSeqLength();
		for (int i = 0; i < seqLength; i++) {
			if (isExcludedSite(i)) continue;

			aimA = seqA.charAt(i);
			aimB = seqB.charAt(i);
			// Ambiguity codes, meaning anything outside the plain bases and the gap, are expanded
			// by Nucleotide.unpack. The site counts as a difference only when the two expansions
			// share no symbol.
			if ((commonNucl.indexOf(aimA) == -1) || (commonNucl.indexOf(aimB) == -1)) {
				char[] nA = Nucleotide.unpack(aimA);
				char[] nB = Nucleotide.unpack(aimB);
				boolean same = false;
				for (int j = 0; j < nA.length; j++) {
					aimA = nA[j];
					for (int k = 0; k < nB.length; k++) {
						aimB = nB[k];
						if (aimA == aimB) {
							same = true;
							break;
						}
					}
				}
				if (!same) count++;
				continue;
			}

			// Plain symbols compare ignoring case, and a gap against a base counts as a
			// difference.
			if ((aimA != aimB) && (Character.toLowerCase(aimA) != Character.toLowerCase(aimB))) count++; // encounter a diff
		}
		return count;
	}

	/**
	 * Counts the sites at which seqA differs from seqB.
	 * 
	 * @param outgroupStatus whether the outgroup sequence at the compared sites is available
	 * @return 0 if identical
	 */
	protected int countDiff(String seqA, String seqB, boolean outgroupStatus) {
		final String commonNucl = "atcgATCG-";
		int count = 0;

		char aimA, aimB;
		int seqLength = getSeqLength();
		for (int i = 0; i < seqLength; i++) {
			if (isExcludedSite(i)) continue;
			// Only sites whose outgroup availability equals outgroupStatus are compared.
			if (outgroupStatus != isOutgroupAvailableAtSite(i)) continue;

			aimA = seqA.charAt(i);
			aimB = seqB.charAt(i);
			if ((commonNucl.indexOf(aimA) == -1) || (commonNucl.indexOf(aimB) == -1)) {
				char[] nA = Nucleotide.unpack(aimA);
				char[] nB = Nucleotide.unpack(aimB);
				boolean same = false;
				for (int j = 0; j < nA.length; j++) {
					aimA = nA[j];
					for (int k = 0; k < nB.length; k++) {
						aimB = nB[k];
						if (aimA == aimB) {
							same = true;
							break;
						}
					}
				}
				if (!same) count++;
				continue;
			}

			if ((aimA != aimB) && (Character.toLowerCase(aimA) != Character.toLowerCase(aimB))) count++; // encounter a diff
		}
		return count;
	}

	/**
	 * @return the composition of a,c,g,t in the first sequence ;
	 *         e.g., {0.1,0.2,0.3,0.4} means A:0.1, C:0.2, G:0.3, T:0.4; other symbols are ignored.
	 */
	public double[] getACGT() {
		double[] acgt = new double[4];
		int length = getSeqLength();
		// Only the first sequence is used. If it has no a, c, g or t, every entry becomes NaN.
		String seq = getSeq(0).toLowerCase();
		String ref = "acgt";
		for (int i = 0; i < length; i++) {
			char c = seq.charAt(i);
			int index = ref.indexOf(c);
			if (index != -1) acgt[index] += 1.0;
		}
		double total = 0.0;
		for (int i = 0; i < acgt.length; i++)
			total += acgt[i];
		for (int i = 0; i < acgt.length; i++)
			acgt[i] /= total;
		return acgt;
	}

	/**
	 * @return an array of derived alleles ; returns an empty array if the site is not polymorphic or is excluded.
	 * @see #isPolymorphicSite(int)
	 */
	public char[] getDerivedAlleles(int index) {
		if (!isPolymorphicSite(index)) return new char[0];

		int sampleSize = getSampleSize();

		char[] derivedAlleles = new char[0];
		if (isExcludedSite(index)) return derivedAlleles;

		String order = "acgt-";
		int[] otuStatus = getOtuSeqStatus(index, order);
		int wildType = 0;

		if (!this.isOutgroupAvailableAtSite(index)) {
			// take the most frequent allele as wildtype
			for (int j = 1; j < otuStatus.length; j++) {
				if (otuStatus[wildType] < otuStatus[j]) wildType = j;
			}
		} else {
			String outgroupSeq = getOutgroup().getSeq();
			// isOutgroupAvailableAtSite accepted only a, c, g or t, so wildType is 0..3.
			wildType = order.indexOf(Character.toLowerCase(outgroupSeq.charAt(index)));
		}

		if (otuStatus[wildType] == 0 && countNumOfOtuStatus(otuStatus) > 1) { // the outgroup allele is absent from the sample; reset the wildtype to the most frequent allele
			for (int j = 1; j < otuStatus.length; j++) {
				if (otuStatus[wildType] < otuStatus[j]) wildType = j;
			}
		}

		// now we get wildtype, and otuStatus

		int numOfDerivedAlleles = 0;
		for (int j = 0; j < otuStatus.length; j++) {
			if (j == wildType) continue;
			// Uses the same derived-allele rule as getSegPattern, with ties resolved toward the
			// earlier symbol in "acgt-".
			if (otuStatus[j] > 0 && otuStatus[j] < sampleSize) {
				numOfDerivedAlleles++;
			}
		}

		derivedAlleles = new char[numOfDerivedAlleles];
		int indexOfDerivedAlleles = 0;

		for (int j = 0; j < otuStatus.length; j++) {
			if (j == wildType) continue;
			if (otuStatus[j] > 0 && otuStatus[j] < sampleSize) {
				derivedAlleles[indexOfDerivedAlleles] = order.charAt(j);
				indexOfDerivedAlleles++;
			}
		}
		return derivedAlleles;
	}

	/**
	 * @return the number of segregating mutations for the given locus.
	 */
	public int getK() {
		int[] segPattern = this.getSegPattern();
		int K = 0;
		for (int i = 0; i < segPattern.length; i++) {
			K += segPattern[i];
		}
		return K;
	}

	/**
	 * @param outgroupStatus whether only sites with or only sites without an available outgroup sequence are counted
	 * @return the number of segregating mutations at the selected sites
	 */
	public int getK(boolean outgroupStatus) {
		int[] segPattern = this.getSegPattern(outgroupStatus);
		int K = 0;
		for (int i = 0; i < segPattern.length; i++) {
			K += segPattern[i];
		}
		return K;
	}

	/**
	 * returns the haplotype frequency and prints it to standard output
	 * 
	 * @return haplotype frequency ; the outgroup is not counted.
	 */
	public int[] getHaplotypeFrequency() {
		int[] freq = new int[haps.size()];
		int[] status = new int[haps.size()];
		for (int i = 0; i < status.length; i++)
			status[i] = 0;
		// Each group of identical sequences is credited to its first member, and later members
		// stay 0. Example: sequences X, Y, X give {2, 1, 0}. Each entry counts once, whatever
		// getCount() returns. Matching uses countDiff, so excluded sites and compatible ambiguity
		// codes do not separate haplotypes.
		for (int i = 0; i < status.length; i++) {
			if (status[i] == 0) {
				Haplotype aHap = (Haplotype) haps.get(i);
				freq[i] = 1;
				for (int j = i + 1; j < status.length; j++)
					if (status[j] == 0) {
						Haplotype bHap = (Haplotype) haps.get(j);
						if (countDiff(aHap.getSeq(), bHap.getSeq()) == 0) {
							status[j] = 1;
							freq[i] += 1;
						}
					}
				status[i] = 1;
			}
		}
		for (int i = 0; i < freq.length; i++)
			System.out.print(freq[i] + " ");
		System.out.println();
		return freq;
	}

	/**
	 * @return the number of different alleles
	 */
	public int getNumOfAlleles() {
		int numOfHaplotype = 0;
		int[] status = new int[haps.size()];
		for (int i = 0; i < status.length; i++)
			status[i] = 0;
		// Uses the same grouping as getHaplotypeFrequency, and each group's first member adds one.
		for (int i = 0; i < status.length; i++) {
			if (status[i] == 0) {
				Haplotype aHap = (Haplotype) haps.get(i);
				for (int j = i + 1; j < status.length; j++)
					if (status[j] == 0) {
						Haplotype bHap = (Haplotype) haps.get(j);
						if (countDiff(aHap.getSeq(), bHap.getSeq()) == 0) {
							status[j] = 1;
						}
					}
				status[i] = 1;
				numOfHaplotype++;
			}
		}
		return numOfHaplotype;
	}

	/**
	 * @see #includeInsDel
	 */
	public int getNumOfExcludedSites() {
		return excludedSites.size();
	}

	/**
	 * returns the counts of different nucleotides at the given site
	 * 
	 * @param index the site to be analyzed
	 * @return {a,c,g,t,-} ; ignores other symbols
	 */
	private int[] getOtuSeqStatus(int index) {
		return getOtuSeqStatus(index, "acgt-");
	}

	/**
	 * returns the counts of the given alleles at the given site
	 * 
	 * @param index the site to be analyzed
	 * @param order the allele and its order for counting, such as "acgt-"
	 * @return {count of the first allele, count of the second allele, ...}
	 */
	private int[] getOtuSeqStatus(int index, String order) {
		int[] result = new int[order.length()];
		for (int i = 0; i < haps.size(); i++) {
			char aim = getSeq(i).charAt(index);
			aim = Character.toLowerCase(aim);
			switch (aim) {
				case '-':
					// order must contain a, c, g, t and '-', or indexOf returns -1 and the
					// indexing throws. Counts are weighted by getSeqCount, and ambiguity codes and
					// other symbols are not counted.
					result[order.indexOf(insdel)] += getSeqCount(i);
					break;
				case 'a':
					result[order.indexOf('a')] += getSeqCount(i);
					break;
				case 'c':
					result[order.indexOf('c')] += getSeqCount(i);
					break;
				case 'g':
					result[order.indexOf('g')] += getSeqCount(i);
					break;
				case 't':
					result[order.indexOf('t')] += getSeqCount(i);
					break;
			}
		}
		return result;
	}

	public Haplotype getOutgroup() {
		return outgroup;
	}

	/**
	 * @return the name of the outgroup (NOT of file)
	 */
	public String getOutgroupName() {
		if (outgroup == null) return null;
		return outgroup.getName();
	}

	/**
	 * Get the average number of pairwise differences in the sample of this .seq file
	 */
	public double getPi() {
		int diff = 0;
		int countPair = 0;
		for (int i = 0; i < haps.size(); i++) {
			Haplotype aHap = (Haplotype) haps.get(i);
			for (int j = i + 1; j < haps.size(); j++) {
				Haplotype bHap = (Haplotype) haps.get(j);
				diff += countDiff(aHap.getSeq(), bHap.getSeq());
				countPair++;
			}
		}
		// The average is taken over pairs of list entries, ignoring getCount(). Fewer than two
		// haplotypes gives 0/0, i.e. NaN.
		double pi = (double) diff / (double) countPair;
		return pi;
	}

	/**
	 * Get the average number of pairwise differences in the sample of this .seq file
	 * 
	 * @param outgroupStatus whether only sites with or only sites without an available outgroup sequence are counted
	 */
	public double getPi(boolean outgroupStatus) {
		int diff = 0;
		int countPair = 0;
		for (int i = 0; i < haps.size(); i++) {
			Haplotype aHap = (Haplotype) haps.get(i);
			for (int j = i + 1; j < haps.size(); j++) {
				Haplotype bHap = (Haplotype) haps.get(j);
				diff += countDiff(aHap.getSeq(), bHap.getSeq(), outgroupStatus);
				countPair++;
			}
		}
		double pi = (double) diff / (double) countPair;
		return pi;
	}

	/**
	 * @see #includeInsDel
	 */
	protected void getPosOfInsDel() {
		for (int i = 0; i < haps.size(); i++) {
			Haplotype hap = (Haplotype) haps.get(i);
			String seq = hap.getSeq();
			for (int j = 0; j < seq.length(); j++) {
				// A column with a gap in any haplotype is excluded for all of them. setData has
				// already removed the outgroup from haps, so the outgroup's gaps do not exclude
				// sites.
				if (seq.charAt(j) == insdel) excludedSites.add(new Integer(j));
			}
		}
	}

	public int getTransition() {
		return transition;
	}

	public int getTransversion() {
		return transversion;
	}

	public int getPyrimidineTrans() {
		return pyrimidineTrans;
	}

	public int getPurineTrans() {
		return purineTrans;
	}

	/**
	 * @return sample size of this .seq/.dna file ;<br>
	 *         the number of sequences included in the sample
	 */
	public int getSampleSize() {
		// Sums getCount() of each haplotype rather than the list size. Once found, the outgroup is
		// no longer in haps.
		if (haps == null) return 0;
		int sampleSize = 0;
		for (int i = 0; i < haps.size(); i++) {
			sampleSize += getSeqCount(i);
		}
		return sampleSize;
	}

	protected int countNumOfOtuStatus(int[] otuStatus) {
		int count = 0;
		for (int i = 0; i < otuStatus.length; i++) {
			if (otuStatus[i] > 0) count++;
		}
		return count;
	}

	/**
	 * @return segregating mutations by number of occurrences, for K, theta, general statistics; <DL>
	 *         <dt> <DD> the outgroup sequence is applied as a guide for the ancestral state ; <dt> <DD> if the outgroup sequence is not
	 *         available at a site, the most frequent allele is used as the ancestral state. </DL> Also counts transitions and transversions.
	 * @see #getSegPattern(boolean)
	 * @see #getK()
	 */
	public int[] getSegPattern() {
		// These counters are reset on every call and filled only by this method. The getters
		// therefore report the most recent getSegPattern().
		transition = 0;
		transversion = 0;
		pyrimidineTrans = 0;
		purineTrans = 0;
		int sampleSize = getSampleSize();
		// The sample needs at least one copy, or the array size is negative. A derived allele is
		// carried by 1 .. sampleSize-1 copies, so pattern[c-1] counts the alleles carried c times.
		// With 5 copies, an allele carried twice lands in pattern[1].
		int[] pattern = new int[sampleSize - 1];
		String order = "acgt-";
		int seqLength = getSeqLength();
		for (int i = 0; i < seqLength; i++) {
			if (isExcludedSite(i)) continue;

			int[] otuStatus = getOtuSeqStatus(i, order);
			int wildType = 0;
			if (!this.isOutgroupAvailableAtSite(i)) {
				// take the most frequent allele as wildtype
				for (int j = 1; j < otuStatus.length; j++) {
					// The comparison is strict, so on a tie the allele earlier in "acgt-" wins.
					if (otuStatus[wildType] < otuStatus[j]) wildType = j;
				}
			} else {
				String outgroupSeq = getOutgroup().getSeq();
				wildType = order.indexOf(Character.toLowerCase(outgroupSeq.charAt(i)));
			}

			// The wildtype is reassigned only when two or more symbols from "acgt-" are present at
			// the site.
			if (otuStatus[wildType] == 0 && countNumOfOtuStatus(otuStatus) > 1) { // the outgroup allele is absent from the sample; reset the wildtype to the most frequent allele
				for (int j = 1; j < otuStatus.length; j++) {
					if (otuStatus[wildType] < otuStatus[j]) wildType = j;
				}
			}

			// now we get wildtype, and otuStatus

			for (int j = 0; j < otuStatus.length; j++) {
				if (j == wildType) continue;
				// An allele carried by every copy is not segregating. Copies with other symbols
				// are not counted, so the alleles' counts can sum to less than sampleSize.
				if (otuStatus[j] > 0 && otuStatus[j] < sampleSize) {
					// A site with two derived alleles adds two entries, so getK counts mutations,
					// not sites.
					pattern[otuStatus[j] - 1]++; // derived allele occurring otuStatus[j] times
					char wildTypeC = order.charAt(wildType);
					char mutationC = order.charAt(j);
					if (Mutation.isTransition(wildTypeC, mutationC)) {
						transition++;
						if (Mutation.isPurineTransition(wildTypeC, mutationC)) purineTrans++;
						if (Mutation.isPyrimidineTransition(wildTypeC, mutationC)) pyrimidineTrans++;
					}
					if (Mutation.isTransversion(wildTypeC, mutationC)) transversion++;
				}
			}
		}
		return pattern;
	}

	/**
	 * returns the segregating mutations of different numbers of occurrences, counted only at sites whose outgroup availability matches
	 * outgroupStatus.
	 * 
	 * @return pattern[i] is the number of mutations occurring (i+1) times
	 * @see #getSegPattern()
	 */
	public int[] getSegPattern(boolean outgroupStatus) {
		// The counters are reset here but not recounted below, so the transition getters read 0
		// after this call.
		transition = 0;
		transversion = 0;
		pyrimidineTrans = 0;
		purineTrans = 0;
		int sampleSize = getSampleSize();
		int[] pattern = new int[sampleSize - 1];
		String order = "acgt-";
		int seqLength = getSeqLength();
		for (int i = 0; i < seqLength; i++) {
			if (isExcludedSite(i)) continue;
			if (outgroupStatus != isOutgroupAvailableAtSite(i)) continue;

			int[] otuStatus = getOtuSeqStatus(i, order);
			int wildType = 0;
			if (!this.isOutgroupAvailableAtSite(i)) {
				// take the most frequent allele as wildtype
				for (int j = 1; j < otuStatus.length; j++) {
					if (otuStatus[wildType] < otuStatus[j]) wildType = j;
				}
			} else {
				String outgroupSeq = getOutgroup().getSeq();
				wildType = order.indexOf(Character.toLowerCase(outgroupSeq.charAt(i)));
			}

			if (otuStatus[wildType] == 0 && countNumOfOtuStatus(otuStatus) > 1) { // the outgroup allele is absent from the sample; reset the wildtype to the most frequent allele
				for (int j = 1; j < otuStatus.length; j++) {
					if (otuStatus[wildType] < otuStatus[j]) wildType = j;
				}
			}

			// now we get wildtype, and otuStatus

			for (int j = 0; j < otuStatus.length; j++) {
				if (j == wildType) continue;
				if (otuStatus[j] > 0 && otuStatus[j] < sampleSize) {
					pattern[otuStatus[j] - 1]++; // derived allele occurring otuStatus[j] times
				}
			}
		}
		return pattern;
	}

	/**
	 * @return sequence str
	 */
	public String getSeq(int index) {
		Haplotype seq = (Haplotype) haps.get(index);
		return seq.getSeq();
	}

	/**
	 * @return name of sequence
	 */
	public String getNameOfSeq(int index) {
		Haplotype seq = (Haplotype) haps.get(index);
		return seq.getName();
	}

	/**
	 * @return count of the sequence
	 */
	public int getSeqCount(int index) {
		Haplotype seq = (Haplotype) haps.get(index);
		return seq.getCount();
	}

	/**
	 * @return length of the shortest sequence ; 0 for no data
	 */
	public int getSeqLength() {
		// The shortest sequence bounds every per-site loop, so longer sequences are cut to its
		// length for analysis.
		if (haps == null) return 0;
		if (haps.isEmpty()) return 0;
		int length = Integer.MAX_VALUE;
		for (int i = 0; i < haps.size(); i++) {
			Haplotype seq = (Haplotype) haps.get(i);
			length = length < seq.getLength() ? length : seq.getLength();
		}
		return length;
	}

	/**
	 * returns the analyzable sequence length
	 * 
	 * @param outgroupStatus if the outgroup sequence is available at the site
	 * @return resulting length is never larger than the real sequence length
	 */
	public int getAnalyzedSeqLength(boolean outgroupStatus) {
		int seqLength = getSeqLength();
		int analyzedLength = 0;
		for (int i = 0; i < seqLength; i++) {
			if (isExcludedSite(i)) continue;
			if (outgroupStatus != isOutgroupAvailableAtSite(i)) continue;
			analyzedLength++;
		}
		return analyzedLength;
	}

	public int[] getClassifiedSize(int index, PopulationIdentifier[] populations) {
		int sampleSize = getSampleSize();
		int[] sizes = new int[populations.length];

		String order = "acgt-";
		if (isExcludedSite(index)) return sizes;

		int[] otuStatus = getOtuSeqStatus(index, order);
		int wildType = 0;

		if (!this.isOutgroupAvailableAtSite(index)) {
			// take the most frequent allele as wildtype
			for (int j = 1; j < otuStatus.length; j++) {
				if (otuStatus[wildType] < otuStatus[j]) wildType = j;
			}
		} else {
			String outgroupSeq = getOutgroup().getSeq();
			wildType = order.indexOf(Character.toLowerCase(outgroupSeq.charAt(index)));
		}

		if (otuStatus[wildType] == 0 && countNumOfOtuStatus(otuStatus) > 1) { // the outgroup allele is absent from the sample; reset the wildtype to the most frequent allele
			for (int j = 1; j < otuStatus.length; j++) {
				if (otuStatus[wildType] < otuStatus[j]) wildType = j;
			}
		}

		// now we get wildtype, and otuStatus

		for (int j = 0; j < otuStatus.length; j++) {
			if (j == wildType) continue;
			if (otuStatus[j] > 0 && otuStatus[j] < sampleSize) {
				// add each carrier of the derived allele to the first population it belongs to
				for (int k = 0; k < haps.size(); k++) {
					Haplotype hap = (Haplotype) haps.get(k);
					if (Character.toLowerCase(hap.seq.charAt(index)) == order.charAt(j)) {
						for (int indexP = 0; indexP < populations.length; indexP++) {
							if (isBelongTo(hap, populations[indexP])) {
								// All derived alleles at the site add into the same sizes array.
								sizes[indexP] += hap.getCount();
								break;
							}
						}
					}
				}
			}
		}
		return sizes;
	}

	/**
	 * @see #getK
	 */
	public double getWattersonTheta() {
		int K = getK();
		// an() throws IllegalArgumentException when the sample is empty. Example: K = 10 with 4
		// copies gives 10 / 1.833 = 5.45.
		double an = an(getSampleSize());
		double theta = K / an;
		return theta;
	}

	/**
	 * @param index The site index
	 * @return true if the site is excluded from the analyses
	 * @see #includeInsDel
	 */
	public boolean isExcludedSite(int index) {
		boolean excluded = false;
		Iterator iterator = excludedSites.iterator();
		// This is a linear scan over the set, and it runs once per site, so a full analysis costs
		// sites times excluded sites.
		for (int i = 0; i < excludedSites.size(); i++) {
			Integer integer = (Integer) iterator.next();
			if (integer.intValue() == index) {
				excluded = true;
				break;
			}
		}
		return excluded;
	}

	/**
	 * @return true if the symbols at the site differ among the sequences (including the outgroup, if available).
	 */
	public boolean isVariableSite(int index) {
		boolean variable = false;
		Haplotype firstSeq = (Haplotype) haps.get(0);
		char firstNucl = firstSeq.getNucleotide(index);
		firstNucl = Character.toUpperCase(firstNucl);
		for (int i = 0; i < haps.size(); i++) {
			Haplotype secondSeq = (Haplotype) haps.get(i);
			char secondNucl = secondSeq.getNucleotide(index);
			secondNucl = Character.toUpperCase(secondNucl);
			// Raw symbols compare ignoring case, so gaps and ambiguity codes also make a site
			// variable.
			if (secondNucl != firstNucl) {
				variable = true;
				break;
			}
		}
		if (this.isOutgroupAvailable()) {
			char secondNucl = this.outgroup.getNucleotide(index);
			secondNucl = Character.toUpperCase(secondNucl);
			if (secondNucl != firstNucl) variable = true;
		}
		return variable;
	}

	public boolean isPolymorphicSite(int index) {
		if (!isExcludedSite(index)) {
			String order = "acgt-";
			int[] otuStatus = getOtuSeqStatus(index, order);

			if (countNumOfOtuStatus(otuStatus) > 1) {
				return true;
			}
		}
		return false;
	}

	public boolean isOutgroupAvailable() {
		if (!outgroupAvailability) return false;
		// The outgroup is looked up lazily when only its name is known.
		if (outgroup == null) setOutgroupByName();
		if (outgroup != null)
			return true;
		else
			return false;
	}

	/**
	 * @param site is the site to be analyzed
	 * @return true if the outgroup sequence has a, c, g or t at the site.
	 */
	public boolean isOutgroupAvailableAtSite(int site) {
		if (!isOutgroupAvailable()) return false;
		// The outgroup is looked up as in isOutgroupAvailable, and no site is available without
		// it. A gap or an ambiguity code in the outgroup makes the site unavailable.
		char og = outgroup.getSeq().charAt(site);
		String validStatus = "atcgATCG";
		if (validStatus.indexOf(og) != -1)
			return true;
		else
			return false;
	}

	public void setData(List haps) {
		this.haps = haps;
		for (int i = 0; i < haps.size(); i++) {
			Haplotype hap = (Haplotype) haps.get(i);
			hap.name = hap.name.toUpperCase();
		}
		// The order matters here. Names are uppercased before the outgroup is looked up, and the
		// outgroup leaves haps before gap columns are collected. includeInsDel is read only here,
		// so changing it takes effect at the next setData.
		setOutgroupByName();
		excludedSites.clear();
		if (!includeInsDel) getPosOfInsDel();
	}

	public void setPopulation(PopulationIdentifier population) {
		this.populations = new PopulationIdentifier[1];
		this.populations[0] = population;
	}

	public void setPopulations(PopulationIdentifier population1, PopulationIdentifier population2) {
		this.populations = new PopulationIdentifier[2];
		this.populations[0] = population1;
		this.populations[1] = population2;
	}

	public void setPopulations(PopulationIdentifier[] populations) {
		this.populations = populations;
	}

	/**
	 * @param name name of the outgroup, like "sp.1" and "Lizard"
	 */
	public void setOutgroup(String name) {
		// Names are matched ignoring case, and the uppercase copy is kept.
		outgroupName = name.toUpperCase();
		outgroup = null;
		outgroupAvailability = true;
		setOutgroupByName();
	}

	public void setOutgroup(Haplotype outgroup) {
		// This haplotype is not removed from haps, and its name is uppercased in place.
		this.outgroup = outgroup;
		this.outgroup.name = this.outgroup.name.toUpperCase();
		outgroupName = null;
		outgroupAvailability = true;
	}

	/**
	 * sets whether the outgroup sequence should be searched
	 */
	public void setOutgroupAvailability(boolean option) {
		// Enabling keeps whatever outgroup and name were set. Disabling discards both, so
		// re-enabling alone finds no outgroup.
		if (option) {
		} else {
			outgroup = null;
			outgroupName = null;
		}
		outgroupAvailability = option;
	}

	/**
	 * finds the haplotype named as the outgroup, removes it from the haplotypes and sets it as the outgroup
	 */
	protected void setOutgroupByName() {
		if (outgroupName != null) {
			for (int i = 0; i < haps.size(); i++) {
				Haplotype hap = (Haplotype) haps.get(i);
				if (hap.getName().equalsIgnoreCase(outgroupName)) {
					outgroup = hap;
					// This removes the haplotype from the caller's list, so the list must support
					// remove.
					haps.remove(i);
					// setOutgroup clears outgroupName, so a later setData does not search for and
					// remove another haplotype of that name.
					setOutgroup(hap);
					break;
				}
			}
		}
	}

	public String[][] getVariableSites() {
		int size = haps.size();
		if (this.isOutgroupAvailable()) size += 1;

		String[][] results = new String[size][];
		for (int i = 0; i < results.length; i++)
			results[i] = new String[2];

		int length = getSeqLength();
		for (int i = 0; i < haps.size(); i++) {
			Haplotype hap = (Haplotype) haps.get(i);
			String name = hap.getName();
			String variableSites = "";
			for (int j = 0; j < length; j++) {
				if (isVariableSite(j) && !isExcludedSite(j)) {
					// Each row holds one symbol per variable, non-excluded column, each followed
					// by a space. The outgroup row, if any, is last.
					variableSites += hap.getNucleotide(j) + " ";
				}
			}
			results[i][0] = name;
			results[i][1] = variableSites;
		}
		if (this.isOutgroupAvailable()) {
			String name = outgroup.getName();
			String variableSites = "";
			for (int j = 0; j < length; j++) {
				if (isVariableSite(j) && !isExcludedSite(j)) {
					variableSites += outgroup.getNucleotide(j) + " ";
				}
			}
			results[results.length - 1][0] = name;
			results[results.length - 1][1] = variableSites;
		}
		return results;
	}

	public int[] getVariableSitesPos() {
		int count = 0;
		int length = getSeqLength();
		for (int i = 0; i < length; i++) {
			if (isVariableSite(i) && !isExcludedSite(i)) {
				count++;
			}
		}
		int[] pos = new int[count];
		int index = 0;
		for (int i = 0; i < length; i++) {
			if (isVariableSite(i) && !isExcludedSite(i)) {
				// Positions are 1-based: variable columns 0 and 4 give {1, 5}.
				pos[index] = i + 1;
				index++;
			}
		}
		return pos;
	}

	/**
	 * @return mean distance of the haplotypes to the outgroup ; 0 if no outgroup is available
	 */
	public double getDistanceToOutgroup() {
		double distance = 0;
		if (this.isOutgroupAvailable()) {
			for (int i = 0; i < haps.size(); i++) {
				Haplotype hap = (Haplotype) haps.get(i);
				String seq = hap.getSeq();
				String outgroupSeq = getOutgroup().getSeq();
				distance += getDistanceToOutgroup(seq, outgroupSeq);
			}
		} else
			return distance;
		// A plain mean over list entries, ignoring getCount().
		distance /= haps.size();
		return distance;
	}

	protected double getDistanceToOutgroup(String seq, String outgroupSeq) {
		double P = 0.0;
		double Q = 0.0;

		String order = "acgt-";
		int seqLength = getSeqLength();
		for (int i = 0; i < seqLength; i++) {
			if (isExcludedSite(i)) continue;
			if (!isOutgroupAvailableAtSite(i)) continue;

			// Raw symbols are compared case-sensitively, so a lowercase and an uppercase copy of
			// the same base are not skipped here.
			if (seq.charAt(i) == outgroupSeq.charAt(i)) continue;

			// now the OTU site is different from the wildtype.
			char wildTypeC = outgroupSeq.charAt(i);
			char mutationC = seq.charAt(i);
			if (Mutation.isTransition(wildTypeC, mutationC)) {
				P++;
			}
			if (Mutation.isTransversion(wildTypeC, mutationC)) {
				Q++;
			}
		}

		int length = getAnalyzedSeqLength(true);
		// P and Q become proportions of the sites where the outgroup has a plain base. If there
		// are no such sites, length is 0 and both become NaN.
		P /= length;
		Q /= length;

		double alpha = 2.0;
		double w1 = 1 - 2 * P - Q;
		double w2 = 1 - 2 * Q;

		double c1 = Math.pow(w1, -(1.0 / alpha + 1.0));
		double c2 = Math.pow(w2, -(1.0 / alpha + 1.0));
		double c3 = (c1 + c2) / 2.0;
		double c4 = (c1 - c2) / 2.0;

		double s = alpha / 2.0 * (Math.pow(w1, -1 / alpha) - 0.5 * Math.pow(w2, -1 / alpha) - 0.5);
		double v = alpha / 2.0 * (Math.pow(w2, -1 / alpha) - 1);

		double R = s / v;
		double c5 = c1 / v;
		double c6 = (c4 - R * c2) / v;

		// Kimura two-parameter distance with gamma shape alpha = 2, multiplied by the analyzed
		// length so the result is a count, not a per-site value. Example: P = 0.1 and Q = 0.05
		// give w1 = 0.75 and w2 = 0.9, and 0.75^-0.5 + 0.5 * 0.9^-0.5 - 1.5 = 0.182 per site,
		// which is 18.2 over 100 sites. w1 and w2 must stay positive, or the powers give NaN or
		// infinity.
		double divergence = length * alpha / 2.0 * (Math.pow(w1, -1 / alpha) + 0.5 * Math.pow(w2, -1 / alpha) - 1.5);

		return divergence;
	}

	/**
	 * calculates divergence between the outgroup and haplotypes
	 * 
	 * @return &hat;K
	 */
	public double getDivergence() {
		double P = 0.0;
		double Q = 0.0;

		String order = "acgt-";
		int seqLength = getSeqLength();
		for (int i = 0; i < seqLength; i++) {
			if (isExcludedSite(i)) continue;
			if (!isOutgroupAvailableAtSite(i)) continue;
			int[] otuStatus = getOtuSeqStatus(i, order);
			String outgroupSeq = getOutgroup().getSeq();
			// isOutgroupAvailableAtSite accepted only a, c, g or t, so wildType is 0..3.
			int wildType = order.indexOf(Character.toLowerCase(outgroupSeq.charAt(i)));

			// A site counts as a substitution only when no sampled copy carries the outgroup base.
			// If any copy keeps it, the site is treated as conserved.
			if (otuStatus[wildType] == 0) { // not conserved
				// get the mutation
				int j = 0;
				// When several alleles are present, the last one in "acgt-" order is taken as the
				// mutation.
				for (int k = 0; k < otuStatus.length; k++) {
					if (otuStatus[k] > 0) {
						j = k;
					}
				}
				char wildTypeC = order.charAt(wildType);
				char mutationC = order.charAt(j);
				if (Mutation.isTransition(wildTypeC, mutationC)) {
					P++;
				}
				if (Mutation.isTransversion(wildTypeC, mutationC)) {
					Q++;
				}
			}
		}

		int length = getAnalyzedSeqLength(true);
		P /= length;
		Q /= length;

		double alpha = 2.0;
		double w1 = 1 - 2 * P - Q;
		double w2 = 1 - 2 * Q;

		double c1 = Math.pow(w1, -(1.0 / alpha + 1.0));
		double c2 = Math.pow(w2, -(1.0 / alpha + 1.0));
		double c3 = (c1 + c2) / 2.0;
		double c4 = (c1 - c2) / 2.0;

		double s = alpha / 2.0 * (Math.pow(w1, -1 / alpha) - 0.5 * Math.pow(w2, -1 / alpha) - 0.5);
		double v = alpha / 2.0 * (Math.pow(w2, -1 / alpha) - 1);

		double R = s / v;
		double c5 = c1 / v;
		double c6 = (c4 - R * c2) / v;

		// Same formula as getDistanceToOutgroup(String, String), but P and Q here count sites, not
		// haplotypes.
		double divergence = length * alpha / 2.0 * (Math.pow(w1, -1 / alpha) + 0.5 * Math.pow(w2, -1 / alpha) - 1.5);

		return divergence;
	}

	/**
	 * @param outgroupStatus whether only sites with or only sites without an available outgroup sequence are counted
	 * @return pattern[sizeA][sizeE], the number of derived alleles carried by sizeA members of population1 and sizeE members of population2
	 */
	public int[][] getSharedPolymorphism(boolean outgroupStatus, PopulationIdentifier population1, PopulationIdentifier population2) {
		int sampleSize = getSampleSize();
		// This counts haplotype entries, while sizeA and sizeE below sum getCount(). The matrix is
		// therefore sized for one copy per entry.
		int nA = getSampleSize(population1);
		int nE = getSampleSize(population2);
		int[][] pattern = new int[nA + 1][];
		for (int i = 0; i < pattern.length; i++) {
			pattern[i] = new int[nE + 1];
		}
		String order = "acgt-";
		int seqLength = getSeqLength();
		for (int i = 0; i < seqLength; i++) {
			if (isExcludedSite(i)) continue;
			if (outgroupStatus != isOutgroupAvailableAtSite(i)) continue;
			int[] otuStatus = getOtuSeqStatus(i, order);
			int wildType = 0;
			if (!this.isOutgroupAvailableAtSite(i)) {
				// take the most frequent allele as wildtype
				for (int j = 1; j < otuStatus.length; j++) {
					if (otuStatus[wildType] < otuStatus[j]) wildType = j;
				}
			} else {
				String outgroupSeq = getOutgroup().getSeq();
				wildType = order.indexOf(Character.toLowerCase(outgroupSeq.charAt(i)));
			}
			if (otuStatus[wildType] == 0 && countNumOfOtuStatus(otuStatus) > 1) { // the outgroup allele is absent from the sample; reset the wildtype to the most frequent allele
				for (int j = 1; j < otuStatus.length; j++) {
					if (otuStatus[wildType] < otuStatus[j]) wildType = j;
				}
			}
			// now we get wildtype, and otuStatus
			for (int j = 0; j < otuStatus.length; j++) {
				if (j == wildType) continue;
				if (otuStatus[j] > 0 && otuStatus[j] < sampleSize) { // segregating sites
					int sizeE = 0;
					int sizeA = 0;
					for (int k = 0; k < haps.size(); k++) {
						Haplotype hap = (Haplotype) haps.get(k);
						if (Character.toLowerCase(hap.seq.charAt(i)) == order.charAt(j)) {
							if (isBelongTo(hap, population1)) sizeA += hap.getCount();
							if (isBelongTo(hap, population2)) sizeE += hap.getCount();
						}
					}
					// The sums differ when a carrier belongs to neither population or to both. The
					// entry is counted anyway.
					if (sizeE + sizeA != otuStatus[j]) {
						System.out.println("Warning! sizeE + sizeA != otuStatus[j]! " + sizeE + " " + sizeA + " " + otuStatus[j] + " pos = " + i);
						System.out.println("    Name of locus = " + ((Haplotype) haps.get(0)).getName());
					}
					pattern[sizeA][sizeE]++;
				}
			}
		}
		return pattern;
	}

	public Object getSharedPolymorphism(boolean outgroupStatus, PopulationIdentifier[] populations) {
		int totalSampleSize = getSampleSize();
		int[] dimensions = new int[populations.length];
		for (int i = 0; i < populations.length; i++) {
			int n = getSampleSize(populations[i]);
			dimensions[i] = n + 1;
		} // dimensions[0] is a length along X axis
		IntegerArray pattern = new IntegerArray(dimensions);
		String order = "acgt-";
		int seqLength = getSeqLength();
		for (int i = 0; i < seqLength; i++) {
			if (isExcludedSite(i)) continue;
			if (outgroupStatus != isOutgroupAvailableAtSite(i)) continue;
			int[] otuStatus = getOtuSeqStatus(i, order);
			int wildType = 0;
			if (!this.isOutgroupAvailableAtSite(i)) {
				// take the most frequent allele as wildtype
				for (int j = 1; j < otuStatus.length; j++) {
					if (otuStatus[wildType] < otuStatus[j]) wildType = j;
				}
			} else {
				String outgroupSeq = getOutgroup().getSeq();
				wildType = order.indexOf(Character.toLowerCase(outgroupSeq.charAt(i)));
			}
			if (otuStatus[wildType] == 0 && countNumOfOtuStatus(otuStatus) > 1) { // the outgroup allele is absent from the sample; reset the wildtype to the most frequent allele
				for (int j = 1; j < otuStatus.length; j++) {
					if (otuStatus[wildType] < otuStatus[j]) wildType = j;
				}
			}
			// now we get wildtype, and otuStatus
			for (int j = 0; j < otuStatus.length; j++) {
				if (j == wildType) continue;
				if (otuStatus[j] > 0 && otuStatus[j] < totalSampleSize) { // segregating sites
					int[] sizes = new int[populations.length];
					for (int k = 0; k < haps.size(); k++) {
						Haplotype hap = (Haplotype) haps.get(k);
						if (Character.toLowerCase(hap.seq.charAt(i)) == order.charAt(j)) {
							for (int p = 0; p < populations.length; p++) {
								// A carrier that belongs to several populations adds to each of
								// them.
								if (isBelongTo(hap, populations[p])) sizes[p] += hap.getCount();
							}
						}
					}
					pattern.sum(sizes, 1);
				}
			}
		}
		int[] element = new int[populations.length];
		// clear the cell where the allele is absent from all populations
		pattern.setValue(element, 0);
		// clear the cell where the allele is fixed in all populations
		for (int i = 0; i < populations.length; i++) {
			// dimensions[i]-1 is the population's size, so this cell is the allele carried by
			// every member of every population.
			element[i] = dimensions[i] - 1;
		}
		pattern.setValue(element, 0);
		return pattern.getArray();
	}

	public int getSizeOf(int index, char derivedAllele) {
		return getSizeOf(index, derivedAllele, null);
	}

	/**
	 * @param index
	 * @param derivedAllele
	 * @param population null to consider the entire data
	 */
	public int getSizeOf(int index, char derivedAllele, PopulationIdentifier population) {
		int size = 0;
		for (int k = 0; k < haps.size(); k++) {
			Haplotype hap = (Haplotype) haps.get(k);
			if (Character.toLowerCase(hap.seq.charAt(index)) == Character.toLowerCase(derivedAllele)) {
				// Comparison ignores case on both sides, and a null population counts every
				// haplotype.
				if (population == null) { // count the size
					size += hap.getCount();
				} else {
					if (isBelongTo(hap, population)) {
						size += hap.getCount();
					}
				}
			}
		}
		return size;
	}

	public boolean isBelongTo(Haplotype hap, PopulationIdentifier population) {
		String name = hap.getName();
		return population.identify(name);
	}

	public int getSampleSize(PopulationIdentifier population) {
		int sampleSize = 0;
		for (int i = 0; i < haps.size(); i++) {
			Haplotype hap = (Haplotype) haps.get(i);
			if (isBelongTo(hap, population)) {
				sampleSize++;
			}
		}
		return sampleSize;
	}
}
