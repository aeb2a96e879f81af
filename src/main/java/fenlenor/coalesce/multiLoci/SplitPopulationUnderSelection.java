package fenlenor.coalesce.multiLoci;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import fenlenor.element.BeneficialLocus;
import fenlenor.element.Chromosome;
import fenlenor.element.Locus;
import fenlenor.populationModel.AbstractDemographyModel;
import fenlenor.populationModel.ConstantModel;
import fenlenor.populationModel.JumpBottleneckModel;
import fenlenor.tree.Branch;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;
import fenlenor.util.DoubleArray;
import fenlenor.util.GenealogyAnalyzer;
import fenlenor.util.IntegerArray;
import fenlenor.util.QSort;
import fenlenor.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;

public class SplitPopulationUnderSelection {

	protected double timeOfSplit = 0.1;

	/**
	 * The demographic model (from root to tip) for each population.
	 */
	protected AbstractDemographyModel[] demographyModels;
	
	/**
	 * This model drives the final phase after all populations merge.
	 */
	protected ConstantModel constantModel = new ConstantModel();

	/**
	 * 2*size*mutation_rate*sequence_length.
	 */
	protected double[] thetas;

	/**
	 * The chromosomes of every population that have not yet finished coalescing. The array index is the population.
	 */
	protected List[] currentLeaves_Populations;

	/**
	 * Roots of genealogies of neutral loci.
	 */
	protected DefaultNode[] roots;
	
	/**
	 * The array stores the number of shared mutations among each sub-population.
	 */
	protected IntegerArray sharedMuts;
	
	/**
	 * The array stores the number of shared branch length among each sub-population.
	 */
	protected DoubleArray sharedBranchLengths;

	protected int[] sampleSizes;

	/**
	 * Positions for neutral loci.
	 */
	protected double[] positionsOfNeutralLoci;

	/**
	 * The constant effective population size for the entire population at time 0 (before selection) or the effective
	 * population size at the same-numbered generation as the onset of selection without demographic change.
	 */
	protected int N0;

	/**
	 * The number of the simulated neutral loci.
	 */
	protected int numOfNeutralLoci;

	/**
	 * Number of sub-populations.
	 */
	protected int numOfPopulations;
	
	/**
	 * The sampling space. The first dimension is the neutral locus, the second dimension is the sampled chromosome. 
	 * A true value means the locus is sampled on that chromosome.
	 */
	protected boolean[][] sampleSpace;
	
	protected int[] popID_ofSampledChromosome;

	/**
	 * Name of every population.
	 */
	protected String[] nameOfPopulations;

	/**
	 * The nodes that are currently the roots of the genealogy forest of each neutral locus. The nameID of an initial 
	 * leaf is the ID of the sample. The size of an initial leaf is 1. The array index is the neutral locus.
	 */
	protected List[] leavesInIndividualGenealogies;

	/**
	 * Store the largest IDs used to give alleles at each locus in the sample space. The array dimension is 
	 * {@link #numOfNeutralLoci}. These IDs start from the number of sampled chromosomes plus 1 and each new ID is the 
	 * old one plus 1.
	 */
	protected int[] lastAlleleID;

	/**
	 * Store left sides of each chromosome.
	 */
	protected double[] leftSidesOfChromosome;

	protected double[] rightSidesOfChromosome;

	protected double[] lengthsOfChromosome;
	
	protected double totalRn0, totalRn_lengthOnly;
	
	protected MersenneTwister64 random;
	
	protected Poisson poisson;
	
	/**
	 * The type of chromosomes:<br>
	 * 0: diploid;<br>
	 * 1: X chromosome;<br>
	 * 2: Y chromosome.<br> By default, it is 0.
	 */
	protected int chromosomeType = 0;
	
	/**
	 * Number of recombination event that happen during the generation of this genealogy.
	 */
	protected int numOfRecEvents = 0;

	/**
	 * Time will be divided to the interval = T_s / numOfSmallTimeIntervals.
	 */
	protected int numOfSmallTimeIntervals = 1000;

	/**
	 * When there is a linked beneficial allele, \tau is the time of fixation, i.e., the selection phase starts at 
	 * \tau.
	 */
	protected double tau;

	/**
	 * The fitness definition of a beneficial allele is W = 1 + s = 1 + \alpha_0 / (2N).
	 */
	protected double alpha0 = 10000.0;

	/**
	 * The beneficial allele.
	 */
	protected BeneficialLocus beneficialLocus;

	protected double noSelectionBeyond = Double.MAX_VALUE;
	
	/**
	 * Beneficial allele frequency at the end of selection phase.
	 */
	protected double epsilon;
	
	/**
	 * The coordinate of the beneficial allele. However, we assume that there are no base pairs at this 
	 * position.
	 */
	protected double posBeneficialAllele;
	
	protected double[] selectPhase = new double[2];

	/**
	 * Store left sides of each B chromosome.
	 */
	protected double[] leftSidesOfChromosome_B;

	protected double[] rightSidesOfChromosome_B;

	protected double[] lengthsOfChromosome_B;
	
	protected double totalRn0_B, totalRn_lengthOnly_B;
	
	/**
	 * Store left sides of each b chromosome.
	 */
	protected double[] leftSidesOfChromosome_b;

	protected double[] rightSidesOfChromosome_b;

	protected double[] lengthsOfChromosome_b;
	
	protected double totalRn0_b, totalRn_lengthOnly_b;
	
	protected List B_edges;
	
	protected List b_edges;
	
	/**
	 * The constructor just set up the instances of used classes. This constructor does not do initialization (such as
	 * settle down the names of populations, etc.).
	 */
	public SplitPopulationUnderSelection() {
		random = RandomUtil.getMersenneTwister64();
		poisson = RandomUtil.getPoisson();
		// With this default, autosomal epsilon is 5e-6.
		N0 = 100000;
	}

	protected void fenlenor(double time, List currentLeaves) {
		if (currentLeaves.size() < 2) {
			return;
		}

		int index1, index2;
		final int n = currentLeaves.size();
		// This picks two distinct positions uniformly. index2 is drawn from n - 1 slots and
		// shifted past index1. Example: with n = 3 and index1 = 1, index2 = 0 stays 0 and index2 =
		// 1 becomes 2.
		index1 = (int) (random.nextDouble() * n);
		index2 = (int) (random.nextDouble() * (n - 1));
		if (index2 >= index1) {
			index2++;
		}

		final Chromosome chI = (Chromosome) currentLeaves.get(index1);
		final Chromosome chJ = (Chromosome) currentLeaves.get(index2);

		Locus locusJ;
		int indexLocus;
		Locus locusI;
		final int numOfLociJ = chJ.getNumOfLoci();
		int indexJ, indexI;
		int alleleID_A, alleleID_B;
		int size;
		List leaves;
		// The loop walks backwards because each locus is removed from chJ by index as it is
		// visited.
		for (indexJ = numOfLociJ - 1; indexJ >= 0; indexJ--) {
			locusJ = chJ.getLocus(indexJ);

			// locusJ will be removed from chJ no matter its fenlenor event
			// happens or not.
			chJ.removeLocus(indexJ);
			indexI = chI.indexOf(locusJ);
			if (indexI == -1) {
				chI.addLocus(locusJ, true);
			} else {
				// A beneficial locus shared by both chromosomes does not coalesce in a genealogy.
				if (locusJ.isBeneficial()) {
					// chJ's beneficial copy has already been removed above, so chI keeps a single
					// beneficial locus.
					continue;
				}

				indexLocus = locusJ.getNameID();
				// The counter is raised before use, so it starts at sampledChromosomes + 1. The
				// first internal node therefore gets sampledChromosomes + 2, and internal IDs
				// never clash with leaf IDs 1..sampledChromosomes.
				lastAlleleID[indexLocus]++;

				locusI = chI.getLocus(indexI);
				alleleID_A = locusI.getAlleleID();
				alleleID_B = locusJ.getAlleleID();

				leaves = leavesInIndividualGenealogies[indexLocus];

				Node nodeA = null, nodeB = null;
				final int leavesSize = leaves.size();
				Node leaf;
				int nodeID;
				// Both allele IDs must be present among the current roots of this locus's forest.
				// Otherwise nodeA or nodeB stays null.
				for (int k = 0; k < leavesSize; k++) {
					leaf = (Node) leaves.get(k);
					nodeID = leaf.getNameID();
					if (nodeID == alleleID_A) {
						nodeA = leaf;
					}
					if (nodeID == alleleID_B) {
						nodeB = leaf;
					}

					if (nodeA != null && nodeB != null) {
						break;
					}
				}
				size = locusI.getSize() + locusJ.getSize();

				int[] sizesI = nodeA.getSizes();
				int[] sizesJ = nodeB.getSizes();
				// The per-population descendant counts add up. Example: {2, 0} and {1, 1} give {3,
				// 1}.
				int[] parentSizes = new int[numOfPopulations];
				for (int k = 0; k < numOfPopulations; k++) {
					parentSizes[k] = sizesI[k] + sizesJ[k];
				}
				DefaultNode nodeAB = new DefaultNode();
				nodeAB.setNameID(lastAlleleID[indexLocus]);
				nodeAB.setTime(time);
				nodeAB.setSize(size);
				nodeAB.setSizes(parentSizes);
				nodeAB.addChild(nodeA);
				nodeAB.addChild(nodeB);
				leaves.remove(nodeA);
				leaves.remove(nodeB);
				leaves.add(nodeAB);
				locusI.setSize(size);

				locusI.setAlleleID(lastAlleleID[indexLocus]);

				// remove the fixated allele
				if (size == sampleSizes[indexLocus]) {
					chI.removeLocus(indexI);
				}
			}
		} // end for indexJ

		// This is removal by position. chJ has given up all its loci by this point.
		currentLeaves.remove(index2);// All loci have been moved to the former one, so remove the latter one.
	}


	/**
	 * Get genealogy root of the neutral loci whose index is given in the argument. The indexing of neutral loci starts
	 * from 0. If the genealogy is not simulated yet, the returned object is null.
	 * 
	 * @param locus
	 *            the index of the neutral locus
	 * @return the root for the neutral sample sequences at the given neutral loci
	 */
	public Node getRoot(int locus) {
		return roots[locus];
	}
	
	/**
	 * Return the number of recombination events happening during the simulation process.
	 * @return the number of recombination events
	 */
	public int getNumOfRecEvents() {
		return numOfRecEvents;
	}
	
	public int getSampleSize(int locusIndex) {
		return sampleSizes[locusIndex];
	}
	
	/**
	 * Return the number of sampled chromosomes of every population at the given neutral locus.
	 * 
	 * @param locusIndex
	 * @return the sample size of each population
	 */
	public int[] getSampleSizes(int locusIndex) {
		int[] ns = new int[numOfPopulations];
		final boolean[] oneSpace = sampleSpace[locusIndex];
		final int sampledChromosomes = oneSpace.length;
		for (int i = 0; i < sampledChromosomes; i++) {
			if (oneSpace[i]) {
				ns[popID_ofSampledChromosome[i]]++;
			}
		}
		return ns;
	}

	/**
	 * Return the shared branch lengths among the sub-populations. This should be called after the generation of a
	 * genealogy. All lengths are stored in an array, whose object is returned from this method.
	 * 
	 * @param locusIndex
	 * @return an array storing the shared branch lengths among all sub-populations.
	 */
	public Object getSharedBranchLengths(int locusIndex) {
		sharedBranchLengths.clear();
		Node root = roots[locusIndex];
		getSharedBranchLengths(root);
		return sharedBranchLengths.getArray();
	}
	
	/**
	 * This needs setupBranchLength to have run. Branch lengths are added to cells the same way as
	 * mutations.
	 */
	protected void getSharedBranchLengths(Node node) {
		int[] sizes = node.getSizes();
		double length = node.getBranch().getLength();
		sharedBranchLengths.sum(sizes, length);
		final int childCount = node.getChildCount();
		Node child;
		for (int i = 0; i < childCount; i++) {
			child = node.getChildAt(i);
			getSharedBranchLengths(child);
		}
	}
	
	/**
	 * Return the number of shared mutations among the sub-populations. This should be called after the generation of a
	 * genealogy and {@link #generateMutation(Node, double)}. All counts are stored in an array, whose object is returned
	 * from this method.
	 * 
	 * @param locusIndex
	 * @return an array storing the number of mutations among all sub-populations.
	 */
	public Object getSharedMuts(int locusIndex) {
		sharedMuts.clear();
		Node root = roots[locusIndex];
		getSharedMuts(root);
		return sharedMuts.getArray();
	}

	/**
	 * Each branch's mutations go to the cell picked by its per-population descendant counts.
	 * Example: with two populations of 4, a branch above 3 samples of the first and 1 of the
	 * second adds to cell (3, 1).
	 */
	protected void getSharedMuts(Node node) {
		int[] sizes = node.getSizes();
		int mut = node.getBranch().getMutation();
		sharedMuts.sum(sizes, mut);
		final int childCount = node.getChildCount();
		Node child;
		for (int i = 0; i < childCount; i++) {
			child = node.getChildAt(i);
			getSharedMuts(child);
		}
	}

	/**
	 * Example with epsilon 5e-6 and alpha 10000: Ts is about 2 * 12.206 / 10000, roughly 2.44e-3.
	 */
	protected double getTs(double epsilon, double alpha) {
		// Duration of the selection phase: T = -2*ln(epsilon)/alpha.
		double Ts = -2 * Math.log(epsilon) / alpha;
		return Ts;
	}

	/**
	 * Only population 0 carries the sweep. The other populations evolve neutrally back to
	 * timeOfSplit, then all lineages merge into population 0 and run under constantModel with no
	 * end time until one root per locus remains. The times used here assume tau + Ts does not
	 * exceed timeOfSplit; otherwise the ancestral phase starts before the last selection-phase
	 * events.
	 */
	public void generateGenealogy() {
		initialLeaves();
		numOfRecEvents = 0;
		try {
			// start from time 0
			neutPhase(0.0, tau, currentLeaves_Populations[0], demographyModels[0]);
			int numE = currentLeaves_Populations[0].size();
			if (numE > 1) {
				// T should be tau + selecPhase time. The selectPhase method will return the end time of selection phase.
				double exitT = tau;
				// When alpha0 is not positive there is no selection phase, and the neutral phase
				// resumes at tau.
				if (alpha0 > 0) {
					exitT = selecPhase(currentLeaves_Populations[0], demographyModels[0]);
				}

				numE = currentLeaves_Populations[0].size();
				if (numE > 1) {
					// The neutral phase starting from where the selection phase stops.
					neutPhase(exitT, timeOfSplit, currentLeaves_Populations[0], demographyModels[0]);
				}
			}

			for (int i = 1; i < numOfPopulations; i++) {
				neutPhase(0.0, timeOfSplit, currentLeaves_Populations[i], demographyModels[i]);
			}

			mergeLeaves(currentLeaves_Populations);
			neutPhase(timeOfSplit, Double.MAX_VALUE, currentLeaves_Populations[0], constantModel);

			setRoots();
			setupBranchLength();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void generateMutation() {
		int length = roots.length;
		Node root;
		for (int i = 0; i < length; i++) {
			root = roots[i];
			if (root != null) {
				generateMutation(root, thetas[i]);
			}
		}
	}
	
	/**
	 * Generate mutations on the branches of a genealogy tree. The genealogy should be initiated before calling this 
	 * method. The number of mutations on each branch is Poisson distributed with mean branchLength * theta / 2.
	 * 
	 * @param node
	 *            the parent node
	 * @param theta
	 *            the scaled mutation rate
	 */
	protected void generateMutation(Node node, double theta) {
		Branch b = node.getBranch();
		double branchLength = b.getLength();
		// Example: a branch of length 0.2 with theta 10 gets a Poisson count with mean 1. The
		// root, with length 0, gets none.
		int mut = poisson.nextInt(branchLength * theta / 2.0);
		b.setMutation(mut);
		
		final int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
			generateMutation(node.getChildAt(i), theta);
		}
	}
	
	/**
	 * Return the frequency of a beneficial allele at the given time of the selection phase. At time 0 the frequency is
	 * 1 - epsilon.
	 * 
	 * @param time
	 * @param Ts
	 * @return the frequency of the beneficial allele
	 */
	protected double getFreqOfBeneficialAllele(double time, double Ts) {
		// At T = Ts the result is epsilon. At T = Ts / 2 the exponential equals epsilon, so X = 1
		// / (2 - epsilon), about 0.5. Time 0 returns exactly 1 - epsilon.
		double X = 1.0 - epsilon;
		if (time != 0.0) {
			X = epsilon / (epsilon + (1.0 - epsilon) * Math.exp(alpha0 * (time - Ts)));
		}
		return X;
	}
	
	/**
	 * Get names of all populations that are considered in the simulation.
	 * 
	 * @return
	 */
	public String[] getNameOfPopulations() {
		return nameOfPopulations;
	}

	/**
	 * Returns -1 when no population has the given name.
	 */
	public int indexOfPopulation(String name) {
		for (int i = 0; i < numOfPopulations; i++) {
			if (nameOfPopulations[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Chromosome IDs, initial allele IDs and leaf node IDs all equal the sample index plus 1,
	 * which is how fenlenor finds the matching nodes. Chromosomes with no sampled locus are
	 * removed before simulation starts.
	 */
	protected void initialLeaves() {
		roots = new DefaultNode[numOfNeutralLoci];
		leavesInIndividualGenealogies = new List[numOfNeutralLoci];
		
		int sampledChromosomes = sampleSpace[0].length;
		for (int i = 0; i < numOfNeutralLoci; i++) {
			leavesInIndividualGenealogies[i] = new ArrayList(sampledChromosomes);
		}
		
		currentLeaves_Populations = new ArrayList[numOfPopulations];
		for (int i = 0; i < numOfPopulations; i++) {
			currentLeaves_Populations[i] = new ArrayList(sampledChromosomes * numOfNeutralLoci);
		}

		lastAlleleID = new int[numOfNeutralLoci];
		for (int i = 0; i < lastAlleleID.length; i++) {
			lastAlleleID[i] = sampledChromosomes + 1;
		}
		Chromosome chromosome;
		int popID;
		Locus locus;
		for (int i = 0; i < sampledChromosomes; i++) {
			chromosome = new Chromosome();
			chromosome.setNameID(i + 1);
			popID = popID_ofSampledChromosome[i];
			for (int j = 0; j < numOfNeutralLoci; j++) {
				if (sampleSpace[j][i]) {
					locus = new Locus();
					locus.setNameID(j);
					locus.setAlleleID(i + 1);
					locus.setPosition(positionsOfNeutralLoci[j]);
					locus.setSize(1);
					chromosome.addLocus(locus, false);
				}
			}
			currentLeaves_Populations[popID].add(chromosome);
		}

		for (int i = 0; i < numOfNeutralLoci; i++) {
			List leaves = leavesInIndividualGenealogies[i];

			for (int j = 0; j < sampledChromosomes; j++) {
				if (sampleSpace[i][j]) {
					popID = popID_ofSampledChromosome[j];

					int[] sizes = new int[numOfPopulations];
					sizes[popID] = 1;
					DefaultNode node = new DefaultNode();
					node.setNameID(j + 1);
					node.setName(nameOfPopulations[popID] + "_" + Integer.toString(j + 1));
					node.setSize(1);
					node.setSizes(sizes);
					node.setTime(0);

					leaves.add(node);
				}
			}
		}
		
		for (int i = 0; i < numOfPopulations; i++) {
			removeEmptyChromosome(currentLeaves_Populations[i]);
		}

		B_edges = new ArrayList(1000);
		b_edges = new ArrayList(1000);
		
		leftSidesOfChromosome_b = new double[0];
		rightSidesOfChromosome_b = new double[0];
		lengthsOfChromosome_b = new double[0];
		
		// The edge arrays are indexed by position in a lineage list, so no list may ever hold more
		// than sampledChromosomes * (numOfNeutralLoci + 1) lineages.
		leftSidesOfChromosome = new double[sampledChromosomes * (numOfNeutralLoci + 1)];
		rightSidesOfChromosome = new double[sampledChromosomes * (numOfNeutralLoci + 1)];
		lengthsOfChromosome = new double[sampledChromosomes * (numOfNeutralLoci + 1)];
	}
	
	/**
	 * The edge arrays run parallel to currentLeaves by position. Each chromosome's recombinable
	 * length is the span from its first to its last locus, which assumes loci are kept in position
	 * order. Every chromosome must hold at least one locus. Example: loci at 0 and 2e-5 on an
	 * autosome with N0 = 10000 give totalRn0 = 4 * 2e-5 * 10000 = 0.8. For chromosomeType 2,
	 * totalRn0 stays 0, so no recombination occurs.
	 */
	protected void initialEdgesOfChromosome(List currentLeaves) {
		int currentLeavesSize = currentLeaves.size();
		
		totalRn0 = 0;
		totalRn_lengthOnly = 0;
		Chromosome chromosome;
		Locus firstLocus, lastLocus;
		for (int i = 0; i < currentLeavesSize; i++) {
			chromosome = (Chromosome) currentLeaves.get(i);
			firstLocus = chromosome.getLocus(0);
			lastLocus = chromosome.getLocus(chromosome.getNumOfLoci() - 1);
			
			leftSidesOfChromosome[i] = firstLocus.getPosition();
			rightSidesOfChromosome[i] = lastLocus.getPosition();
			lengthsOfChromosome[i] = rightSidesOfChromosome[i] - leftSidesOfChromosome[i];
			
			totalRn_lengthOnly += lengthsOfChromosome[i];
		}

		if (chromosomeType == 1) {// X chromosome
			totalRn0 = 2 * totalRn_lengthOnly * N0;
		} else if (chromosomeType == 0) {// autosome
			totalRn0 = 4 * totalRn_lengthOnly * N0;
		}
	}

	protected void initialEdgesOfChromosome_B(List B_edges) {
		int currentLeavesSize = B_edges.size();
		
		totalRn0_B = 0;
		totalRn_lengthOnly_B = 0;
		Chromosome chromosome;
		Locus firstLocus, lastLocus;
		for (int i = 0; i < currentLeavesSize; i++) {
			chromosome = (Chromosome) B_edges.get(i);
			firstLocus = chromosome.getLocus(0);
			lastLocus = chromosome.getLocus(chromosome.getNumOfLoci() - 1);
			
			leftSidesOfChromosome_B[i] = firstLocus.getPosition();
			rightSidesOfChromosome_B[i] = lastLocus.getPosition();
			lengthsOfChromosome_B[i] = rightSidesOfChromosome_B[i] - leftSidesOfChromosome_B[i];
			
			totalRn_lengthOnly_B += lengthsOfChromosome_B[i];
		}

		if (chromosomeType == 1) {// X chromosome
			totalRn0_B = 2 * totalRn_lengthOnly_B * N0;
		} else if (chromosomeType == 0) {// autosome
			totalRn0_B = 4 * totalRn_lengthOnly_B * N0;
		}
	}

	protected void initialEdgesOfChromosome_b(List b_edges) {
		int currentLeavesSize = b_edges.size();
		
		totalRn0_b = 0;
		totalRn_lengthOnly_b = 0;
		Chromosome chromosome;
		Locus firstLocus, lastLocus;
		for (int i = 0; i < currentLeavesSize; i++) {
			chromosome = (Chromosome) b_edges.get(i);
			firstLocus = chromosome.getLocus(0);
			lastLocus = chromosome.getLocus(chromosome.getNumOfLoci() - 1);
			
			leftSidesOfChromosome_b[i] = firstLocus.getPosition();
			rightSidesOfChromosome_b[i] = lastLocus.getPosition();
			lengthsOfChromosome_b[i] = rightSidesOfChromosome_b[i] - leftSidesOfChromosome_b[i];
			
			totalRn_lengthOnly_b += lengthsOfChromosome_b[i];
		}

		if (chromosomeType == 1) {// X chromosome
			totalRn0_b = 2 * totalRn_lengthOnly_b * N0;
		} else if (chromosomeType == 0) {// autosome
			totalRn0_b = 4 * totalRn_lengthOnly_b * N0;
		}
	}

	protected void neutPhase(double startTime, double endTime, List currentLeaves, AbstractDemographyModel demographyModel) {
		// Tevent is the fenlenor time of the last fenlenor event.
		double Tevent = startTime;
		int numE = currentLeaves.size();
		double Crate, Rrate;
		double ratioOfN;
		double wt; // waiting time
		double totalRate;
		double ran;// gene transition probability

		initialEdgesOfChromosome(currentLeaves);
		while (numE > 1) {
			ratioOfN = demographyModel.getRelativeN(Tevent);

			Crate = 0.5 * numE * (numE - 1);
			Rrate = 0.5 * totalRn0 / ratioOfN;
			totalRate = Crate + Rrate;

			// If the draw would cross a demographic phase boundary, time jumps to the start of the
			// next phase and a fresh draw is made under the new size. No event is placed across
			// the boundary.
			wt = waitTime(totalRate) / ratioOfN;

			int phase1 = demographyModel.getPhaseOfTimePeriod(Tevent);
			int phase2 = demographyModel.getPhaseOfTimePeriod(Tevent + wt);
			if (phase1 != phase2) {
				Tevent = demographyModel.getStartingTimeOfPhase(phase1 + 1);
				// Lineages still apart at endTime are left in currentLeaves for the next phase to
				// continue.
				if (Tevent >= endTime) {
					break;
				}
				continue; // Forbid the occurrence of coalescence or recombination
				// due to the change of population size.
			} else {
				Tevent = Tevent + wt;
				if (Tevent >= endTime) {
					break;
				}
			}

			ran = random.nextDouble();
			if (ran <= Rrate / totalRate) {
				recombination(currentLeaves, totalRn_lengthOnly, leftSidesOfChromosome, rightSidesOfChromosome, lengthsOfChromosome);
			} else {
				fenlenor(Tevent, currentLeaves);
			}
			
			removeEmptyChromosome(currentLeaves);
			// Recombination lengths and the arrays indexed by list position change with every
			// event, so they are rebuilt before the next draw.
			initialEdgesOfChromosome(currentLeaves);

			numE = currentLeaves.size();
		}// end while

	}

	/**
	 * The loop runs backwards so removals do not shift unvisited entries. A chromosome holding
	 * only the beneficial locus carries no sampled material and is removed as well.
	 */
	protected void removeEmptyChromosome(List currentLeaves) {
		int numOfLoci;
		Chromosome chromosome;
		Locus locus;
		final int size = currentLeaves.size();
		for (int i = size - 1; i >= 0; i--) {
			chromosome = (Chromosome) currentLeaves.get(i);
			numOfLoci = chromosome.getNumOfLoci();

			if (numOfLoci == 0) {
				currentLeaves.remove(i);
			} else if (numOfLoci == 1) {
				locus = chromosome.getLocus(0);
				if (locus.isBeneficial()) {
					currentLeaves.remove(i);
				}
			}

		}// end for i

	}

	/**
	 * Setting a beneficial allele.
	 * 
	 * @param beneficialLocus
	 *            the beneficial allele
	 */
	public void setBeneficialLocus(BeneficialLocus beneficialLocus) {
		this.beneficialLocus = beneficialLocus;

		tau = beneficialLocus.getTau();

		alpha0 = beneficialLocus.getAlpha();

	}
	
	/**
	 * Set a beneficial allele via its position, selection coefficient and time of fixation.
	 * 
	 * @param pos
	 *            the position of the beneficial allele
	 * @param alpha0
	 *            the selection coefficient
	 * @param tau
	 *            the time of fixation of the beneficial allele
	 */
	public void setBeneficialLocus(double pos, double alpha0, double tau) {
		BeneficialLocus beneficialLocus = new BeneficialLocus();
		
		beneficialLocus.setPosition(pos);
		
		beneficialLocus.setAlpha(alpha0);

		beneficialLocus.setTau(tau);

		setBeneficialLocus(beneficialLocus);
	}
	
	/**
	 * Setting the constant size used in fenlenor simulation. For calculating relative population size, a reference 
	 * population size is needed. The population size for the demographic model before the change of population size
	 * is used (if there are several models, then the size of the first one is used). This N0 should be the ancestral
	 * population size.
	 * @param N0 
	 *            population size
	 */
	public void setN0(int N0) {
		this.N0 = N0;
	}

	/**
	 * Set the demographic model for every population. The first model corresponds the first population in the sampling
	 * space specified by {@link #setSampleSpace(boolean[][], int[], int)} method.
	 * 
	 * @param demographyModels
	 */
	public void setDemographies(AbstractDemographyModel[] demographyModels) {
		this.demographyModels = demographyModels;
	}

	/**
	 * Set names of populations. This is an optional method. If users do not call this method before the sample space 
	 * is set, names of populations will be taken according to their sequential number, i.e., Deme01, Deme02, and so on.
	 * 
	 * @param nameOfPopulations
	 *            an array of names of populations
	 */
	public void setNameOfPopulations(String[] nameOfPopulations) {
		this.nameOfPopulations = nameOfPopulations;
	}

	/**
	 * Setting the positions for neutral loci. The given array is sorted in place.
	 * 
	 * @param positionsOfNeutralLoci
	 */
	public void setPositionsOfNeutralLoci(double[] positionsOfNeutralLoci) {
		// The caller's array is sorted in place. Position order is what makes the first and last
		// locus of a lineage its span.
		QSort.sort(positionsOfNeutralLoci);
		this.positionsOfNeutralLoci = positionsOfNeutralLoci;
	}

	/**
	 * Setting a MersenneTwister64 random generator.
	 * 
	 * @param ran
	 *            a MersenneTwister64 random generator
	 */
	public void setRandom(MersenneTwister64 ran) {
		random = ran;
	}

	/**
	 * After the unbounded final phase, every locus must have exactly one root. Otherwise the
	 * process exits.
	 */
	protected void setRoots() {
		DefaultNode root;
		for (int i = 0; i < numOfNeutralLoci; i++) {
			if (leavesInIndividualGenealogies[i].size() != 1) {
				System.out.println("Error! leavesInIndividualGenealogies[i].size() != 1. It is " + leavesInIndividualGenealogies[i].size()
						+ ". i = " + i);
				System.out.println("Locus index = " + i);

				System.exit(1);
			}
			root = (DefaultNode) leavesInIndividualGenealogies[i].get(0);
			roots[i] = root;

		}
	}

	protected void mergeLeaves(List[] currentLeaves) {
		for (int i = 1; i < currentLeaves.length; i++) {
			currentLeaves[0].addAll(currentLeaves[i]);

			currentLeaves[i].clear();
		}
	}

	public void setTimeOfSplit(double time) {
		timeOfSplit = time;
	}
	
	/**
	 * Set the sample space specifying the availability of neutral sites in each sequence.
	 * 
	 * @param sampleSpace
	 *            The first dimension is different loci, and the second is the sample sequence.
	 * @param popID_ofSampledChromosome
	 *            an array of integer which indicates which population each sampled chromosome comes from. The sample 
	 *            size is equal to the length of this array.
	 * @param numOfPopulations
	 *            the number of the sampled populations
	 * @throws IllegalArgumentException
	 *             when the array length is not equal to the sample size
	 */
	public void setSampleSpace(boolean[][] sampleSpace, int[] popID_ofSampledChromosome, int numOfPopulations)
			throws IllegalArgumentException {
		// Every row is taken to have the length of the first row. Each population ID must lie in
		// [0, numOfPopulations). Names must be set before this call, or defaults Deme01 through
		// Deme09, Deme10 and onwards are used.
		this.sampleSpace = sampleSpace;

		this.numOfPopulations = numOfPopulations;
		
		numOfNeutralLoci = sampleSpace.length;

		sampleSizes = new int[numOfNeutralLoci];
		int sampledChromosomes = sampleSpace[0].length;
		for (int i = 0; i < numOfNeutralLoci; i++) {
			int n = 0;
			for (int j = 0; j < sampledChromosomes; j++) {
				if (sampleSpace[i][j]) {
					n++;
				}
			}
			sampleSizes[i] = n;
		}
		
		if (nameOfPopulations == null) {
			nameOfPopulations = new String[numOfPopulations];
			for (int i = 1; i <= numOfPopulations; i++) {
				if (i < 10) {
					nameOfPopulations[i - 1] = "Deme0" + Integer.toString(i);
				} else {
					nameOfPopulations[i - 1] = "Deme" + Integer.toString(i);
				}
			}
		}
		
		if (popID_ofSampledChromosome.length != sampledChromosomes) {
			throw new IllegalArgumentException("Error! popID_ofSampledChromosome.length != sampledChromosomes");
		}
		this.popID_ofSampledChromosome = popID_ofSampledChromosome;
		
		int[] sampledCh_inP = new int[numOfPopulations];
		for (int i = 0; i < sampledChromosomes; i++) {
			sampledCh_inP[popID_ofSampledChromosome[i]]++;
		}
		
		// Add 1 so that the array dimension is not zero for a population without samples.
		for (int i = 0; i < numOfPopulations; i++) {
			sampledCh_inP[i]++;
		}
		
		// Initialize the sharedMuts array
		sharedMuts = new IntegerArray(sampledCh_inP);
		
		sharedBranchLengths = new DoubleArray(sampledCh_inP);
	}

	/**
	 * Set sample space by only setting the number of neutral loci and the arrays specifying the populations of a 
	 * series of sequences. This method is called when all sequences have every neutral locus sampled.
	 * 
	 * @param numOfNeutralLoci
	 * @param popID_ofSampledChromosome
	 * @param numOfPopulations
	 */
	public void setSampleSpace(int numOfNeutralLoci, int[] popID_ofSampledChromosome, int numOfPopulations) {
		int sampleSize = popID_ofSampledChromosome.length;
		
		boolean[][] sampleSpace = new boolean[numOfNeutralLoci][];
		for (int i = 0; i < numOfNeutralLoci; i++) {
			sampleSpace[i] = new boolean[sampleSize];
			for (int j = 0; j < sampleSize; j++) {
				sampleSpace[i][j] = true;
			}
		}
		
		setSampleSpace(sampleSpace, popID_ofSampledChromosome, numOfPopulations);
	}
	
	/**
	 * Setting the mutation rate of every neutral locus. The array length is equal to {@link #numOfNeutralLoci}.
	 * @param thetas
	 */
	public void setThetas(double[] thetas) {
		this.thetas = thetas;
	}

	/**
	 * Specify the type of simulated loci, autosome, X, or Y chromosome. This method is optional. The default setting is
	 * autosome.
	 * 
	 * @param chromosomeType
	 *            a nature number (including 0). 0: diploid; 1: X chromosome; 2: Y chromosome
	 */
	public void setTypeOfChromosome(int chromosomeType) {
		this.chromosomeType = chromosomeType;
	}
	
	/**
	 * The root gets length 0 and every child gets the parent time minus its own. Example: parent
	 * 0.3 and child 0.1 give 0.2. This must run after setRoots.
	 */
	protected void setupBranchLength() {
		int rootsLength = roots.length;
		DefaultNode root;
		for (int i = 0; i < rootsLength; i++) {
			root = roots[i];
			root.getBranch().setLength(0);
			setupBranchLength(root);
		}
	}

	protected void setupBranchLength(DefaultNode parent) {// recursive

		double parentTime = parent.getTime();
		int parentChildrenCount = parent.getChildCount();

		double time;
		DefaultNode child;
		for (int i = 0; i < parentChildrenCount; i++) {
			child = (DefaultNode) parent.getChildAt(i);

			time = parentTime - child.getTime();

			child.getBranch().setLength(time);

			setupBranchLength(child);
		}

	}
	
	protected int sum(int[] data) {
		int sum = 0;
		int length = data.length;
		for (int i = 0; i < length; i++) {
			sum += data[i];
		}
		return sum;
	}
	
	protected double sum(double[] data) {
		double sum = 0;
		int length = data.length;
		for (int i = 0; i < length; i++) {
			sum += data[i];
		}
		return sum;
	}
	
	/**
	 * Return a random waiting time drawn from an exponential distribution with the given rate. This method is only called for 
	 * those events, which has already been detected whether it will occur during the given period. Therefore, we should 
	 * make sure the rate is not equal to 0.
	 * 
	 * @param rate
	 * @return
	 */
	protected double waitTime(double rate) {
		// Using 1 - nextDouble keeps the argument in (0, 1], so the log stays finite. A zero rate
		// gives positive infinity.
		double x = -Math.log(1.0 - random.nextDouble()) / rate;
		return x;
	}
	
	/**
	 * Return the sum of 1/i, for i = 1, 2, ..., n-1, or 1 when n is 1.
	 * @param n
	 * @return
	 * @throws IllegalArgumentException
	 *             when n is not positive
	 */
	public static double an(int n) {
		// Example: an(8) = 1 + 1/2 + ... + 1/7, about 2.593.
		if (n <= 0) {
			throw new IllegalArgumentException();
		}
		if (n == 1) {
			return 1;
		}
		
		double an = 0;
		for (int i = 1; i < n; i++) {
			an += 1.0 / i;
		}
		
		return an;
	}
	
	/**
	 * Run the selection phase. This method records both fenlenor and recombination events and removes the 
	 * beneficial allele from the lineages. If there are still more than one B lineages after Ts, they coalesce at 
	 * Ts + tau until only one is left.
	 * 
	 * @param currentLeaves
	 * @return the end time of the selection phase, i.e., Ts + tau.
	 */
	protected double selecPhase(List currentLeaves, AbstractDemographyModel demographyModel) {
		epsilon = getEpsilon(N0);
		double Ts = getTs(epsilon, alpha0);
		// The selection phase is processed in small steps so that the allele frequency is updated.
		double Tdelta = Ts / numOfSmallTimeIntervals;

		B_edges.clear();
		b_edges.clear();
		
		B_edges.addAll(currentLeaves);
		currentLeaves.clear();
		
		int B_edgesSize = B_edges.size();
		Chromosome ch;
		for (int i = 0; i < B_edgesSize; i++) {
			ch = (Chromosome) B_edges.get(i);
			ch.addLocus((Locus)beneficialLocus.clone(), true);
		}
		
		// Sum up the total length of each set.
		int numB = B_edges.size();
		int numb = b_edges.size();
		
		// The B edge arrays are the same objects as the neutral edge arrays, not copies. The
		// neutral arrays hold B-lineage data until initialEdgesOfChromosome rebuilds them at the
		// end of this method.
		leftSidesOfChromosome_B = leftSidesOfChromosome;
		rightSidesOfChromosome_B = rightSidesOfChromosome; 
		lengthsOfChromosome_B = lengthsOfChromosome;
		// The b arrays start with length 0 in initialLeaves, so they are allocated on the first
		// selection phase. After that they are reused while the lengths match.
		if (leftSidesOfChromosome_b.length != lengthsOfChromosome.length) {
			leftSidesOfChromosome_b = new double[lengthsOfChromosome.length];
			rightSidesOfChromosome_b = new double[lengthsOfChromosome.length];
			lengthsOfChromosome_b = new double[lengthsOfChromosome.length];
		}
		
		initialEdgesOfChromosome_B(B_edges);
		initialEdgesOfChromosome_b(b_edges);
		
		double T = 0;
		// frequency of the beneficial allele. T is from 0 to Ts, X is from
		// 1 - epsilon to epsilon.
		double X = getFreqOfBeneficialAllele(T, Ts);
		
		double pcB, prBb, prBB, pcb, prbB, prbb, totalP;
		double ratioOfN;
		double wt; // waiting time
		double ran;// gene transition probability
		
		// Each pass draws one waiting time for six competing events: coalescence among B lineages,
		// coalescence among b lineages, and recombination that leaves each kind with the B or the
		// b allele. If numB and numb are both 1 and neither lineage spans any length, totalP is 0
		// and waitTime returns infinity. That case just steps T by Tdelta until Ts.
		while (T < Ts && numB + numb >= 2) {
			// Important note: here we set relativeN(T+tau), otherwise, if relativeN(T), the population size is additional
			// changed at time tau.
			ratioOfN = demographyModel.getRelativeN(T+tau);

			// Coalescence among B lineages is scaled by 1/X, so it grows as the beneficial allele
			// becomes rare going back in time. The b rate below is scaled by 1/(1 - X). Both
			// denominators stay positive because X runs between epsilon and 1 - epsilon.
			pcB = 0.5 * numB * (numB - 1) / X;// fenlenor rate for the B lineage
			prBb = 0.5 * totalRn0_B * (1.0 - X) / ratioOfN; // progeny has the WT allele
			prBB = 0.5 * totalRn0_B * X / ratioOfN; // progeny has the mutant allele

			pcb = 0.5 * numb * (numb - 1) / (1.0 - X);// fenlenor rate for the WT lineage
			prbB = 0.5 * totalRn0_b * X / ratioOfN;
			prbb = 0.5 * totalRn0_b * (1.0 - X) / ratioOfN;

			totalP = pcB + prBb + prBB + pcb + prbB + prbb;

			wt = waitTime(totalP) / ratioOfN;
			// The allele frequency changes within the phase, so a draw is only accepted within one
			// Tdelta step. A longer wait advances T by Tdelta and redraws with the new X. With the
			// default N0 and alpha0, Tdelta is about 2.44e-6.
			if (wt > Tdelta) {
				T += Tdelta;
				// calculate the frequency
				X = getFreqOfBeneficialAllele(T, Ts);
				continue;
			} else {
				T += wt;
				// calculate the frequency
				X = getFreqOfBeneficialAllele(T, Ts);
			}

			ran = random.nextDouble();
			
			// fenlenor event, beneficial lineage
			if (ran < pcB / totalP) {
				fenlenor(T+tau, B_edges);
			// recombination event of beneficial lineage to wild type
			} else if (ran < (pcB + prBb) / totalP) {
				recombination(B_edges, totalRn_lengthOnly_B, leftSidesOfChromosome_B, rightSidesOfChromosome_B, lengthsOfChromosome_B);
			// recombination event of beneficial lineage to beneficial
			} else if (ran < (pcB + prBb + prBB) / totalP) {
				recombination(B_edges, totalRn_lengthOnly_B, leftSidesOfChromosome_B, rightSidesOfChromosome_B, lengthsOfChromosome_B, beneficialLocus);
			// fenlenor event, wild type lineage
			} else if (ran < (pcB + prBb + prBB + pcb) / totalP) {
				fenlenor(T+tau, b_edges);
			// recombination event of wild type lineage to beneficial
			} else if (ran < (pcB + prBb + prBB + pcb + prbB) / totalP) {
				recombination(b_edges, totalRn_lengthOnly_b, leftSidesOfChromosome_b, rightSidesOfChromosome_b, lengthsOfChromosome_b, beneficialLocus);
			} else {
				recombination(b_edges, totalRn_lengthOnly_b, leftSidesOfChromosome_b, rightSidesOfChromosome_b, lengthsOfChromosome_b);
			}
			
			// Order matters here. Regrouping first puts split pieces into the correct list. Then
			// chromosomes left with only the beneficial locus are dropped, then empty ones, and
			// only then are the counts and edge arrays rebuilt, because every move shifts list
			// positions.
			regroupChromosomes(B_edges, b_edges);
			
			// Remove chromosomes that carry only the beneficial locus
			removeBeneficialAlleleCarrier(B_edges);
			
			removeEmptyChromosome(B_edges);
			removeEmptyChromosome(b_edges);
			
			numB = B_edges.size();
			numb = b_edges.size();
			
			initialEdgesOfChromosome_B(B_edges);
			initialEdgesOfChromosome_b(b_edges);
			
			// No lineage is left
			if (numB == 0 && numb == 0) {
				break;
			}
			
		}// end while

		numB = B_edges.size();
		// Remove this selected locus from all B type chromosomes after selection phase is completed
		for (int i = 0; i < numB; i++) {
			ch = (Chromosome) B_edges.get(i);
			BeneficialLocus bl = ch.getBeneficialLocus();
			if (bl != null) {
				ch.removeLocus(bl);
			}
		}

		// B lineages still apart at Ts are merged one pair at a time, all at time Ts + tau, until
		// one is left. The b lineages are handed on to the next neutral phase unmerged.
		if (numB > 1) {
			while (numB > 1) {
				// The remaining B lineages coalesce at the start of the selection phase.
				fenlenor(Ts+tau, B_edges);
				removeBeneficialAlleleCarrier(B_edges);
				
				removeEmptyChromosome(B_edges);
				
				numB = B_edges.size();
			}// end while
		}

		currentLeaves.addAll(B_edges);
		currentLeaves.addAll(b_edges);
		
		B_edges.clear();
		b_edges.clear();
		
		removeEmptyChromosome(currentLeaves);

		initialEdgesOfChromosome(currentLeaves);
		
		// The selection phase ends at Ts + tau.
		T = Ts + tau;
		return T;
	}

	/**
	 * Each pass updates its own size as it moves entries. Chromosomes moved into b_edges by the
	 * first pass lack the beneficial locus, so the second pass leaves them there.
	 */
	protected void regroupChromosomes(List B_edges, List b_edges) {

		int B_edgesSize = B_edges.size();
		int i = 0;
		Chromosome ch;
		while (i < B_edgesSize) {
			ch = (Chromosome) B_edges.get(i);
			
			if (ch.getBeneficialLocus() == null) {
				b_edges.add(ch); 
				B_edges.remove(i);
				B_edgesSize--;
			} else {
				i++;
			}
			
		}
		
		int b_edgesSize = b_edges.size();
		int j = 0;
		while (j < b_edgesSize) {
			ch = (Chromosome) b_edges.get(j);
			
			if (ch.getBeneficialLocus() != null) {
				B_edges.add(ch);
				b_edges.remove(j);
				b_edgesSize--;
			} else {
				j++;
			}
			
		}
	}

	protected void removeBeneficialAlleleCarrier(List edges) {
		Chromosome ch;
		
		int edgesSize = edges.size();
		Locus locus;
		int i = 0;
		while (i < edgesSize) {
			ch = (Chromosome) edges.get(i);
			
			if (ch.getNumOfLoci() == 1) {
				locus = ch.getLocus(0);
				if (locus.isBeneficial()) {
					edges.remove(i);
					edgesSize--;
				} else {
					i++;
				}
			} else {
				i++;
			}
		}// end while
	}

	/**
	 * This also sets the epsilon field. Example with N = 100000: autosome 5e-6, X 1/150000 (about
	 * 6.67e-6), Y 2e-5.
	 */
	protected double getEpsilon(int N) {
		// The frequency of the beneficial allele is equal to 1.0/(2*N0).
		epsilon = 1.0 / (2.0 * N);
		if (chromosomeType == 1) {// X chromosome in male.
			epsilon = 1.0 / (1.5 * N);
		} else if (chromosomeType == 2) {// Y chromosome in male
			epsilon = 1.0 / (0.5 * N);
		}
		return epsilon;
	}
	
	protected void recombination(List currentLeaves, double totalRn_lengthOnly, double[] leftSidesOfChromosome, 
			double[] rightSidesOfChromosome, double[] lengthsOfChromosome) {

		if (currentLeaves.isEmpty()) {
			return;
		}

		double brkPos = totalRn_lengthOnly * random.nextDouble();
		double sumOfLength = 0.0;
		
		int chosenIndex = -1;
		
		int i = 0;
		while (true) {
			sumOfLength += lengthsOfChromosome[i];

			if (sumOfLength >= brkPos) {
				chosenIndex = i;
				break;
			}
			i++;
		}//end while

		Chromosome child = (Chromosome) currentLeaves.get(chosenIndex);
		// The uniform break point is mapped onto the chosen chromosome. Example: lengths {2, 3}
		// and brkPos 3.5 stop at index 1 with sumOfLength 5. The position is right[1] - 1.5, which
		// lies 1.5 into that chromosome.
		brkPos = rightSidesOfChromosome[chosenIndex] - (sumOfLength - brkPos);
		Chromosome mother = new Chromosome();
		Chromosome.recombinationInCoalesce(child, mother, brkPos);

		numOfRecEvents++;
		// The new lineage is appended, so the edge arrays no longer match the list until the
		// caller rebuilds them.
		currentLeaves.add(mother);
		
	}
	
	/**
	 * Recombine the chromosomes carrying beneficial alleles. This process is used during selection phase. A copy of 
	 * the beneficial locus is added to the part of the split chromosome that covers its position.
	 * 
	 * @param currentLeaves
	 * @param totalRn_lengthOnly
	 * @param leftSidesOfChromosome
	 * @param rightSidesOfChromosome
	 * @param lengthsOfChromosome
	 * @param beneficialLocus
	 */
	protected void recombination(List currentLeaves, double totalRn_lengthOnly, double[] leftSidesOfChromosome, 
			double[] rightSidesOfChromosome, double[] lengthsOfChromosome, BeneficialLocus beneficialLocus) {

		if (currentLeaves.isEmpty()) {
			return;
		}

		double brkPos = totalRn_lengthOnly * random.nextDouble();
		double sumOfLength = 0.0;
		
		int chosenIndex = -1;
		
		int i = 0;
		while (true) {
			sumOfLength += lengthsOfChromosome[i];
			
			if (sumOfLength > brkPos) {
				chosenIndex = i;
				break;
			}
			i++;
		}//end while

		Chromosome child = (Chromosome) currentLeaves.get(chosenIndex);

		// the sum of length is for all chromosomes of that event type, then
		// get the remain length that do not contain this chromosome.
		brkPos = rightSidesOfChromosome[chosenIndex] - (sumOfLength - brkPos);

		Chromosome mother = new Chromosome();
		Chromosome.recombinationInCoalesce(child, mother, brkPos);
		
		BeneficialLocus bl;
		// The cloned beneficial locus will be added to the right chromosome.
		bl = (BeneficialLocus) beneficialLocus.clone();
		// The cloned beneficial locus goes to whichever piece lies on its side of the break. In
		// the b-to-B case, the piece that receives it is moved to B_edges by regroupChromosomes.
		if (bl.getPosition() > brkPos) {
			child.addLocus(bl, true);
		} else {
			mother.addLocus(bl, true);
		}

		numOfRecEvents++;
		currentLeaves.add(mother);
					
	}
	
	/**
	 * Function for testing.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// locus 1 at 0, locus 2 at 1e-5, locus 3 at 2e-5
		double[] posOfNeutralLoci = {0, 1e-5, 2e-5};
		// First 4 samples are pop 1, the last 4 samples are pop 2
		int[] popID_ofSampledChromosome = new int[8];
		popID_ofSampledChromosome[4] = popID_ofSampledChromosome[5] = popID_ofSampledChromosome[6] = popID_ofSampledChromosome[7] = 1;
		
		double[] thetas = {10, 10, 10};

		double alpha = 5000;
		double tau = 0;
		int N_0 = 10000;
		
		BeneficialLocus bl = new BeneficialLocus();
		bl.setAlpha(alpha);
		bl.setTau(tau);
		bl.setPosition(0); // Assume the beneficial locus is just before the next base pair.
		
		ConstantModel constantModel = new ConstantModel();
		constantModel.setN0(N_0);

		JumpBottleneckModel bottleneckModel = new JumpBottleneckModel();
		bottleneckModel.setN0(N_0);
		bottleneckModel.setParameters(0.17, 0.09, 16, 1);
		
		AbstractDemographyModel[] constantModels = new AbstractDemographyModel[2];
		constantModels[0] = constantModels[1] = constantModel;

		SplitPopulationUnderSelection splitPopulation = new SplitPopulationUnderSelection();
		splitPopulation.setPositionsOfNeutralLoci(posOfNeutralLoci);
		splitPopulation.setSampleSpace(posOfNeutralLoci.length, popID_ofSampledChromosome, 2);
		splitPopulation.setThetas(thetas);
		splitPopulation.setBeneficialLocus(bl);
		splitPopulation.setTypeOfChromosome(0);
		splitPopulation.setDemographies(constantModels);
		
		int sampleSize = popID_ofSampledChromosome.length;
		int[] muts = new int[sampleSize - 1];
		GenealogyAnalyzer ga = new GenealogyAnalyzer();

		for (int i = 0; i < 1000; i++) {
			// Main process of generating genealogy.
			splitPopulation.generateGenealogy();

			splitPopulation.generateMutation();

			ga.setGenealogy(splitPopulation.getRoot(0), true);
			for (int j = 0; j < sampleSize - 1; j++) {
				muts[j] += ga.getNumOfMutations(j + 1);
			}

		}

		double an = an(sampleSize);
		int totalMut = splitPopulation.sum(muts);
		for (int j = 0; j < sampleSize - 1; j++) {
			// Each derived-count class j + 1 is compared with totalMut / (j + 1) / an, the share
			// expected under a neutral constant-size genealogy.
			System.out.println(muts[j] + " expected: " + (int) (totalMut * 1.0 / (j + 1) / an));
		}
		
	}

}
