package fenlenor.analysis;

import static org.junit.Assert.*;

import fenlenor.dna.MutationFrequencyImpl;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Size;
import fenlenor.parameter.Theta;
import fenlenor.process.KingmanFenlenor;
import fenlenor.parameter.Weights;
import fenlenor.tree.DefaultGenealogy;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.FenlenorTime;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class StatisticsTest {
	/**
	 * ((A,B)Y,C)X,D)R with node times 0, .5, 1, 2; m gives the mutations on A,B,C,D,Y,X.
	 * Branch lengths: A,B,Y .5; C,X 1; D 2.
	 */
	static DefaultGenealogy tree(int... m) {
		DefaultNode[] v = new DefaultNode[7];
		for (int i = 0; i < 7; i++) v[i] = new DefaultNode();
		int[][] kids = {{4, 0, 1}, {5, 4, 2}, {6, 5, 3}};
		for (int[] k : kids) {
			v[k[0]].addChild(v[k[1]]);
			v[k[0]].addChild(v[k[2]]);
			v[k[0]].setEventNumber(k[0] - 3);
		}
		for (int i = 0; i < 6; i++) v[i].getBranch().setMutation(m[i]);
		DefaultGenealogy g = new DefaultGenealogy();
		g.setRoot(v[6]);
		final double[] t = {0, .5, 1, 2};
		g.setBranchLength(new FenlenorTime() {
			public int number() { return 3; }
			public double event(int k) { return t[k]; }
		});
		return g;
	}

	/** Runs r and returns what it printed. */
	public static String stdout(Runnable r) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	static double value(AbstractSummaryStatistic s, Object o) {
		return ((DoubleValue) s.result(o)).getValue();
	}

	// SFS of tree(0,0,2,1,1,2): xi = {3,1,2}, K = 6, n = 4; pi = (3*3+2*2*1+3*1*2)/6 = 19/6.
	@Test
	public void summariesOfAHandCountedGenealogy() {
		DefaultGenealogy g = tree(0, 0, 2, 1, 1, 2);
		MutationFrequencyImpl mf = new MutationFrequencyImpl();
		mf.setSampleSize(4);
		for (int i = 1; i < 4; i++) mf.setMutation(i, new int[] {3, 1, 2}[i - 1]);
		double e = 1e-12, an = 11 / 6.;
		for (Object o : new Object[] {g, mf}) {
			assertEquals(19 / 6., value(new Pi(), o), e);
			assertEquals(6, value(new SegregatingSite(), o), e);
			Mutations mu = new Mutations();
			mu.setParameter(new Size(3));
			assertEquals(2, value(mu, o), e);
			Pij p = new Pij();
			assertEquals(6 / an, value(p, o), e);
			p.setParameter(new Weights(1, 1));
			assertEquals(19 / 6., value(p, o), e);
			p.setParameter(new Weights(1, 0));
			assertEquals(11 / 3., value(p, o), e);
		}
		assertEquals(6, value(new Mutations(), g), e);
		BranchLength b = new BranchLength();
		assertEquals(5.5, value(b, g), e);
		b.setParameter(new Size(1));
		assertEquals(4, value(b, g), e);
		MutationSize ms = new MutationSize(3);
		ms.setGenealogy(g);
		assertEquals(2, ms.getValue(), e);
		assertEquals(6 / an, Watterson.estimate(g), e);
		int[] sfs = {3, 1, 2};
		assertEquals(6 / an, Watterson.estimate(sfs), e);
		assertEquals(3 / (an - 1), Watterson.estimateWithoutSingletons(sfs), e);
		assertEquals(19 / 6., Tajima.estimate(sfs), e);
		assertEquals(11 / 3., M.estimate(sfs), e);
		// ThetaXF solves a*t + b*sqrt(t) = (1/f^2-1)/2 = 1.5 for f = .5.
		double t = ThetaXF.estimate(.5, 10);
		assertEquals(1.5, (1.1313 + .34882 + .281878) * t + .3998 * Math.sqrt(t), 1e-9);
	}

	// n = 3: Var(xi) = theta*diag(1, 1/2) + theta^2*{{1/2,1/4},{1/4,1/4}} (from T3 ~ Exp(3), T2 ~ Exp(1));
	// for xi = {4, 0} the BLUE weight of xi_1 is (4+t)/(6+t), so t = 4(4+t)/(6+t): t = sqrt(17) - 1.
	@Test
	public void blueOfASmallSfs() {
		assertEquals(Math.sqrt(17) - 1, Blue.estimate(new int[] {4, 0}), 1e-3);
	}

	// UPGMA of d12 = 2, d13 = d23 = 8: branch lengths 1, 1, 3 (inner), 4 equal 6 * alpha
	// = 6 * (1/6, 1/6, 1/2, 2/3), so BLUE = 6 and UPBLUE = (.0335 + .998 sqrt 6)^2.
	@Test
	public void upblueOfADistanceFileAndItsMain() throws Exception {
		double expected = Math.pow(.0335 + .998 * Math.sqrt(6), 2);
		assertEquals(expected, Upblue.estimate(new double[][] {{2}, {8, 8}}), 1e-9);
		assertEquals(0, Upblue.estimate(new double[][] {{2}, {8}}), 0);
		File f = File.createTempFile("dist", ".txt");
		f.deleteOnExit();
		try (FileWriter w = new FileWriter(f)) {
			w.write("3\n1 2 2\n1 3 8\n2 3 8\n");
		}
		String s = stdout(() -> Upblue.main(new String[] {f.getPath(), "distance"}));
		assertTrue(s, s.contains("UPBLUE = "));
		assertEquals(expected, Double.parseDouble(s.substring(s.indexOf("UPBLUE = ") + 9).trim()), 1e-9);
	}

	// Pi over Kingman genealogies (n = 10, theta = 5): E = theta, Var = 11/27 theta + 226/810 theta^2.
	@Test
	public void summaryStatisticDistributionOverAStream() {
		KingmanFenlenor k = new KingmanFenlenor();
		k.setParameter(new SampleSize(10));
		k.setParameter(new Theta(5));
		SummaryStatisticDistribution a = new SummaryStatisticDistribution(new Pi()), b = new SummaryStatisticDistribution(new Pi());
		a.setNotificationInterval(500);
		List<double[][]> seen = new ArrayList<>();
		a.addPropertyChangeListener(e -> seen.add((double[][]) e.getNewValue()));
		k.addResultListener(a);
		for (int r = 0; r < 2000; r++) k.simulate();
		k.removeResultListener(a);
		k.addResultListener(b);
		for (int r = 0; r < 1000; r++) k.simulate();
		a.add(b);
		double[] sum = a.getSummary();
		assertEquals(3000, sum[2], 1e-9);
		assertEquals(5, sum[0], .3);
		assertEquals(11 / 27. * 5 + 226 / 810. * 25, sum[1], 2);
		assertEquals(4, seen.size());
		double[][] f = a.getFrequency();
		assertEquals(3000, Arrays.stream(f[1]).sum(), 1e-9);
	}

	// Mutations proportional to the branches' expected lengths (1/12,1/12,1/4,3/4,1/6,1/2 for
	// A,B,C,D,Y,X; the tree's events) give exactly the factor 12.
	@Test
	public void treeBlueOfProportionalMutations() {
		assertEquals(12, TreeBlue.estimate(tree(1, 1, 3, 9, 2, 6)), 1e-9);
	}

	// The UPGMA tree of d12 = 2, d13 = d23 = 8 has lengths 6 * alpha, so TreeBlue on its branch
	// lengths gives 6; TreeBlue.main estimates on the lengths of its own UPGMA tree, whose
	// mutations, all 0, would give 0.
	@Test
	public void treeBlueOnAnUpgmaTreeAndItsMain() {
		try {
			String s = stdout(() -> TreeBlue.main(new String[0]));
			assertTrue(s, Double.parseDouble(s.substring(s.indexOf("TreeBlue = ") + 11).trim()) > 0);
			assertEquals(6, TreeBlue.estimate(Upgma.tree(new double[][] {{2}, {8, 8}})), 1e-9);
		} finally {
			TreeBlue.useMutation(true);
		}
	}
}
