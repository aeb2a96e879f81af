/*
 * Simulates coalescence times under a three-phase history: the base pairwise rate until t0, that
 * rate multiplied by strength for the next t1, and that rate multiplied by ratio afterwards. Only
 * sample size and theta arrive through parameter events; the timing values come from
 * setParameters. Each step stores the cumulative event time in times.
 */
package fenlenor.process;

import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;

public class JumpBottleneck extends SimpleFenlenor {
	private double t0 = 0.1;    // when bottleneck starts
	private double t1 = 0.1;    // for how long
	private double strength = 10;
	private double ratio = 1;

	protected final String[] parameters = {
    	"SampleSize", "Theta"
    };

    public JumpBottleneck() {
    	pset.clear();
    	pset.allowParameter(parameters);
    	setParameter(new SampleSize(10));
		setParameter(new Theta(1.0));
    }

    public void setParameters(double t0, double t1, double strength, double ratio) {
    	this.t0 = t0;
		this.t1 = t1;
		this.strength = strength;
		this.ratio = ratio;
	}

    public void parameterChanged(ParameterEvent e) {
    	Parameter param = (Parameter)e.getSource();

		if (param.getName().equals("SampleSize")) {
			setSampleSize(((Integer)param.getValue()).intValue());
			return;
		}

		if (param.getName().equals("Theta")) {
			theta = ((Double)param.getValue()).doubleValue();
			return;
		}
	}

    /* generate the cumulative coalescence times */
    
    protected void simulateCoalescenceTime() {
		if ( times.length <= eventCount ) times = new double[eventCount+1];

		double tt = 0;
		times[0] = 0;

		for (int n=nseq, i=1; n>1; n--, i++) {
			double crate = 0.5 * n*(n-1);
			// A wait that crosses a phase boundary is not carried over; a fresh wait is drawn at
			// the next phase's rate starting from that boundary. Example with t0 = 0.1, t1 = 0.1,
			// strength 10 and two lineages: a base wait reaching past 0.1 leads to a wait at rate
			// 10, and if that wait is 0.05 the event lands at 0.15.
			if (tt < t0) {
		    	double U = -Math.log(1-random.nextDouble()) / crate;
		    
		    	if (tt+U < t0) times[i] = U;
		    	else {
					U = -Math.log(1-random.nextDouble()) / crate / strength;

					if (U <= t1)  times[i] = t0 + U - tt;
					else {
			    		U = -Math.log(1-random.nextDouble()) / crate / ratio;
			    		times[i] = t0 + t1 + U - tt;
					}
		    	}
			} 	
			else if (tt <= t0+t1) {
		    	double U = -Math.log(1-random.nextDouble()) / crate / strength;

		    	if (tt+U <= t0+t1) times[i] = U;
		    	else { 
					U = -Math.log(1-random.nextDouble()) / crate / ratio;
					times[i] = t0 + t1 + U - tt;
		    	}
			}
			else  { 
				double U = -Math.log(1-random.nextDouble()) / crate / ratio;
		 		times[i] = U;
			}
			// times[i] holds the interval up to here and is then overwritten with the running
			// total.
			tt += times[i];
			times[i] = tt;
		}
	}
}
