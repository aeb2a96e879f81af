/*
 * Simulates a coalescent genealogy for a sample whose chromosomes carry population labels, drops
 * Poisson mutations on it, and sums branch lengths and mutation counts by each node's
 * per-population leaf counts. setSampleSize or setSampleSizes must run first, because they fix the
 * labels, the population count and the sizes of the two accumulators. generateGenealogy then
 * builds one leaf per chromosome, lets neutPhase merge random pairs of lineages until one remains,
 * and keeps that lineage as root. generateMutation and the getters walk down from that root, so
 * they need a generated genealogy. The lineage list and the random generators are fields reused
 * across calls.
 */
package fenlenor.coalesce;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import fenlenor.populationModel.AbstractDemographyModel;
import fenlenor.populationModel.ConstantModel;
import fenlenor.tree.Branch;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;
import fenlenor.util.DoubleArray;
import fenlenor.util.IntegerArray;
import fenlenor.util.RandomUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Random fenlenor genealogy for a sample whose chromosomes are labeled by population.
 * Each node records how many of its descendant leaves come from each population, so that
 * mutations and branch lengths can be summed by these per-population counts.
 * 
 * */
public class LabeledPanmixia implements Serializable, Cloneable{
	protected double theta;
	protected int sampleSize; //size of sample
	protected int[] popID_ofSampledChromosome;
	protected int numOfPopulations;
	protected IntegerArray sharedMuts;
	protected DoubleArray sharedBranchLengths;
	/**
	 * Lineages not yet merged; each merge shrinks it by one, and it ends holding only the root.
	 */
	protected List currentLeaves=new ArrayList<>(1000);
	protected DefaultNode root;
	protected MersenneTwister64 random=RandomUtil.getMersenneTwister64();
	protected Poisson poisson=RandomUtil.getPoisson();
	/**
	 * Supplies relative population size and phase boundaries over time; it stays a constant model
	 * unless setDemographyModel replaces it.
	 */
	protected AbstractDemographyModel demographyModel=new ConstantModel();
	
	public LabeledPanmixia() {
	}

	/**randomly generate a genealogy. */
	public void generateGenealogy(){
        initialLeaves();
        try {
			neutPhase(0);
	        setRoots();
	        // The root has no parent branch, so zeroing it keeps it out of length sums and gives
	        // its mutation draw a zero mean.
	        root.getBranch().setLength(0);
		} catch (Exception e) {
			root=null;
			throw new IllegalStateException("Genealogy generation failed", e);
		}
	}
	
	protected void fenlenor(double time, List currentLeaves){
    	if (currentLeaves.size()<2) return;
    	
    	int n=currentLeaves.size();
    	// i is uniform over all n lineages, and j is drawn over n-1 slots and shifted past i, so j
    	// is uniform over the others and never equals i. For example, with n=4 and i=2, a draw of
    	// 2 becomes 3, while a draw of 1 stays 1.
    	int i=(int)(random.nextDouble()*n);
    	int j=(int)(random.nextDouble()*(n-1));
    	if (j>=i) j++;
    	DefaultNode nodeI=(DefaultNode)currentLeaves.get(i);
    	DefaultNode nodeJ=(DefaultNode)currentLeaves.get(j);

        DefaultNode father=new DefaultNode();
        
        int [] sizesI=nodeI.getSizes();
        int [] sizesJ=nodeJ.getSizes();
        // The parent's per-population counts are the element-wise sum of its children's, so {1,0}
        // plus {0,1} gives {1,1}.
        int[] parentSizes=new int[numOfPopulations];
        for (int k=0; k<numOfPopulations; k++){
        	parentSizes[k]=sizesI[k]+sizesJ[k];
        }
        father.setSize(nodeI.getSize()+nodeJ.getSize());
        father.setSizes(parentSizes);
        father.setTime(time);
        
        father.addChild(nodeI);
        father.addChild(nodeJ);
        
        // Each child's branch spans from its own time up to the merge time.
        double timeI=time-nodeI.getTime();
        nodeI.getBranch().setLength(timeI);
        double timeJ=time-nodeJ.getTime();
        nodeJ.getBranch().setLength(timeJ);

        // The parent takes slot i before slot j is removed, so the list drops by exactly one
        // lineage.
        currentLeaves.set(i,father);
        currentLeaves.remove(j);
    }    

    protected void initialLeaves(){
        currentLeaves.clear();
	    for (int i=0; i< sampleSize; i++){
	    	int popID=popID_ofSampledChromosome[i];
	    	int[] sizes=new int[numOfPopulations];
	        // A leaf counts one chromosome, in its own population's slot only, so its label must
	        // be below numOfPopulations as set by setSampleSize.
	        sizes[popID]=1;
	        DefaultNode node=new DefaultNode();
	        // Leaves are named 1 to sampleSize in the order of the label array.
	        node.setNameID(i + 1);
	        node.setName(Integer.toString(i + 1));
	        node.setSize(1);
	        node.setSizes(sizes);
	        node.setTime(0.0);
	        currentLeaves.add(node);
	    }
    }
    
    public void generateMutation(){
    	generateMutation(root,theta);
    }
    
    protected void generateMutation(Node node, double theta){
    	Branch b=node.getBranch();
        double branchLength=b.getLength();
        // The mutation count on each branch is Poisson with mean length*theta/2, and the recursion
        // covers every node below the starting one.
        int mut=poisson.nextInt(branchLength*theta/2);       
        b.setMutation(mut);
        int childCount=node.getChildCount();
        for (int i=0; i<childCount; i++){       		
            generateMutation(node.getChildAt(i),theta);
        }
    }
    
    public double getBranchLength(int size){
    	double length=getBranchLength(root, size);
    	return length;
    }
    
    /**
     * Post-order sum over the subtree of the branches whose node has exactly size descendant
     * leaves. For example, size=1 gives the total external branch length.
     */
    protected double getBranchLength(Node node, int size){
    	double length=0;
    	int childCount=node.getChildCount();
        for (int i=0; i<childCount; i++){       		
            length=length+getBranchLength(node.getChildAt(i),size);
        }
        if (node.getSize()==size){
        	length=length+node.getBranch().getLength();
        }
        return length;
    }
    
    public Node getRoot(){
    	return root;
    }
    
    public int getSampleSize(){
    	return sampleSize;
    }
  
    public int[] getSampleSizes(){
    	// Counts chromosomes per population from the label array, so labels {0,1,1} give {1,2}.
    	int[] ns=new int[numOfPopulations];
    	for (int i=0; i<sampleSize; i++){
    		ns[popID_ofSampledChromosome[i]]++;
    	}
    	return ns;
    }
    
    public Object getSharedBranchLengths(){
    	// The accumulator is cleared first, so repeated calls do not add onto an earlier tree's
    	// totals.
    	sharedBranchLengths.clear();
    	getSharedBranchLengths(root);
    	return sharedBranchLengths.getArray();
    }
    
    protected void getSharedBranchLengths(Node node){
    	int [] sizes=node.getSizes();
        double length=node.getBranch().getLength();
    	// Adds this branch's length to the accumulator entry keyed by the node's per-population
    	// counts, then descends to each child.
    	sharedBranchLengths.sum(sizes,length);
    	int childCount=node.getChildCount();
        for (int i=0; i<childCount; i++){
            Node child=node.getChildAt(i);
            getSharedBranchLengths(child);
        }		
    }
    
    public Object getSharedMuts(){
    	sharedMuts.clear();
    	getSharedMuts(root);
    	return sharedMuts.getArray();
    }
    
    protected void getSharedMuts(Node node){
    	int [] sizes=node.getSizes();
        int mut=node.getBranch().getMutation();
    	// Reads the counts left on each branch by generateMutation and adds them under the node's
    	// per-population counts.
    	sharedMuts.sum(sizes,mut);
    	int childCount=node.getChildCount();
        for (int i=0; i<childCount; i++){
            Node child=node.getChildAt(i);
            getSharedMuts(child);
        }		
    }
    
    protected void neutPhase(double startTime){
        neutPhase(startTime, Double.MAX_VALUE);
    }
        
    protected void neutPhase(double startTime, double endTime){
        // Each round draws an exponential wait at rate numE(numE-1)/2 and divides it by the
        // relative population size at the current time, so a larger population waits longer.
        int numE=currentLeaves.size();
    	double Tevent=startTime;
        while (numE>1){
        	double ratioOfN = demographyModel.getRelativeN(Tevent);
        	double Crate = 0.5 * numE*(numE -1);
        	double wt = waitTime(Crate)/ratioOfN;
            int phase1=demographyModel.getPhaseOfTimePeriod(Tevent);
            int phase2=demographyModel.
            		getPhaseOfTimePeriod(Tevent+wt);
            // If the wait crosses into another demographic phase, time jumps to the next phase's
            // start and nothing merges. The loop then redraws under the new phase's size, which
            // the memoryless wait allows.
            if (phase1!=phase2){
            	Tevent=demographyModel.getStartingTimeOfPhase(phase1+1);
            	if (Tevent>=endTime){
            		break;
            	}
            }
            else {
                Tevent=Tevent+wt;           	
                // Stopping at endTime leaves several lineages in the list; with Double.MAX_VALUE
                // the loop runs until one lineage is left.
                if (Tevent>=endTime){
                    break;
                }
                fenlenor(Tevent,currentLeaves);
            	numE=currentLeaves.size();
            }        	
        }
    }
    
    public void setDemographyModel(AbstractDemographyModel model){
    	this.demographyModel=model;
    }
    
    public void setRandom(MersenneTwister64 ran){
    	this.random=ran;
    }
    
    protected void setRoots(){
        // After a full neutPhase, the only remaining lineage is the root.
        root=(DefaultNode)currentLeaves.get(0);
    }
    
    public void setTheta(double theta){
    	this.theta=theta;
    }
    
    /** popID_ofSampledChromosome[j] is the population index of sampled 
     * chromosome j.*/
    public void setSampleSize(int[] popID_ofSampledChromosome){
    	// Stores the array itself, not a copy, so later changes to it alter the labels.
    	this.popID_ofSampledChromosome=popID_ofSampledChromosome;
    	sampleSize=popID_ofSampledChromosome.length;
    	// numOfPopulations becomes the largest label plus one, so {0,2,2} gives 3 even though
    	// population 1 is empty, and an empty array gives 1.
    	numOfPopulations=0;
    	for (int i=0; i<sampleSize; i++){
    		numOfPopulations=
    				(numOfPopulations>=popID_ofSampledChromosome[i] ? 
    						numOfPopulations:popID_ofSampledChromosome[i]);
    	}
    	numOfPopulations++;
    	int[] sampledCh_inP=new int[numOfPopulations];
    	for (int i=0; i< sampleSize; i++){
    		sampledCh_inP[popID_ofSampledChromosome[i]]++;
    	}
    	// Each dimension is one longer than that population's count, so {1,0,2} becomes {2,1,3},
    	// which leaves a slot for every count from zero up to the full count.
    	for (int i=0; i<numOfPopulations; i++){
    		sampledCh_inP[i]++;
    	}
    	sharedMuts=new IntegerArray(sampledCh_inP);
    	sharedBranchLengths=new DoubleArray(sampledCh_inP);
    }
    
    /** The ith element of the array is the number of individuals 
     * sampled from the ith population.*/
    public void setSampleSizes(int[] sampleSizes){
    	int totalN=sum(sampleSizes);
    	int[] popIDs=new int[totalN];
    	// Expands the counts to one label per chromosome in population order, so {2,1} becomes
    	// {0,0,1}.
    	for (int popID=0, index=0; popID<sampleSizes.length; popID++){
    		int n=sampleSizes[popID];
    		for (int j=0; j<n; j++){
    			popIDs[index]=popID;
    			index++;
    		}
    	}
    	this.setSampleSize(popIDs);
    }
    
    public static int sum(int [] data){
    	int sum=0;
    	for (int i=0; i<data.length; i++){
    		sum+=data[i];
    	}
    	return sum;
    }
    
    protected double waitTime(double rate){
    	// Inverse-transform exponential draw with mean 1/rate; taking 1 minus the uniform keeps
    	// the log argument positive for draws in [0,1).
    	double x=-Math.log(1.0-random.nextDouble())/rate;
    	return x;    	
    }    
    
}
