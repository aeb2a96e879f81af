package fenlenor.populationModel;

/**
 * There are three periods in scaled time: N0 before t0, an exponential change over [t0, t0+t1)
 * split into numOfSmallTimeIntervals phases, and N2 from t0+t1 on.
 */
public class BottleneckedExponentialGrowthModel extends
		AbstractDemographyModel {

	protected double t0;

	protected double t1;

	protected double ratio;

	protected double secondRatio;

	protected double rateOfGrowth;

	protected double t0PlusT1;

	protected int N1;

	protected int N2;

	protected int numOfSmallTimeIntervals;

	protected double timeInterval;

	protected double[] startingTimes;

	public BottleneckedExponentialGrowthModel() {
		t0 = 0.0;
		t1 = 0.1;
		ratio = 10.0;
		secondRatio = 10.0;
		numOfSmallTimeIntervals = 1000;
	}

	/**
	 * This reads t0PlusT1 and timeInterval, so it must run after they are set. The array holds n+2
	 * starts: index 0 is 0.0, indices 1..n are t0 plus multiples of timeInterval, and the last is
	 * t0+t1.
	 */
	protected void initialStartingTimes() {
		startingTimes = new double[getNumOfPhases()];
		startingTimes[0] = 0.0;
		for (int i = 2; i <= numOfSmallTimeIntervals + 1; i++) {
			startingTimes[i - 1] = (i - 2) * timeInterval + t0;
		}
		startingTimes[numOfSmallTimeIntervals + 1] = t0PlusT1;
	}

	public void setParameters(double t0_, double t1_, double ratio_, double secondRatio_) {
		t0 = t0_;
		t1 = t1_;
		ratio = ratio_;
		secondRatio = secondRatio_;
		// ratio must be positive for the log, and ratio 1 gives rate 0, a flat growth period.
		// Example: t1 0.1 and ratio 10 give ln(10)/0.1, about 23.03.
		rateOfGrowth = Math.log(ratio) / t1;
		t0PlusT1 = t0 + t1;
		timeInterval = t1 / numOfSmallTimeIntervals;
		N1 = (int) (N0 / ratio);
		N2 = (int) (N0 / secondRatio);
		// Phase lookups index startingTimes, so this method or setNumOfSmallTimeIntervals must
		// have run before them.
		initialStartingTimes();
	}

	/**
	 * Additionally reset {@link BottleneckedExponentialGrowthModel#N1} and
	 * {@link BottleneckedExponentialGrowthModel#N2}. Because they are
	 * determined by {@link BottleneckedExponentialGrowthModel#N0},
	 * {@link BottleneckedExponentialGrowthModel#ratio} and
	 * {@link BottleneckedExponentialGrowthModel#secondRatio}. Once {@code N0}
	 * changes, they also change.
	 * 
	 * @see AbstractDemographyModel#setN0(int)
	 */
	@Override
	public void setN0(int N0_) {
		N0 = N0_;
		N1 = (int) (N0 / ratio);
		N2 = (int) (N0 / secondRatio);
	}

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
		double scaledTime = generations / (timeScalingRatio * N0);
		return getN(scaledTime);
	}

	/**
	 * 
	 * @return {@link BottleneckedExponentialGrowthModel#N0} before {@code t0},
	 *         {@link BottleneckedExponentialGrowthModel#N2} from
	 *         {@code t0+t1} on, and the exponentially changing size in between
	 */
	@Override
	public int getN(double time_of_event) {
		if (time_of_event < t0) {
			return N0;
		}
		if (time_of_event >= t0PlusT1) {
			return N2;
		}
		// The size is about N0 at t0 and approaches N1 just before t0+t1, where it switches to N2.
		// Example: N0 10000, ratio 10, t0 0, t1 0.1 and time 0.05 give 1000*e^1.151, about 3162.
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
		// The estimate puts startingTimes[phase] = t0+(phase-1)*timeInterval at or just below
		// time_of_event, up to rounding. The clamp keeps phase+1 inside the array.
		int phase = (int) ((time_of_event - t0) / timeInterval) + 1;
		phase = (phase > numOfSmallTimeIntervals) ? numOfSmallTimeIntervals : phase;
		// Array index phase holds the start of phase number phase+1, hence the +1. Example: t0 0,
		// timeInterval 0.0001 and time 0.00035 give estimate 4; startingTimes[4] is 0.0003, so the
		// result is phase 5.
		if (startingTimes[phase] <= time_of_event && time_of_event < startingTimes[phase + 1]) {
			return phase + 1;
		}
		// Rounding can leave the estimate one slot off, so the search walks down or up until the
		// bracketing interval is found.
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
			return secondRatio;
		}
		int phase = getPhaseOfTimePeriod(time_of_event);
		getStartingTimeOfPhase(phase);
		// This is N0 over the current size: 1 at t0, rising to ratio at t0+t1. From t0+t1 on,
		// secondRatio is returned instead.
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
