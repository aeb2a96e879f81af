package fenlenor.populationModel;

/**
 * This implements an exponential growth model that is preceded by a period of
 * constant population size. The first period of "constant"/"equilibrium"
 * population size {@code N0} lies <em>strictly earlier</em> than the time
 * {@code t0}. The period of growth starts at time {@code t0} and lasts
 * {@code t1} units of scaled time; it is divided into
 * {@code numOfSmallTimeIntervals} small phases. The last period starts from
 * {@code t0+t1} and lasts forever.
 */
public class ExponentialGrowthModel extends AbstractDemographyModel {

	/**
	 * the start time of the population growth model.
	 */
	protected double t0;

	/**
	 * the duration of the growth period.
	 */
	protected double t1;

	/**
	 * the amount of growth compared to {@link ExponentialGrowthModel#N0}
	 */
	protected double ratio;

	/**
	 * The rate of growth in the growth period, determined by
	 * {@link ExponentialGrowthModel#ratio} and {@code t1}.
	 */
	protected double rateOfGrowth;

	protected double t0PlusT1;

	protected int N1;

	protected int numOfSmallTimeIntervals;

	protected double timeInterval;

	/**
	 * the starts of times of all phases: 0 for the first phase, then
	 * {@code t0} plus multiples of
	 * {@link ExponentialGrowthModel#timeInterval} for the small phases of the
	 * growth period, and {@code t0+t1} for the last phase.
	 */
	protected double[] startingTimes;

	/**
	 * startingTimes is not built here. setParameters or setNumOfSmallTimeIntervals must run before
	 * any phase lookup.
	 */
	public ExponentialGrowthModel() {
		t0 = 0.0;
		t1 = 0.1;
		ratio = 10.0;
		numOfSmallTimeIntervals = 1000;
	}

	/**
	 * This reads t0PlusT1 and timeInterval, so it must follow their assignment. It yields n+2
	 * starts, with the last at t0+t1.
	 */
	protected void initialStartingTimes() {
		startingTimes = new double[getNumOfPhases()];
		startingTimes[0] = 0.0;
		for (int i = 2; i <= numOfSmallTimeIntervals + 1; i++) {
			startingTimes[i - 1] = (i - 2) * timeInterval + t0;
		}
		startingTimes[numOfSmallTimeIntervals + 1] = t0PlusT1;
	}

	public void setParameters(double t0_, double t1_, double ratio_) {
		t0 = t0_;
		t1 = t1_;
		ratio = ratio_;
		// ratio must be positive for the log. Example: t1 0.1 and ratio 10 give ln(10)/0.1, about
		// 23.03; ratio 1 gives 0.
		rateOfGrowth = Math.log(ratio) / t1;
		t0PlusT1 = t0 + t1;
		// The cast truncates, so N0 10000 and ratio 3 give 3333. setN0 recomputes this, so N0 and
		// ratio may be set in either order.
		N1 = (int) (N0 / ratio);
		timeInterval = t1 / numOfSmallTimeIntervals;
		initialStartingTimes();
	}

	/**
	 * Additionally reset {@link ExponentialGrowthModel#N1}. Because that is
	 * determined by {@link ExponentialGrowthModel#N0} and
	 * {@link ExponentialGrowthModel#ratio}. Once {@code N0} changes,
	 * {@link ExponentialGrowthModel#N1} also changes.
	 * 
	 * @see AbstractDemographyModel#setN0(int)
	 */
	@Override
	public void setN0(int N0_) {
		N0 = N0_;
		N1 = (int) (N0 / ratio);
	}

	/**
	 * The value must be at least 1, since it divides t1 and sizes the array. The starts are
	 * rebuilt from the current t0 and t0PlusT1.
	 */
	public void setNumOfSmallTimeIntervals(int value) {
		numOfSmallTimeIntervals = value;
		timeInterval = t1 / numOfSmallTimeIntervals;
		initialStartingTimes();
	}

	/**
	 * Note that here input {@code generations} must be given in number of
	 * generations. No need to be normalized. This method uses the default time
	 * scaling and theta scaling ratios.
	 * 
	 * @param generations
	 *            the number of generations since.
	 */
	@Override
	public int getN(int generations) {
		// Example: 2000 generations with N0 10000 as an autosome give 2000/20000 = 0.1.
		double scaledTime = generations / (timeScalingRatio * N0);
		return getN(scaledTime);
	}

	/**
	 * 
	 * @return {@link ExponentialGrowthModel#N0} before {@code t0},
	 *         {@link ExponentialGrowthModel#N1} from {@code t0+t1} on, and the
	 *         exponentially changing size in between
	 */
	@Override
	public int getN(double time_of_event) {
		if (time_of_event < t0) {
			return N0;
		}
		if (time_of_event >= t0PlusT1) {
			return N1;
		}
		// The size is about N0 at t0 and reaches N1 at t0+t1. Example: N0 10000, ratio 10, t0 0,
		// t1 0.1 and time 0.05 give about 3162.
		return (int) (N1 * Math.exp(rateOfGrowth * (t0PlusT1 - time_of_event)));
	}

	@Override
	public int getNumOfPhases() {
		return numOfSmallTimeIntervals + 2;
	}

	/**
	 * Starts from an estimated phase and searches the neighbouring phases
	 * until the one containing {@code time_of_event} is found.
	 * 
	 * @param time_of_event
	 */
	@Override
	public int getPhaseOfTimePeriod(double time_of_event) {
		if (time_of_event < t0) {
			// Note that phase counts from 1.
			return 1;
		}
		if (time_of_event >= t0PlusT1) {
			return numOfSmallTimeIntervals + 2;
		}
		// The estimate puts startingTimes[phase] at or just below time_of_event. The clamp keeps
		// phase+1 a valid index.
		int phase = (int) ((time_of_event - t0) / timeInterval) + 1;
		phase = (phase > numOfSmallTimeIntervals) ? numOfSmallTimeIntervals : phase;
		// Array index phase holds the start of phase number phase+1. Example: timeInterval 0.0001,
		// t0 0 and time 0.00035 give phase 5.
		if (startingTimes[phase] <= time_of_event && time_of_event < startingTimes[phase + 1]) {
			return phase + 1;
		}
		// Rounding can put the estimate one slot off, so neighbouring slots are searched until the
		// bracket holds.
		if (startingTimes[phase] > time_of_event) {
			do {
				--phase;
			} while (!(startingTimes[phase] <= time_of_event && time_of_event < startingTimes[phase + 1]));
		} else {
			do {
				++phase;
			} while (!(startingTimes[phase] <= time_of_event && time_of_event < startingTimes[phase + 1]));
		}
		return phase + 1;
	}

	/**
	 * Given a specific {@code time}, get the relative population size or
	 * population ratio.
	 * 
	 * @param time_of_event
	 *            the scaled time
	 */
	@Override
	public double getRelativeN(double time_of_event) {
		if (time_of_event < t0) {
			return 1.0;
		}
		if (time_of_event >= t0PlusT1) {
			return ratio;
		}
		int phase = getPhaseOfTimePeriod(time_of_event);
		getStartingTimeOfPhase(phase);
		// This is N0 over the current size, rising from 1 at t0 to ratio at t0+t1.
		double relativeN = (ratio / Math.exp(rateOfGrowth * (t0PlusT1 - time_of_event)));
		return relativeN;
	}

	/**
	 * @param phase
	 *            the index of the phase. {@code phase} must start from 1 and
	 *            not 0.
	 * @return the start of time of {@code phase}-th phase. The number of
	 *         phases, staring from 1, depends on the rate of a given population
	 *         trend.
	 */
	@Override
	public double getStartingTimeOfPhase(int phase) {
		return startingTimes[phase - 1];
	}

}
