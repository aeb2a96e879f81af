package fenlenor.util;

import static org.junit.Assert.*;

import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;
import org.junit.Test;

public class AssignMutationsTest {
	/** Root with leaf a (length 3) and X (1) over leaves b, c (2 each), all lengths times s. */
	static Node[] tree(double s) {
		Node[] v = new Node[5]; // root, a, X, b, c
		for (int i = 0; i < 5; i++) v[i] = new DefaultNode();
		v[0].addChild(v[1]);
		v[0].addChild(v[2]);
		v[2].addChild(v[3]);
		v[2].addChild(v[4]);
		double[] len = {0, 3, 1, 2, 2};
		for (int i = 1; i < 5; i++) v[i].getBranch().setLength(len[i] * s);
		return v;
	}

	static int[] muts(Node[] v) {
		int[] m = new int[v.length];
		for (int i = 0; i < v.length; i++) m[i] = v[i].getBranch().getMutation();
		return m;
	}

	@Test
	public void placesExactlyKInProportionToLength() {
		Node[] v = tree(1);
		int k = 20000;
		new AssignMutations().assignMutations(k, v[0]);
		int[] m = muts(v);
		assertEquals(0, m[0]);
		assertEquals(k, m[1] + m[2] + m[3] + m[4]);
		double[] share = {0, 3 / 8., 1 / 8., 2 / 8., 2 / 8.};
		for (int i = 1; i < 5; i++) assertEquals(share[i], m[i] / (double) k, .02);
		// Over two loci, the second twice as long, takes two thirds of the mutations.
		Node[] w = tree(2);
		v = tree(1);
		v[0].getBranch().setLength(8); // a root's own branch takes no mutation
		new AssignMutations().assignMutations(3000, new Node[] {v[0], w[0]});
		assertEquals(0, muts(v)[0]);
		int m1 = 0, m2 = 0;
		for (int i = 0; i < 5; i++) {
			m1 += muts(v)[i];
			m2 += muts(w)[i];
		}
		assertEquals(3000, m1 + m2);
		assertEquals(2 / 3., m2 / 3000., .04);
	}

	@Test
	public void placesAGivenSpectrum() {
		Node[] v = tree(1);
		AssignMutations am = new AssignMutations();
		assertTrue(am.assignMutations(new int[] {5, 2}, v[0]));
		int[] m = muts(v);
		assertEquals(2, m[2]);
		assertEquals(5, m[1] + m[3] + m[4]);
		GenealogyAnalyzer ga = new GenealogyAnalyzer();
		ga.setGenealogy(v[0]);
		assertEquals((1 * 2 * 5 + 2 * 1 * 2) / 3., ga.getPi(), 1e-12);
		assertEquals(7 / 1.5, ga.getTheta(), 1e-12);
		assertEquals(7, ga.getLengthOfBranchs(1), 1e-12);
		assertEquals(8, ga.getLengthOfTree(), 1e-12);
		assertFalse(am.assignMutations(new int[] {0, 0, 1}, tree(1)[0])); // no branch over 3 tips
	}

	// For 2 degrees of freedom P(X > x) = exp(-x/2), so the upper 5% point is -2 ln .05 = 5.9915.
	@Test
	public void likelihoodRatioTestAtTheChiSquarePercentile() {
		assertEquals(-2 * Math.log(.05), ChiSquarePercentile.percentile(2, .05), .002);
		assertEquals(-2 * Math.log(.01), ChiSquarePercentile.percentile(2, .01), .002);
		assertTrue(LikelihoodRatioTest.test(.1, 1, 2)); // 2 ln 10 = 4.61
		assertFalse(LikelihoodRatioTest.test(.01, 1, 2)); // 9.21
		assertTrue(LikelihoodRatioTest.testViaLogValue(-2.9, 0, 2));
		assertFalse(LikelihoodRatioTest.testViaLogValue(-3, 0, 2));
	}

	// For 1 degree of freedom the upper 99% point (cdf .01) is 1.6e-4, below the first grid point
	// .001, whose cdf .025 already passes .01.
	@Test(timeout = 10000)
	public void chiSquarePercentileBelowTheFirstGridPoint() {
		assertEquals(1.6e-4, ChiSquarePercentile.percentile(1, .99), .002);
	}
}
