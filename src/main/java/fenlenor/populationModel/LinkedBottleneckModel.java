package fenlenor.populationModel;

/**
 * Sizes are given by absolute generations: N0 before t0, N1 on [t0, t1), and N2 from t1 on. t0 and
 * t1 are time points, not durations; if t1 <= t0, phase 2 is empty.
 */
public class LinkedBottleneckModel extends LinkedAbstractPopulationNode {

	/**
	 * the number of phases in the population demography. Initialized to 3.
	 */
	protected final int numOfPhases = 3;

	protected int N1;

	protected int N2;

	protected int t0;

	protected int t1;

	public LinkedBottleneckModel() {
		N1 = 1000;
		N2 = 5000;
		t0 = 0;
		t1 = 0;
	}

	public void setParameters(int N1_, int N2_, int t0_, int t1_) {
		N1 = N1_;
		N2 = N2_;
		t0 = t0_;
		t1 = t1_;
	}

	@Override
	public int getN(int generations) {
		int N = -1;
		// Outside [start, end) the answer is -1, and with the default end time 0 every query lands
		// there.
		if (startTimeOfPopInGen <= generations && generations < endTimeOfPopInGen) {
			if (generations < t0) {
				N = N0;
			} else if (t0 <= generations && generations < t1) {
				N = N1;
			} else {
				N = N2;
			}
		}
		return N;
	}

	@Override
	public int getNumOfPhases() {
		return numOfPhases;
	}

	@Override
	public int getPhaseOfTimePeriod(int generations) {
		int phaseIndex = -1;
		if (startTimeOfPopInGen <= generations && generations < endTimeOfPopInGen) {
			if (generations < t0) {
				phaseIndex = 1;
			} else if (t0 <= generations && generations < t1) {
				phaseIndex = 2;
			} else {
				phaseIndex = 3;
			}
		}
		return phaseIndex;
	}

	@Override
	public double getRelativeN(int generations) {
		double ratio = -1.0;
		if (startTimeOfPopInGen <= generations && generations < endTimeOfPopInGen) {
			if (generations < t0) {
				ratio = 1.0;
			} else if (t0 <= generations && generations < t1) {
				// The cast avoids integer division: N1 1000 over N0 10000 gives 0.1, not 0.
				ratio = (double) N1 / N0;
			} else {
				ratio = (double) N2 / N0;
			}
		}
		return ratio;
	}

	/**
	 * The phase starts from {@code 1}
	 * @param phaseIndex
	 *            start from 1.
	 * @return the start of time of {@code phase}-th phase, from the population's start.
	 */
	@Override
	public int getStartTimeOfPhase(int phaseIndex) {
		int startTime = -1;
		switch (phaseIndex) {
			case 1:
				startTime = startTimeOfPopInGen;
				break;
			case 2:
				startTime = t0;
				break;
			// Every index other than 1 and 2 returns t1. Phase 1 starts at the population's start
			// time.
			default:
				startTime = t1;
				break;
		}
		// Counted from the population's start, which getStartTimeOfPhaseFromZeroPoint adds back.
		return startTime - startTimeOfPopInGen;
	}

}
