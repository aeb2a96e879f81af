package fenlenor.populationModel;

/**
 * Base class for demographies queried by scaled time. Subclasses return N and phase information,
 * and phase numbers count from 1.
 */
public abstract class AbstractDemographyModel {

	/**
	 * the initial {@code N}, e.g., the population size at present (roughly at
	 * time zero)
	 */
	protected int N0;

	/**
	 * 0 for the default autosome and 1 for X and Y chromosomes. This is also
	 * the initial default status.
	 */
	protected int chromosomeType;

	/**
	 * Because the effective population size of the sex chromosomes (X and Y) is
	 * one-fourth that of the autosomes and two-thirds that of the X
	 * chromosome's, respectively. For sex chromosomes, due to that the
	 * effective population size is smaller, time is scaled accordingly, i.e.,
	 * {@code time/(N*timeScalingFactor)}, {@code timeScalingRatio} is
	 * initialized at 2.0 for the autosome. For sex chromosomes, it should be
	 * set at 1.5. See also
	 * {@link fenlenor.core.GeneticInfoBlock#setChromosomeType(int)}
	 */
	protected double timeScalingRatio;

	/**
	 * a ratio used to get the default theta. See
	 * {@link fenlenor.core.GeneticInfoBlock#getTheta()}
	 */
	protected double thetaScalingRatio;

	/**
	 * @param t
	 *            the scaled time which is supposed to be in the range [0, 1]
	 * @return the phase number (greater than 0) in which {@code t} is
	 */
	public abstract int getPhaseOfTimePeriod(double t);

	public abstract int getN(int time);

	/**
	 * @param phase
	 *            the index of the phase. {@code phase} must start from 1 and
	 *            not 0.
	 * @return the start of time of {@code phase}-th phase. The number of
	 *         phases, staring from 1, depends on the rate of a given population
	 *         trend.
	 */
	public abstract double getStartingTimeOfPhase(int phase);

	/**
	 * @param t
	 *            the time_of_event, most likely is already scaled in the form
	 *            of {@code time/(N*timeScalingFactor)}
	 * @return the ratio {@code N0/N(t)} of {@code N0} to the size at {@code t}, so a coalescence rate
	 *         is multiplied by it and a waiting time divided by it.
	 */
	public abstract double getRelativeN(double t);

	/**
	 * @param time
	 *            the time_of_event, scaled in the form of {@code time/(N*
	 *            timeScalingFactor)}
	 * @return the corresponding {@code N}
	 */
	public abstract int getN(double time);

	/**
	 * @return the number of phases in the population demography
	 */
	public abstract int getNumOfPhases();

	public AbstractDemographyModel() {
		// Every model starts as an autosome, so the ratios are 2.0 and 4.0 before any caller sets
		// a type.
		setChromosomeType(0);
	}

	/**
	 * 
	 * @return {@link AbstractDemographyModel#N0}, i.e., the population size.
	 */
	public int getN0() {
		return N0;
	}

	/**
	 * This sets only the field. Subclasses that derive sizes from N0 override it so those sizes
	 * are recomputed.
	 */
	public void setN0(int N0) {
		this.N0 = N0;
	}

	/**
	 * @param time
	 *            the time to be scaled in the number of generations
	 * @return get the scaled time: t/(N*timeScalingFactor) where t is
	 *         {@code time}
	 */
	public double getScaledTime(int time) {
		// N0 must be set first; while N0 is still 0 the quotient is infinite or NaN. Example: 5000
		// generations with N0 10000 as an autosome gives 5000/(2.0*10000) = 0.25. As type 1 it
		// gives 5000/15000, about 0.333.
		double scaledTime = time / (timeScalingRatio * N0);
		return scaledTime;
	}

	public double getTimeScalingRatio() {
		return timeScalingRatio;
	}

	public void setChromosomeType(int type) {
		chromosomeType = type;
		// Types other than 0 and 1 change only chromosomeType and leave both ratios as they were.
		if (type == 0) {
			timeScalingRatio = 2.0;
			thetaScalingRatio = 4.0;
		}
		if (type == 1) {
			timeScalingRatio = 1.5;
			thetaScalingRatio = 3.0;
		}
	}

}
