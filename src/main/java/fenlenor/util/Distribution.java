package fenlenor.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * An empirical weighted distribution of values, binned to a resolution of 1/factor.
 * Every notificationInterval puts the listeners get the frequency table as a double[][].
 */
public class Distribution implements Serializable {
	private TreeMap bins = new TreeMap();
	private double factor = 1.0;
	private String name;
	private int notificationInterval = 1000;
	private int count;
	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	public Distribution() {
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNotificationInterval(int interval) {
		notificationInterval = interval;
	}

	public void clear() {
		bins.clear();
		count = 0;
	}

	public void put(double x) {
		put(x, 1.0);
	}

	public void put(double x, double weight) {
		add(new Long(Math.round(x * factor)), weight);
		if (++count % notificationInterval == 0) {
			support.firePropertyChange(name, null, getFrequency());
		}
	}

	private void add(Long bin, double weight) {
		Double w = (Double) bins.get(bin);
		bins.put(bin, new Double(w == null ? weight : w.doubleValue() + weight));
	}

	/** Adds the other distribution's bins, read at this one's resolution. */
	public void putAll(Distribution other) {
		for (Iterator it = other.bins.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			double x = ((Long) e.getKey()).longValue() / other.factor;
			add(new Long(Math.round(x * factor)), ((Double) e.getValue()).doubleValue());
		}
	}

	/** @return row 0 the values in ascending order, row 1 their weights. */
	public double[][] getFrequency() {
		double[][] freq = new double[2][bins.size()];
		int i = 0;
		for (Iterator it = bins.entrySet().iterator(); it.hasNext(); i++) {
			Map.Entry e = (Map.Entry) it.next();
			freq[0][i] = ((Long) e.getKey()).longValue() / factor;
			freq[1][i] = ((Double) e.getValue()).doubleValue();
		}
		return freq;
	}

	/** @return the weighted mean, the weighted variance and the total weight. */
	public static double[] summary(double[][] freq) {
		double mean = 0, var = 0, total = 0;
		for (int i = 0; i < freq[0].length; i++) {
			mean += freq[0][i] * freq[1][i];
			var += freq[0][i] * freq[0][i] * freq[1][i];
			total += freq[1][i];
		}
		mean /= total;
		return new double[] {mean, var / total - mean * mean, total};
	}

	public double[] summary() {
		return summary(getFrequency());
	}

	public double[] getSummary() {
		return summary();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
}
