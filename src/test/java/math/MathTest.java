/*
 * Checks binomial coefficients, factorial limits and multinomial sampling; the sampling test is
 * random, with tolerances sized from binomial standard deviations.
 */
package math;

import static org.junit.Assert.*;

import math.util.Combination;
import math.util.Factorial;
import org.junit.Test;

public class MathTest {
	@Test
	public void combinationAndFactorial() {
		long sum = 0;
		for (int k = 0; k <= 9; k++)
			sum += Combination.combination(k, 9);
		// The coefficients of n = 9 over all k sum to 2^9; the second argument is n.
		assertEquals(512, sum);
		assertEquals(126, Combination.combination(4, 9));
		assertEquals(Math.log(3628800), Factorial.gosperLog(10), 1e-3);
		assertEquals(2432902008176640000L, Factorial.longValue(20));
		try {
			// 21! exceeds Long.MAX_VALUE, so it must be rejected.
			Factorial.longValue(21);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void randMultinomialFollowsProbabilities() {
		Multinomial m = new Multinomial();
		int n = 10000;
		int[] f = m.randMultinomial(new double[] {0.3, 0.3, 0.3, 0.1}, n);
		assertEquals(n, f[0] + f[1] + f[2] + f[3]);
		for (int i = 0; i < 3; i++)
			assertEquals(3000, f[i], 230); // 5 sd
		// The standard deviation is sqrt(10000 * 0.1 * 0.9) = 30, so 150 is five of them.
		assertEquals(1000, f[3], 150);
		assertArrayEquals(new int[] {0, 50, 0}, m.randMultinomial(new double[] {0, 1, 0}, 50));
	}
}
