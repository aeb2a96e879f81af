/*
 * Simulates, for each locus of a multi-locus X-chromosome sample, a genealogy of lineages from two
 * subpopulations that evolve apart until a split time and then as one population. Chromosome
 * lineages in currentLeaves_ancestral and currentLeaves_derived are moved back one generation at a
 * time. Each lineage picks a female or male parent, and female parents split it by recombination.
 * Lineages sharing a parent merge through fenlenorOnly, which builds tree nodes in
 * leavesInIndividualGenealogies. Callers set the sample space, locus positions and demography
 * model before generateGenealogy, and thetas before generateMutation, which adds Poisson mutations
 * to the finished trees.
 */
package fenlenor.coalesce.genome;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import fenlenor.element.Chromosome;
import fenlenor.element.Locus;
import fenlenor.populationModel.AbstractDemographyModel;
import fenlenor.tree.Branch;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;
import fenlenor.util.QSort;
import fenlenor.util.RandomUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Generate fenlenor trees when there are two sub-populations on X-Chromosome.
 * The demography history of the two sub-populations is defined in the parameter
 * <code>demographyModel</code>.
 * 
 */

public class TwoSubpopulations_X {
	
	
	/**
	 * Per-locus mutation parameter; generateMutation reads thetas[i] for roots[i], so it needs one
	 * entry per locus.
	 */
	protected double[] thetas;
	/**
	 * One tree per locus, filled by setRoots; every entry is set to null when a simulation throws,
	 * so generateMutation then skips them.
	 */
	protected DefaultNode[] roots;
	/**
	 * Per locus, the tree nodes that still lack a parent; each merge replaces two nodes with their
	 * new parent, so a finished locus keeps one node, its root.
	 */
	protected List[] leavesInIndividualGenealogies;
	/**
	 * Per-locus counter for new node IDs, reset to the number of sample columns plus one and
	 * incremented before each use; with 3 ancestral and 2 derived columns, leaves hold 1..5 and
	 * the first parent gets 7, so parent IDs never clash with leaf IDs.
	 */
	protected int[] lastAlleleID;
	protected double[] positionsOfLoci;
	protected int numOfLoci;
	
	/**
	 * Lineages from subpopulation index 0; after the split the derived lineages are appended here,
	 * and the merged phase runs on this list alone.
	 */
	protected List currentLeaves_ancestral;
	protected List currentLeaves_derived;
		
	protected MersenneTwister64 random;
	protected Poisson poisson;
	
	/**
	 * Parent drawn for each lineage in the current generation: positive for a female, negative for
	 * a male, 0 once handled; every used entry is reset to 0, and the lineage count must not
	 * exceed the array length.
	 */
	protected int[] pickedChromosome;
	/**
	 * Scratch buffer for breakpoints when three or more crossovers occur in one lineage, so a draw
	 * above 1000 does not fit.
	 */
	protected double[] recombinPoints;
	
	/**
	 * Split time in the same scaled units as branch lengths; generateGenealogy multiplies it by
	 * 1.5 times N0 to get generations.
	 */
	protected double splitTime = 0;
	protected AbstractDemographyModel demographyModel;
	/**
	 * Indexed [locus][subpopulation][sample column]; true marks a sampled locus on that column,
	 * with subpopulation 0 ancestral and 1 derived.
	 */
	protected boolean[][][] sampleSpace_twoPops;
	
	protected int[] sampleSizes;
	protected int[] sampleSizes_ancestral;
	protected int[] sampleSizes_derived;
	
	protected double femaleRatio = 0.5;
	protected double percentageOfX ;
	/**
	 * Equals (1-f)N male X copies over (1-f)N + 2fN copies in all; with the default ratio 0.5 it
	 * is 1/3, the chance that a lineage's parent is male, while percentageOfX is 0.75.
	 */
	protected double percentageOfX_inMale ;
	
	
	
	public TwoSubpopulations_X() {
	
		random = RandomUtil.getMersenneTwister64();
		poisson = RandomUtil.getPoisson();
		recombinPoints = new double[1000];
		percentageOfX = femaleRatio + (1 - femaleRatio)/2;
		percentageOfX_inMale = (1-femaleRatio)/(1+femaleRatio);
	}
	
	
	/**
	 * Column counts are read from locus 0 only, so every locus must have the same number of
	 * columns. Sampled entries are counted per locus and subpopulation; a locus with ancestral
	 * true,false,true and derived true gets sizes 2, 1 and 3. fenlenorOnly compares merged sizes
	 * with sampleSizes to tell when a locus is complete.
	 */
	public void setSampleSpace_twoPops(boolean[][][] sampleSpace) {
		this.sampleSpace_twoPops = sampleSpace;
		numOfLoci = sampleSpace.length;
		
		lastAlleleID = new int[numOfLoci];
		
		sampleSizes = new int[numOfLoci];
		sampleSizes_ancestral = new int[numOfLoci];
		sampleSizes_derived = new int[numOfLoci];
		
		int sampledChromosomes_ancestral = sampleSpace[0][0].length;
		int n;
		for (int i = 0; i < numOfLoci; i++) {
			n = 0;
			for (int j = 0; j < sampledChromosomes_ancestral; j++) {
				if (sampleSpace[i][0][j]) {
					n++;
				}
			}
			sampleSizes_ancestral[i] = n;
		}
		
		int sampledChromosomes_derived = sampleSpace[0][1].length;
		for (int i = 0; i < numOfLoci; i++) {
			n = 0;
			for (int j = 0; j < sampledChromosomes_derived; j++) {
				if (sampleSpace[i][1][j]) {
					n++;
				}
			}
			sampleSizes_derived[i] = n;
		}
		
		for (int i = 0; i < numOfLoci; i++) {
			sampleSizes[i] = sampleSizes_ancestral[i] + sampleSizes_derived[i];
		}
				
		roots = new DefaultNode[numOfLoci];
		leavesInIndividualGenealogies = new List[numOfLoci];
		for (int i = 0; i < numOfLoci; i++) {
			leavesInIndividualGenealogies[i] = new ArrayList(sampledChromosomes_ancestral + sampledChromosomes_derived);
		}
		
		currentLeaves_ancestral = new ArrayList((sampledChromosomes_ancestral + sampledChromosomes_derived) * numOfLoci * 2);
		currentLeaves_derived = new ArrayList((sampledChromosomes_ancestral + sampledChromosomes_derived) * numOfLoci * 2);
		
		// Sized columns times loci, which caps how many lineages caseOfLargeSampleSize can index
		// in one generation.
		pickedChromosome = new int[(sampledChromosomes_ancestral + sampledChromosomes_derived) * numOfLoci];
	}

	
	public void setDemographyModel(AbstractDemographyModel model) {
		this.demographyModel = model;
		model.setChromosomeType(1);
	}
	
	
	/**
	 * A ratio of 0.6 gives percentageOfX 0.8 and percentageOfX_inMale 0.25; the new values apply
	 * from the next generation drawn.
	 */
	public void setFemaleRatio(double femaleRatio) {
		this.femaleRatio = femaleRatio;
		percentageOfX = femaleRatio + (1 - femaleRatio)/2;
		percentageOfX_inMale = (1-femaleRatio)/(1+femaleRatio);
	}
	
	
	
	/**
	 * Indexed by locus; recombinationOnly uses position differences as the Poisson mean for
	 * crossovers, so loci at 0.01 and 0.03 give a mean of 0.02 per generation.
	 */
	public void setPositionsOfLoci(double[] positionsOfLoci) {
		this.positionsOfLoci = positionsOfLoci;
	}

	
	/**
	 * Builds one chromosome per sampled column and one leaf per sampled allele. Leaf name IDs
	 * equal the allele IDs on the loci (ancestral 1..A, derived A+1..A+D), which is how
	 * fenlenorOnly finds a locus's node.
	 */
	protected void initialLeaves() {
		Locus locus;
		int sampledChromosomes_ancestral = sampleSpace_twoPops[0][0].length;
		
		int sampledChromosomes_derived = sampleSpace_twoPops[0][1].length;
		
		for (int i = 0; i < sampledChromosomes_ancestral; i++) {
			Chromosome chromosome = new Chromosome();
			
			for (int j = 0; j < numOfLoci; j++) {
				if (sampleSpace_twoPops[j][0][i]) {
					locus = new Locus();
					locus.setNameID(j);
					locus.setAlleleID(i+1);
					locus.setPosition(positionsOfLoci[j]);
					locus.setSize(1);
					
					chromosome.addLocus(locus, false);
				}
			}
			
			currentLeaves_ancestral.add(chromosome);
		}
		
		for (int i = 0; i < sampledChromosomes_derived; i++) {
			Chromosome chromosome = new Chromosome();
			
			for (int j = 0; j < numOfLoci; j++) {
				if (sampleSpace_twoPops[j][1][i]) {
					locus = new Locus();
					locus.setNameID(j);
					locus.setAlleleID(i+1 + sampledChromosomes_ancestral);
					locus.setPosition(positionsOfLoci[j]);
					locus.setSize(1);
									
					chromosome.addLocus(locus, false);
				}
			}
			
			currentLeaves_derived.add(chromosome);
		}
		
		
		for (int i = 0; i < numOfLoci; i++) {
			List leaves = leavesInIndividualGenealogies[i];

			for (int j = 0; j < sampledChromosomes_ancestral; j++) {
				if (sampleSpace_twoPops[i][0][j]) {
					DefaultNode node = new DefaultNode();
					node.setNameID(j+1);
					node.setName(Integer.toString(j+1));
					// Leaf counts per subpopulation as {ancestral, derived}; fenlenorOnly sums
					// these into each parent, so a node's sizes show how many of its leaves came
					// from each side.
					int[] sizes = {1,0};
					node.setSizes(sizes);
					node.setSize(1);
					node.setTime(0);
					
					leaves.add(node);
				}
			}
			
			for (int j = 0; j < sampledChromosomes_derived; j++) {
				if (sampleSpace_twoPops[i][1][j]) {
					DefaultNode node = new DefaultNode();
					node.setNameID(j+1 + sampledChromosomes_ancestral);
					node.setName(Integer.toString(j+1 + sampledChromosomes_ancestral));
					int[] sizes = {0,1};
					node.setSizes(sizes);
					node.setSize(1);
					node.setTime(0);
					
					leaves.add(node);
				}
			}
		}
	}
	
	
	
	public void setSplitTime(double splitTime) {
		this.splitTime = splitTime;
	}

	
	/**
	 * Clears the lineage and node lists and resets the ID counters, so it can be called again with
	 * the same settings. The subpopulations coalesce separately up to the split generation, each
	 * stopping early if one lineage is left; then the lists are joined and run until one lineage
	 * remains.
	 */
	public void generateGenealogy() {
		int sampledChromosomes = sampleSpace_twoPops[0][0].length + sampleSpace_twoPops[0][1].length;
		
		
		currentLeaves_ancestral.clear();
		currentLeaves_derived.clear();
		for (int i = 0; i < numOfLoci; i++ ) {
			leavesInIndividualGenealogies[i].clear();
			lastAlleleID[i] = sampledChromosomes + 1;
		}
		
		initialLeaves();

		// The cast drops any fraction; N0 = 2000 and splitTime 0.5 give 1500 generations.
		int splitTimeInGenerations = (int) (1.5 * demographyModel.getN0() * splitTime);
		
		
		
		try {
			this.neutPhase(0, splitTimeInGenerations, currentLeaves_ancestral);
			this.neutPhase(0, splitTimeInGenerations, currentLeaves_derived);
			// The merged phase resumes at the split generation, so node times from both phases
			// share one clock.
			this.currentLeaves_ancestral.addAll(currentLeaves_derived);
			this.currentLeaves_derived.clear();
			this.neutPhase(splitTimeInGenerations, currentLeaves_ancestral);
			setRoots();
			this.setupBranchLength();
		} catch (Exception e) {
			Arrays.fill(roots, null);
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Takes the first remaining node of each locus, which relies on each locus having merged down
	 * to a single node.
	 */
	protected void setRoots() {
		DefaultNode root;
		for (int i = 0; i < numOfLoci; i++) {
			root = (DefaultNode)leavesInIndividualGenealogies[i].get(0);
			
			roots[i] = root;
		}
	}
	
	/**
	 * Must follow generateGenealogy and setThetas; roots left null by a failed run are skipped.
	 */
	public void generateMutation() {
		Node root;
		int length = roots.length;
		for ( int i = 0 ; i < length ; i++ ){
			root = roots[i];
			if ( root != null )
				generateMutation(root, thetas[i]);
		}
	}
	
	
	/**
	 * Each branch gets a Poisson count with mean branch length × theta / 2; length 0.2 and theta 5
	 * give mean 0.5. The root's branch is set to length 0 by setupBranchLength.
	 */
	protected void generateMutation(Node node, double theta){
		Branch branch = node.getBranch();
		double branchLength = branch.getLength();
		
		int mut = poisson.nextInt(branchLength * theta / 2.0);
		branch.setMutation(mut);
		
		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
			generateMutation(node.getChildAt(i), theta);
		}
	}
	
	/**
	 * Sums the branches above every node with exactly size sampled leaves at the locus; since
	 * parents hold at least 2, size 1 gives the total external branch length.
	 */
	public double getBranchLength(int size, int locus){
		Node root = roots[locus];
		double length = this.getBranchLength(root, size);
		
		return length;
	}
	
	
	protected double getBranchLength(Node node, int size){
		double length = 0;
		int childCount = node.getChildCount();
		for ( int i = 0 ; i < childCount ; i++ )
			length += this.getBranchLength(node.getChildAt(i), size);
		
		if ( node.getSize() == size ) 
			length += node.getBranch().getLength();
		
		return length;
	}
	
	public double getFemaleRatio(){
		return femaleRatio;
	}
	
	
	public Node getRoot(int locus){
		return roots[locus];
	}
	
	
	public int getSampleSize(int locus) {
		return sampleSizes[locus];
	}
	
	
	/**
	 * Has no end time, so it stops only when at most one lineage is left.
	 */
	protected void neutPhase(int startTime, List currentLeaves){
		neutPhase(startTime, Integer.MAX_VALUE, currentLeaves);
	}
	
	
	/**
	 * Time starts at startTime, so demography lookups and node times use absolute generations; an
	 * empty list also ends the loop.
	 */
	protected void neutPhase(int startTime, int endTime, List currentLeaves){
		int numE = currentLeaves.size();
		
		int Tevent = startTime;
		
		while ( numE > 1 && Tevent < endTime ){
			neutPhaseInOneGeneration(Tevent, numE, currentLeaves);
			
			// fenlenorOnly leaves merged chromosomes empty. They are dropped only here, after
			// the generation, so indices stay valid during it.
			removeEmptyChromosome(currentLeaves);
			
			numE = currentLeaves.size();
			Tevent++;
		}
	}
	
	
	protected void neutPhaseInOneGeneration(int generation, int n, List currentLeaves) {
		
		int N = demographyModel.getN(generation);
		
		caseOfLargeSampleSize(generation, n, N, currentLeaves);
	}
	
	
	/**
	 * Walks backward so each removal does not shift indices still to be checked.
	 */
	protected void removeEmptyChromosome(List currentLeaves) {
		int size = currentLeaves.size();
		Chromosome chromosome;
		for (int i = size-1; i >= 0; i--) {
			chromosome = (Chromosome)currentLeaves.get(i);
			if (chromosome.getNumOfLoci() == 0) {
				currentLeaves.remove(i);
			}
		}
	}
	
	
	/**
	 * Splits childCh in place: loci moved out go to the returned chromosome, the rest stay. The
	 * crossover count is Poisson with mean equal to the position gap between the first and last
	 * locus, with breakpoints uniform over that span. With at most one locus or no crossover the
	 * returned chromosome is empty.
	 */
	protected Chromosome recombinationOnly(Chromosome childCh) {
		int childChSize = childCh.getNumOfLoci();
		Chromosome fatherCh = new Chromosome();
		
		if (childChSize > 1) {
			Locus firstLocus = childCh.getLocus(0);
			Locus lastLocus = childCh.getLocus(childChSize-1);
	
			double Rn = lastLocus.getPosition() - firstLocus.getPosition(); 
	
			double brkPos;
			int rec = poisson.nextInt(Rn);
			if (rec > 0) {
				if (rec == 1) {
					brkPos = firstLocus.getPosition() + Rn * random.nextDouble();
					
					Locus locusChild;
					for (int j = 0; j < childChSize;) {
						locusChild = childCh.getLocus(j);
						// With a break at 0.4 over loci at 0.1, 0.3 and 0.5, only 0.5 moves; j
						// advances only when nothing is removed, because a removal shifts the next
						// locus into slot j.
						if (brkPos < locusChild.getPosition()) {
							fatherCh.addLocus(locusChild, false);
							childCh.removeLocus(j);
							childChSize--;
						} else {
							j++;
						}
					}
				} else if (rec == 2) {
					
					double brkPos1 = firstLocus.getPosition() + Rn * random.nextDouble();
					double brkPos2 = firstLocus.getPosition() + Rn * random.nextDouble();
					if (brkPos1 > brkPos2){
						double temp = brkPos1;
						brkPos1 = brkPos2;
						brkPos2 = temp;
					}
					
					Locus locusChild;
					double childPos;
					for (int j = 0; j < childChSize;) {
						locusChild = childCh.getLocus(j);
						childPos = locusChild.getPosition();
						// Only loci strictly between the two sorted breakpoints move, so both ends
						// stay with childCh.
						if (brkPos1 < childPos && childPos < brkPos2) {
							fatherCh.addLocus(locusChild, false);
							childCh.removeLocus(j);
							childChSize--;
						} else {
							j++;
						}
					}					
				} else {
					for (int i = 0; i < rec; i++) {
						brkPos = firstLocus.getPosition() + Rn * random.nextDouble();
						recombinPoints[i] = brkPos;
					}
					
					// Sorted breakpoints are taken in pairs and loci inside each pair move; with
					// odd rec the last one pairs with Double.MAX_VALUE. Breakpoints 0.2, 0.5 and
					// 0.7 move loci in (0.2, 0.5) and above 0.7. locusIndex lets each pair resume
					// where the previous scan stopped.
					QSort.sort(recombinPoints, 0, rec-1);
					
					Locus locusChild;
					
					double startPoint;
					double endPoint;
					double childPos;
					int locusIndex = 0;
					for (int i = 0; i < rec; i = i+2){
						startPoint = recombinPoints[i];
						endPoint = Double.MAX_VALUE;
						if (i < rec-1)
							endPoint = recombinPoints[i+1];
						for (int j = locusIndex; j < childChSize;){
							locusChild = childCh.getLocus(j);
							childPos = locusChild.getPosition();
							if (startPoint < childPos && childPos < endPoint) {
								fatherCh.addLocus(locusChild, false);
								childCh.removeLocus(j);
								childChSize--;
							} else if ( childPos >= endPoint){
								locusIndex = j;
								break;
							} else {
								j++;
							}
						}
					}
				} 
			}
		}

		return fatherCh;
	}
	
	
	/**
	 * Female IDs run 1..femaleN and male IDs -1..-maleN, leaving 0 free to mark a handled lineage;
	 * N = 1001 with ratio 0.5 gives femaleN 500 and maleN 501.
	 */
	protected void caseOfLargeSampleSize(int generation, int n, int N, List currentLeaves){
		int femaleN = (int) (N * femaleRatio);
		int maleN = N - femaleN;
		
		for(int i = 0; i < n; i++){
			if ( random.nextDouble() < percentageOfX_inMale ) { //to male's X-Chromosome
				pickedChromosome[i] = - (int)(random.nextDouble() * maleN + 1);
			} else { //to female's X-Chromosome
				pickedChromosome[i] = (int)(random.nextDouble() * femaleN + 1);
			}
		}
		
		
		Chromosome motherI;
		Chromosome fatherI;
		Chromosome motherJ;
		Chromosome fatherJ;
		
		for (int i = 0; i < n; i++){
			// A female parent has two X copies: lineage i is split by recombination, and each
			// later lineage with the same parent joins one copy or the other at random and is set
			// to 0 so it is not processed again. The split-off copy is appended past index n, so
			// it is not revisited this generation. Lineages emptied by merges are dropped
			// afterwards by removeEmptyChromosome.
			if ( pickedChromosome[i] > 0 ){
				motherI = (Chromosome)currentLeaves.get(i);
				fatherI = this.recombinationOnly(motherI);
				
				for (int j = i+1; j < n; j++){
					if (pickedChromosome[i] == pickedChromosome[j]) {
						motherJ = (Chromosome)currentLeaves.get(j);
						if (motherJ.getNumOfLoci() > 1) {
							fatherJ = this.recombinationOnly(motherJ);	
							if (random.nextDouble() < 0.5) {
								fenlenorOnly(generation, motherI, motherJ);
								fenlenorOnly(generation, fatherI, fatherJ);
							} else {
								fenlenorOnly(generation, fatherI, motherJ);
								fenlenorOnly(generation, motherI, fatherJ);
							}
						} else {
							if (random.nextDouble() < 0.5) {
								fenlenorOnly(generation, motherI, motherJ);
							} else {
								fenlenorOnly(generation, fatherI, motherJ);
							}
						}
						
						pickedChromosome[j] = 0;
					}
				}
				
				if (fatherI.getNumOfLoci() > 0) {
					currentLeaves.add(fatherI);
				}
			}
			
			// A male parent has one X copy and no recombination, so every lineage picking him
			// merges into lineage i.
			if (pickedChromosome[i] < 0){
				motherI = (Chromosome)currentLeaves.get(i);
				
				for (int j = i+1; j < n; j++){
					if (pickedChromosome[i] == pickedChromosome[j]) {
						motherJ = (Chromosome)currentLeaves.get(j);
						fenlenorOnly(generation, motherI, motherJ);
						pickedChromosome[j] = 0;
					}
				}
			}
			
			pickedChromosome[i] = 0;
		}
	}

	
	protected void fenlenorOnly(int generation, List currentLeaves, int i, int j){
		Chromosome chI = (Chromosome)currentLeaves.get(i);
		Chromosome chJ = (Chromosome)currentLeaves.get(j);
		
		fenlenorOnly(generation, chI, chJ);
	}
	
	
	/**
	 * Moves every locus of chJ into chI, then empties chJ. Where chI.indexOf finds locusJ, the
	 * lineages coalesce at that locus: their nodes are found by allele ID and replaced by a parent
	 * with a fresh ID, the generation as time and summed sizes, and chI's locus takes that ID and
	 * size. When the size reaches the locus's sample size, for example 1 plus 3 with a sample of
	 * 4, the locus leaves chI and takes no further part.
	 */
	protected void fenlenorOnly(int generation, Chromosome chI, Chromosome chJ){
		Locus locusJ;
		int indexI;
		Locus locusI;
		int indexLocus;
		int alleleID_A;
		int alleleID_B;
		List leaves;
		
		for (int indexJ = chJ.getNumOfLoci()-1; indexJ >= 0; indexJ--) {
			locusJ = chJ.getLocus(indexJ);
			indexI = chI.indexOf(locusJ);
			if (indexI != -1) {
				indexLocus = locusJ.getNameID();
				lastAlleleID[indexLocus]++;
				locusI = chI.getLocus(indexI);
				
				alleleID_A = locusI.getAlleleID();
				alleleID_B = locusJ.getAlleleID();
				
				leaves = leavesInIndividualGenealogies[indexLocus];
				

				Node nodeA = null;
				Node nodeB = null;
				
				Node leaf;
				int nodeID;
				int leavesSize = leaves.size();
				for (int k = 0; k < leavesSize; k++) {
					leaf = (Node)leaves.get(k);
					nodeID = leaf.getNameID();  
					if (nodeID == alleleID_A) {
						nodeA = leaf;
					}
					if (nodeID == alleleID_B) {
						nodeB = leaf;
					}
					
					if (nodeA != null && nodeB != null){
						break;
					}
				}
				
				int parentSize = locusI.getSize() + locusJ.getSize();
				int[] parentSizes = {nodeA.getSizes()[0] + nodeB.getSizes()[0],
					                 nodeA.getSizes()[1] + nodeB.getSizes()[1]};
				DefaultNode nodeAB = new DefaultNode();
				nodeAB.setNameID(lastAlleleID[indexLocus]);
				nodeAB.setTime(generation);
				nodeAB.setSize(parentSize);
				nodeAB.setSizes(parentSizes);
				nodeAB.addChild(nodeA);
				nodeAB.addChild(nodeB);
				leaves.remove(nodeA);
				leaves.remove(nodeB);
				leaves.add(nodeAB);
							
				locusI.setSize(parentSize);
				locusI.setAlleleID(lastAlleleID[indexLocus]);
				
				if (parentSize == sampleSizes[indexLocus]) {
					chI.removeLocus(indexI);
				}
			} else {
				chI.addLocus(locusJ);
			}

		}
		
		chJ.removeAllLoci();
	}

	
	/**
	 * Replaces the generator for parent and breakpoint draws; the Poisson generator is kept.
	 */
	public void setRandom(MersenneTwister64 ran){
		random = ran;
	}
	
	public void setThetas(double[] thetas){
		this.thetas = thetas;
	}
	
	

	
	/**
	 * Root branches get length 0; each child branch is its parent's time minus its own, divided by
	 * 1.5 × N0.
	 */
	protected void setupBranchLength(){
		int rootsLength = roots.length;
		for( int i = 0 ; i < rootsLength ; i++ ){
			DefaultNode root = roots[i];
			root.getBranch().setLength(0.0);
			
			setupBranchLength(root);
		}
	}
	
	
	protected void setupBranchLength(DefaultNode parent){
		double parentGeneration = parent.getTime();
		int parentChildrenCount = parent.getChildCount();
		
		double scalingRatio = 1.5 * demographyModel.getN0();
		for (int i = 0; i < parentChildrenCount; i++) {
			DefaultNode child = (DefaultNode)parent.getChildAt(i);
			
			// Converts generations to fenlenor units; for example, a parent at 3000 and a child
			// at 0 with N0 = 10000 give 0.2.
			double time = (parentGeneration - child.getTime()) / scalingRatio;

			child.getBranch().setLength(time);
			
			setupBranchLength(child);
		}
	}
}
