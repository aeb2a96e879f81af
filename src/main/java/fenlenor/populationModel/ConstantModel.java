package fenlenor.populationModel;

/**
 * This is a model of a population of constant size.
 */
public class ConstantModel extends AbstractDemographyModel {

	/**
	 * Time is ignored. N0 stays 0 until setN0, because the base constructor does not set it.
	 */
	@Override
	public int getN(int time) {
		return N0;
	}

	@Override
	public int getPhaseOfTimePeriod(double t) {
		return 1;
	}

	@Override
	public double getStartingTimeOfPhase(int phase) {
		// The single phase starts at 0 for any phase argument.
		return 0.0;
	}

	/**
	 * Given a specific {@code time}, in a {@link ConstantModel}, the relative
	 * size to {@link ConstantModel#N0} is always 1. So {@code t} is ignored and
	 * 1.0 is will be returned by this method regardless of any input.
	 */
	@Override
	public double getRelativeN(double t) {
		return 1.0;
	}

	/**
	 * @param time
	 *            is ignored
	 * 
	 * @return {@link AbstractDemographyModel#N0} because the population size is
	 *         constant.
	 */
	@Override
	public int getN(double time) {
		return N0;
	}

	@Override
	public int getNumOfPhases() {
		return 1;
	}

}
