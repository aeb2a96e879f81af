/*
 * Simulates coalescence times for a sample whose population changes exponentially up to a change
 * time and stays constant afterwards. Sample size, theta, change time and size ratio are set
 * through parameter events. simulateCoalescenceTime fills the inherited times array with
 * cumulative event times and falls back to the parent simulation when the ratio is about 1.
 */
package fenlenor.process;

import fenlenor.parameter.Exponential;
import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;

/**
 * Implementation of exponential growth model.
 *
 */

public class ExponentialChange extends SimpleFenlenor {
	private double ExpTime  = 0;
	private double ratio = 1;
	
	protected final String[] parameters = {
		"SampleSize", "Theta",
		"Exponential.ChangeTime", "Exponential.NRatio"
	};

	public ExponentialChange() {
		pset.clear();
		pset.allowParameter(parameters);
		setParameter(new SampleSize(10));
		setParameter(new Theta(1.0));
		setParameter(new Exponential.ChangeTime(0.1));
		setParameter(new Exponential.NRatio(0.1));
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
		if (param.getName().equals("Exponential.ChangeTime")) {
			ExpTime = ((Double)param.getValue()).doubleValue();
			return;
		}
		if (param.getName().equals("Exponential.NRatio")) {
			ratio = ((Double)param.getValue()).doubleValue();
			return;
		}
	}
	
	protected void simulateCoalescenceTime() {
		if ( times.length <= eventCount ) times = new double[eventCount+1];
		if (Math.abs(1-ratio) < 0.001) { super.simulateCoalescenceTime(); return; }

		// Chosen so that exp(rate*ExpTime) equals ratio; for example, a ratio of 0.1 and a change
		// time of 0.1 give a rate of about -23.03.
		double rate = Math.log(ratio)/ExpTime;
		double ts=0, tt=0;
		
		for (int n=nseq, i=1; n>1; n--, i++) { 
		    double U = unscaledWaitTime(n);
			if (tt < ExpTime) {
				// Solves (exp(rate*ts) - exp(rate*tt))/rate = U for ts. With rate -23.03, tt = 0
				// and U = 0.02, the log argument is 0.539 and ts is about 0.027; with U = 0.05 the
				// argument is negative, Math.log gives NaN, and the event is placed after ExpTime
				// using a fresh wait.
				ts = Math.log ( Math.exp(rate*tt) + rate*U) / rate;
				if (Double.isNaN(ts) || ts > ExpTime) ts = ExpTime + unscaledWaitTime(n)/ratio;
				times[i] = ts - tt;
				tt = ts;
			} else {
				times[i] = U/ratio;
				tt += times[i];
			}
		}
		times[0] = 0;
		// Converts the interval lengths into running totals.
		for (int i=1; i<=eventCount; i++) 
			times[i] = times[i] + ((i == 1) ? 0 : times[i-1]); 
		return;
	}

	protected double unscaledWaitTime(int n) {
		// 1 - nextDouble lies in (0,1], which keeps the log finite.
		double x = -Math.log(1-random.nextDouble()) /(0.5*n*(n-1));
		return x;
	}
}
