/*
 * Performs one event step of a structured coalescent in which each population's migration rate is
 * 0.5·n·M whatever its size, while coalescence is still scaled by relativeNs. A waiting time is
 * drawn as an exponential with the summed rate. If any demography model changes phase before that
 * time, the step stops at the earliest next phase start with no event. Otherwise a migration or
 * coalescence is chosen in proportion to its rate.
 */
package fenlenor.coalesce.structure;

import fenlenor.populationModel.AbstractDemographyModel;

public class SplittedSubpopulations_ConstantM extends SplittedSubpopulations {
	protected double coalesce_migration(int[] n_Es, double[] cRates, double[] mRates, double[] relativeNs, double Tevent, double endTime) {
		AbstractDemographyModel model;
		for (int i = 0; i < numOfPopulations; i++) {
			int n = n_Es[i];
			cRates[i]= 0.5*n*(n-1)*relativeNs[i];
			// Unlike coalescence on the line above, migration ignores relativeNs; for example, n=4
			// and M=2 give a rate of 4 for any population size.
			mRates[i] = 0.5*n*M;
		}		
		double rate = 0;
		for (int i = 0; i < numOfPopulations; i++) {
			rate += cRates[i] + mRates[i];
		}

		double U = -Math.log(1-random.nextDouble())/rate;
		double nextTevent = Tevent + U;
		
		boolean inTheSamePhase = true;
		double minStartingTime = Double.MAX_VALUE;
		for (int i = 0; i < numOfPopulations; i++) {
			model = demographyModels[i];			
			int presentPhase = model.getPhaseOfTimePeriod(Tevent);
			int nextPhase = model.getPhaseOfTimePeriod(nextTevent);
			if (presentPhase != nextPhase) {
				inTheSamePhase = false;
				double startingTime = model.getStartingTimeOfPhase(presentPhase+1);
				minStartingTime = (minStartingTime<startingTime?minStartingTime:startingTime);
			}
		}

		if (inTheSamePhase == true) {
			if (nextTevent >= endTime) {
				return endTime;
			} else {
				Tevent = nextTevent;
				double cumRate = 0.0;
				double rand = random.nextDouble();					
				for (int i = 0; i < numOfPopulations; i++) {
					cumRate += mRates[i]/rate;
					if (cumRate > rand) {
						migration(i, Tevent, n_Es);
						return Tevent;
					}
					cumRate += cRates[i]/rate;
					if (cumRate > rand) {
						coalesceSP(i, Tevent, n_Es);
						return Tevent;
					}
				}
				return Tevent;
			}			
		} else {
			Tevent = minStartingTime;
			return Tevent;
		}
	}
}
