package fenlenor.populationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the tree data structure of populations. A
 * {@link LinkedAbstractPopulationNode} corresponds to a node of the tree.
 */
public abstract class LinkedAbstractPopulationNode {

	/**
	 * the name of population, e.g., populationA.
	 */
	protected String nameOfPop;

	/**
	 * the {@code popID} in {@link CompoundLineage}
	 */
	protected int popID;

	/**
	 * {@link LinkedAbstractPopulationNode#startTimeOfPopInGen} is measured from
	 * the beginning of the very start of the demographic model. If a
	 * population's life-span starts from the present, then the start time is
	 * zero.
	 */
	protected int startTimeOfPopInGen;

	/**
	 * This is the end of the population's life-span in generations and defaults to 0. Subclasses
	 * that test generations < endTimeOfPopInGen treat every time as outside until it is set.
	 */
	protected int endTimeOfPopInGen;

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
	 * {@link LinkedAbstractPopulationNode#parent} is initialized to
	 * {@code null} and it should be populated using the set method of
	 * {@code parent} once and only once.
	 */
	protected LinkedAbstractPopulationNode parent;

	/**
	 * {@link LinkedAbstractPopulationNode#children} is initialized as an empty
	 * list of {@link LinkedAbstractPopulationNode} with an initial capacity of
	 * two.
	 */
	protected List<LinkedAbstractPopulationNode> children;

	/**
	 * N0 defaults to 10000, popID stays -1 until setPopID, and scaling starts as autosome.
	 */
	public LinkedAbstractPopulationNode() {
		popID = -1;
		startTimeOfPopInGen = 0;
		endTimeOfPopInGen = 0;
		N0 = 10000;
		parent = null;
		children = new ArrayList<LinkedAbstractPopulationNode>(2);
		setChromosomeType(0);
	}

	/**
	 * Adds a new child and makes this node its parent if it is not already.
	 * 
	 * @param aChild
	 *            the {@link LinkedAbstractPopulationNode} child
	 */
	public void addChild(LinkedAbstractPopulationNode aChild) {
		// There is no duplicate check, so adding the same node twice lists it twice. The child is
		// not removed from an earlier parent's list.
		children.add(aChild);
		if (aChild.getParent() != this) {
			aChild.setParent(this);
		}
	}

	public LinkedAbstractPopulationNode getChildAt(int index) {
		return children.get(index);
	}

	/**
	 * 
	 * @return the start time of the (birth of) the population in number of
	 *         generations since the very beginning of the demographic history
	 */
	public int getStartTimeOfPopulationInGen() {
		return startTimeOfPopInGen;
	}

	/**
	 * 
	 * @return the end time or demise of the population in number of generations
	 *         since the very beginning of the demographic history
	 */
	public int getEndTimeOfPopulationInGen() {
		return endTimeOfPopInGen;
	}

	protected List<LinkedAbstractPopulationNode> getListOfChildren() {
		return children;
	}

	/**
	 * 
	 * Note that here input {@code generations} must be given in number of
	 * generations. No need to be normalized. This method uses the default time
	 * scaling and theta scaling ratios.
	 * 
	 * @param generations
	 *            the number of generations since.
	 */
	public abstract int getN(int generations);

	public int getN0() {
		return N0;
	}

	/**
	 * @return the number of phases in the population demography
	 */
	public abstract int getNumOfPhases();

	/**
	 * 
	 * @param startTimeInGenerations
	 *            in generations since the beginning of the demographic history
	 */
	public void setStartTimeOfPopulationInGen(int startTimeInGenerations) {
		startTimeOfPopInGen = startTimeInGenerations;
	}

	/**
	 * @param endTimeInGenerations
	 *            the end time of the population in number of generations since
	 *            the very beginning of the demographic history.
	 */
	public void setEndTimeOfPopulationInGen(int endTimeInGenerations) {
		endTimeOfPopInGen = endTimeInGenerations;
	}

	/**
	 * 
	 * @return the number of children of the current
	 *         {@link LinkedAbstractPopulationNode}
	 */
	public int getNumOfChildren() {
		return children.size();
	}

	/**
	 * Replaces the child at {@code index}. Besides {@link List#set(int, Object)},
	 * the parent of the former child is handed over to the given
	 * {@link LinkedAbstractPopulationNode} and deregistered from the former,
	 * and all children of the former are reattached to the given.
	 * 
	 * @param index
	 *            the position of the child to be replaced
	 * @param aChild
	 *            the new child
	 */
	public void setChildAt(int index, LinkedAbstractPopulationNode aChild) {
		// get throws IndexOutOfBoundsException for a bad index before anything is changed.
		LinkedAbstractPopulationNode former = children.get(index);
		// The new child takes over former's parent, which is this node when former came in through
		// addChild.
		aChild.setParent(former.getParent());
		former.setParent(null);
		int numOfGrandChildren = former.getNumOfChildren();
		// addChild points each grandchild's parent at aChild. Any children aChild already had stay
		// ahead of them.
		for (int i = 0; i < numOfGrandChildren; i++) {
			LinkedAbstractPopulationNode grandChild = former.getChildAt(i);
			aChild.addChild(grandChild);
		}
		// The list is cleared only after the loop so that it stays intact while being read.
		// Afterwards former has no parent and no children.
		former.getListOfChildren().clear();
		children.set(index, aChild);
	}

	public LinkedAbstractPopulationNode getParent() {
		return parent;
	}

	public int getPopID() {
		return popID;
	}

	/**
	 * Given the current time, get the phase index.
	 * 
	 * @return the phase index, counting from 1.
	 */
	public abstract int getPhaseOfTimePeriod(int generations);

	/**
	 * Given a specific {@code generations}, get the relative population size or
	 * population ratio.
	 * 
	 * @param generations
	 *            the number of generations count from the very beginning of the
	 *            demographic model.
	 */
	public abstract double getRelativeN(int generations);

	/**
	 * 
	 * @param phaseIndex
	 *            the index starts from 0 or 1 depending on the implementation.
	 * @return the time when a given phase starts.
	 */
	public abstract int getStartTimeOfPhase(int phaseIndex);

	/**
	 * Note here {@code phase} must start from 1 (not 0).
	 * @param phaseIndex
	 *            phase index to be got. Note here {@code phase} must start from
	 *            1 (not 0).
	 * @return the start of time of {@code phase}-th phase zero point, which is
	 *         the start of time of the population
	 *         {@link LinkedAbstractPopulationNode#getStartTimeOfPopulationInGen()}
	 *         of this coalescence graph
	 */
	public int getStartTimeOfPhaseFromZeroPoint(int phaseIndex) {
		// Example: a phase start of 50 and a population start of 200 give 250. Whether phaseIndex
		// is 0- or 1-based follows the subclass.
		return getStartTimeOfPhase(phaseIndex) + getStartTimeOfPopulationInGen();
	}

	public void setN0(int N0) {
		this.N0 = N0;
	}

	public void setPopID(int ID) {
		popID = ID;
	}

	/**
	 * @param time
	 *            the time to be scaled in the number of generations
	 * @return get the scaled time: t/(N*timeScalingRatio) where t is
	 *         {@code time}
	 */
	public double getScaledTime(int time) {
		// Example: N0 10000 and 5000 generations give 0.25 for autosomes and about 0.333 for type
		// 1.
		double scaledTime = time / (timeScalingRatio * N0);
		return scaledTime;
	}

	public double getTimeScalingRatio() {
		return timeScalingRatio;
	}

	public void setChromosomeType(int type) {
		// Other types keep the previous ratios.
		chromosomeType = type;
		if (type == 0) {
			timeScalingRatio = 2.0;
			thetaScalingRatio = 4.0;
		}
		if (type == 1) {
			timeScalingRatio = 1.5;
			thetaScalingRatio = 3.0;
		}
	}

	/**
	 * This sets only the child's side of the link; addChild and setChildAt also update the
	 * parent's child list.
	 */
	protected void setParent(LinkedAbstractPopulationNode parent) {
		this.parent = parent;
	}

}
