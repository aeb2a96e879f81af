package fenlenor.analysis;

import fenlenor.parameter.ConstraintSet;
import fenlenor.parameter.Exponential;
import fenlenor.parameter.MonitorSize;
import fenlenor.parameter.ResultEvent;
import fenlenor.parameter.ResultListener;
import fenlenor.parameter.SampleSize;
import fenlenor.process.FenlenorProcess;
import fenlenor.process.ConstrainedFenlenor;
import fenlenor.process.ExponentialChange;
import fenlenor.process.SimpleFenlenor;
import fenlenor.tree.FenlenorTime;
import fenlenor.tree.Genealogy;
import fenlenor.tree.GenealogySummary;
import fenlenor.tree.Node;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This class produces the density of the ages of the mutations.
 */
public class AgeDensity implements Runnable, Serializable, ResultListener {
	// Constant
	final int maxT, factor;
	double[] an;
	DecimalFormat df = new DecimalFormat("#.###E0");
	DensityEvent event = new DensityEvent(new int[1]);
	boolean timeSeed = true, local = false;
	int type = 2;
	Genealogy tree, gtree[] = new Genealogy[10];
	double density[][][];
	Node age[][];
	FenlenorProcess cp;
	ConstrainedFenlenor g = new ConstrainedFenlenor();
	double[] blength, cumuTimes;
	int nseq, K = 0, freq[], mergeSizesLargerThan = 60, nRep = 10000,
			maxNumber = 1000000, ksc = 4, Nmin[], Nmax[], ncase = 0, expTime, np = 13;
	double mutationRate = 0., theta[], meanP[], varP[], logTheta[], off = 0., px, py, fac[] = new double[500];
	boolean Plot = false, debug = false;
	double[][] meanProb, meanProbSquare;
	int[][] TT;
	double tlength;
	int ignoreSizesSmallerThan = 1, Ktotal;
	double prob3;
	ArrayList listener;
	int numberAge;

	/**
	 * Creates an AgeDensity with the default maximum exponent 9.
	 */
	public AgeDensity() {
		this(9);
	}

	/**
	 * Creates an AgeDensity using the given maximum exponent.
	 *
	 * @param k The maximum exponent of 2.
	 */
	public AgeDensity(final int k) {
		int m = 1;
		// maxT = 2^k; the default k = 9 gives 512 time bins. factor is 300 whenever maxT exceeds
		// 9, that is for k >= 4.
		for (int i = 0; i < k; i++) {
			m *= 2;
		}
		maxT = m;
		factor = m > 9 ? 300 : 200;
		// log-factorial table
		fac[0] = 0.;
		// fac[i] = log(i!), for example fac[3] = log 6. The table has 500 entries, so every count
		// passed to fac must stay below 500.
		for (int i = 1; i < fac.length; i++) {
			fac[i] += fac[i - 1] + Math.log(1. * i);
		}
	}

	/**
	 * Sets the genealogy.
	 *
	 * @param g The genealogy.
	 */
	public void setGenealogy(final Genealogy g) {
		tree = g;
		nseq = tree.leafSize();
		// blength[0] holds the tree length and blength[1..nseq-1] the branch size per mutation
		// size; reallocated only when the leaf count changes.
		if (blength == null || blength.length != nseq + 1) {
			blength = new double[nseq + 1];
		}
		// an[i] is the sum of 1/j for j = 1..i-1, for example an[4] = 1 + 1/2 + 1/3 = 1.833.
		if ((an == null) || (an.length < (nseq - 1))) {
			an = new double[nseq + 1];
			an[0] = an[1] = 0.;
			for (int i = 2; i < an.length; i++) {
				an[i] = an[i - 1] + 1. / (i - 1);
			}
		}
	}

	/**
	 * Sets the mutation frequency data.
	 *
	 * @param freq The mutation frequency data.
	 */
	public void setFreq(final int[] freq) {
		ncase = 0;
		// Cloned, so later edits to the caller's array do not change freq or K. K sums freq[1..]
		// and leaves index 0 out.
		this.freq = freq.clone();
		K = 0;
		for (int k = 1; k < this.freq.length; k++) {
			K += this.freq[k];
		}
	}

	/**
	 * Sets the parameter ksc
	 *
	 * @param ksc The parameter ksc: theta=ksc*Nmin*mu.
	 */
	public void setKsc(final int ksc) {
		this.ksc = ksc;
	}

	/**
	 * Sets the number of simulation for each genealogy.
	 *
	 * @param nRun The number of simulations performed for each genealogy.
	 */
	public void setRunNumber(final int nRun) {
		nRep = nRun;
	}

	/**
	 * Sets the flag that indicates the time is used for the random seed.
	 *
	 * @param yes The flag.
	 */
	public void setTimeSeed(final boolean yes) {
		timeSeed = yes;
	}

	/**
	 * Sets the mutation rate per site.
	 *
	 * @param u The mutation rate per site.
	 */
	public void setMu(final double u) {
		mutationRate = u;
		// theta exists only after setNe, so setMu and setNe may be called in either order.
		if (theta != null) {
			updateTheta();
		}
	}

	/**
	 * Sets the effective population size Ne
	 *
	 * @param Nmin The minimum effective population size.
	 * @param Nmax The maximum effective population size.
	 */
	public void setNe(final int[] Nmin, final int[] Nmax) {
		this.Nmin = Nmin;
		this.Nmax = Nmax;
		meanP = new double[Nmin.length];
		varP = new double[Nmin.length];
		theta = new double[Nmin.length];
		logTheta = new double[Nmin.length];
		// With a rate of 0 theta stays all zero; updateTheta, which takes log(theta), is not
		// called.
		if (mutationRate > 0.) {
			updateTheta();
		}
	}

	void updateTheta() {
		for (int i = 0; i < Nmin.length; i++) {
			// For example ksc 4, Nmin 1000 and rate 1e-5 give theta 0.04.
			theta[i] = ksc * Nmin[i] * mutationRate;
			logTheta[i] = Math.log(theta[i]);
		}
	}

	/**
	 * Sets total number of simulations.
	 *
	 * @param n The number of simulations.
	 */
	public void setCase(final int n) {
		maxNumber = n;
	}

	/**
	 * Set number of gene trees for independent variable computation.
	 *
	 * @param Ng The number of gene trees that share the same observed
	 * frequencies.
	 */
	public void setGroupSize(final int Ng) {
		// Sets how many trees form one group in run(); age and the per-tree arrays are sized from
		// this length.
		gtree = new Genealogy[Ng];
	}

	/**
	 * Sets the expansion starting time.
	 *
	 * @param expTime The expansion starting time.
	 */
	public void setExpTime(final int expTime) {
		this.expTime = expTime;
	}

	/**
	 * Sets the type of probability computation (1, 2 or 3).
	 *
	 * @param type The type of probability computation.
	 */
	public void setType(final int type) {
		this.type = type;
	}

	/**
	 * Sets the flag for plotting.
	 *
	 * @param Plot The plotting flag.
	 */
	public void setPlot(final boolean Plot) {
		this.Plot = Plot;
	}

	/**
	 * Sets sizes over which mutations are merged into one group.
	 *
	 * @param sizeOver The mutation size over which mutations are merged.
	 */
	public void setMerge(final int sizeOver) {
		mergeSizesLargerThan = sizeOver;
	}

	/**
	 * Sets the ignoring size.
	 *
	 * @param sizeUnder The ignoring size.
	 */
	public void setIgnore(final int sizeUnder) {
		ignoreSizesSmallerThan = sizeUnder;
	}

	/**
	 * Sets the constraint.
	 *
	 * @param constraint Constraint on branch lengths.
	 */
	public void setConstraint(final Collection constraint) {
		g.setParameter(new ConstraintSet(constraint));
	}

	/**
	 * Sets the number of sequences in the sample.
	 *
	 * @param nseq The number of sequences.
	 */
	public void setSampleSize(final int nseq) {
		this.nseq = nseq;
		g.setParameter(new SampleSize(nseq));
	}

	/**
	 * Sets for the case for monitoring.
	 *
	 * @param at The case for monitoring.
	 */
	public void setMonitorAt(final int at) {
		np = at;
		g.setParameter(new MonitorSize(np));
	}

	/**
	 * Sets the flag for debugging.
	 *
	 * @param debug The debug flag.
	 */
	public void setDebug(final boolean debug) {
		this.debug = debug;
	}

	/**
	 * Sets to use local version.
	 */
	public void useLocal() {
		local = true;
	}

	/**
	 * Generates density.
	 */
	void generateDensity() {

		// Arrays are sized only on the first call; later calls zero and reuse them, so changing
		// numberAge, the theta count or the group size afterwards is not reflected.
		if (density != null) {
			for (int i = 0; i < meanProb.length; i++) {
				for (int j = 0; j < meanProb[0].length; j++) {
					meanProb[i][j] = meanProbSquare[i][j] = 0.;
				}
			}
			for (int i = 0; i < meanP.length; i++) {
				meanP[i] = varP[i] = 0.;
			}
			for (int i = density.length - 1; i >= 0; i--) {
				for (int j = density[0].length - 1; j >= 0; j--) {
					for (int k = density[0][0].length - 1; k >= 0; k--) {
						density[i][j][k] = 0.;
					}
				}
			}

		} else {
			density = new double[numberAge][meanP.length][maxT];
			meanProb = new double[gtree.length][theta.length];
			meanProbSquare = new double[gtree.length][theta.length];
		}
		// The process is built once and then reused. Only Nmin[0] and Nmax[0] choose between
		// constant size and exponential change.
		if (cp == null) {
			if (Nmin[0] == Nmax[0]) {
				final SimpleFenlenor sc = new SimpleFenlenor();
				sc.setParameter(new SampleSize(nseq));
				cp = sc;
			} else {
				final ExponentialChange eg = new ExponentialChange();
				eg.setParameter(new SampleSize(nseq));
				eg.setParameter(new Exponential.NRatio((double) Nmin[0] / Nmax[0]));
				eg.setParameter(new Exponential.ChangeTime(expTime));
				cp = eg;
			}
		}
		// nseq and blength come from the first tree, so all trees in a group must have the same
		// leaf count.
		setGenealogy(gtree[0]);
		for (int k = 0; k < nRep; k++) {
			// One set of fenlenor times per replicate is shared by every tree in the group.
			final FenlenorTime ctimes = cp.generateFenlenorTime();
			computeAge(ctimes);
			for (int ng = 0; ng < gtree.length; ng++) {
				tree = gtree[ng];
				tree.setBranchLength(ctimes);
				final GenealogySummary gs = tree.getSummary();
				blength[0] = gs.treeLength();
				for (int i = 1; i < nseq; i++) {
					blength[i] = gs.branchSize(i);
				}
				for (int nt = 0; nt < theta.length; nt++) {
					// probability recomputes the per-tree terms when nt is 0, so this loop must
					// start at 0.
					final double prob = probability(nt, type);
					for (int i = 0; i < density.length; i++) {
						density[i][nt][TT[ng][i]] += prob;
					}
					meanProb[ng][nt] += prob;
					meanProbSquare[ng][nt] += prob * prob;
				}
			}
		}
		// meanP[i] ends as the sum of squared per-tree mean probabilities; two trees with means
		// 0.2 and 0.1 give 0.05. varP is only reset.
		for (int i = 0; i < theta.length; i++) {
			meanP[i] = varP[i] = 0.;
			for (int j = 0; j < gtree.length; j++) {
				final double x = meanProb[j][i] / nRep;
				meanP[i] += x * x;
			}
		}
	}

	/**
	 * Computes the age the mutations for a genealogy.
	 *
	 * @param time A fenlenor time.
	 */
	public void computeAge(final FenlenorTime time) {
		if (TT == null) {
			// Shaped from age on the first call and never resized.
			TT = new int[age.length][age[0].length];
		}
		for (int i = age.length - 1; i >= 0; i--) {
			for (int j = age[0].length - 1; j >= 0; j--) {
				final double y = time.event(age[i][j].getEventNumber());
				// The root (label 0) has no parent, so its age is its own time y.
				final double x = age[i][j].getParent() == null ? y : time.event(age[i][j].getParent().getEventNumber());
				// A branch carrying mutations gets a uniform random time between its node event y
				// and its parent event x; a branch without mutations uses y itself.
				final double t = y + (x - y) * Math.random() * (age[i][j].getBranch().getMutation() > 0 ? 1 : 0);
				final int T = (int) (t * factor);
				// Times are binned in steps of 1/factor: with factor 300, t = 0.01 falls in bin 3.
				// Later times are clamped into the last bin.
				TT[i][j] = T > maxT - 1 ? maxT - 1 : T;
			}
		}
	}

	/**
	 * Computes the probability.
	 *
	 * @param nt The theta index.
	 * @param type The type of probability computation.
	 */
	double probability(final int nt, final int type) {
		double prob;
		if (type == 1) {
			// Poisson probability of K mutations on total length L at rate theta: exp(K log(theta
			// L) - theta L - log K!).
			prob = Math.exp(K * (logTheta[nt] + Math.log(blength[0])) - blength[0] * theta[nt] - fac[K]);
			return prob;
		} else if (type == 2) {
			if (nt == 0) {
				int kk = 0;
				px = py = tlength = 0.;
				Ktotal = 0;
				// Sizes below ignoreSizesSmallerThan are left out. Sizes up to
				// mergeSizesLargerThan each add their own Poisson term; larger sizes are pooled
				// into one length py with count kk.
				for (int i = ignoreSizesSmallerThan; i < nseq; i++) {
					Ktotal += freq[i];
					tlength += blength[i];
					if (i <= mergeSizesLargerThan) {
						// A zero count would add nothing; skipping it also avoids log of a
						// zero-length branch.
						if (freq[i] > 0.) {
							px += freq[i] * Math.log(blength[i]) - fac[freq[i]];
						}
					} else {
						py += blength[i];
						kk += freq[i];
					}
				}
				if (kk > 0) {
					py = kk * Math.log(py) - fac[kk];
				} else {
					py = 0.;
				}
				event.Ktotal = freq[0];
				event.Kused = Ktotal;
			}
			// theta enters only through Ktotal log theta - tlength theta. off shifts every
			// exponent equally, scaling all probabilities by exp(off).
			prob = Math.exp(Ktotal * logTheta[nt] - tlength * theta[nt] + px + py + off);
			if (debug) {
				System.out.println("prob=" + df.format(prob) + " x y off=" + df.format(px) + " " + df.format(py) + " "
						+ off + " K=" + Ktotal + " nt=" + nt);
			}
			return prob;
		} else if (type == 3) {
			if (nt == 0) {
				prob3 = 0.;
				// prob3 = sum over branches of m log(length) - log m!, computed once per tree when
				// nt is 0.
				allBranch(tree.getRoot());
			}
			prob = Math.exp(K * logTheta[nt] - blength[0] * theta[nt] + prob3 + off);
			return prob;
		}
		return 0.;
	}

	void allBranch(final Node node) {
		final int m = node.getBranch().getMutation();
		if (m > 0) {
			prob3 += Math.log(node.getBranch().getLength()) * m - fac[m];
		}
		for (int k = node.getChildCount() - 1; k >= 0; k--) {
			allBranch(node.getChildAt(k));
		}
	}

	/**
	 * Event processing.
	 *
	 * @param e The result event.
	 */
	public synchronized void resultArrived(final ResultEvent e) {
		// Synchronized because results can arrive from another thread while the shared density
		// arrays are being rebuilt.
		ncase++;
		setGenealogy((Genealogy) e.getSource());
		generateDensity();
		final DensityEvent last = event;
		event = new DensityEvent(density);
		event.Ktotal = last.Ktotal;
		event.Kused = last.Kused;
		event.setProb(meanP);
		fireDensity(event);
	}

	/**
	 * Adds a DensityListener.
	 *
	 * @param densityListener The listener.
	 */
	public void addDensityListener(final DensityListener densityListener) {
		if (listener == null) {
			listener = new ArrayList();
		}
		listener.add(densityListener);
	}

	/**
	 * Removes a DensityListener.
	 *
	 * @param densityListener The listener.
	 */
	public void removeDensityListener(final DensityListener densityListener) {
		if (listener != null) {
			listener.remove(densityListener);
		}
	}

	/**
	 * Sets up a DensityEvent.
	 *
	 * @param densityEvent The DensityEvent.
	 */
	public void eventSetup(final DensityEvent densityEvent) {
		densityEvent.nseq = nseq;
		densityEvent.theta = theta;
		densityEvent.Nmin = Nmin;
		densityEvent.Nmax = Nmax;
		densityEvent.type = type;
		densityEvent.ksc = ksc;
		densityEvent.factor = factor;
		densityEvent.expTime = expTime;
		densityEvent.ncase = gtree.length;
		densityEvent.ignoreSmallerThan = ignoreSizesSmallerThan;
		densityEvent.mergeLargerThan = mergeSizesLargerThan;
	}

	/**
	 * Notifies the density listeners.
	 *
	 * @param densityEvent the density event.
	 */
	void fireDensity(final DensityEvent densityEvent) {
		// The event is filled in even when no listener is registered.
		eventSetup(densityEvent);
		if (listener == null) {
			return;
		}
		for (int i = 0; i < listener.size(); i++) {
			((DensityListener) listener.get(i)).densityArrived(densityEvent);
		}
	}

	/**
	 * Counts the nodes that carry a user object.
	 *
	 * @param node The tree node.
	 */
	void numberCount(final Node node) {
		// Adds to numberAge without resetting it, so the caller must set it to 0 first.
		numberAge += node.getUserObject() != null ? 1 : 0;
		for (int k = node.getChildCount() - 1; k >= 0; k--) {
			numberCount(node.getChildAt(k));
		}
	}

	/**
	 * Updates the age.
	 *
	 * @param age The array of age.
	 * @param node The tree node.
	 */
	void updateAge(final Node[] age, final Node node) {
		final Integer M = (Integer) node.getUserObject();
		if (M != null) {
			// The user object is the node's index into age; indices must be unique and below
			// numberAge.
			age[M] = node;
		}
		for (int k = node.getChildCount() - 1; k >= 0; k--) {
			updateAge(age, node.getChildAt(k));
		}
	}

	/**
	 * Generates genealogies.
	 */
	public void run() {
		if (timeSeed) {
			g.setRandomSeed();
		}
		g.setParameter(new SampleSize(nseq));
		g.setParameter(new MonitorSize(np));
		numberAge = 0;
		age = new Node[gtree.length][];
		ncase = 0;
		int numb = 0;
		while (ncase < maxNumber) {
			// A null result is retried and does not count toward ncase.
			if (g.generateGenealogy() == null) {
				continue;
			}
			gtree[numb] = (Genealogy) g.getGenealogy().getClone();
			// Only the first tree sets numberAge; later trees must carry the same number of
			// labelled nodes.
			if (ncase == 0 && numb == 0) {
				numberAge = 0;
				numberCount(gtree[numb].getRoot());
				for (int k = 0; k < age.length; k++) {
					age[k] = new Node[numberAge];
				}
				System.out.println("Number of ages=" + numberAge);
			}
			updateAge(age[numb], gtree[numb].getRoot());
			for (int k = 0; k < age[numb].length; k++) {
				final Integer i = (Integer) age[numb][k].getUserObject();
				System.out.println(
						"G=" + numb + " k=" + (k + 1) + " size=" + age[numb][k].getSize() + " mut=" + age[numb][k]
								.getBranch().getMutation() + " #=" + i + " " + " evn=" + age[numb][k].getEventNumber());
			}
			numb++;
			System.out.println("case=" + ncase + " within group id=" + numb);
			if (numb == gtree.length) {
				// ncase grows by whole groups, so the loop can exceed maxNumber by up to one group
				// less one; 1000000 cases in groups of 10 give 100000 groups.
				ncase += gtree.length;
				generateDensity();
				final DensityEvent last = event;
				event = new DensityEvent(density);
				event.Ktotal = last.Ktotal;
				event.Kused = last.Kused;
				event.setProb(meanP);
				fireDensity(event);
				numb = 0;
			}
		}
	}
}
