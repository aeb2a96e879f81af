/*
 * Simulates coalescence times for a sample whose population size steps at time t0, after which the
 * pairwise rate is multiplied by ratio. t0 and ratio come only from setParameters, while sample
 * size and theta arrive through parameter events. Event times are stored cumulatively in times.
 */
package fenlenor.process;

import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;

/**
 * Implementation of a sudden (step) population size change model.
 *
 */

public class JumpChange extends SimpleFenlenor {
    protected double t0  = 0;     //when does population change size
    protected double ratio = 1; 
    protected double duration = Double.MAX_VALUE;

    protected final String[] parameters = {
	"SampleSize", "Theta" 
    };

    public JumpChange() {
	pset.clear();
	pset.allowParameter(parameters);
	setParameter(new SampleSize(10));
	setParameter(new Theta(1.0));
    }

    public void setParameters(double t0, double ratio) {
    	this.t0 = t0;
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
    
    protected void simulateCoalescenceTime() {
		if ( times.length <= eventCount ) times = new double[eventCount+1];

        double tt = 0;
		times[0] = 0;

		for (int n=nseq, i=1; n>1; n--, i++) {
			// 1 - nextDouble lies in (0,1], so the log stays finite.
			double rr = 1-random.nextDouble();
			double crate = 0.5 * n*(n-1);
		  	double U = -Math.log(rr) / crate;

	    	// A wait that ends before t0 is kept as drawn; after the step, the wait is scaled by
	    	// 1/ratio; a wait that crosses t0 is replaced by a fresh wait at the new rate,
	    	// starting from t0. Example: t0 = 0.5, ratio 2, tt = 0.4, first wait 0.3 and second
	    	// wait 0.2 give an interval of 0.1 + 0.1 = 0.2.
	    	if (tt+U < t0) times[i] = U;	// total waittime
		    else if (tt >= t0) times[i] = U/ratio;  
		    else { 
				rr = 1-random.nextDouble();	// U - remaining
				U = -Math.log(rr) / crate;
			    times[i] = t0-tt + U/ratio ;
		    }
		    tt += times[i];
		    times[i] = tt;
		}
    }    // expectation of one coalescence time = 2/n(n-1) = time for forwards change  
}
