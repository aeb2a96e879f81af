package fenlenor.populationModel;

/**
 * There are two phases: N0 before t0 and N0/ratio from t0 on. With the default ratio 10, N0 10000
 * gives 1000.
 */
public class JumpExpansionModel extends AbstractDemographyModel {

	/**
	 * the start time of the population growth model.
	 */
	protected double t0;

	/**
	 * the amount of <em>growth</em> compared with {@link JumpExpansionModel#N0}
	 */
	protected double ratio;

	public JumpExpansionModel() {
		super();
		t0 = 0.1;
		ratio = 10.0;
	}

	/**
	 * @param time_of_event
	 *            the time for which we wan't to know the phase number
	 * @return the phase number (greater than 0) in which {@code t} is: 1
	 *         before {@code t0} and 2 from {@code t0} on.
	 */
	@Override
	public int getPhaseOfTimePeriod(double time_of_event) {
		// t0 itself belongs to phase 2.
		if (time_of_event >= t0) {
			return 2;
		} else {
			// $t$ is in the population group just before the present day.
			return 1;
		}
	}

	@Override
	public int getN(double time_of_event) {
		if (time_of_event >= t0) {
			return (int) (N0 / ratio);
		} else {
			return N0;
		}
	}

	@Override
	public int getN(int generations) {
		double scaledTime = generations / (timeScalingRatio * N0);
		return getN(scaledTime);
	}

	public void setParameters(double t0_, double ratio_) {
		t0 = t0_;
		ratio = ratio_;
	}

	@Override
	public double getStartingTimeOfPhase(int phase) {
		// Every phase other than 2 starts at 0.0.
		if (phase == 2) {
			return t0;
		} else {
			return 0.0;
		}
	}

	@Override
	public double getRelativeN(double time_of_event) {
		if (time_of_event >= t0) {
			// This is N0 over N, so ratio is returned, not 1/ratio.
			return ratio;
		} else {
			return 1.0;
		}
	}

	@Override
	public int getNumOfPhases() {
		return 2;
	}

}
