/*
 * Checks the labelled neutral SMC in two ways. The mean tree length over 400 genealogies of five
 * must be near 2 N a_n generations. Forty migration calls must move the 40 lineages sampled in
 * deme 0 into both of the other two demes.
 */
package fenlenor.smc;

import static org.junit.Assert.*;

import fenlenor.populationModel.LinkedAbstractPopulationNode;
import fenlenor.populationModel.LinkedConstantModel02;
import fenlenor.util.GenealogyAnalyzer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class SmcTest {
	@Test(timeout = 10000)
	public void meanTreeLengthIsCoalescent() {
		LabeledNeutralSMC smc = new LabeledNeutralSMC();
		smc.setSampleSizes(new int[] {5});
		GenealogyAnalyzer ga = new GenealogyAnalyzer();
		double sum = 0;
		for (int i = 0; i < 400; i++) {
			smc.generateGenealogy();
			ga.setGenealogy(smc.getRoot());
			sum += ga.getLengthOfTree();
		}
		double e = 2 * 10000 * (1 + 1 / 2.0 + 1 / 3.0 + 1 / 4.0); // 2 N a_n generations, N0 = 10000
		// The tolerance is 15% of the expectation of about 41667 generations.
		assertEquals(e, sum / 400, 0.15 * e);
	}

	@Test
	public void migrationReachesEveryOtherDeme() {
		LabeledNeutralSMC smc = new LabeledNeutralSMC();
		smc.setSampleSizes(new int[] {40, 0, 0});
		// Leaves are set up from the sample sizes before migration is called; no genealogy is
		// generated.
		smc.initialLeaves();
		List<LinkedAbstractPopulationNode> pops = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			pops.add(new LinkedConstantModel02());
			pops.get(i).setPopID(i);
		}
		// After 40 calls, the other two demes must hold all 40 lineages between them, each deme
		// getting some.
		for (int i = 0; i < 40; i++) smc.migration(0, 0, null, pops);
		assertEquals(40, smc.currentLeaves[1].size() + smc.currentLeaves[2].size());
		assertTrue(smc.currentLeaves[1].size() > 0 && smc.currentLeaves[2].size() > 0);
	}
}
