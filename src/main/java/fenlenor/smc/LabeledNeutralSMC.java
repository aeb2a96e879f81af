package fenlenor.smc;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import fenlenor.populationModel.LinkedAbstractPopulationNode;
import fenlenor.populationModel.LinkedDemographyModels;
import fenlenor.tree.DefaultNode;
import fenlenor.util.GenealogyAnalyzer;
import fenlenor.util.RandomUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Simulates a genealogy of labeled lineages in a structured population, with coalescence within
 * sub-populations, migration between them and merging of sub-populations into their ancestral population.
 */
public class LabeledNeutralSMC implements Serializable, Cloneable {
	
	protected int binSize = 10;
	protected double m = 0.0001;//emigration rate, or backward migration rate, m is the population scaled migration rate.
	protected double[] thetaPerBin;
	protected double[] rhoBtweenBins;
	protected int totalSampleSize; //the sample size of all samples in all sub-populations
	protected int[] sampleSizes;//the current sample size of the current population. In population-tree, the number here indicates the number of terminal node in that subtree.
	protected int numOfPopulations; //the current number of  SMCs (correspting to the sub-populations) in the process.
	protected List[] currentLeaves;
	protected int[] numOfLineages;// indcate the number of extant lineages in each sub-population in the past.
	
	protected DefaultNode root;
	
	protected MersenneTwister64 random;
	protected Poisson poisson;
	
	protected LinkedDemographyModels demoModels = LinkedDemographyModels.example01();
	
	public LabeledNeutralSMC() {
		random = RandomUtil.getMersenneTwister64();
		poisson = RandomUtil.getPoisson();
		demoModels.resetPhases();
	}
	
	/**
	 * generate a genealogy of the current samples and keep its root.
	 */
	public void generateGenealogy() {
		initialLeaves();//initialize the details/list of the sub-populations.
		int n_E = totalSampleSize;//the total number of the samples across all sub-populations.
		int Tevent = 0;//0 is the sampling time.
		int endTime = demoModels.getRoot().getEndTimeOfPopulationInGen();//the time of the MRCA of all populations in the demographic history of all populations.
		// The loop stops when one lineage remains or at the end time of the root population,
		// whichever comes first.
		while(n_E > 1 && Tevent < endTime) { //not yet reach the endTime of the ancestral population.
			Tevent = coalesce_migration(Tevent);
			mergeLineagesInSubPops(Tevent, currentLeaves);//we treat the merging into ancestral population as sub-population split at the current.
			n_E = getNumOfRemainingLineages(currentLeaves);
		}
		
		//set the root of the tree in which a set of sub-trees have been potentially generated. 
		int numOfPops = currentLeaves.length;
		// The last non-empty list wins. If the loop stopped at endTime with several lineages left,
		// root is only one of them.
		for(int i=0; i<numOfPops; i++) {
			List<DefaultNode> list = currentLeaves[i];
			if(list.size() > 0) {
				root = list.get(0);
			}
		}
	}
	
	protected int getNumOfRemainingLineages(List[] currentLeaves) {
		int num = 0;
		int numOfPops = currentLeaves.length;
		for(int i=0; i<numOfPops; i++)  {
			List list = currentLeaves[i];
			num += list.size();
		}
		return num;
	}
	
	/**
	 * initialize the list/currentLeaves and the other related variables,
	 * set 1~n leave nodes with time 0 and size 1.
	 *	it is very important to initialize the list and numOfLineages here, which is the entries for running/controlling each of the sub-SMCs.
	 */
	protected void initialLeaves() {
		// One slot per population in a tree whose sampled populations are its leaves. For example,
		// 3 sampled populations give 3 + 2 = 5 slots, so population IDs must fall in 0..4. The
		// sampled populations take IDs 0..n-1 in the order of sampleSizes.
		int numOfAllPops = 2*numOfPopulations-1;
		numOfLineages = new int[numOfAllPops];
		for(int i=0; i<numOfPopulations; i++) {
			numOfLineages[i] = sampleSizes[i];
		}
		
		currentLeaves = new List[numOfAllPops];
		for(int i=0; i<numOfAllPops; i++) {
			currentLeaves[i] = new ArrayList<DefaultNode>(totalSampleSize);
		}
		
		root = null;
		for(int indexP=0; indexP<numOfPopulations; indexP++) {
			int n_i = sampleSizes[indexP];
			for(int i=0; i<n_i; i++) {
				// Each node counts the sampled leaves below it from every sampled population. A
				// parent adds up its children's counts.
				int[] sizes = new int[numOfPopulations];//to record the state of [(1, 2), 3, (1) ]
				sizes[indexP] = 1;
				DefaultNode node = new DefaultNode();
				node.setTime(0);
				node.setSize(1);
				node.setSizes(sizes);
				currentLeaves[indexP].add(node);
			}
		}
	}
	
	/**
	 * This is the chance that at least two of k lineages pick the same parent among N. For
	 * example, with k=3 and N=10 it is 1 - 0.9*0.8 = 0.28. When k is 1 or less, the loop does not
	 * run and the result is 0.
	 */
	protected double getExactCoalRate(int k, int N) {
		double doubleOneOverN = 1.0/N;
		double N_n = 1;
		for(int i=1; i<k; i++) {
			N_n *= (N-i)*doubleOneOverN;
		}
		return 1-N_n;		
	}
	
	/**
	 * The standard approximation of getExactCoalRate: k(k-1)/2 pairs, each meeting with chance
	 * 1/N per generation. For example, k=3 and N=10 give 0.3.
	 */
	protected double getStandardCoalRate(int k, int N) {
		return 0.5*k*(k-1)/N;
	}
	
	/**
	 * 
	 * @param Tevent the start time of the current phase.
	 * @return the time when an event happens.
	 */
	protected int coalesce_migration(int Tevent) {
		List<LinkedAbstractPopulationNode> currentSubPops = demoModels.getPopulationsAt(Tevent);
		
		int numOfCurrentSubPops = currentSubPops.size();
		int[] n_Es = new int[numOfCurrentSubPops];
		double[] cRates = new double[numOfCurrentSubPops];
		double[] mRates = new double[numOfCurrentSubPops];
		
		for(int i=0; i<numOfCurrentSubPops; i++) {
			LinkedAbstractPopulationNode subPop = currentSubPops.get(i);
			List leaves = currentLeaves[subPop.getPopID()];
			n_Es[i] = leaves.size();
			
			int N = subPop.getN(Tevent);
			int k = n_Es[i];
			cRates[i] = getStandardCoalRate(k, N);
			
			// With a single population, mRates stays 0, so only coalescence can be drawn below.
			if(numOfCurrentSubPops > 1) {//we need to consider the migration is only applied when there at least 2 sub-populations at the same time.
				mRates[i] = k*m;
			}
		}
		
		double totalRate = 0;
		for(int i=0; i<numOfCurrentSubPops; i++) {
			totalRate += cRates[i] + mRates[i];
		}
		// The waiting time is exponential with the summed rate. Using 1-nextDouble keeps the log
		// argument in (0,1].
		double U = -Math.log(1-random.nextDouble())/totalRate;
		// The wait is rounded to whole generations. A wait under 0.5 puts the event at the current
		// Tevent.
		int nextTevent = Tevent + (int)Math.round(U);
		
		// An event at or after the next phase start is dropped, and time jumps to that start
		// instead. Phase starts are returned exactly, which lets mergeLineagesInSubPops match
		// split times with ==.
		if(demoModels.getStartTimeOfNextPhase(Tevent) > nextTevent) {
			double cumRate = 0;
			double rand = random.nextDouble();
			for(int i=0; i<numOfCurrentSubPops; i++) {
				LinkedAbstractPopulationNode subPop = currentSubPops.get(i);
				int popID = subPop.getPopID();
				
				// Each population takes two slices of [0,1): migration first, then coalescence.
				cumRate += mRates[i]/totalRate;
				
				if(cumRate > rand) {//move randomly one lineage into any one of the other sub-populations.
					migration(popID, i, n_Es, currentSubPops);
					return nextTevent;
				}
				
				cumRate += cRates[i]/totalRate;
				
				if(cumRate > rand) {//coalescing between the lineages in the current sub-populations.
					coalesceSP(nextTevent, currentLeaves[popID]);
					return nextTevent;
				}
			}
			
		}else { //the start time of the next phase
			nextTevent = demoModels.getStartTimeOfNextPhase(Tevent);
		}
		
		return nextTevent;
		
		
		
	}
	
	/**
	 * get the times of the population splits, one entry for each population with at least two children.
	 * 
	 * @return the split times
	 */
	protected List<Integer> getPopSplitTimes() {
		List<LinkedAbstractPopulationNode> allSubPopsOfAncestralPop = demoModels.getListOfAllSubPopulations();
		
		List<Integer> popSplitTimes = new ArrayList<Integer>();//the total number of population-splitting event should be demoModels.getTotalNumberOfAllSubPopulations()-1;
		int numOfSubPops = allSubPopsOfAncestralPop.size();
		for(int i = 0; i<numOfSubPops; i++) {
			LinkedAbstractPopulationNode currentSubPop = allSubPopsOfAncestralPop.get(i);
			int numOfChildOfCurrentSubPop = currentSubPop.getNumOfChildren();
			if(numOfChildOfCurrentSubPop >=2 ) {
				int splitTime = currentSubPop.getStartTimeOfPopulationInGen();//indicating the current phase starts from this event.
				popSplitTimes.add( new Integer(splitTime));//herein, we record the splitting time.
			}
		}
		return popSplitTimes;
	}
	
	/**
	 * 
	 * @param Tevent the time when the merging happens.
	 * @param currentLeaves the current lineages in each sub-population at Tevent
	 */
	protected void mergeLineagesInSubPops(int Tevent, List[] currentLeaves) {
		List<LinkedAbstractPopulationNode> allSubPopsOfAncestralPop = demoModels.getListOfAllSubPopulations();
		List<Integer> popSplitTimes = new ArrayList<Integer>();		
		
		int numOfSubPops = allSubPopsOfAncestralPop.size();
		for(int i = 0; i<numOfSubPops; i++) {
			LinkedAbstractPopulationNode ancestralPop = allSubPopsOfAncestralPop.get(i);
			int numOfChildren = ancestralPop.getNumOfChildren();//the number of child populations
			if(numOfChildren >=2 ) {
				int splitTime = ancestralPop.getStartTimeOfPopulationInGen();//get the split time
				// This matches only when coalesce_migration has returned exactly this phase start.
				if(splitTime == Tevent) {
					int ancestralID = ancestralPop.getPopID();
					for(int j=0; j<numOfChildren; j++) {
						LinkedAbstractPopulationNode childPop = ancestralPop.getChildAt(j);
						int childID = childPop.getPopID();
						// The child's list is emptied after moving, so each lineage is counted
						// once by getNumOfRemainingLineages.
						currentLeaves[ancestralID].addAll(currentLeaves[childID]);
						currentLeaves[childID].clear();
					}
				}
			}
		}
	}
	
	/**
	 * coalesce two randomly chosen lineages of the list.
	 * @param time the time of the fenlenor event
	 * @param leaves the lineages of the sub-population
	 */
	protected void coalesceSP(double time, List leaves) {
		int n = leaves.size();
		int i = (int)(random.nextDouble()*n);//the index of node_i
		// j is drawn from n-1 slots and shifted past i, so the two indices always differ. This
		// needs n >= 2.
		int j = (int)(random.nextDouble()*(n-1));//the index of node_j
		if(j >= i) j=j+1;//ensure i!=j
		
		DefaultNode nodeI = (DefaultNode)leaves.get(i);
		DefaultNode nodeJ = (DefaultNode)leaves.get(j);
		double timeI = nodeI.getTime();
		double timeJ = nodeJ.getTime();
		double lengthI = time - timeI;
		double lengthJ = time - timeJ;
		// The branch runs from the child's own time up to the coalescence time.
		nodeI.getBranch().setLength(lengthI);
		nodeJ.getBranch().setLength(lengthJ);
		
		int[] sizesI = nodeI.getSizes();
		int[] sizesJ = nodeJ.getSizes();
		int[] parentSizes = new int[numOfPopulations];
		for(int k=0; k<numOfPopulations; k++) {
			parentSizes[k] = sizesI[k] + sizesJ[k];
		}
		
		DefaultNode nodeParent = new DefaultNode();
		nodeParent.setTime(time);
		nodeParent.setSize(nodeI.getSize()+nodeJ.getSize());
		nodeParent.setSizes(parentSizes);
		nodeParent.addChild(nodeI);
		nodeParent.addChild(nodeJ);
		// The parent takes slot i before j is removed, so removal never shifts the slot being
		// written.
		leaves.set(i, nodeParent);
		leaves.remove(j);
		//the size of leaves is reduced by 1.
	}
	
	/**
	 * migrate one lineage from current to another.
	 * @param indexP
	 * @param indexInTheList to get the source population
	 * @param n_Es
	 * @param currentSubPops
	 */
	protected void migration(int indexP, int indexInTheList, int[] n_Es, List<LinkedAbstractPopulationNode> currentSubPops) {
		int n_E = currentLeaves[indexP].size();
		
		//choose the lineage to be migrated
		int chosen = (int)(random.nextDouble()*n_E);
		// The lineage is removed from the source before it is added to the destination, so it is
		// never in two lists.
		DefaultNode nodeChosen = (DefaultNode)currentLeaves[indexP].get(chosen);//this node is extracted.
		currentLeaves[indexP].remove(chosen);//the objective list is adjusted.
		
		//searching the destination sub-population.
		int migInIndexInTheList = (int)(random.nextDouble()*(currentSubPops.size()-1));
		if(migInIndexInTheList>=indexInTheList) migInIndexInTheList++;//skip the source population, since migration into itself is ignored. So the draw is over numOfCurrentSubPops-1 destinations.
		int indexTargetP = currentSubPops.get(migInIndexInTheList).getPopID();//get the destination population ID.
		currentLeaves[indexTargetP].add(nodeChosen);
		
	}
	
	/**
	 * @param sampleSizes the sampleSizes to set
	 */
	public void setSampleSizes(int[] sampleSizes) {
		// The array is stored by reference, so later edits to it change what initialLeaves builds.
		this.sampleSizes = sampleSizes;
		this.totalSampleSize = sum(sampleSizes);
		this.numOfPopulations = sampleSizes.length;
	}
	
	/**
	 * @return the sum
	 */
	protected int sum(int[] values) {
		int sumValue = 0;
		for(int i=0; i<values.length; i++) {
			sumValue += values[i];
		}
		
		return sumValue;
	}
	

	/**
	 * @return the root of the genealogy
	 */
	public DefaultNode getRoot() {
		return this.root;
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		LabeledNeutralSMC smc = new LabeledNeutralSMC();
		int[] sampleSizes = new int[]{5};
		smc.setSampleSizes(sampleSizes);
		
		GenealogyAnalyzer ga = new GenealogyAnalyzer();
		int circles = 100;
		double lengthOfTree = 0;
 		for(int i=0; i<circles; i++) {
 			smc.generateGenealogy();
 	 		DefaultNode root = smc.getRoot();
 	 		ga.setGenealogy(root);
 	 		lengthOfTree += ga.getLengthOfTree();
 		}
 		
 		lengthOfTree /= circles;
 		System.out.println("lengthOfTree = " + lengthOfTree);
	}

}
