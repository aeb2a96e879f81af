package fenlenor.coalesce.multiLoci;

import static fenlenor.coalesce.CoalesceTest.*;
import static org.junit.Assert.*;

import fenlenor.populationModel.ConstantModel;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;
import fenlenor.util.GenealogyAnalyzer;
import org.junit.Test;

public class MultiLociTest {

	static ConstantModel constant(int N0) {
		ConstantModel model = new ConstantModel();
		model.setN0(N0);
		return model;
	}

	/** Runs reps replicates, checks every locus tree and returns the root times [locus][rep]. */
	static double[][] run(MultiLociCoalesce c, int loci, int reps, int n) {
		double[][] t = new double[loci][reps];
		for (int i = 0; i < reps; i++) {
			c.generateGenealogy();
			c.generateMutation();
			for (int locus = 0; locus < loci; locus++) {
				Node root = c.getRoot(locus);
				check(root, root.getTime(), 1);
				assertEquals(n, ((DefaultNode) root).getSize());
				t[locus][i] = root.getTime();
			}
		}
		return t;
	}

	/** NeutralPopulation as its main runs it: per locus the mean pi and Watterson's theta are
	 * theta, and the external branches add up to 2 on average. */
	@Test
	public void neutralPopulation() {
		NeutralPopulation p = new NeutralPopulation();
		p.setSampleSpace(8, 3);
		p.setThetas(new double[] {2, 2, 2});
		p.setPositionsOfNeutralLoci(new double[] {0, 5e-5, 1e-4});
		p.setTypeOfChromosome(0);
		p.setDemographyModel(constant(10000));
		GenealogyAnalyzer ga = new GenealogyAnalyzer();
		int reps = 600;
		double[][][] x = new double[3][3][reps];
		for (int i = 0; i < reps; i++) {
			p.generateGenealogy();
			p.generateMutation();
			for (int locus = 0; locus < 3; locus++) {
				check(p.getRoot(locus), p.getRoot(locus).getTime(), 1);
				ga.setGenealogy(p.getRoot(locus));
				x[locus][0][i] = ga.getPi();
				x[locus][1][i] = ga.getTheta();
				x[locus][2][i] = ga.getLengthOfBranchs(1);
			}
		}
		for (double[][] locus : x) {
			assertMean("pi", 2, locus[0]);
			assertMean("theta", 2, locus[1]);
			assertMean("external length", 2, locus[2]);
		}
	}

	/** Builds a simulator for chromosomes from populations pops (0 or 1), with two loci 2e-5
	 * apart. */
	static MultiLociCoalesce sim(String name, int[] pops) {
		double[] positions = {0, 2e-5};
		double[] thetas = {2, 2};
		int n = pops.length;
		switch (name) {
		case "SymmetricIslandModel": case "SimpleSplittedSubpopulation": {
			SymmetricIslandModel s = name.startsWith("Simple") ? new SimpleSplittedSubpopulation() : new SymmetricIslandModel();
			s.setSampleSpace(2, pops, 2);
			s.setMigrationRate(s instanceof SimpleSplittedSubpopulation ? 0 : 1);
			if (s instanceof SimpleSplittedSubpopulation) ((SimpleSplittedSubpopulation) s).setTimeOfSplit(0.4);
			s.setN0(10000);
			s.setPositionsOfNeutralLoci(positions);
			s.setThetas(thetas);
			return s;
		}
		case "PopulationRecentMigration": {
			PopulationRecentMigration s = new PopulationRecentMigration();
			s.setSampleSpace(2, pops, 2);
			s.setMigrationRate(1);
			s.setParameters(0, 50, 50);
			s.setN(10000);
			s.setPositionsOfNeutralLoci(positions);
			s.setThetas(thetas);
			return s;
		}
		case "PopulationAdmixture": {
			PopulationAdmixture s = new PopulationAdmixture();
			s.setSampleSpace(n, 2);
			s.setParameters(0.2, 0.7, 10000);
			s.setPositionsOfNeutralLoci(positions);
			s.setThetas(thetas);
			return s;
		}
		}
		AbstractCoalesce c;
		if (name.equals("LabeledPanmixia_MultiLoci")) {
			c = new LabeledPanmixia_MultiLoci();
			((LabeledPanmixia_MultiLoci) c).setSampleSpace(pops, 2, 2);
		} else {
			if (name.equals("BalancingSelection")) {
				BalancingSelection b = new BalancingSelection();
				b.setNumOfSmallTimeIntervals(1000);
				c = b;
			} else {
				DoubleSweeps d = new DoubleSweeps();
				d.setFirstBeneficialLocus(1.0, 2000, 0.1);
				d.setSecondBeneficialLocus(0, 2000, 0.5);
				c = d;
			}
			c.setSampleSpace(n, 2);
		}
		c.setPositionsOfNeutralLoci(positions);
		c.setThetas(thetas);
		c.setDemographyModel(constant(10000));
		return c;
	}

	/** Each simulator gives valid trees for every locus; at locus 0 (where any selected site sits)
	 * two genes meet at a mean time worked out by hand: 2 + 1/M from different demes of a two-deme island model, the split time plus 1 without
	 * migration, 1.3214 when a population twice as large splits at 0.2 into two that meet again at
	 * 0.7, 0.25 + 0.5 * 11 when balancing selection (p = 1/2) keeps the two alleles apart for 10,
	 * and about 1 - exp(-0.5) when a sweep at 0.5 takes both, the earlier one being far off. */
	@Test
	public void structuredAndSelectedMultiLoci() {
		Object[][] cases = {{"SymmetricIslandModel", 3.0}, {"SimpleSplittedSubpopulation", 1.4},
			{"PopulationRecentMigration", 3.0},
			{"PopulationAdmixture", 2 * (1 - Math.exp(-0.1)) + Math.exp(-0.1) * 1.25},
			{"LabeledPanmixia_MultiLoci", 1.0}, {"BalancingSelection", 5.75}, {"DoubleSweeps", 1 - Math.exp(-0.5) + 0.003}};
		for (Object[] c : cases) {
			String name = (String) c[0];
			run(sim(name, new int[] {0, 0, 1, 0, 1}), 2, 20, 5);
			double[][] t = run(sim(name, new int[] {0, 1}), 2, 1500, 2);
			assertMean(name, (Double) c[1], t[0]);
		}
	}

	/** A first sweep (alpha 10000, at the site of the locus) that runs its full Ts before the
	 * second one starts takes all ten genes back to one mutant: their tree ends by tau + Ts. */
	@Test
	public void doubleSweepsCompletedFirstSweep() {
		DoubleSweeps d = new DoubleSweeps();
		d.setFirstBeneficialLocus(0, 10000, 0);
		d.setSecondBeneficialLocus(1.0, 10000, 3);
		d.setSampleSpace(10, 1);
		d.setPositionsOfNeutralLoci(new double[] {0});
		d.setThetas(new double[] {2});
		d.setDemographyModel(constant(10000));
		double Ts = 2 * Math.log(20000) / 10000;
		for (int i = 0; i < 100; i++) {
			d.generateGenealogy();
			assertTrue(d.getRoot(0).getTime() <= 1.01 * Ts);
		}
	}

	/** Two genes at a locus rho = 4N0r = 40 off a balanced site (p = 1/2) meet, as in two demes of
	 * half size with migration rho/4 each way, at 1 + 1/rho on average. */
	@Test
	public void balancingSelectionLinkedLocus() {
		BalancingSelection b = new BalancingSelection();
		b.setNumOfSmallTimeIntervals(1000);
		b.setSampleSpace(2, 1);
		b.setPositionsOfNeutralLoci(new double[] {1e-3});
		b.setThetas(new double[] {2});
		b.setDemographyModel(constant(10000));
		assertMean("BalancingSelection linked locus", 1 + 1 / 40.0, run(b, 1, 1500, 2)[0]);
	}

	/** Background selection at tightly linked sites, inside the selected region or 1e-4 outside it:
	 * two genes meet after exp(-U/(2sh)) times 2N0 generations on average, the share of chromosomes
	 * free of deleterious mutations; five genes with N0 = 2, where several pairs merge in one
	 * generation, all stay in the tree. */
	@Test
	public void backgroundSelection() {
		for (double U : new double[] {1e-8, 0.05})
		for (double pos : new double[] {0.2 + 1e-7, 0.2 - 1e-4}) {
			BackgroundSelection b = new BackgroundSelection();
			b.setPositionsOfSelectedLoci(new double[] {0.2, 0.2 + 1e-7, 0.2 + 2e-7});
			b.setPosOfNeutralLocus(pos);
			b.setParameters(U, 0.1, 0.5);
			b.setTheta(2);
			for (int n : new int[] {5, 2}) {
				int N0 = n == 2 ? 300 : 2;
				b.setDemographyModel(constant(N0));
				b.setSampleSize(n);
				double[] t = new double[n == 2 ? 1500 : 20];
				for (int i = 0; i < t.length; i++) {
					b.generateGenealogy();
					b.generateMutation();
					Node root = b.getRoot();
					check(root, root.getTime(), 2 * N0);
					assertEquals(n, ((DefaultNode) root).getSize());
					t[i] = root.getTime() / (2 * N0);
				}
				if (n == 2) assertMean("BackgroundSelection at " + pos, Math.exp(-U / 0.1), t);
			}
		}
	}

	/** A chromosome with three deleterious mutations that keeps two (row 3 of cumQ_ijs set so)
	 * loses any of the three alike. */
	@Test
	public void backgroundSelectionClearsAnyMutation() {
		BackgroundSelection b = new BackgroundSelection();
		b.setPositionsOfSelectedLoci(new double[] {0.2, 0.2 + 1e-7, 0.2 + 2e-7});
		b.cumQ_ijs[3] = new double[] {0, 0, 1, 1};
		int[] cleared = new int[3];
		for (int i = 0; i < 300; i++) {
			boolean[] states = {true, true, true};
			b.decreaseMut_Qijs(states);
			for (int k = 0; k < 3; k++) if (!states[k]) cleared[k]++;
		}
		for (int k = 0; k < 3; k++) assertEquals(100, cleared[k], 40);
	}

	/** After the split the merged lineages recombine from the first event on: with 2 loci far
	 * apart, the two loci rarely coalesce in the same event. */
	@Test
	public void simpleSplittedSubpopulationRecombinesAfterSplit() {
		SimpleSplittedSubpopulation s = new SimpleSplittedSubpopulation();
		s.setSampleSpace(2, new int[] {0, 1}, 2);
		s.setMigrationRate(0);
		s.setTimeOfSplit(0.001);
		s.setN0(10000);
		s.setPositionsOfNeutralLoci(new double[] {0, 0.001});
		s.setThetas(new double[] {2, 2});
		int same = 0;
		for (int i = 0; i < 100; i++) {
			s.generateGenealogy();
			if (s.getRoot(0).getTime() == s.getRoot(1).getTime()) same++;
		}
		assertTrue("same coalescence in " + same + " of 100", same < 50);
	}

	/** Sets a sample of n at neutral loci 0, 0.001 and 0.005 off a sweep at 0 with s = 0.1 in a
	 * population of 10000. */
	static AbstractCoalesce sweep(AbstractCoalesce c, int n) {
		c.setSampleSpace(n, 3);
		c.setThetas(new double[] {10, 10, 10});
		c.setPositionsOfNeutralLoci(new double[] {0, 0.001, 0.005});
		c.setTypeOfChromosome(0);
		c.setDemographyModel(constant(10000));
		return c;
	}

	/** Mean pi per locus against getExpectedPi, with the trees checked and their lengths by size
	 * adding up. */
	static void assertPi(String name, AbstractCoalesce c, int n, int reps) {
		GenealogyAnalyzer ga = new GenealogyAnalyzer();
		double[][] pi = new double[3][reps];
		for (int i = 0; i < reps; i++) {
			c.generateGenealogy();
			c.generateMutation();
			for (int locus = 0; locus < 3; locus++) {
				Node root = c.getRoot(locus);
				double length = check(root, root.getTime(), 1);
				for (int size = 1; size < n; size++) length -= c.getBranchLength(size, locus);
				assertEquals(0, length, 1e-9);
				ga.setGenealogy(root);
				pi[locus][i] = ga.getPi();
			}
		}
		double[] r = {0, 0.001, 0.005};
		for (int locus = 0; locus < 3; locus++) {
			double expected = StrongPositiveSelection.getExpectedPi(r[locus], 0.1, 10000, 10);
			assertEquals(expected, CompletedStrongPositiveSelection.getExpectedPi(r[locus], 0.1, 10000, 10), 0);
			assertMean(name + " locus " + locus, expected, pi[locus]);
		}
	}

	/** A completed hard sweep (StrongPositiveSelection as its main sets it, and
	 * CompletedStrongPositiveSelection), mutations kept off the sweep: pi is theta times
	 * 2r/s alpha^(-2r/s) Gamma(-2r/s, 1/alpha) of getExpectedPi, 0 at the swept site; and a sweep
	 * cut off by noSelectionBeyond. */
	@Test
	public void hardSweeps() {
		StrongPositiveSelection.setMutInHitchhikingPeriod(false);
		CompletedStrongPositiveSelection.setMutInHitchhikingPeriod(false);
		try {
			StrongPositiveSelection strong = new StrongPositiveSelection();
			strong.setBeneficialLocusFreq(0, 2000, 1);
			assertPi("StrongPositiveSelection", sweep(strong, 4), 4, 1200);
			CompletedStrongPositiveSelection completed = new CompletedStrongPositiveSelection();
			completed.setBeneficialLocus(0, 2000, 0);
			assertPi("CompletedStrongPositiveSelection", sweep(completed, 4), 4, 1200);
			// A weak sweep (alpha 20, Ts about 1) cut off by noSelectionBeyond at 0.001: the
			// genealogy is nearly neutral and its branches after 0.001 keep their mutations, so pi
			// at a far locus is theta.
			strong = new StrongPositiveSelection();
			strong.setBeneficialLocusFreq(0, 20, 1);
			strong.setNoSelectionBeyond(0.001);
			completed = new CompletedStrongPositiveSelection();
			completed.setBeneficialLocus(0, 20, 0);
			completed.setNoSelectionBeyond(0.001);
			GenealogyAnalyzer ga = new GenealogyAnalyzer();
			for (AbstractCoalesce c : new AbstractCoalesce[] {strong, completed}) {
				sweep(c, 4);
				double[] pi = new double[400];
				for (int i = 0; i < pi.length; i++) {
					c.generateGenealogy();
					c.generateMutation();
					ga.setGenealogy(c.getRoot(2));
					pi[i] = ga.getPi();
				}
				assertMean(c.getClass().getSimpleName() + " cut off", 10, pi);
			}
		} finally {
			StrongPositiveSelection.setMutInHitchhikingPeriod(true);
			CompletedStrongPositiveSelection.setMutInHitchhikingPeriod(true);
		}
	}

	/** A sweep from standing variation at frequency 1/(2N) is a hard sweep; from frequency 0.01
	 * its trees stay valid (no branch ends before it starts). */
	@Test
	public void positiveSelectionOnStandingVariation() {
		PositiveSelectionOnStandingVariation p = new PositiveSelectionOnStandingVariation();
		p.setBeneficialLocusFreq(0, 2000, 1);
		p.setFreqOfStandingVariation(5e-5);
		PositiveSelectionOnStandingVariation.setMutInHitchhikingPeriod(false);
		try {
			assertPi("PositiveSelectionOnStandingVariation", sweep(p, 4), 4, 1200);
		} finally {
			PositiveSelectionOnStandingVariation.setMutInHitchhikingPeriod(true);
		}
		p.setFreqOfStandingVariation(0.01);
		run(sweep(p, 12), 3, 3000, 12);
	}

	/** From standing variation at frequency 1 the neutral walk starts one copy below fixation:
	 * it is a fixation path backwards, 4N generations (2 in units of 2N) long on average. */
	@Test
	public void standingVariationAtFrequencyOne() {
		PositiveSelectionOnStandingVariation p = new PositiveSelectionOnStandingVariation();
		ConstantModel model = constant(1000);
		model.setChromosomeType(0);
		p.setDemographyModel(model);
		double[] t = new double[200];
		for (int i = 0; i < t.length; i++) t[i] = p.simulateTrajectoryOfNeutralAllele(1.0, 0).length / 2000.0;
		assertMean("trajectory length", 2, t);
	}

	/** SplitPopulationUnderSelection as its main sets it (4 genes from each of two demes, a sweep
	 * in deme 0 at the site of locus 0): deme 0's genes at locus 0 meet within the sweep. Without
	 * selection or split, the SFS at locus 0 is the neutral theta/i the main compares with. */
	@Test
	public void splitPopulationUnderSelection() {
		int[] pops = {0, 0, 0, 0, 1, 1, 1, 1};
		GenealogyAnalyzer ga = new GenealogyAnalyzer();
		for (double alpha : new double[] {5000, 0}) {
			SplitPopulationUnderSelection s = new SplitPopulationUnderSelection();
			s.setPositionsOfNeutralLoci(new double[] {0, 1e-5, 2e-5});
			s.setSampleSpace(3, pops, 2);
			s.setThetas(new double[] {10, 10, 10});
			s.setBeneficialLocus(0, alpha, 0);
			s.setTypeOfChromosome(0);
			s.setDemographies(new ConstantModel[] {constant(10000), constant(10000)});
			if (alpha == 0) s.setTimeOfSplit(0);
			int reps = alpha > 0 ? 50 : 1000;
			double[][] sfs = new double[7][reps];
			for (int i = 0; i < reps; i++) {
				s.generateGenealogy();
				s.generateMutation();
				for (int locus = 0; locus < 3; locus++) check(s.getRoot(locus), s.getRoot(locus).getTime(), 1);
				Node root = s.getRoot(0);
				if (alpha > 0) assertTrue(clade(root, 2 * Math.log(2e5) / alpha));
				ga.setGenealogy(root, true);
				for (int size = 1; size < 8; size++) sfs[size - 1][i] = ga.getNumOfMutations(size);
			}
			if (alpha == 0) for (int size = 1; size < 8; size++) assertMean("size " + size, 10.0 / size, sfs[size - 1]);
		}
	}

	/** Whether a node no older than maxTime has deme 0's four genes and no other below it. */
	static boolean clade(Node node, double maxTime) {
		int[] sizes = ((DefaultNode) node).getSizes();
		if (sizes[0] == 4 && sizes[1] == 0 && node.getTime() <= maxTime) return true;
		for (int i = 0; i < node.getChildCount(); i++) if (clade(node.getChildAt(i), maxTime)) return true;
		return false;
	}
}
