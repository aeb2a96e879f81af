package fenlenor.analysis;

import static fenlenor.analysis.StatisticsTest.tree;
import static fenlenor.analysis.StatisticsTest.value;
import static org.junit.Assert.*;

import fenlenor.dna.MutationFrequencyImpl;
import fenlenor.parameter.ResultEvent;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.process.SimpleFenlenor;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;
import org.junit.Test;

public class NeutralityTest {
	// Cov(xi_i, xi_j) = delta_ij theta/i + theta^2 S_ij for n = 4, S from the tree lengths
	// (T4 ~ Exp(6), T3 ~ Exp(3), T2 ~ Exp(1); balanced tree with chance 1/3).
	static final double[][] S = {{4 / 9., -1 / 18., 2 / 9.}, {-1 / 18., 7 / 12., -1 / 9.}, {2 / 9., -1 / 9., 2 / 9.}};
	static final int[] XI = {3, 1, 2};
	static final double AN = 11 / 6., THETA = 6 / AN;

	static double sd(double[] c) {
		double v = 0;
		for (int i = 0; i < 3; i++) {
			v += THETA * c[i] * c[i] / (i + 1);
			for (int j = 0; j < 3; j++) v += THETA * THETA * c[i] * c[j] * S[i][j];
		}
		return Math.sqrt(v);
	}

	static double stat(double[] c) {
		return (c[0] * XI[0] + c[1] * XI[1] + c[2] * XI[2]) / sd(c);
	}

	static double[] pi(double d, double d1, double d3) { // pi weights i(n-i)/6, plus d; d1, d3 at sizes 1, 3
		return new double[] {.5 + d + d1, 4 / 6. + d, .5 + d + d3};
	}

	// Each test is sum c_i xi_i / sd with theta = K/a_n on the tree of StatisticsTest (xi = {3,1,2}).
	@Test
	public void linearTestsOnAHandCountedGenealogy() {
		Genealogy g = tree(0, 0, 2, 1, 1, 2);
		double w = 1 / (AN - 1), l = 1 / 3.;
		Object[][] cases = {
			{new TajimaD_Fu(), pi(-1 / AN, 0, 0)}, // pi - thetaW
			{new Fu_and_Li_D(), new double[] {-1, w, w}},
			{new Fu_and_Li_Ds(), new double[] {-.75, 1 / (AN - 4 / 3.), -.75}},
			{new Fu_and_Li_F(), pi(0, -1, 0)},
			{new Fu_and_Li_Fs(), pi(0, -.75, -.75)},
			{new Hprime(), new double[] {l - .5, 2 * l - 4 / 6., 3 * l - .5}}, // thetaL - pi
		};
		for (Object[] c : cases)
			assertEquals(c[0].getClass().getName(), stat((double[]) c[1]), value((AbstractSummaryStatistic) c[0], g), 1e-9);
		assertEquals(stat(new double[] {-1, w, w}), new Fu_and_Li_D().getValue(g.getRoot()), 1e-9);
		ZengE e = new ZengE(); // (thetaL - thetaW) / sd(thetaW)
		double[] c = {l - 1 / AN, 2 * l - 1 / AN, 3 * l - 1 / AN};
		double ze = (11 / 3. - THETA) / sd(c);
		assertEquals(ze, value(e, g), 1e-9);
		assertEquals(ze, e.getValue(g.getRoot()), 1e-9);
		assertEquals(ze, e.getValue(XI), 1e-9);
		// Fay and Wu's H = pi - thetaH, thetaH = 2 sum i^2 xi_i / (n(n-1)) = 25/6.
		FayWuH h = new FayWuH();
		assertEquals(-1, value(h, g), 1e-12);
		assertEquals(-1, h.getValue(g.getRoot()), 1e-12);
		assertEquals(-1, h.getValue(XI), 1e-12);
		// LinearTest with Tajima's weights, fed through resultArrived into its distribution.
		LinearTest t = new LinearTest(4);
		t.coef = pi(-1 / AN, 0, 0);
		t.resultArrived(new ResultEvent(g));
		assertEquals(stat(t.coef), t.getFrequency()[0][0], .005);
	}

	// Slip 12: the explicit forms read varCoef before anything set it; Hprime's takes thetaL.
	@Test
	public void fuAndLiExplicitForms() {
		Fu_and_Li_Ds ds = new Fu_and_Li_Ds();
		ds.setSampleSize(4);
		assertEquals((THETA - 3 * .75) / sd(new double[] {-.75, 1 / (AN - 4 / 3.), -.75}), ds.getValue(6, 3), 1e-9);
		Fu_and_Li_F f = new Fu_and_Li_F();
		f.setSampleSize(4);
		assertEquals((19 / 6. - 3) / sd(pi(0, -1, 0)), f.getValue(3, 19 / 6., 6), 1e-9);
		Hprime h = new Hprime(); // thetaL = 11/3
		h.setSampleSize(4);
		assertEquals(stat(new double[] {1 / 3. - .5, 2 / 3. - 4 / 6., .5}), h.getValue(6, 19 / 6., 11 / 3.), 1e-9);
	}

	/** Fs = ln(S/(1-S)), S = P(K >= k) = sum_{j>=k} |s(n,j)| t^j / (t(t+1)...(t+n-1)), t = pi. */
	static double fs(double t, int n, double stirlingSum) {
		double r = 1;
		for (int i = 0; i < n; i++) r *= t + i;
		double s = stirlingSum / r;
		return Math.log(s / (1 - s));
	}

	// Slips 13 (a larger sample after a smaller one) and 14 (MutationFrequencyImpl's n slots).
	@Test
	public void fuFsOnGenealogySfsAndMutationFrequency() {
		double t = 19 / 6., four = fs(t, 4, 6 * Math.pow(t, 3) + Math.pow(t, 4)); // 3 alleles: A=B, C, D
		Fu_Fs fu = new Fu_Fs();
		assertEquals(four, value(fu, tree(0, 0, 2, 1, 1, 2)), 1e-9);
		double u = 31 / 15.; // pi of {2,1,0,1,1}, n = 6, 5 alleles
		assertEquals(fs(u, 6, 15 * Math.pow(u, 5) + Math.pow(u, 6)), fu.getValue(new int[] {2, 1, 0, 1, 1}, 5), 1e-9);
		MutationFrequencyImpl mf = new MutationFrequencyImpl();
		mf.setSampleSize(4);
		for (int i = 1; i < 4; i++) mf.setMutation(i, XI[i - 1]);
		mf.setAlleleNumber(3);
		assertEquals(four, new Fu_Fs().getValue(mf), 1e-9);
	}

	// On simulated genealogies the Genealogy, root and counted-SFS forms agree, and E[H] = 0.
	@Test
	public void neutralityTestsOnSimulatedGenealogies() {
		SimpleFenlenor sf = new SimpleFenlenor();
		sf.setParameter(new SampleSize(8));
		sf.setParameter(new Theta(5.0));
		FayWuH h = new FayWuH();
		Fu_and_Li_D d = new Fu_and_Li_D();
		ZengE e = new ZengE();
		double sum = 0;
		int reps = 3000;
		for (int r = 0; r < reps; r++) {
			Genealogy g = (Genealogy) sf.simulate();
			int[] sfs = new int[7];
			count(g.getRoot(), sfs);
			double x = value(h, g);
			assertEquals(x, h.getValue(g.getRoot()), 1e-9);
			assertEquals(x, h.getValue(sfs), 1e-9);
			assertEquals(value(d, g), d.getValue(g.getRoot()), 1e-9);
			assertEquals(value(e, g), e.getValue(sfs), 1e-9);
			sum += x;
		}
		assertEquals(0, sum / reps, .4);
	}

	static int count(Node v, int[] sfs) {
		int size = v.getChildCount() == 0 ? 1 : 0;
		for (int i = 0; i < v.getChildCount(); i++) size += count(v.getChildAt(i), sfs);
		if (v.getParentCount() > 0 && size < sfs.length + 1) sfs[size - 1] += v.getBranch().getMutation();
		return size;
	}
}
