/*
 * Runs the example code and checks its numbers against coalescent expectations. One test captures
 * what FenlenorExample's main prints and parses the comparison line. The other attaches a Pi
 * distribution listener to a Kingman process and tallies 2000 replicates.
 */
package fenlenor.example;

import static org.junit.Assert.*;

import fenlenor.analysis.Pi;
import fenlenor.analysis.SummaryStatisticDistribution;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.process.KingmanFenlenor;
import fenlenor.analysis.StatisticsTest;
import org.junit.Test;

public class ExampleTest {
	@Test
	public void fenlenorExamplePrintsTheComparison() {
		String s = StatisticsTest.stdout(() -> FenlenorExample.main(null));
		int i = s.indexOf("n=50 Mean K=");
		assertTrue("no comparison printed", i >= 0);
		String line = s.substring(i, s.indexOf('\n', i));
		// n=5, theta=1: E[K] = a_n = 25/12, E[tree length] = 2 a_n = 25/6
		assertTrue(line, line.matches("n=50 Mean K=.* exp\\.= *2\\.083 TreeL=.* exp\\.= *4\\.167 .*"));
		// The capture group keeps only the number after TreeL=, which must lie within 1.7 of 25/6.
		assertEquals(25 / 6.0, Double.parseDouble(line.replaceAll(".*TreeL= *([0-9.]+) .*", "$1")), 1.7);
	}

	@Test
	public void distributionExample3TalliesPiNearTheta() {
		SummaryStatisticDistribution dist = new SummaryStatisticDistribution();
		KingmanFenlenor ca = new KingmanFenlenor();
		ca.setParameter(new SampleSize(40));
		ca.setParameter(new Theta(5));
		dist.setSummaryStatistic(new Pi());
		// The listener is added before the loop so every simulate call is tallied.
		ca.addResultListener(dist);
		for (int k = 0; k < 2000; k++) ca.simulate();
		double[] s = dist.getSummary();
		// Index 2 of the summary holds the count, so exactly 2000 results reached the listener.
		assertEquals(2000, s[2], 0);
		assertEquals(5, s[0], 0.4); // E[pi] = theta; sd of the mean about 0.06
	}
}
