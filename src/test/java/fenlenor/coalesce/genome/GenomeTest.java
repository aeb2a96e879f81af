/*
 * Tests genome-level coalescent simulators over a constant-size demography. Each replicate's
 * per-locus tree is validated with the check helper imported from CoalesceTest, and its root size
 * is compared with the locus's sample size. For two-gene samples, the mean root time is compared
 * with 1 through assertMean. Root times are divided by a per-chromosome scale so that autosome and
 * X results share one unit. A second test samples the X from two subpopulations and checks that
 * roots are never younger than the split.
 */
package fenlenor.coalesce.genome;

import static fenlenor.coalesce.CoalesceTest.*;
import static org.junit.Assert.*;

import fenlenor.populationModel.ConstantModel;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;
import org.junit.Test;

public class GenomeTest {
	static final int N0 = 40;
	/**
	 * Three loci with uneven rows of 4, 4 and 5 true entries; only ten replicates are run on this
	 * shape and no mean is tested.
	 */
	static final boolean[][] SHAPE = {{true, true, true, false, true}, {true, false, true, true, true}, {true, true, true, true, true}};
	/**
	 * Two loci of two genes each; this is the only shape whose mean root time is asserted.
	 */
	static final boolean[][] PAIR = {{true, true}, {true, true}};

	/** Per locus: the sampled genes' trees are valid, and two genes meet after one time unit
	 * (2N0 generations for autosomes, 1.5N0 for the X) on average whatever the recombination. */
	@Test
	public void genomeCoalescents() {
		for (int c = 0; c < 3; c++) {
			AbstractGenomeCoalesce g = c == 0 ? new AutosomeCoalesce() : c == 1 ? new XChromosomeCoalesce() : new DrosophilaAutosomeCoalesce();
			ConstantModel model = new ConstantModel();
			model.setN0(N0);
			g.setDemographyModel(model);
			// With N0 = 40 the scale is 80 for autosomes and 60 for the X, so a scaled root time
			// averages 1 in both cases.
			double scale = (c == 1 ? 1.5 : 2) * N0;
			String name = g.getClass().getSimpleName();
			for (boolean[][] space : new boolean[][][] {SHAPE, PAIR}) {
				g.setSampleSpace(space);
				g.setPositionsOfLoci(new double[] {0, 0.001, 0.003});
				g.setThetas(new double[] {2, 2, 2});
				// Many replicates are needed only where a mean is tested; SHAPE runs just exercise
				// tree validity.
				int reps = space == PAIR ? 1500 : 10;
				double[][] t = new double[2][reps];
				for (int i = 0; i < reps; i++) {
					g.generateGenealogy();
					g.generateMutation();
					for (int locus = 0; locus < space.length; locus++) {
						Node root = g.getRoot(locus);
						check(root, root.getTime(), scale);
						assertEquals(name, g.getSampleSize(locus), ((DefaultNode) root).getSize());
						// t has two rows, so only loci 0 and 1 are stored; SHAPE's third locus is
						// checked but not recorded.
						if (locus < 2) t[locus][i] = root.getTime() / scale;
					}
				}
				if (space == PAIR) for (double[] x : t) assertMean(name, 1, x);
			}
		}
	}

	/** One gene from each subpopulation can only meet after the split. */
	@Test
	public void twoSubpopulationsOfX() {
		TwoSubpopulations_X x = new TwoSubpopulations_X();
		ConstantModel model = new ConstantModel();
		model.setN0(N0);
		x.setDemographyModel(model);
		x.setSplitTime(0.5);
		x.setPositionsOfLoci(new double[] {0, 0.002});
		x.setThetas(new double[] {2, 2});
		// Indexed by locus, then subpopulation: locus 0 samples 2 and 2 genes and locus 1 samples
		// 2 and 3, which the getSizes assertion below checks as {2, 2 + locus}.
		x.setSampleSpace_twoPops(new boolean[][][] {{{true, true}, {true, false, true}}, {{true, true}, {true, true, true}}});
		for (int i = 0; i < 10; i++) {
			x.generateGenealogy();
			x.generateMutation();
			for (int locus = 0; locus < 2; locus++) {
				DefaultNode root = (DefaultNode) x.getRoot(locus);
				check(root, root.getTime(), 1.5 * N0);
				assertArrayEquals(new int[] {2, 2 + locus}, root.getSizes());
			}
		}
		// One gene per subpopulation at a single locus, so the thetas are cut to one entry to
		// match.
		x.setSampleSpace_twoPops(new boolean[][][] {{{true}, {true}}});
		x.setThetas(new double[] {2});
		double[] t = new double[1500];
		for (int i = 0; i < t.length; i++) {
			x.generateGenealogy();
			t[i] = x.getRoot(0).getTime() / (1.5 * N0);
			// The split at 0.5 is in units of 1.5N0, and genes in different subpopulations cannot
			// meet before it.
			assertTrue(t[i] >= 0.5);
		}
		// The expected 1.5 is the split time 0.5 plus a mean wait of 1 once the two lineages share
		// one population.
		assertMean("TwoSubpopulations_X", 1.5, t);
	}
}
