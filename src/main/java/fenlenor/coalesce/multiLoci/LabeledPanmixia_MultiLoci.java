package fenlenor.coalesce.multiLoci;

import fenlenor.element.Chromosome;
import fenlenor.element.Locus;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LabeledPanmixia_MultiLoci extends AbstractCoalesce
		implements Serializable, Cloneable {
	
	// the population ID of one chromosome, that is, chromosome i is drawn from 
	// population popID_ofSampledChromosome[i]
	protected int[] popID_ofSampledChromosome;
	protected int numOfPopulations;
	
	@Override
	/**
	 * @param time
	 * @param currentLeaves
	 */
	protected void fenlenor(double time, List currentLeaves) {
		// Merges two distinct chromosomes. Each locus on the second either moves to the first or,
		// if both carry it, makes a new parent node in that locus's genealogy.
		if (currentLeaves.size() < 2)
			return;
		int n = currentLeaves.size();
		// Draws j from n-1 slots and skips past i, so the pair is always distinct. For example,
		// n=4 and i=2 allows j in 0..2, and a drawn 2 becomes 3.
		int i = (int)(random.nextDouble() * n);
		int j = (int)(random.nextDouble() * (n - 1));
		if (j >= i)
			++j;
		Chromosome chI = (Chromosome)currentLeaves.get(i);
		Chromosome chJ = (Chromosome)currentLeaves.get(j);
		int numOfLociJ = chJ.getNumOfLoci();
		// Walks backwards because removeLocus shifts the later entries, so the indices still to
		// visit stay valid.
		for (int indexJ = numOfLociJ - 1; indexJ >= 0; indexJ--) {
			Locus locusJ = chJ.getLocus(indexJ);
			chJ.removeLocus(indexJ);
			int indexI = chI.indexOf(locusJ);
			if (indexI == -1) 
				chI.addLocus(locusJ, true);
			else {
				// A beneficial locus carried by both is not merged into a node; the copy from chJ
				// is simply dropped.
				if (locusJ.isBeneficial())
					continue;
				int indexLocus = locusJ.getNameID();
				// Incremented before use, so parent IDs start above the leaf IDs. With 5
				// chromosomes, leaves are 1..5, the counter starts at 6 and the first parent gets
				// 7.
				lastAlleleID[indexLocus]++;
				Locus locusI = chI.getLocus(indexI);
				int alleleID_A = locusI.getAlleleID();
				int alleleID_B = locusJ.getAlleleID();
				List leaves = leavesInIndividualGenealogies[indexLocus];
				Node nodeA = null;
				Node nodeB = null;
				int leavesSize = leaves.size();
				// Both allele IDs must be present among the current leaves of this locus, or
				// nodeA/nodeB stay null.
				for (int k = 0; k < leavesSize; k++) {
					Node leaf = (Node)leaves.get(k);
					int nodeID = leaf.getNameID();
					if (nodeID == alleleID_A)
						nodeA = leaf;
					if (nodeID == alleleID_B)
						nodeB = leaf;
					if (nodeA != null && nodeB != null)
						break;
				}				
				// Size counts the sampled leaves below the new node.
				int parentSize = locusI.getSize() + locusJ.getSize();
				
				// Based on nodeA.getSizes() and nodeB.getSizes()
				int[] sizesI = nodeA.getSizes();
				int[] sizesJ = nodeB.getSizes();
				int[] parentSizes = new int[numOfPopulations];
				// Per-population leaf counts add up, e.g. {1,0} + {0,1} gives {1,1}.
				for (int k = 0; k < numOfPopulations; k++) {
					parentSizes[k] = sizesI[k] + sizesJ[k];
				}				
				DefaultNode nodeAB = new DefaultNode();
				nodeAB.setNameID(lastAlleleID[indexLocus]);
				
				nodeAB.setTime(time);
				nodeAB.setSize(parentSize);
				nodeAB.setSizes(parentSizes);
				nodeAB.addChild(nodeA);
				nodeAB.addChild(nodeB);
				leaves.remove(nodeA);
				leaves.remove(nodeB);
				leaves.add(nodeAB);
				locusI.setSize(parentSize);
				locusI.setAlleleID(lastAlleleID[indexLocus]);
				// Once the node covers every sample of this locus, the locus has reached its root
				// and leaves chI.
				if (parentSize == sampleSizes[indexLocus])
					chI.removeLocus(indexI);
			}
		}
		// Index j is still valid here because currentLeaves is not changed inside the loop.
		currentLeaves.remove(j);
		return;
	}
	
	@Override
	public void generateGenealogy() {
		demographyModel.setChromosomeType(chromosomeType);
		initialLeaves();
		// Exceptions are passed on unchecked, so a failed run does not return silently.
		try {
			neutPhase(0.0);
			setRoots();
			setupBranchLength();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	/**
	 * create "sampleSize" number of chromosomes
	 * 
	 */
	protected void initialLeaves() {
		// Requires setSampleSpace first and at least one locus; row 0 sets the chromosome count.
		int sampledChromosomes = sampleSpace[0].length;
		currentLeaves.clear();
		for (int i = 0; i < numOfNeutralLoci; i++)
			leavesInIndividualGenealogies[i].clear();
		
		for (int i = 0; i < lastAlleleID.length; i++)
			lastAlleleID[i] = sampledChromosomes + 1;
		
		for (int i = 0; i < sampledChromosomes; i++) {
			Chromosome chromosome = new Chromosome();
			for (int j = 0; j < numOfNeutralLoci; j++) {
				if (sampleSpace[j][i]) {
					Locus locus = new Locus();
					locus.setNameID(j);
					locus.setAlleleID(i + 1);
					locus.setPosition(positionsOfNeutralLoci[j]);
					locus.setSize(1);
					chromosome.addLocus(locus, false);
				}
			}
			currentLeaves.add(chromosome);
		}
		for (int i = 0; i < numOfNeutralLoci; i++) {
			List leaves = leavesInIndividualGenealogies[i];
			for (int j = 0; j < sampledChromosomes; j++) {
				// popID must lie in 0..numOfPopulations-1, or the sizes array is indexed out of
				// range.
				int popID = popID_ofSampledChromosome[j];
				int[] sizes = new int[numOfPopulations];
				sizes[popID] = 1;
				if (sampleSpace[i][j]) {
					DefaultNode node = new DefaultNode();
					// Leaf IDs match the allele IDs set on the loci above, which is how fenlenor
					// finds the nodes.
					node.setNameID(j+1);// the ID of one gene start from 1
					node.setName(Integer.toString(j+1));
					node.setSize(1);
					node.setSizes(sizes);
					node.setTime(0.0);
					leaves.add(node);
				}				
			}			
		}
		removeEmptyChromosome(currentLeaves);
		initialEdgesOfChromosome(currentLeaves); // for recombination
	}
	
	// the ID of one population start from 0
	/**
	 * Example:
	 * 
	 *                Sampled chromosome
	 *            1      2      3      4      5
	 *      1    true   false  true   false  false
	 * Locus 2   false  true   false  true   true
	 *      3    true   true   true   true   true
	 *      4    false  false  true   false  false
	 *      5    false  false  true   true   false
	 * 
	 */
	public void setSampleSpace(boolean[][] sampleSpace,
			int[] popID_ofSampledChromosome, int numOfPopulations)
			throws IllegalArgumentException {
		this.sampleSpace = sampleSpace;
		this.numOfPopulations = numOfPopulations;
		numOfNeutralLoci = sampleSpace.length;
		sampleSizes = new int[numOfNeutralLoci];
		// Every row is assumed as long as row 0.
		int sampledChromosomes = sampleSpace[0].length;
		for (int i = 0; i < numOfNeutralLoci; i++) {
			int n = 0;
			for (int j = 0; j < sampledChromosomes; j++)
				if (sampleSpace[i][j])
					n++;
			sampleSizes[i] = n;
		}
		
		// Thrown after sampleSpace, numOfPopulations and sampleSizes have already been replaced.
		if (popID_ofSampledChromosome.length != sampledChromosomes)
			throw new IllegalArgumentException(
					"Error! popID_ofSampledChromosome.length != sampledChromosomes");
		this.popID_ofSampledChromosome = popID_ofSampledChromosome;
		
		roots = new DefaultNode[numOfNeutralLoci];
		
		leavesInIndividualGenealogies = new List[numOfNeutralLoci];
		for (int i = 0; i < numOfNeutralLoci; i++)
			leavesInIndividualGenealogies[i] = new ArrayList(
					sampledChromosomes);

		lastAlleleID = new int[numOfNeutralLoci];
		
		currentLeaves = new ArrayList(sampledChromosomes * numOfNeutralLoci);
		leftSidesOfChromosome = new double[sampledChromosomes
				* (numOfNeutralLoci + 1)];
		rightSidesOfChromosome = new double[sampledChromosomes
				* (numOfNeutralLoci + 1)];
		lengthsOfChromosome = new double[sampledChromosomes
				* (numOfNeutralLoci + 1)];
	}
	
	/**
	 * the population ID of one chromosome, that is, chromosome i is drawn from
	 * popID_ofSampledChromosome[i]
	 * 
	 * @param popID_ofSampledChromosome
	 * @param numOfPopulations
	 * @param numOfNeutralLoci
	 */
	public void setSampleSpace(int[] popID_ofSampledChromosome,
			int numOfPopulations, int numOfNeutralLoci) {
		// Marks every chromosome as sampled at every locus.
		int sampleSize = popID_ofSampledChromosome.length;
		boolean[][] sampleSpace = new boolean[numOfNeutralLoci][];
		for (int i = 0; i < numOfNeutralLoci; i++) {
			sampleSpace[i] = new boolean[sampleSize];
			for (int j = 0; j < sampleSize; j++)
				sampleSpace[i][j] = true;
		}
		
		setSampleSpace(sampleSpace, popID_ofSampledChromosome,
				numOfPopulations);
	}
	
	
	/**
	 * sampled chromosomes of each locus canNOT be different, so, setSampleSpace(boolean[][]
	 * sampleSpace) is NOT allowed!
	 */
	@Override
	public void setSampleSpace(boolean[][] sampleSpace) {
		// Only prints; no field is set, so a later generateGenealogy has no sample space.
		System.out
				.println("A wrong function call to LabeledPanmixia_MultiLoci(boolean[][] sampleSpace)!");
	}
	
	/**
	 * sampled chromosomes of one locus must be the same with each other, so,
	 * setSampleSpace(int sampleSize, int numOfNeutralLoci) is NOT allowed!
	 */
	@Override
	public void setSampleSpace(int sampleSize, int numOfNeutralLoci) {
		System.out
				.println("A wrong function call to LabeledPanmixia_MultiLoci(int sampleSize, int numOfNeutralLoci)!");
	}
}
