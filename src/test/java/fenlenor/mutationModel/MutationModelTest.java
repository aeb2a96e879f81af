/*
 * Checks mutation models and allele counts on Kingman genealogies from SimpleFenlenor, with sample
 * size 20 and theta 4. In one loop, each replicate's genealogy is handed to three stepwise models
 * in turn. Their allele-size variance and heterozygosity are averaged over 1000 replicates and
 * compared with coalescent expectations. A second test compares the mean number of alleles with
 * the Ewens sum.
 */
package fenlenor.mutationModel;

import static org.junit.Assert.*;

import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.process.SimpleFenlenor;
import fenlenor.tree.Genealogy;
import fenlenor.tree.GenealogySummary;
import org.junit.Test;

/** Kingman trees, n = 20, theta = 4; 1000 replicates keep each mean within about 5 standard errors. */
public class MutationModelTest {
	static final int N = 20, REPS = 1000;
	static final double THETA = 4;

	static SimpleFenlenor process() {
		SimpleFenlenor sf = new SimpleFenlenor();
		sf.setParameter(new SampleSize(N));
		sf.setParameter(new Theta(THETA));
		return sf;
	}

	@Test
	public void stepwiseModelsOnSimulatedTrees() {
		SimpleFenlenor sf = process();
		SSMM ssmm = new SSMM();
		RDSKK2001 rd = new RDSKK2001();
		GeneralSMM big = new GeneralSMM();
		big.setParameters(3, 1.0); // every step is -3 or +3
		double var = 0, het = 0, varRd = 0;
		for (int r = 0; r < REPS; r++) {
			Genealogy g = (Genealogy) sf.simulate();
			ssmm.setGenealogy(g);
			// Dividing each value by REPS inside the loop accumulates the mean directly.
			var += ssmm.varOfAlleleSizes() / REPS;
			het += ssmm.heterozygosity() / REPS;
			rd.setGenealogy(g);
			varRd += rd.varOfAlleleSizes() / REPS;
			big.setGenealogy(g);
			int total = 0;
			for (int i = 0; i < big.numOfAllele(); i++) {
				assertEquals(1, big.getRepeatSize(i) % 3); // 100 = 1 mod 3
				total += big.getAlleleFrequency(i);
			}
			// The allele frequencies must split the whole sample, so they add up to N for every
			// genealogy.
			assertEquals(N, total);
		}
		// E[sample variance] = theta/2 times the step variance; E[H] = 1 - 1/sqrt(1 + 2 theta)
		assertEquals(THETA / 2, var, 0.4);
		// With theta 4 this is 1 - 1/sqrt(9) = 2/3.
		assertEquals(1 - 1 / Math.sqrt(1 + 2 * THETA), het, 0.03);
		// The expectation is theta/2 times a weighted step variance: 0.985 * 1 + 0.015 * 49 =
		// 1.72, giving 3.44 here.
		assertEquals((0.985 + 0.015 * 49) * THETA / 2, varRd, 0.9);
		// Both setters must reject their argument, a negative step for GeneralSMM and 1.5 for
		// SSMM.
		try {
			big.setParameters(-1, 0.5);
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			ssmm.setParameter(1.5);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void genealogyCountsAlleles() {
		SimpleFenlenor sf = process();
		double k = 0;
		for (int r = 0; r < REPS; r++) {
			GenealogySummary s = ((Genealogy) sf.simulate()).getSummary();
			int total = 0;
			for (int i = 0; i < s.allele(); i++)
				total += s.alleleNumber(i);
			assertEquals(N, total);
			k += s.allele() / (double) REPS;
		}
		double ewens = 0; // expected number of alleles, sum of theta/(theta+i)
		// The sum runs over i = 0..N-1; for theta 4 and N 20 it equals 4(H_23 - H_3), about 7.60
		// alleles.
		for (int i = 0; i < N; i++)
			ewens += THETA / (THETA + i);
		assertEquals(ewens, k, 0.3);
	}
}
