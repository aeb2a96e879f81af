package fenlenor.analysis;

import fenlenor.tree.Genealogy;
import fenlenor.util.Distribution;

import java.beans.PropertyChangeListener;

/**
 * A base class for neutrality tests, such as Tajima test and Fu-Li test.
 */
abstract public class AbstractNeutralityTest extends GenealogyAnalysis {
	/**
	 * Both fields hold the same sample size once setSampleSize is called; nseq starts at 2 and n
	 * at 0.
	 */
	protected int n;
	protected int nseq;

	public AbstractNeutralityTest() {
		super();
		// Every test owns its own Distribution, and addPropertyChangeListener attaches listeners
		// to this instance.
		distribution = new Distribution();
		distribution.setFactor(100.);
		distribution.setNotificationInterval(1000);
		nseq = 2;
	}

	/**
	 * Sets the number of sequences.
	 *
	 * @param nseq The sample size
	 */
	public void setSampleSize(final int nseq) {
		this.nseq = nseq;
		n = nseq;
	}

	/**
	 * Returns the frequency table of the test values.
	 *
	 * @return The frequency matrix of the test values.
	 */
	public double[][] getFrequency() {
		return distribution.getFrequency();
	}

	protected Distribution distribution;
	protected boolean needUpdate = true;

	/**
	 * Sets the genealogy.
	 *
	 * @param g The genealogy.
	 */
	public void setGenealogy(final Genealogy g) {
		tree = g;
		// Set on every call, even when the same tree is passed again.
		needUpdate = true;
	}

	/**
	 * Computes the statistics.
	 */
	protected void analyze() {
		final double x = getValue(tree);
		// Each call adds one value, so analyzing the same tree twice counts it twice.
		distribution.put(x);
	}

	/**
	 * Adds a property change listener.
	 *
	 * @param listener The listener.
	 */
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		distribution.addPropertyChangeListener(listener);
	}

	/**
	 * Returns the statistics.
	 *
	 * @param g The genealogy.
	 * @return The test value.
	 */
	public abstract double getValue(Genealogy g);
}
