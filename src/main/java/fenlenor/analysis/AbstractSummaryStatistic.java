package fenlenor.analysis;

import fenlenor.dna.MutationFrequency;
import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.ParameterSet;
import fenlenor.tree.Genealogy;

/**
 * A summary statistic.
 */
public abstract class AbstractSummaryStatistic implements SummaryStatistic {
	protected String name;

	public AbstractSummaryStatistic() {
		// Field initializers run before this body, so pset already exists; it is emptied and then
		// reports its changes to this statistic.
		pset.clear();
		pset.addParameterListener(this);
	}

	public String[] parameterNames() {
		return pset.parameterNames();
	}

	public Parameter[] getParameters() {
		return pset.getParameters();
	}

	public Parameter getParameter(final String name) {
		return pset.getParameter(name);
	}

	public void setParameter(final Parameter p) {
		pset.setParameter(p);
	}

	public int parameterCount() {
		return pset.parameterCount();
	}

	/**
	 * One DV is shared by every result call, so a value returned earlier is overwritten by the
	 * next call and must be read first.
	 */
	protected transient DV dv = new DV();

	public static class DV implements DoubleValue {
		double result = 0.;
	
		public void setValue(final double x) {
			result = x;
		}
	
		public double getValue() {
			return result;
		}
	}

	protected ParameterSet pset = new ParameterSet();

	public void parameterChanged(final ParameterEvent e) {
	}

	public Object result(final Object obj) {
		// Reset first so an argument of any other type, null included, yields 0.
		dv.setValue(0.);
		if (obj instanceof Genealogy) {
			dv.setValue(getValue((Genealogy) obj));
			return dv;
		}
		if (obj instanceof MutationFrequency) {
			dv.setValue(getValue((MutationFrequency) obj));
			return dv;
		}
		return dv;
	}

	public abstract String name();

	/**
	 * Computes the statistics for a genealogy.
	 *
	 * @param g The genealogy.
	 * @return The test value.
	 */
	public abstract double getValue(Genealogy g);

	/**
	 * Computes the statistics for a mutation frequency data.
	 *
	 * @param muts The mutation frequency data.
	 * @return The test value.
	 */
	public abstract double getValue(MutationFrequency muts);

	/**
	 * Compares the name to another SummaryStatistic.
	 *
	 * @param obj The other summary statistic.
	 */
	public int compareTo(final Object obj) {
		// Throws ClassCastException for anything that is not a SummaryStatistic; statistics with
		// equal names compare as 0.
		final SummaryStatistic other = (SummaryStatistic) obj;
		return name().compareTo(other.name());
	}
}
