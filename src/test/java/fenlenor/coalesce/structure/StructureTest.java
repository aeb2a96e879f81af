/*
 * Tests structured-population simulators through one adapter: sim configures a simulator chosen by
 * name and returns a function that runs one replicate, yielding its root and its branch lengths
 * classified by population. The tests check three things. Trees must be valid and have the
 * expected number of genes. The nested classified lengths must sum to the tree length that check
 * returns. The mean time at which one gene from each place first meets must equal a value worked
 * out by hand. Every replicate reuses the same configured simulator.
 */
package fenlenor.coalesce.structure;

import static fenlenor.coalesce.CoalesceTest.*;
import static org.junit.Assert.*;

import fenlenor.populationModel.ConstantModel;
import fenlenor.populationModel.JumpExpansionModel;
import fenlenor.tree.Node;
import java.util.function.IntFunction;
import org.junit.Test;

public class StructureTest {

	/**
	 * Walks nested Object arrays down to double[] leaves and adds every entry, so {{1, 2}, {3}}
	 * gives 6; a leaf of any other type fails the cast.
	 */
	static double sum(Object a) {
		double s = 0;
		if (a instanceof double[]) for (double x : (double[]) a) s += x;
		else for (Object o : (Object[]) a) s += sum(o);
		return s;
	}

	/** Sample sizes {a, b}; M the migration rate, tau the split time. Each runs one replicate and
	 * returns {root, branch lengths classified by population}. */
	static IntFunction<Object[]> sim(String name, int a, int b, double M, double tau) {
		String[] names = {"A", "B"};
		int[] n = {a, b};
		// Left at its default parameters; no N0 is set here.
		ConstantModel constant = new ConstantModel();
		switch (name) {
		case "SinglePopulation": {
			SinglePopulation s = new SinglePopulation();
			JumpExpansionModel expansion = new JumpExpansionModel();
			expansion.setParameters(0.2, 4);
			s.setSampleSizes(n, names, expansion);
			s.setTheta(3);
			// The int argument is ignored; each call generates a new genealogy and mutations on
			// the same simulator.
			return i -> { s.generateGenealogy(); s.generateMutation(); return new Object[] {s.getGenealogy(), s.getClassifiedBranchLengthes()}; };
		}
		case "SubdividedPopulations": case "SplittedSubpopulations": case "SplittedSubpopulations_ConstantM": {
			// The class is picked from the name's prefix or suffix, and each is handled as a
			// SubdividedPopulations.
			SubdividedPopulations s = name.startsWith("Subdivided") ? new SubdividedPopulations()
				: name.endsWith("M") ? new SplittedSubpopulations_ConstantM() : new SplittedSubpopulations();
			s.setSampleSizes(n, names, constant);
			s.setMigrationRate(M);
			s.setTheta(3);
			if (s instanceof SplittedSubpopulations) {
				((SplittedSubpopulations) s).setTimeOfSplit(tau);
				JumpExpansionModel ref = new JumpExpansionModel();
				ref.setParameters(0.2, 4);
				((SplittedSubpopulations) s).setHistoryOfRefPopulation(ref);
			}
			return i -> { s.generateGenealogy(); s.generateMutation(); return new Object[] {s.getGenealogy(), s.getClassifiedBranchLengthes()}; };
		}
		case "SimpleSplittedPopulations": {
			SimpleSplittedPopulations s = new SimpleSplittedPopulations();
			s.setSampleSizes(n);
			s.setMigrationRate(M);
			s.setTimeOfSplit(tau);
			s.setTheta(3);
			return i -> { s.generateGenealogy(); s.generateMutation(); return new Object[] {s.getGenealogy(), s.getClassifiedBranchLengthes()}; };
		}
		case "BottleneckSplittedPopulations": {
			BottleneckSplittedPopulations s = new BottleneckSplittedPopulations();
			s.setSampleSizes(n);
			s.setMigrationRate(M);
			s.setDemographicParameters(tau, 0.05, 10, new boolean[] {true, false});
			s.setTheta(3);
			return i -> { s.generateGenealogy(); s.generateMutation(); return new Object[] {s.getGenealogy(), s.getClassifiedBranchLengthes()}; };
		}
		case "TwoPopulations": {
			TwoPopulations s = new TwoPopulations();
			s.setSampleSize(a, b);
			s.setReferencePopulation(0.1, 0.1, 5, 2, 3);
			// The time arguments 0.2 and tau - 0.2 sum to tau, matching the expected mean of tau +
			// 0.5 in structuredCoalescents.
			s.setOtherPopulation(0.2, tau - 0.2, 2, 3);
			return i -> { s.generateGenealogy(); s.generateMutation(); return new Object[] {s.getGenealogy(), s.getClassifiedBranchLengthes()}; };
		}
		default: {
			AfricaEuropeAsiaModel2 s = name.endsWith("2") ? new AfricaEuropeAsiaModel2() : new AfricaEuropeAsiaModel3();
			// The third population always contributes one gene, so a shape run of (3, 2) has 6
			// genes and a pair run of (1, 0) still has 2.
			s.setSampleSizes(a, b, 1);
			s.setAncestralPopulation_Bottleneck(0.05, 0.1, 5, 2, 3);
			// In both branches the time arguments sum to tau: 0.1 + 0.1 + (tau - 0.2) here, and
			// 0.1 + (tau - 0.1) below.
			if (name.endsWith("2")) s.setOtherPopulations(0.1, 0.1, tau - 0.2, 2, 3, 4);
			else s.setOtherPopulations(0.1, tau - 0.1, 2, 3, 4, 5);
			return i -> { s.generateGenealogy(); s.generateMutation(); return new Object[] {s.getGenealogy(), s.getClassifiedBranchLengthes()}; };
		}
		}
	}

	/** Each simulator gives valid trees whose classified lengths add up to the tree's length; one
	 * gene from each of two places first meet at a time worked out by hand: 2 + 1/M in an island
	 * model of two demes, the split time plus the ancestral mean wait otherwise. */
	@Test
	public void structuredCoalescents() {
		// ref is the expected pair time under the expansion model: rate 1 up to 0.2, then, for the
		// exp(-0.2) share not yet met, a mean wait of 1/4. That gives 1 - e^-0.2 + e^-0.2 / 4,
		// about 0.386.
		double tau = 0.4, ref = 1 - Math.exp(-0.2) + Math.exp(-0.2) / 4;
		// Entries are name, migration rate, expected mean, and an optional split time. With M =
		// 5000 and the split at 30, the island value 2 + 1/M is about 2.0002, close to the 2.0
		// asserted.
		Object[][] cases = {{"SinglePopulation", 0.0, ref}, {"SubdividedPopulations", 1.0, 3.0},
			{"SplittedSubpopulations", 0.0, tau + ref}, {"SplittedSubpopulations_ConstantM", 0.0, tau + ref},
			{"SimpleSplittedPopulations", 0.0, tau + 1}, {"BottleneckSplittedPopulations", 0.0, tau + 1},
			{"BottleneckSplittedPopulations", 5000.0, 2.0, 30.0},
			{"TwoPopulations", 0.0, tau + 0.5}, {"AfricaEuropeAsiaModel2", 0.0, tau + 0.5},
			{"AfricaEuropeAsiaModel3", 0.0, tau + 0.5}};
		for (Object[] c : cases) {
			String name = (String) c[0];
			// A fourth entry overrides the default split time tau.
			double split = c.length > 3 ? (Double) c[3] : tau;
			// Shape runs use a migration rate of at least 1, while the pair run below uses the
			// case's own rate.
			IntFunction<Object[]> shape = sim(name, 3, 2, Math.max(1, (Double) c[1]), split);
			for (int i = 0; i < 10; i++) {
				Object[] r = shape.apply(i);
				Node root = (Node) r[0];
				// The Africa models add the third population's gene, which is why they expect 6
				// genes instead of 5.
				assertEquals(name, name.startsWith("Africa") ? 6 : 5, ((fenlenor.tree.DefaultNode) root).getSize());
				// check returns the total branch length, and the classified lengths must match it
				// to within 1e-9.
				assertEquals(name, check(root, root.getTime(), 1), sum(r[1]), 1e-9);
			}
			int reps = 3000;
			// Africa models get 0 as the second size because their third population already
			// supplies the second gene.
			IntFunction<Object[]> pair = sim(name, 1, name.startsWith("Africa") ? 0 : 1, (Double) c[1], split);
			double[] t = new double[reps];
			for (int i = 0; i < reps; i++) t[i] = ((Node) pair.apply(i)[0]).getTime();
			assertMean(name, (Double) c[2], t);
		}
	}

	/** One sampling location: the classified lengths add up to the tree's length. */
	@Test
	public void singlePopulationOneLocation() {
		SinglePopulation s = new SinglePopulation();
		// With a single location, all branch length should fall into that location's class.
		s.setSampleSizes(new int[] {4}, new String[] {"A"}, new ConstantModel());
		s.generateGenealogy();
		Node root = s.getGenealogy();
		assertEquals(check(root, root.getTime(), 1), sum(s.getClassifiedBranchLengthes()), 1e-9);
	}

	/** One gene in each of two demes four times smaller than the reference meet after 1/M + 2/4
	 * when the migration rate stays M (SplittedSubpopulations_ConstantM), and after 1/(4M) + 2/4
	 * when it scales with the deme size (SplittedSubpopulations). */
	@Test
	public void migrationRateOfSmallerDemes() {
		for (SplittedSubpopulations s : new SplittedSubpopulations[] {new SplittedSubpopulations(), new SplittedSubpopulations_ConstantM()}) {
			JumpExpansionModel small = new JumpExpansionModel();
			// Per the test's description, this makes the demes four times smaller than the
			// reference from time 0.
			small.setParameters(0, 4);
			s.setSampleSizes(new int[] {1, 1}, new String[] {"A", "B"}, small);
			// A split that never comes leaves migration as the only way for the two genes to meet.
			s.setTimeOfSplit(Double.MAX_VALUE);
			double[] t = new double[3000];
			for (int i = 0; i < t.length; i++) {
				s.generateGenealogy();
				t[i] = s.getGenealogy().getTime();
			}
			// With the rate left at its default, 1.5 and 0.75 are the values the formulas above
			// give for M = 1.
			assertMean(s.getClass().getSimpleName(), s instanceof SplittedSubpopulations_ConstantM ? 1.5 : 0.75, t);
		}
	}
}
