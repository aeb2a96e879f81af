package fenlenor.populationModel;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class PopulationModelTest {

	static <T extends LinkedAbstractPopulationNode> T pop(T pop, int start, int end) {
		pop.setStartTimeOfPopulationInGen(start);
		pop.setEndTimeOfPopulationInGen(end);
		return pop;
	}

	/** The main's example: two populations alive from 0 join at 100000; the next phase after
	 * generation 2000 starts no later than the ancestor. */
	@Test
	public void linkedDemographyModelsMain() {
		LinkedDemographyModels example = LinkedDemographyModels.example();
		example.resetPhases();
		int next = example.getStartTimeOfNextPhase(2000);
		assertTrue(next > 2000 && next <= 100000);
		assertEquals(2, example.getPopulationsAt(2000).size());
		assertEquals(2, example.getPopulationsAt(100000).get(0).getPopID());
	}

	/** A tree whose populations start at different times: sizes by time, and phase starts counted
	 * once from generation 0 whatever the population's own start. */
	@Test
	public void linkedPopulationTree() {
		LinkedBottleneckModel young = pop(new LinkedBottleneckModel(), 0, 1000);
		young.setParameters(1000, 5000, 100, 300);
		LinkedBottleneckModel middle = pop(new LinkedBottleneckModel(), 1000, 2000);
		middle.setParameters(2000, 3000, 1200, 1500);
		middle.addChild(pop(new LinkedConstantModel(), 0, 1000));
		middle.addChild(young);
		middle.addChild(pop(new LinkedExponentialModel(), 0, 1000));
		LinkedConstantModel root = pop(new LinkedConstantModel(), 2000, Integer.MAX_VALUE);
		root.addChild(middle);
		LinkedDemographyModels models = new LinkedDemographyModels();
		models.setRoot(root);
		models.resetPhases();
		int[] times = {50, 150, 500, 1000, 1300, 1600, 2500};
		int[] next = {100, 300, 1000, 1200, 1500, 2000, Integer.MAX_VALUE};
		int[][] sizes = {{10000, 10000, 0}, {10000, 1000, 0}, {10000, 5000, 0}, {10000}, {2000}, {3000}, {10000}};
		for (int i = 0; i < times.length; i++) {
			assertEquals("after " + times[i], next[i], models.getStartTimeOfNextPhase(times[i]));
			List<LinkedAbstractPopulationNode> pops = models.getPopulationsAt(times[i]);
			assertEquals(Arrays.toString(sizes[i]), Arrays.toString(models.getPopulationSizesAt(times[i], pops)));
		}
	}
}
