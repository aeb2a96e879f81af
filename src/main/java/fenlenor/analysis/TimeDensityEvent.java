/*
 * Event carrying a density table: setDensity replaces the payload, and getDensity casts it back to
 * double[][][], so any other type throws ClassCastException.
 */
package fenlenor.analysis;

import java.util.EventObject;

public class TimeDensityEvent extends EventObject {
	int nSeq, nGenealogy, ksc, factor, type, expTime;
	double[] theta;
	int[] Nmin, Nmax;
	double[] sumP2;
	Object source;
	public TimeDensityEvent(Object source) {
		super(source);
		this.source = source;
	}
	public String toString() {
		return "Density";
	}	
	public void setSumP2(double[] prob) {
		sumP2 = prob;
	}
	public double[] getSumP2() {
		return sumP2;
	}	
	public double[][][] getDensity() {
		return ((double[][][])source);
	}
	/**
	 * This field hides EventObject's own source, so getSource() still returns the constructor
	 * argument.
	 */
	public void setDensity(Object density) {
		this.source = density;
	}
}
