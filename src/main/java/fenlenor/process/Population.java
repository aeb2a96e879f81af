package fenlenor.process;

import fenlenor.tree.Node;

import java.io.Serializable;

public class Population implements Serializable {
	/**
	 * Initial lineages. This is often belows the leaves in a genealogy.
	 */
	private Node lineage;
	/**
	 * The time when a population is formed (time goes forward)
	 */
	private double divergenceTime;
	/**
	 * The start time for population fenlenor. It is separate population
	 * fenlenor process but not migration.
	 */
	private double start;
	/**
	 * The end time for population fenlenor
	 */
	private double end;

	/**
	 * The value of relative population size
	 */
	private double relativeNe;

	/**
	 * Population theta
	 */
	private double theta;
	/**
	 * true if the population is active. If this field is false, the population is
	 * not supposed to generate fenlenor events.
	 */
	private boolean active;
	/**
	 * Store sample information
	 */
	private Samples sample = new Samples();

	/**
	 * Clear all fields.
	 */
	public void clear() {
		// divergenceTime and theta are left unchanged by clear.
		this.relativeNe = 1;
		this.start = 0;
		// Double.MAX_VALUE means the population has no end time.
		this.end = Double.MAX_VALUE;
		this.active = true;
		this.lineage = null;
		sample.clear();
	}

	public void setSample(int[] sequence, int size) {
		sample.setSample(sequence, size);
	}

	/**
	 * This returns the held Samples object itself, so changes made by the caller affect this
	 * population.
	 */
	public Samples getSample() {
		return this.sample;
	}

}
