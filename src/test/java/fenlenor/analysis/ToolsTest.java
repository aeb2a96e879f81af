package fenlenor.analysis;

import static org.junit.Assert.*;

import fenlenor.dna.Sequence;
import fenlenor.process.Constraint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class ToolsTest {
	static Sequence seq(String s, int count, boolean individual) {
		Sequence q = new Sequence(s, s);
		q.setCount(count);
		q.isIndividual(individual);
		return q;
	}

	// With no mutation in the SFS each replicate weighs exp(-theta L); over Kingman trees of n = 8
	// E exp(-theta L) = prod_{k=2..8} (k-1)/(k-1+2 theta). Every labelled node (root, two
	// constrained clades) spreads the same weights over its age bins.
	@Test
	public void ageDensityOfConstrainedGenealogies() {
		List c = new ArrayList();
		c.add(new Constraint.Size(1, 3, 1));
		c.add(new Constraint.Size(2, 2, 1));
		c.add(new Constraint.Relation(1, 2, 2));
		DensityEvent e = runAgeDensity(new AgeDensity(), c, new int[] {100, 200}, new int[8]); // theta = 4 N mu = .4, .8
		double[][][] d = e.getDensity();
		assertEquals(3, d.length);
		for (int nt = 0; nt < 2; nt++) {
			double p = 1;
			for (int k = 1; k < 8; k++) p *= k / (k + .8 * (nt + 1));
			double[] sums = new double[3];
			for (int i = 0; i < 3; i++) sums[i] = Arrays.stream(d[i][nt]).sum() / 2000;
			assertEquals(p, sums[0], .02);
			assertEquals(sums[0], sums[2], 1e-9);
			assertEquals(sums[0] * sums[0], e.getProb()[nt], 1e-9);
		}
	}

	// Sizes above 3 are pooled but carry no mutation, so the pooled term is log 1 = 0 and the weight
	// stays E exp(-theta L); freq[0] reaches the listener as Ktotal.
	@Test
	public void ageDensityWithMergedSizes() {
		AgeDensity ad = new AgeDensity();
		ad.setMerge(3);
		List c = new ArrayList();
		c.add(new Constraint.Size(1, 3, 1));
		DensityEvent e = runAgeDensity(ad, c, new int[] {100}, new int[] {3, 0, 0, 0, 0, 0, 0, 0}); // theta = .4
		double p = 1;
		for (int k = 1; k < 8; k++) p *= k / (k + .8);
		assertEquals(p, Math.sqrt(e.getProb()[0]), .02);
		assertEquals(3, e.Ktotal);
	}

	/** Runs 2000 replicates of n = 8 monitored at 4, mu = .001, and returns the one event fired. */
	static DensityEvent runAgeDensity(AgeDensity ad, List c, int[] ne, int[] freq) {
		ad.setSampleSize(8);
		ad.setMonitorAt(4);
		ad.setConstraint(c);
		ad.setTimeSeed(false);
		ad.setMu(.001);
		ad.setNe(ne, ne);
		ad.setFreq(freq);
		ad.setGroupSize(1);
		ad.setRunNumber(2000);
		ad.setCase(1);
		List<DensityEvent> events = new ArrayList<>();
		ad.addDensityListener(events::add);
		ad.run();
		assertEquals(1, events.size());
		return events.get(0);
	}

	// n = 3 (T3 ~ Exp(3), T2 ~ Exp(1)): of two mutations, both on one leaf branch 5/21, on two leaf
	// branches 4/21, size 1 inside size 2 1/21, size 1 outside it 1/6, both on the inner branch 1/7.
	@Test
	public void linkageOfMutationPairs() {
		assertEquals(5 / 21., Linkage.prob(3, 1, 1, true), 1e-12);
		assertEquals(4 / 21., Linkage.prob(3, 1, 1, false), 1e-12);
		assertEquals(1 / 21., Linkage.prob(3, 1, 2, true), 1e-12);
		assertEquals(1 / 6., Linkage.prob(3, 1, 2, false), 1e-12);
		assertEquals(1 / 7., Linkage.prob(3, 2, 2, true), 1e-12);
		assertEquals(6690 / 94423., Linkage.prob(7, 1, 1, true), 1e-12); // tables rebuilt as n grows from 3 to 7
		assertEquals(2 / 9., Linkage.D(3, 1, 1, true), 1e-12); // p_AB - p_A p_B = 1/3 - 1/9
		double[][] f = Linkage.Distribution_D(6, 1, 5).getFrequency();
		assertEquals(1, Arrays.stream(f[1]).sum(), 1e-9);
	}

	// Group 0 (time 0): AAAA, AAAG, mean distance 1/4; group 1 (day 100): AGAA, AGAG, 3/8 from group 0.
	// Generation time = 100 rate / (3/8 - 1/4); Jukes-Cantor puts d(y) = -3/4 ln(1 - 4y/3) in place of y.
	@Test
	public void gTimeOfTwoSamplingTimes() {
		List s = Arrays.asList(seq("AAAA", 1, false), seq("AAAG", 1, false), seq("AGAA", 1, false), seq("AGAG", 1, false));
		int[] numb = {2, 2, 100};
		double rate = 2.5e-5, ng = 100 * rate / .125;
		String out = StatisticsTest.stdout(() -> assertEquals(ng, GTime.estimate(s, numb, rate, 0, 2), 1e-12));
		assertTrue(out, out.trim().endsWith("per day= " + rate / ng + " per year=" + rate / ng * 365.));
		double d1 = -.75 * Math.log(1 - 1 / 3.), d2 = -.75 * Math.log(1 - 2 / 3.);
		assertEquals(100 * rate / ((d2 - d1) / 2), GTime.estimate(s, numb, rate, 1, 2), 1e-12);
	}

	@Test
	public void occurenceCountsAndNotifies() {
		Occurence oc = new Occurence();
		oc.setNotificationInterval(3);
		int[] a = {1, 2, 60}, b = {2, 2, 50};
		int[] seen = new int[2];
		oc.addPropertyChangeListener(e -> {
			Map m = (Map) e.getNewValue();
			seen[0] = ((Occurence.Count) m.get(new Occurence.Key(a))).getCount();
			seen[1] = ((Occurence.Count) m.get(new Occurence.Key(b))).getCount();
		});
		oc.put(a);
		oc.put(a);
		assertEquals(2, oc.getCount(a));
		assertEquals(0, oc.getCount(b));
		oc.put(b);
		assertArrayEquals(new int[] {2, 1}, seen);
		assertEquals(0, oc.getCount(a));
	}

	@Test
	public void haplotypeDistanceAndFourGametes() {
		List h0 = new ArrayList(Arrays.asList(seq("aa", 3, false), seq("ac", 1, false)));
		List h1 = new ArrayList(Arrays.asList(seq("aa", 1, false), seq("gg", 2, false)));
		// ((3-1)^2/4 + 1^2/1 + 2^2/2) / (2*4)
		assertEquals(.5, Compute.distance(h1, h0), 1e-12);
		List s = new ArrayList(Arrays.asList(seq("aat", 1, false), seq("agt", 1, false), seq("gat", 1, false)));
		assertFalse(RecombinationAnalysis.fourGameteTest(s));
		s.add(seq("ggt", 1, false));
		assertTrue(RecombinationAnalysis.fourGameteTest(s));
	}

	static String show(List<Sequence> l) {
		String s = "";
		for (Sequence q : l) s += q.getSequence() + ":" + q.getCount() + " ";
		return s.trim();
	}

	// "rcgy" unphased is (acgc, gcgt) or (acgt, gcgc); Clark takes the one with a known haplotype,
	// Fu the one nearest the known ones.
	@Test
	public void clarkAndFuPhasing() {
		HaplotypeDecoder hd = new HaplotypeDecoder();
		hd.setSort(true);
		Sequence ind = seq("rcgy", 1, true);
		assertEquals("acgc:2 gcgt:1", show(hd.Clark(new ArrayList(Arrays.asList(seq("acgc", 1, false), ind)))));
		assertEquals(1, ind.getCount());
		List in = new ArrayList(Arrays.asList(seq("acgt", 1, false), seq("gcgc", 1, false), seq("rcgy", 1, true)));
		assertEquals("acgt:2 gcgc:2", show(hd.Fu(in)));
	}

	// Slip 2: two ambiguous sites give four haplotypes.
	@Test
	public void hDecipherEnumeratesEveryPattern() {
		HDecipher dc = new HDecipher();
		dc.setOriginal("aRtY");
		List all = new ArrayList();
		for (String h; (h = dc.nextHaplotype()) != null;) all.add(h);
		assertEquals(Arrays.asList("arty", "artY", "aRty", "aRtY"), all);
	}
}
