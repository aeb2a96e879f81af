/*
 * Population node whose size, phase count, phase lookup, relative size and phase start methods all
 * return 0.
 */
package fenlenor.populationModel;

public class LinkedExponentialModel extends LinkedAbstractPopulationNode{

	public int getN(int generations) {
		return 0;
	}

	public int getNumOfPhases() {
		return 0;
	}

	public int getPhaseOfTimePeriod(int generations) {
		return 0;
	}

	public double getRelativeN(int generations) {
		return 0;
	}

	public int getStartTimeOfPhase(int phaseIndex) {
		return 0;
	}
}
