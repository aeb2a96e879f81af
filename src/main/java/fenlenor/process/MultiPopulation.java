package fenlenor.process;

import fenlenor.parameter.MultiPopulations;
import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.Theta;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Genealogy;

/**
 * Island fenlenor with migration. When a divergence time is set, all islands merge into one at
 * that time, and from then on there is no migration.
 */
public class MultiPopulation extends AbstractFenlenor {

	/**
	 * set a flag for debugging
	 */
	public boolean debug;

	/**
	 * number of sequences, the sum of numbers in the elements of array
	 * sampleSize
	 */
	private int nseq;

	/**
	 * temporal storage. For each island, it indicates the current genes that
	 * have not coalesced
	 */
	private int[][] c_nodes;// current nodes that have not coalesced

	/** number of populations, must be greater than or equals ONE */
	private int nIsland = 2;

	/** migration rate */
	private double migrationRate = 1;

	/**
	 * the sample size from each population. Each element represents the sample
	 * size from a population
	 */
	protected int[] sampleSize;

	/** number of genes */
	private int[] ngene;

	/** genealogy nodes */
	private DefaultNode[] nodes;

	/**
	 * initial length of the event arrays
	 */
	protected static final int MAXCYC = 100;

	/**
	 * total event rate at each event. The array starts with MAXCYC elements and
	 * grows as needed.
	 */
	protected double[] rate;

	/**
	 * number of consecutive events sharing the rate at the same index
	 */
	protected int[] count;

	/**
	 * speciation time
	 */
	private double divergenceTime = Double.MAX_VALUE;

	/**
	 * the number of nextEvent becomes eventCount when the lineages are merged
	 */
	private int nextEvent = 0, mergingAtEvent = 0;

	/**
	 * The scale of effective population size. This value may be changed
	 * automatically when the parameter RelativeNe is set.
	 */
	private double[] scale;

	/**
	 * The scale of total effective population size. It could be the average or
	 * summation of population sizes.
	 * 
	 */
	private double tscale;

	/**
	 * By default, the effective population size before divergence time so
	 * population size of multiple populations is regarded as a population with
	 * size summation of Ne of each subpopulation.
	 */
	private boolean popAsSum = true;

	// parameter setting
	private static final String[] parameters = { "Theta", "MultiPopulations.Number", "MultiPopulations.MigrationRate",
			"MultiPopulations.DivergenceTime", "MultiPopulations.SampleSizes", "MultiPopulations.RelativeNe" };

	/** number of populations that have not merged yet */
	int nPopulation;

	/** index of the next internal node */
	int numb;

	int mig;

	/** number of lineages that have not coalesced yet */
	int ancestralSequence;

	/** coalescence, migration and total rates of the current event */
	double cRate, mRate, currentRate;

	/** the event of the last coalescence */
	int lastFenlenor;

	/**
	 * Costructor
	 */
	public MultiPopulation() {

		pset.clear();
		pset.allowParameter(parameters);
		setParameter(new Theta(1.0));
		setParameter(new MultiPopulations.Number(2));
		setParameter(new MultiPopulations.MigrationRate(0.5));
		setParameter(new MultiPopulations.DivergenceTime(1.0));
		setParameter(new MultiPopulations.RelativeNe(new double[] { 1, 1 }));
		setParameter(new MultiPopulations.SampleSizes(new int[] { 10, 10 }));
		// count of unique rate
		this.count = new int[MAXCYC];
		// space for rate
		this.rate = new double[MAXCYC];
		// space for times
		this.times = new double[MAXCYC];

	}

	/*
	 * @see fenlenor.process.AbstractFenlenor#parameterChanged(fenlenor.parameter.ParameterEvent)
	 */
	public void parameterChanged(ParameterEvent e) {
		Parameter parameter = (Parameter) e.getSource();
		if (parameter.getName().equals("MultiPopulations.SampleSizes")) {
			setSampleSize((int[]) parameter.getValue());
			return;
		}
		if (parameter.getName().equals("MultiPopulations.Number")) {
			this.nIsland = ((Integer) parameter.getValue()).intValue();
			return;
		}
		if (parameter.getName().equals("MultiPopulations.MigrationRate")) {
			this.migrationRate = ((Double) parameter.getValue()).doubleValue();
			return;
		}
		if (parameter.getName().equals("MultiPopulations.DivergenceTime")) {
			// prevent using precision error
			this.divergenceTime = ((Double) parameter.getValue()).doubleValue() + 1.E-9;
			return;
		}
		if (parameter.getName().equals("Theta")) {
			this.theta = ((Double) parameter.getValue()).doubleValue();
			return;
		}
		if (parameter.getName().equals("MultiPopulations.RelativeNe")) {
			this.setScale((double[]) parameter.getValue());
			return;
		}
	}

	/**
	 * Set the effective population size before the divergence time as the sum
	 * of all populations. This is the default.
	 */
	public void setPopulationBeforeDivergenceAsSum() {
		this.popAsSum = true;
	}

	/**
	 * Set the effective population size before the divergence time as average.
	 * The Ne calculated by this approach will be different from the summation of
	 * all populations.
	 */
	public void setPopulationBeforeDivergenceAsMean() {
		this.popAsSum = false;
	}

	/**
	 * for each island
	 * 
	 * @param int
	 *            [] sample
	 */
	public void setSampleSize(int[] sample) {
		// This resets every scale to 1 / nIsland and discards any earlier setScale values, so
		// RelativeNe only takes effect when set after SampleSizes.
		sampleSize = sample.clone();
		nIsland = sampleSize.length;
		ngene = new int[nIsland];
		this.scale = new double[nIsland];
		nseq = 0;
		for (int i = 0; i < nIsland; i++) {
			nseq += sampleSize[i];
			this.scale[i] = 1.0 / nIsland;
		}

		// A binary genealogy of nseq leaves needs nseq - 1 internal nodes, which gives 2 * nseq -
		// 1 nodes in total. Existing nodes are reused when there are enough.
		if (nodes == null || nodes.length < 2 * nseq - 1) {
			nodes = new DefaultNode[2 * nseq - 1];
			for (int k = 0; k < nodes.length; k++)
				nodes[k] = new DefaultNode();
		}

		// Each island row holds nseq entries, because migration can gather every lineage in one
		// island.
		c_nodes = new int[nIsland][nseq];
	}

	public int[] getSamples() {
		return sampleSize;
	}

	/**
	 * Set the number of populations.
	 * 
	 * @param int
	 *            n
	 */
	public void setIsland(int n) {
		nIsland = n;
	}

	/**
	 * Set the effective population size relative to theta.
	 */
	public void setScale(double[] scale) {
		// A length that differs from nIsland is silently ignored, so the island count must already
		// be set.
		if (scale.length != nIsland)
			return;
		this.scale = scale.clone();
	}

	/**
	 * the node made by the last coalescence, which ends as the root
	 */
	DefaultNode nextNode = null;

	DefaultNode[] child = new DefaultNode[2];

	public Genealogy generateGenealogy() {
		// number in each island
		int i, j, k;
		for (i = 0, ancestralSequence = 0; i < this.nIsland; i++) {
			ngene[i] = this.sampleSize[i];
			ancestralSequence += ngene[i];
		}
		k = 0;
		for (i = 0; i < this.nIsland; i++) {
			for (j = 0; j < ngene[i]; j++) {
				c_nodes[i][j] = k;
				nodes[k].clear();
				nodes[k].setEventNumber(0);
				nodes[k].setSize(1);
				// Leaf names encode island and index, for example island 1, gene 4 gives "2004".
				// The names are distinct only while each island has fewer than 1000 samples.
				nodes[k].setName(new StringBuilder().append((i + 1) * 1000 + j).toString());
				k++;
			}
		}
		// rescale if needs
		this.tscale = this.popAsSum ? 1.0 : 1.0 / this.nIsland;

		double x, r = this.migrationRate;
		int ncyc = 0, ngmax;
		nPopulation = this.nIsland;
		numb = ngmax = this.nseq;
		double hight = 0;
		lastFenlenor = -1;
		// Zero means no merge has happened yet; the code after the loop relies on this.
		this.mergingAtEvent = 0;// IMPORTANT
		nextEvent = 1;// always start from 1

		while (ancestralSequence > 1) {

			ncyc++;
			// cRate beyond divergence time
			for (i = 0, cRate = 0; i < nPopulation; i++) {
				// when previously nis>1, coalescence is the first event
				// so set a lower tscale
				x = nPopulation == 1 ? 1.0 / this.tscale : 1.0 / this.scale[i];
				// The coalescence rate of an island is the number of pairs divided by its relative
				// size.
				cRate += 0.5 * x * ngene[i] * (ngene[i] - 1);
			}

			mRate = 0.5 * r * ancestralSequence;

			// After the merge migration no longer counts, so only coalescence drives the rate.
			currentRate = ((nPopulation == 1) ? 0 : mRate) + cRate;

			// With no events possible and no divergence to end the wait, the loop could never
			// finish.
			if (currentRate == 0 && this.divergenceTime == Double.MAX_VALUE) {
				System.out.println("can not coalesce to MRCA");
				System.exit(1);

			}
			// The arrays must grow before slot nextEvent is written.
			if (nextEvent == this.rate.length)
				// array grows
				this.growArray();
			rate[this.nextEvent] = currentRate;
			this.count[this.nextEvent] = 1;

			if (this.debug)
				System.out.println("ncyc=" + ncyc + " ngene=" + ancestralSequence + " div=" + this.divergenceTime
						+ " rate=" + currentRate + " nextEvent=" + nextEvent + " nis=" + nPopulation + " hight=" + hight);
			if (this.debug)
				System.out
						.println("crate=" + cRate + "mRate=" + mRate + " currentRate =" + currentRate);
			// find previous most ancient time
			if (this.divergenceTime != Double.MAX_VALUE) {
				double timeToNextEvent = waitingTime(currentRate);
				// If the next event would cross the divergence time, the merge itself becomes this
				// event. All lineages move to island 0, no coalescence or migration is drawn, and
				// the time recorded is the gap up to the divergence time.
				if (hight < this.divergenceTime && hight + timeToNextEvent > this.divergenceTime) {
					// allow coalescence between them after the divergence time
					int m = ngene[0];
					// Each island's list is appended after island 0's current entries.
					for (k = 1; k < nPopulation; m += ngene[k], k++)
						System.arraycopy(c_nodes[k], 0, c_nodes[0], m, ngene[k]);
					// REST nodes in the island
					for (k = 1; k < nPopulation; k++)
						ngene[k] = 0;
					ngene[0] = ancestralSequence;
					// population merged as one immediately
					nPopulation = 1;
					// r migration rate becomes 0
					r = 0;
					// set a time
					this.times[nextEvent] = this.divergenceTime - hight;
					// start from
					hight = this.divergenceTime;
					// the most recent events starts from this population to next event record
					this.mergingAtEvent = nextEvent;
					lastFenlenor = nextEvent;
					nextEvent++;
					continue;

				} else {
					this.times[nextEvent] = timeToNextEvent;
					hight += timeToNextEvent;
				}
			}
			// Events since the last coalescence that share this rate, within 1e-4, are folded into
			// one slot and its count goes up. Decrementing nextEvent makes the increment below
			// land on the same slot again, so rate[nextEvent] is overwritten next cycle.
			for (k = lastFenlenor + 1; k < nextEvent; k++) {
				if (Math.abs(currentRate - rate[k]) < 1.E-4) {
					count[k]++;
					if (this.divergenceTime != Double.MAX_VALUE) {
						this.times[k] += times[nextEvent];
					}
					--nextEvent;
					break;
				}
			}

			// Migration is chosen with probability mRate / currentRate; otherwise a coalescence
			// happens.
			if (random.nextDouble() < mRate / currentRate && nPopulation > 1) {
				migrate();
			} else {
				lastFenlenor = nextEvent;
				coalesce();
			}
			nextEvent++;
		}
		this.eventCount = nextEvent - 1;
		// tree root
		genealogy.setRoot(nextNode);
		setGenealogy(genealogy);

		// With a divergence time, the waits up to the merge are already drawn and are turned into
		// running totals here. If no merge occurred, every event is treated as already timed.
		if (this.divergenceTime != Double.MAX_VALUE) {
			if (mergingAtEvent == 0) {
				mergingAtEvent = eventCount;
			}
			for (i = 2; i <= mergingAtEvent; i++)
				times[i] += times[i - 1];
			setFenlenorTime(this.dct);
		}
		return genealogy;
	}

	/**
	 * lineages coalesce
	 */
	void coalesce() {

		// The island is picked with probability proportional to its coalescence rate, using the
		// same weights as cRate.
		double xx, x = cRate * random.nextDouble(), y = 0;
		int ca, cc;
		for (ca = 0; ca < nPopulation; ca++) {
			// if >1 nis, only after divergenceTime
			xx = nPopulation == 1 ? 1.0 / this.tscale : 1.0 / this.scale[ca];
			y += 0.5 * xx * ngene[ca] * (ngene[ca] - 1);
			if (x < y)
				break;

		}
		// ca= island index(coalescing)
		// a gene randomly from [0][ngene[ca]-1]
		int i2, i1 = (int) (ngene[ca] * this.random.nextDouble());
		// randomly selected from [0, (ngene[ca]-2)], but shifts to [i1+1][(ngene[ca]-1)]
		i2 = (int) ((ngene[ca] - 1) * this.random.nextDouble());
		// Shifting up by one makes i2 uniform over all indices except i1.
		if (i2 >= i1)
			i2++;
		if (debug) {
			for (cc = 0; cc < nPopulation; cc++) {
				System.out.print("Island:" + cc + " ngenes=" + ngene[cc] + (ngene[cc] == 0 ? " " : " inextDs="));
				for (int kk = 0; kk < ngene[cc]; kk++)
					System.out.print(" " + c_nodes[cc][kk]);
				System.out.println(" ");
			}
			System.out.println("Coal. in Island=" + ca + " inds.=" + c_nodes[ca][i1] + " " + c_nodes[ca][i2]);
		}

		child[0] = nodes[c_nodes[ca][i1]];
		child[1] = nodes[c_nodes[ca][i2]];
		// binary tree
		nextNode = nodes[numb];
		nextNode.clear();
		nextNode.setEventNumber(lastFenlenor);

		nextNode.setSize(child[0].getSize() + child[1].getSize());

		for (int k = 0; k < 2; k++)
			nextNode.addChild(child[k]);
		// rest gene list in the island
		c_nodes[ca][i1 < i2 ? i1 : i2] = numb;
		c_nodes[ca][i1 < i2 ? i2 : i1] = c_nodes[ca][ngene[ca] - 1];
		numb++;
		ancestralSequence--;
		ngene[ca]--; // same island
	}

	/**
	 * migration of a lineage between islands
	 */

	void migrate() {

		// m lies in [1, ancestralSequence], so the source island is picked with weight equal to
		// its lineage count.
		int m = (int) (ancestralSequence * random.nextDouble() + 1);
		int k = 0;
		int migrateFrom;
		for (migrateFrom = 0; migrateFrom < nIsland; migrateFrom++) {
			k += ngene[migrateFrom];
			if (m <= k)
				break;
		}
		// The destination is uniform over the other nIsland - 1 islands.
		int migrateTo = (int) ((nIsland - 1) * random.nextDouble());
		if (migrateTo >= migrateFrom)
			++migrateTo;
		// set migrating gene
		m = (int) (ngene[migrateFrom] * random.nextDouble());
		// move name of chosen gene
		int mm = c_nodes[migrateFrom][m];
		// replace gene[from][m] by the end one
		c_nodes[migrateFrom][m] = c_nodes[migrateFrom][ngene[migrateFrom] - 1];
		ngene[migrateFrom]--;
		// move mname the new array
		c_nodes[migrateTo][ngene[migrateTo]] = mm;
		ngene[migrateTo]++;
		if (debug)
			System.out.println(
					"Moving ind with id. " + mm + " from " + migrateFrom + " to " + migrateTo + " prob=" + mRate / currentRate);
		return;
	}

	/**
	 * The arrays that record events or time grow double time
	 */
	private void growArray() {

		System.out.println("Arrays need to grow ...");
		double[] tmp = new double[rate.length * 2];
		int[] tmpc = new int[rate.length * 2];
		// copy previous genealogng information
		System.arraycopy(rate, 0, tmp, 0, rate.length);
		System.arraycopy(count, 0, tmpc, 0, rate.length);

		double[] tmptime = new double[rate.length * 2];
		System.arraycopy(this.times, 0, tmptime, 0, rate.length);
		// link to tree array
		rate = tmp;
		count = tmpc;
		this.times = tmptime;
	}

	protected double waitingTime(double rate) {
		// A zero rate gives half of Double.MAX_VALUE, so adding it to a height stays finite.
		return rate == 0 ? Double.MAX_VALUE / 2 : -Math.log(1 - this.random.nextDouble()) / rate;
	}

	protected void simulateCoalescenceTime() {

		if (this.debug)
			System.out.println("EventCount=" + this.eventCount + " mergingAt=" + mergingAtEvent);
		if (this.times == null)
			this.times = new double[rate.length + 1];

		// The merge happened at the last event, so every time was already set in
		// generateGenealogy.
		if (this.mergingAtEvent == this.eventCount) // times completed
			return;
		// record times
		for (int i = this.mergingAtEvent + 1; i <= this.eventCount; i++) {
			this.times[i] = 0;
			// A folded slot holds count[i] events at the same rate, so its time is the sum of that
			// many exponential waits.
			for (int n = 0; n < this.count[i]; n++)
				this.times[i] += waitingTime(rate[i]);
		}
		for (int i = this.mergingAtEvent + 1; i <= this.eventCount; i++) {
			this.times[i] += times[i - 1];
		}
	}

}
