package fenlenor.populationModel;

/**
 * This is a model of a population of constant size.
 */
public class LinkedConstantModel extends LinkedAbstractPopulationNode {

	/**
	 * This relies on the base constructor for N0 10000 and autosome scaling.
	 */
	public LinkedConstantModel() {

	}

	@Override
	public int getN(int generations) {
		return N0;
	}

	@Override
	public int getPhaseOfTimePeriod(int generations) {
		return 1;
	}

	@Override
	public int getStartTimeOfPhase(int phase) {
		// The same value is returned for every phase index, since there is one phase. It starts
		// with the population, so its start counted from the population's start is 0.
		return 0;
	}

	/**
	 * Given a specific {@code time}, in a {@link LinkedConstantModel}, the
	 * relative size to {@link LinkedConstantModel#N0} is always 1. So
	 * {@code generations} is ignored and 1.0 is will be returned by this
	 * method regardless of any input.
	 */
	@Override
	public double getRelativeN(int generations) {
		return 1.0;
	}

	@Override
	public int getNumOfPhases() {
		return 1;
	}

}
