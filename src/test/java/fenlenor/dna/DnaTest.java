/*
 * Tests sequence utilities: ambiguity-aware reverse complements, mutation-pattern tallies against
 * an outgroup, site frequency spectra and binary matrices, pairwise distances, consensus and
 * column trimming. It also covers reading haplotype counts from a frequency file and an XML file,
 * and randomly pairing haplotypes into individuals. Inputs are built with seqs from alternating
 * names and sequences, and file inputs are read from the resources folder R.
 */
package fenlenor.dna;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import fenlenor.analysis.StatisticsTest;
import org.junit.Test;

public class DnaTest {
	static final String R = "src/test/resources/readers/";

	/**
	 * Takes name and sequence pairs in turn; an odd number of strings fails on the last name.
	 */
	static List seqs(String... nameSeq) {
		List l = new ArrayList();
		for (int i = 0; i < nameSeq.length; i += 2)
			l.add(new Sequence(nameSeq[i], nameSeq[i + 1]));
		return l;
	}

	@Test
	public void reverseComplementSwapsAmbiguityCodes() {
		// The string is reversed and each code complemented with its case kept: "aGmRwSyk"
		// reversed is kySwRmGa, which becomes mrSwYkCt.
		assertEquals("mrSwYkCt", new Haplotype("aGmRwSyk").reverseComplement());
	}

	@Test
	public void mutationPatternTallies() {
		SequenceUtility su = new SequenceUtility();
		List ind = seqs("s1", "gggggccccc", "s2", "taaaaaaaaa", "s3", "aaaaaaaaaa");
		String s = StatisticsTest.stdout(() -> su.mutationPattern(ind, new Sequence[] {new Sequence("o", "aaaaaaaaaa")}));
		// site 1 carries a->g and a->t (weight 2), sites 2-5 a->g, sites 6-10 a->c
		assertEquals("[[1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0], [2.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0]]",
				Arrays.deepToString(su.dis.getFrequency()));
		// 5 transitions of 11; chi-square (2-1.1)^2/1.1 + 9 (1-1.1)^2/1.1 = 0.9/1.1
		assertTrue(s.contains("Total =11 Transition/Transverion=" + 5 / 6.0));
		// The ratio 5/6.0 above is the 5 a-to-g transitions over the 6 transversions (one a-to-t
		// and five a-to-c); the chi-square value follows the nine characters of "Chisqure=".
		double x2 = Double.parseDouble(s.substring(s.indexOf("Chisqure=") + 9).trim());
		assertEquals(0.9 / 1.1, x2, 1e-12);
	}

	@Test
	public void sfsAndBinaryMatrix() {
		SequenceUtility su = new SequenceUtility();
		List h = seqs("outgroup", "aaaaa", "h1", "gaaaa", "h2", "ggtaa", "h3", "gggac");
		((Sequence) h.get(2)).setCount(2);
		// site 1 fixed (4 of 4), sites 2 and 3 size 3, site 5 size 1
		assertArrayEquals(new int[] {1, 0, 2}, su.getFreqSeq(h));
		// One row per haplotype over the varying sites 2, 3 and 5, with the leading outgroup entry
		// left out and h2's count of 2 ignored: h1 is 000, h2 is 110 (g, t, a) and h3 is 111.
		assertEquals("[000, 110, 111]", Arrays.toString(su.getBinary(h, new Sequence("o", "aaaaa"))));
		// Without the leading outgroup entry, the test expects null instead of a spectrum.
		assertNull(su.getFreqSeq(h.subList(1, 4)));
		// 3 diploid individuals: site 1 has 5 of 6 alleles derived (r = a/g), site 4 has 2
		List d = seqs("outgroup", "aaaa", "i1", "rgaa", "i2", "ggac", "i3", "ggaa");
		// Entry k counts sites with k + 1 derived alleles out of six, so the 2 and the 5 land at
		// indices 1 and 4, and site 2, derived in all six, is not counted.
		assertArrayEquals(new int[] {0, 1, 0, 0, 1}, su.getFreq(d));
	}

	@Test
	public void distancesConsensusTrim() {
		SequenceUtility su = new SequenceUtility();
		List l = seqs("h1", "aaaa", "h2", "aagg", "h3", "tagg");
		((Sequence) l.get(0)).setCount(2);
		// copies h1, h1, h2, h3
		assertEquals("[[0.0], [2.0, 2.0], [3.0, 3.0, 1.0]]", Arrays.deepToString(su.getDistance(l)));
		// The same matrix over distinct haplotypes, with h1's repeat dropped: h1 differs from h2
		// at 2 sites and from h3 at 3, and h2 differs from h3 at 1.
		assertEquals("[[2.0], [3.0, 1.0]]", Arrays.deepToString(su.getHaplotypeDistance(l)));
		// Counts weigh the vote: at site 1, a wins three copies to one.
		assertEquals("aagg", su.consensus(l).getSequence());
		// an N or a gap is left out of its site's count
		assertEquals("accg", su.consensus(seqs("h1", "aNgg", "h2", "a-cg", "h3", "tcc-")).getSequence());
		List t = seqs("s0", "ac-gt", "s1", "acagg", "s2", "tcagt");
		su.setTrimInvariable(true);
		// Columns 1 and 3 are invariant and column 2 holds a gap, so only columns 0 and 4 are
		// kept; their indices are returned and the sequences are cut in place.
		assertArrayEquals(new int[] {0, 4}, su.trim(t));
		assertEquals("at ag tt", ((Sequence) t.get(0)).getSequence() + " " + ((Sequence) t.get(1)).getSequence() + " "
				+ ((Sequence) t.get(2)).getSequence());
	}

	@Test
	public void frequencyFileSetsCounts() {
		SequenceUtility su = new SequenceUtility();
		List l = seqs("h1", "aaaa", "h2", "aagg", "h3", "tagg");
		fenlenor.util.SequenceReader.setHasFreq(false); // the reader's default
		su.setHaplotypeFrequency(l, R + "freq.txt");
		List s = su.getSample(l, R + "freq.txt");
		for (int i = 0; i < 3; i++) {
			// Counts come from freq.txt and are expected both on the list updated in place and on
			// the returned sample; h3 stays in the sample with count 0.
			assertEquals(new int[] {3, 2, 0}[i], ((Sequence) l.get(i)).getCount());
			assertEquals(new int[] {3, 2, 0}[i], ((Sequence) s.get(i)).getCount());
		}
	}

	@Test
	public void sequenceParserKeepsFrequency() {
		// the third sequence lacks its required name: the DTD check stops the parse there
		Sequence[] s = new SequenceParser().getSample(R + "seq.xml").sequences();
		// Only the two sequences parsed before the failing entry are returned.
		assertEquals(2, s.length);
		assertEquals("h1 3 ACGTAC true", s[0].getName() + " " + s[0].getCount() + " " + s[0].getSequence() + " "
				+ s[0].isHaplotypeKnown());
		assertEquals("h2 1 AGGTTT false", s[1].getName() + " " + s[1].getCount() + " " + s[1].getSequence() + " "
				+ s[1].isHaplotypeKnown());
	}

	@Test
	public void makeIndividualsLeavesOddHaplotypeUnpaired() {
		SequenceUtility su = new SequenceUtility();
		List ind = new ArrayList();
		// A lone haplotype has no partner, so no individual is made.
		su.makeIndividuals(seqs("h1", "c"), ind, new java.util.Random(1));
		assertEquals(0, ind.size());
		for (int r = 0; r < 20; r++) {
			// ind is reused without clearing and its size stays 1, so each call leaves only its
			// own pairs in it; of three haplotypes, one pairs and one is left over.
			su.makeIndividuals(seqs("h1", "caa", "h2", "aca", "h3", "aac"), ind, new java.util.Random(r));
			// one pair of distinct haplotypes: exactly two sites differ from a
			assertEquals(1, ind.size());
			assertEquals(1, ((Sequence) ind.get(0)).getSequence().replaceAll("[^a]", "").length());
		}
	}
}
