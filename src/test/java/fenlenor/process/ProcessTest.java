/*
 * Checks each coalescent process by averaging simulated tree lengths, and sometimes mutation
 * counts. Kingman trees are compared with 2 a_n, where a_n is the harmonic sum to n-1, and
 * two-lineage models with closed forms. Helpers average lengths while checking that no branch is
 * negative, find nodes by integer label and collect leaf sets. Further tests cover the
 * Wright-Fisher table, partitions of 32 lines and clade joins. They also cover constrained
 * genealogies, read from a file or built by hand, whose sizes, mutations and leaf overlaps must
 * match the constraint.
 */
package fenlenor.process;

import static org.junit.Assert.*;

import fenlenor.parameter.*;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;
import java.util.*;
import org.junit.Test;

public class ProcessTest {
	/**
	 * a_n is the sum of 1/i for i = 1..n-1; a_10 = 2.829, so a Kingman tree of 10 has mean length
	 * 2 a_10 = 5.658.
	 */
	static double an(int n) {
		double a = 0;
		for (int i = 1; i < n; i++) a += 1.0 / i;
		return a;
	}

	/** Mean tree length of reps simulations; every branch must be non-negative. */
	static double meanLength(FenlenorProcess p, int reps) {
		double sum = 0;
		for (int r = 0; r < reps; r++) {
			Genealogy g = (Genealogy) p.simulate();
			// Every node's branch is checked inside the averaging loop, so one negative length
			// fails the test.
			for (Object o : g.getAllNodes()) assertTrue(((Node) o).getBranch().getLength() >= 0);
			sum += g.getSummary().treeLength();
		}
		return sum / reps;
	}

	@Test
	public void simpleFenlenorGivesKingmanGenealogy() {
		SimpleFenlenor p = new SimpleFenlenor();
		p.setParameter(new SampleSize(8));
		p.setParameter(new Theta(10.0));
		Genealogy g = (Genealogy) p.simulate();
		assertEquals(8, g.leafSize());
		assertEquals(8, g.getRoot().getSize());
		assertTrue(g.getSummary().mutation() > 0);
		assertTrue(g.getSummary().treeLength() > 0);
	}

	@Test
	public void kingmanMeansMatchCoalescent() {
		KingmanFenlenor p = new KingmanFenlenor();
		p.setParameter(new SampleSize(10));
		p.setParameter(new Theta(2.0));
		double sumK = 0, sumL = 0;
		for (int r = 0; r < 3000; r++) {
			Genealogy g = (Genealogy) p.simulate();
			sumK += g.getSummary().mutation();
			sumL += g.getSummary().treeLength();
		}
		// Tolerances are 5% of the expectation for tree length and 6% for the mutation count.
		assertEquals(2 * an(10), sumL / 3000, 0.05 * 2 * an(10));
		assertEquals(2 * an(10), sumK / 3000, 0.06 * 2 * an(10)); // theta*a_n
	}

	@Test
	public void jumpChangeTwoLineages() {
		JumpChange p = new JumpChange();
		p.setParameter(new SampleSize(2));
		p.setParameters(0.5, 4);
		// The pair coalesces at rate 1 until 0.5, which contributes 1 - e^-0.5 = 0.3935. It
		// survives to that point with probability e^-0.5 = 0.6065 and then waits a mean of 1/4.
		// Doubling the mean time for two branches gives 2(0.3935 + 0.1516) = 1.090.
		double e = 2 * (1 - Math.exp(-0.5) + Math.exp(-0.5) / 4);
		assertEquals(e, meanLength(p, 20000), 0.04 * e);
	}

	@Test
	public void jumpBottleneckTwoLineages() {
		JumpBottleneck p = new JumpBottleneck();
		p.setParameter(new SampleSize(2));
		p.setParameters(0.2, 0.1, 5, 0.5);
		// Rate 1 runs until 0.2, then rate 5 for 0.1, adding (1 - e^-0.5)/5 = 0.0787. Past that,
		// survival e^-0.5 leaves a mean wait of 1/0.5. So after = 1.2918, and e = 2(0.1813 +
		// 0.8187 * 1.2918) = 2.478.
		double after = (1 - Math.exp(-0.5)) / 5 + Math.exp(-0.5) / 0.5;
		double e = 2 * (1 - Math.exp(-0.2) + Math.exp(-0.2) * after);
		assertEquals(e, meanLength(p, 20000), 0.04 * e);
	}

	@Test
	public void exponentialChangeTwoLineages() {
		ExponentialChange p = new ExponentialChange();
		p.setParameter(new SampleSize(2));
		p.setParameter(new Exponential.ChangeTime(0.5));
		p.setParameter(new Exponential.NRatio(0.25));
		// hazard exp(r s) up to 0.5, then 0.25; E[T] = integral of the survival
		double r = Math.log(0.25) / 0.5, e = 0, h = 0.5 / 1000;
		for (int i = 0; i < 1000; i++) e += h * Math.exp(-(Math.exp(r * (i + 0.5) * h) - 1) / r);
		// Past 0.5 the hazard stays at 0.25. The survival at 0.5, exp(-(0.25 - 1)/r), about 0.763,
		// times the mean wait 1/0.25 completes E[T].
		e = 2 * (e + Math.exp(-(0.25 - 1) / r) / 0.25);
		assertEquals(e, meanLength(p, 20000), 0.04 * e);
	}

	@Test
	public void logisticGrowthAtConstantSizeIsKingman() {
		LogisticGrowth p = new LogisticGrowth();
		p.setParameter(new SampleSize(6));
		p.setParameter(new Logistic.Nmin(100.0));
		// Only Nmin is set, and the expectation is plain Kingman: 2 a_6 = 4.567.
		assertEquals(2 * an(6), meanLength(p, 4000), 0.06 * 2 * an(6));
	}

	/** A wait drawn less than two steps after the sampling time, where the binary search has one
	 * step below x0, is finite. */
	@Test
	public void logisticGrowthWaitNearSamplingTime() {
		LogisticGrowth p = new LogisticGrowth();
		// XtUpdate is called directly, with no parameters set, before ran_tn reads Ts, step and
		// maxT.
		p.XtUpdate();
		for (int r = 0; r < 1000; r++) {
			double t = p.ran_tn(8, p.Ts - p.step * p.maxT, p.Ts - 1.5 * p.step);
			assertTrue("wait " + t, t >= 0 && t < Double.POSITIVE_INFINITY);
		}
	}

	@Test
	public void multiPopulationTwoLineages() {
		MultiPopulation p = new MultiPopulation();
		p.setParameter(new MultiPopulations.SampleSizes(new int[] {1, 1}));
		p.setParameter(new MultiPopulations.DivergenceTime(Double.MAX_VALUE));
		p.setParameter(new MultiPopulations.MigrationRate(1.0));
		assertEquals(4, meanLength(p, 8000), 0.2); // 2(1 + 1/m): migrate, then coalesce at mean 1
		// With migration 0 and divergence at 0.5, the two lineages can only meet once the islands
		// have joined.
		p.setParameter(new MultiPopulations.MigrationRate(0.0));
		p.setParameter(new MultiPopulations.DivergenceTime(0.5));
		assertEquals(3, meanLength(p, 8000), 0.15); // 2(T + 1)
		p.setParameter(new MultiPopulations.SampleSizes(new int[] {3, 4}));
		assertEquals(7, ((Genealogy) p.simulate()).leafSize());
	}

	@Test
	public void multiPopulationSingleIsland() {
		MultiPopulation p = new MultiPopulation();
		p.setParameter(new MultiPopulations.SampleSizes(new int[] {5}));
		p.setParameter(new MultiPopulations.MigrationRate(1.0));
		assertEquals(2 * an(5), meanLength(p, 4000), 0.1 * 2 * an(5)); // migration has nowhere to go: Kingman
	}

	@Test
	public void wrightFisherWithSwitch() {
		WrightFisher p = new WrightFisher();
		p.setParameter(new SampleSize(10));
		p.setParameter(new Ne(100));
		p.setSwitch(0.05); // alpha(4,100) = 0.0589 is the first above 0.05, so the table ends at 8
		assertEquals(9, p.ec.cumu.length);
		assertEquals(2 * an(10), meanLength(p, 2000), 0.1 * 2 * an(10));
		Set<String> seen = new HashSet<>();
		// add returns false on a repeat, so each configuration in the table must be distinct; the
		// message shows the repeated one.
		for (int[] c : p.ec.config) assertTrue(Arrays.toString(c), seen.add(Arrays.toString(c)));
	}

	@Test
	public void partitionsOf32LinesIncludeTopLine() {
		int[] ones = new int[32];
		Arrays.fill(ones, 1);
		Partition p = new Partition();
		// findAll must succeed for 32 lines of size 1; part 0 then holds 32 * 31 / 2 = 496 pairs.
		assertTrue(p.findAll(32, ones, new int[] {2, 32}));
		assertEquals(32 * 31 / 2, p.getPartNumber(0)); // every pair of lines
		assertEquals(-1, p.getPartition(1, 0)); // all 32 lines
	}

	/** Clades of sizes 2 and 2 among four lines: once lines 0 and 1 join, lines 2 and 3 must join next. */
	@Test
	public void joiningOneCladeKeepsTheOtherOpen() {
		CompatibilityTester t = new CompatibilityTester();
		assertTrue(t.isCompatible(4, new int[] {1, 1, 1, 1}, new int[] {2, 2}));
		assertEquals(2, t.join(0, 1));
		// Once the first clade is closed, index 0 joins nothing and only the pair at indices 1 and
		// 2 is joinable.
		assertFalse(t.isJoinable(0, 1) || t.isJoinable(0, 2));
		assertTrue(t.isJoinable(1, 2));
	}

	static Node labelled(Genealogy g, int label) {
		for (Object o : g.getAllNodes())
			if (Integer.valueOf(label).equals(((Node) o).getUserObject())) return (Node) o;
		throw new AssertionError("no node labelled " + label);
	}

	static Set<Object> leaves(Node n, Set<Object> s) {
		// A childless node adds itself and every node recurses into all its children, so the set
		// ends up with every leaf below n.
		if (n.getChildCount() == 0) s.add(n);
		for (int i = 0; i < n.getChildCount(); i++) leaves(n.getChildAt(i), s);
		return s;
	}

	@Test
	public void constrainedFenlenorFromFile() {
		// The constraint file is read from beside this class on the classpath. The mean length of
		// 400 constrained trees is compared with 2 a_10.
		Constraint c = Constraint.read(getClass().getResource("constraint.txt").getPath());
		assertEquals(2 * an(10), meanLength(assertConstraintsHold(c), 400), 0.1 * 2 * an(10));
	}

	/** 50 genealogies of 10 drawn under c, each with every size, mutation and relation of c. */
	static ConstrainedFenlenor assertConstraintsHold(Constraint c) {
		ConstrainedFenlenor p = new ConstrainedFenlenor();
		p.setParameter(new SampleSize(10));
		p.setParameter(new ConstraintSet(c));
		for (int r = 0; r < 50; r++) {
			Genealogy g = p.generateGenealogy();
			for (Constraint.Size s : c.getSizes()) {
				// Each sized label must name a node with that many leaves and with that many
				// mutations on its branch.
				assertEquals(s.size, labelled(g, s.number).getSize());
				assertEquals(s.mutation, labelled(g, s.number).getBranch().getMutation());
			}
			for (Constraint.Relation rel : c.getRelations()) {
				Set<Object> shared = leaves(labelled(g, rel.numberA), new HashSet<>());
				// Intersecting the two leaf sets leaves the leaves that both labelled nodes cover,
				// and their count must be shareSize.
				shared.retainAll(leaves(labelled(g, rel.numberB), new HashSet<>()));
				assertEquals(rel.toString(), rel.shareSize, shared.size());
			}
		}
		return p;
	}

	/** Three singletons lie in clade 4 (size 4), but clade 5 (size 2) may sit inside it too. */
	@Test
	public void constrainedFenlenorRedrawsWhenSingletonsDoNotFit() {
		Constraint c = new Constraint();
		for (int k = 1; k <= 3; k++) {
			// Labels 1 to 3 are single leaves with no mutation, and each shares its one leaf with
			// clade 4.
			c.addSize(k, 1, 0);
			c.addRelation(k, 4, 1);
		}
		c.addSize(4, 4, 1);
		c.addSize(5, 2, 1);
		c.addSize(6, 8, 1);
		// Clade 6, of 8 leaves, contains all of clade 4 and all of clade 5, while clade 5's place
		// relative to clade 4 is left open.
		c.addRelation(4, 6, 4);
		c.addRelation(5, 6, 2);
		assertConstraintsHold(c);
	}
}
