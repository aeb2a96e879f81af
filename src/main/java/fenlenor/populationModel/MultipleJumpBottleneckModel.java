/*
 * Piecewise-constant population size over five consecutive phases in scaled time, with phase
 * lengths t0 to t3 and a last phase with no end. Generations are converted to scaled time by
 * dividing by timeScalingRatio*N0. The cumulative boundaries t0, t0+t1, t0+t1+t2 and t0+t1+t2+t3
 * then pick the phase, and getN, getPhaseOfTimePeriod, getRelativeN and getStartingTimeOfPhase all
 * use those same boundaries.
 */
package fenlenor.populationModel;

public class MultipleJumpBottleneckModel extends AbstractDemographyModel{
	
	protected double t0=0.1;
	protected double t1=0.1;
	protected double t2=0.1;
	protected double t3=0.1;
	
	protected double strength1=10.0;
	protected double strength2=10.0;
	
	protected double ratio1=1.0;
	protected double ratio2=1.0;
	
	public MultipleJumpBottleneckModel() {
		super();
	}

	public int getN(int generations) {
		double scaledTime=(double)generations/(timeScalingRatio*N0);
		return getN(scaledTime);
	}
	
	/**
	 * Each phase divides N0 by its factor and truncates to int: with N0 1000, strength1 10 and
	 * default lengths, scaled time 0.15 falls in phase 2 and gives 100.
	 */
	public int getN(double scaledTime) {
		if(scaledTime<t0)
			return N0;
		else if(scaledTime<t0+t1)
			return (int)(N0/strength1);
		else if(scaledTime<t0+t1+t2)
			return (int)(N0/ratio1);
		else if(scaledTime<t0+t1+t2+t3)
			return (int)(N0/strength2);
		else
			return (int)(N0/ratio2);
	}

	public int getPhaseOfTimePeriod(double scaledTime) {
		if(scaledTime<t0)
			return 1;
		else if(scaledTime<t0+t1)
			return 2;
		else if(scaledTime<t0+t1+t2)
			return 3;
		else if(scaledTime<t0+t1+t2+t3)
			return 4;
		else
			return 5;
	}

	public double getStartingTimeOfPhase(int phase) {
		switch(phase){
			case 1: return 0;
			case 2: return t0;
			case 3: return t0+t1;
			case 4: return t0+t1+t2;
			default: 
				return t0+t1+t2+t3;
		}
	}
	
	public void setParameters(double t0, double t1,double t2,double t3,double strength1,double strength2,double ratio1,double ratio2){
		this.t0=t0;
		this.t1=t1;
		this.t2=t2;
		this.t3=t3;
		
		this.strength1=strength1;
		this.strength2=strength2;
		
		this.ratio1=ratio1;
		this.ratio2=ratio2;
	}

	public double getRelativeN(double scaledTime) {
		if(scaledTime<t0)
			return 1.0;
		else if(scaledTime<t0+t1)
			return strength1;
		else if(scaledTime<t0+t1+t2)
			return ratio1;
		else if(scaledTime<t0+t1+t2+t3)
			return strength2;
		else
			return ratio2;
	}
	
	public int getNumOfPhases(){
		return 5;
	}

}
