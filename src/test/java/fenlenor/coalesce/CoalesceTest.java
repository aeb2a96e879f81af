/*
 * Tests the coalescent simulators Panmixia and LabeledPanmixia under six demography models. check
 * and mutations walk a generated tree, validating its shape and totalling its branch lengths and
 * mutations. models pairs each model with a hand-written relative coalescence rate, which
 * expectedT2 turns into the expected two-gene coalescence time. The test compares simulated
 * two-gene means with these values and, for larger samples, checks that the per-size and
 * shared-branch tables add up to the whole tree.
 */
package fenlenor.coalesce;

import static org.junit.Assert.*;

import fenlenor.populationModel.*;
import fenlenor.tree.Node;
import java.util.function.DoubleUnaryOperator;
import org.junit.Test;

public class CoalesceTest {

	/** Checks a binary ultrametric tree with sizes and lengths (times over scale) in step; returns
	 * its length. */
	public static double check(Node node, double parentTime, double scale) {
		double length = node.getBranch().getLength();
		// The root is checked with parentTime equal to its own time, so its branch must have
		// length 0 and the returned total is the tree length below it.
		assertEquals((parentTime - node.getTime()) / scale, length, 1e-9);
		assertTrue(length >= 0);
		if (node.getChildCount() == 0) {
			// Every leaf sits at time 0, which makes the tree ultrametric.
			assertEquals(0, node.getTime(), 0);
			assertEquals(1, ((fenlenor.tree.DefaultNode) node).getSize());
			return length;
		}
		assertEquals(2, node.getChildCount());
		int size = 0;
		for (int i = 0; i < 2; i++) {
			length += check(node.getChildAt(i), node.getTime(), scale);
			size += ((fenlenor.tree.DefaultNode) node.getChildAt(i)).getSize();
		}
		assertEquals(size, ((fenlenor.tree.DefaultNode) node).getSize());
		return length;
	}

	public static int mutations(Node node) {
		int k = node.getBranch().getMutation();
		for (int i = 0; i < node.getChildCount(); i++) k += mutations(node.getChildAt(i));
		return k;
	}

	/** Each model with the relative coalescence rate N0/N(t) its parameters give, by hand. */
	static Object[][] models() {
		JumpBottleneckModel bottleneck = new JumpBottleneckModel();
		bottleneck.setParameters(0.1, 0.2, 5, 2);
		JumpExpansionModel expansion = new JumpExpansionModel();
		expansion.setParameters(0.2, 4);
		ExponentialGrowthModel growth = new ExponentialGrowthModel();
		growth.setParameters(0.1, 0.5, 10);
		BottleneckedExponentialGrowthModel bottleneckedGrowth = new BottleneckedExponentialGrowthModel();
		bottleneckedGrowth.setParameters(0.1, 0.5, 10, 0.5);
		MultipleJumpBottleneckModel multiple = new MultipleJumpBottleneckModel();
		multiple.setParameters(0.1, 0.1, 0.1, 0.1, 5, 3, 0.5, 2);
		// g makes exp(g * 0.5) = 10, so the growth rate climbs from 1 at t = 0.1 to 10 at t = 0.6.
		double g = Math.log(10) / 0.5;
		return new Object[][] {
			{new ConstantModel(), (DoubleUnaryOperator) t -> 1},
			{bottleneck, (DoubleUnaryOperator) t -> t < 0.1 ? 1 : t < 0.3 ? 5 : 2},
			{expansion, (DoubleUnaryOperator) t -> t < 0.2 ? 1 : 4},
			{growth, (DoubleUnaryOperator) t -> t < 0.1 ? 1 : t < 0.6 ? Math.exp(g * (t - 0.1)) : 10},
			{bottleneckedGrowth, (DoubleUnaryOperator) t -> t < 0.1 ? 1 : t < 0.6 ? Math.exp(g * (t - 0.1)) : 0.5},
			{multiple, (DoubleUnaryOperator) t -> t < 0.1 ? 1 : t < 0.2 ? 5 : t < 0.3 ? 0.5 : t < 0.4 ? 3 : 2}};
	}

	/** Asserts the mean of xs within five standard errors of expected. */
	public static void assertMean(String what, double expected, double[] xs) {
		double sum = 0, sq = 0;
		for (double x : xs) { sum += x; sq += x * x; }
		// se comes from the sample's population variance divided by the count.
		double mean = sum / xs.length, se = Math.sqrt((sq / xs.length - mean * mean) / xs.length);
		// The 1e-3 keeps the tolerance above zero when all samples are equal and se is 0.
		assertEquals(what, expected, mean, 5 * se + 1e-3);
	}

	/** E[T2] = integral of exp(-integral of the rate), by the midpoint rule. */
	static double expectedT2(DoubleUnaryOperator rate) {
		double dt = 1e-4, cum = 0, sum = 0;
		// Past t = 0.6 every rate is at least 0.5, so the survival exp(-cum) at 40 is below about
		// exp(-19.7) and the cut-off costs nothing visible.
		for (double t = 0; t < 40; t += dt) {
			double r = rate.applyAsDouble(t + dt / 2);
			// With r held at its midpoint value, this is the exact integral of the survival
			// exp(-cum - r s) over the step; r must not be 0.
			sum += Math.exp(-cum) * (1 - Math.exp(-r * dt)) / r;
			cum += r * dt;
		}
		return sum;
	}

	/** Panmixia and LabeledPanmixia under every model: valid trees, and for two genes the mean
	 * tree length 2E[T2] and number of mutations theta E[T2]. */
	@Test
	public void panmixiaUnderDemographyModels() {
		int reps = 3000;
		double theta = 3;
		for (Object[] m : models()) {
			AbstractDemographyModel model = (AbstractDemographyModel) m[0];
			double expected = expectedT2((DoubleUnaryOperator) m[1]);
			Panmixia p = new Panmixia();
			p.setDemographyModel(model);
			p.setTheta(theta);
			LabeledPanmixia lp = new LabeledPanmixia();
			lp.setDemographyModel(model);
			lp.setTheta(theta);
			for (int round = 0; round < 2; round++) {
				p.setSampleSize(round == 0 ? 2 : 6);
				lp.setSampleSizes(round == 0 ? new int[] {1, 1} : new int[] {3, 0, 2});
				double[][] x = new double[4][reps];
				// The six-gene round only checks that the tables agree, so 20 trees suffice.
				for (int i = 0; i < (round == 0 ? reps : 20); i++) {
					p.generateGenealogy();
					p.generateMutation();
					x[0][i] = check(p.getRoot(), p.getRoot().getTime(), 1);
					x[1][i] = mutations(p.getRoot());
					lp.generateGenealogy();
					lp.generateMutation();
					double l = check(lp.getRoot(), lp.getRoot().getTime(), 1);
					x[2][i] = l;
					x[3][i] = mutations(lp.getRoot());
					if (round == 1) {
						double[][][] shared = (double[][][]) lp.getSharedBranchLengths();
						int[][][] sharedMuts = (int[][][]) lp.getSharedMuts();
						double sum = 0;
						int k = 0;
						// The index ranges cover the counts 0..3 and 0..2 possible from the labels
						// holding 3 and 2 genes, so together the entries must cover the whole tree
						// length.
						for (int a = 0; a <= 3; a++)
							for (int c = 0; c <= 2; c++) {
								sum += shared[a][0][c];
								k += sharedMuts[a][0][c];
							}
						assertEquals(l, sum, 1e-9);
						assertEquals(mutations(lp.getRoot()), k);
						// Branches above exactly one gene carry it from either the first or the
						// third label.
						assertEquals(lp.getBranchLength(1), shared[1][0][0] + shared[0][0][1], 1e-9);
						assertEquals(p.getBranchLength(1) + p.getBranchLength(2) + p.getBranchLength(3)
							+ p.getBranchLength(4) + p.getBranchLength(5), check(p.getRoot(), p.getRoot().getTime(), 1), 1e-9);
					}
				}
				if (round == 0) {
					String name = model.getClass().getSimpleName();
					// Even columns are lengths, expected 2E[T2]; odd columns are mutation counts,
					// expected theta E[T2].
					for (int j = 0; j < 4; j++) assertMean(name, (j % 2 == 0 ? 2 : theta) * expected, x[j]);
				}
			}
		}
	}
}
