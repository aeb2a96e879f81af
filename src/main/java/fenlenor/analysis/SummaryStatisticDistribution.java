/*
 * Collects the values of one summary statistic into a Distribution. Each ResultEvent's source goes
 * to analyze, which asks the statistic for a result and records it only when it is a DoubleValue;
 * with no statistic set, nothing is recorded. Other methods delegate to the Distribution, and
 * display attaches or detaches a JDistribution window as its listener.
 */
package fenlenor.analysis;

import fenlenor.parameter.ResultEvent;
import fenlenor.parameter.ResultListener;
import fenlenor.util.Distribution;

import java.beans.PropertyChangeListener;
import java.io.Serializable;

public class SummaryStatisticDistribution implements ResultListener, Serializable {
	protected Distribution distribution;
	protected SummaryStatistic ga=null;
	protected transient JDistribution jdistribution;
	public SummaryStatisticDistribution() {
		distribution = new Distribution();
		// Defaults: scale factor 100 and a notification every 1000 values.
		distribution.setFactor(100.0);
		distribution.setNotificationInterval(1000);
	}
	public SummaryStatisticDistribution(SummaryStatistic ga) {
		this();
		setSummaryStatistic(ga);
	}
	
	public void setSummaryStatistic(SummaryStatistic ga) {
		// ga must be non-null, since its name becomes the distribution's name.
		this.ga = ga;
		distribution.setName(ga.name());
	}
	public SummaryStatistic getSummaryStatistic() {
		return ga;
	}
	public Distribution getDistribution() {
		return distribution;
	}
	
	/**
	 * Merges the other instance's collected values; its statistic is not consulted.
	 */
	public void add(SummaryStatisticDistribution sd) {
		distribution.putAll(sd.getDistribution());
	}
	
	public void display(boolean show) {
		// jdistribution is transient, so after deserialization it is null and gets recreated here.
		if (jdistribution == null) {
			jdistribution = new JDistribution();
		}
		if (show) {
			distribution.addPropertyChangeListener(jdistribution);
			jdistribution.frame();
		}else{
			distribution.removePropertyChangeListener(jdistribution);
		}
	}

	public void resultArrived(ResultEvent e) {
		analyze(e.getSource());
	}
	public void clear() {
		distribution.clear();
	}
	public void setFactor(double factor) {
		distribution.setFactor(factor);
	}
	
	public double[] summary() {
		return distribution.summary();
	}
	public double[] getSummary() {
		return distribution.getSummary();
	}		
	
	public double[][] getFrequency() {
		return distribution.getFrequency();
	}
	public void setNotificationInterval(int k) {
		distribution.setNotificationInterval(k);
	}	
	public void analyze(Object g) {
		if (ga == null) {
			return;
		}
		Object re = ga.result(g);
		if (!(re instanceof DoubleValue)) {
			return;
		}
		distribution.put(((DoubleValue)re).getValue());
	}
	public void addPropertyChangeListener(PropertyChangeListener listener){
		distribution.addPropertyChangeListener(listener);
	}
    public void removePropertyChangeListener(PropertyChangeListener listener){
    	distribution.removePropertyChangeListener(listener);
    }	
}
