package fenlenor.populationModel;

import fenlenor.util.QSort;

/**
 * The size is a constant N0, with three phase starts drawn at random for each instance.
 * getPhaseOfTimePeriod always answers -1.
 */
public class LinkedConstantModel02 extends LinkedAbstractPopulationNode {

	protected int numOfPhases = 3;

	/**
	 * the starting index of each phase. The starting index
	 * {@link LinkedConstantModel02#startOfPhases}[0] is initialized as zero and
	 * the others as random values below 10000; the array is then sorted.
	 */
	protected int[] startOfPhases;

	public LinkedConstantModel02() {
		startOfPhases = new int[numOfPhases];
		int length = 10000;
		// Index 0 is skipped and keeps the int default 0. The others fall in [0, 10000).
		for (int i = 1; i < numOfPhases; i++) {
			startOfPhases[i] = (int) (Math.random() * length);
		}
		QSort.sort(startOfPhases);
	}

	@Override
	public int getN(int generations) {		
		return N0;
	}

	@Override
	public int getPhaseOfTimePeriod(int generations) {
		return -1;
	}

	@Override
	public int getStartTimeOfPhase(int phase) {
		// phase is used as a 0-based index here: 0 to 2 are valid, and 3 throws
		// ArrayIndexOutOfBoundsException.
		return startOfPhases[phase];
	}

	/**
	 * Given a specific {@code time}, in a {@link LinkedConstantModel02}, the
	 * relative size to {@link LinkedConstantModel02#N0} is always 1. So
	 * {@code generations} is ignored and 1.0 is will be returned by this
	 * method regardless of any input.
	 */
	@Override
	public double getRelativeN(int generations) {
		return 1.0;
	}

	@Override
	public int getNumOfPhases() {
		return numOfPhases;
	}

}
