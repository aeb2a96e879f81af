/*
 * Simulates an unlabeled coalescent genealogy for sampleSize genes under a demographic model and
 * places Poisson mutations on its branches. setSampleSize fixes how many leaves to create.
 * generateGenealogy builds those leaves, lets neutPhase merge random pairs after exponential waits
 * until one lineage is left, and keeps that lineage as root. generateMutation, getBranchLength and
 * getRoot all work from that root, so they assume a genealogy has been generated.
 */
package fenlenor.coalesce;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import fenlenor.populationModel.AbstractDemographyModel;
import fenlenor.populationModel.ConstantModel;
import fenlenor.tree.Branch;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;
import fenlenor.util.RandomUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Panmixia class generates a random rooted binary genealogy for a sample of genes
 * from a panmictic population under a demographic model, generates neutral mutations
 * on the genealogy, and provides methods for assessing the genealogy.
 *  
 *  Each node stores its coalescence time and the number of sampled genes below it;
 *  each node's branch stores the branch length and the number of mutations on it.
 * 
 */
public class Panmixia implements Serializable, Cloneable{
	protected double theta;
	protected int sampleSize; //size of sample
	/**
	 * Lineages awaiting a merge; the list ends holding only the root.
	 */
	protected List currentLeaves=new ArrayList(1000);
	protected DefaultNode root;
	protected MersenneTwister64 random=RandomUtil.getMersenneTwister64();
	protected Poisson poisson=RandomUtil.getPoisson();
	protected AbstractDemographyModel demographyModel=new ConstantModel();
	
	public Panmixia() {
	}

	/**randomly generate a genealogy. */
	public void generateGenealogy(){
        initialLeaves();
        try {
			neutPhase(0);
	        setRoot();
	        // Zeroing the root's branch adds nothing to getBranchLength sums and gives its
	        // mutation draw a zero mean.
	        root.getBranch().setLength(0);
		} catch (Exception e) {
			root=null;
			throw new IllegalStateException("Genealogy generation failed", e);
		}
	}
	
	protected void fenlenor(double time, List currentLeaves){
    	if (currentLeaves.size()<2) return;
    	
    	int n=currentLeaves.size();
    	int i=(int)(random.nextDouble()*n);
    	// j skips over i, so the pair is always two distinct lineages. For example, with n=3 and
    	// i=0, draws of 0 and 1 become 1 and 2.
    	int j=(int)(random.nextDouble()*(n-1));
    	if (j>=i) j++;
    	DefaultNode nodeI=(DefaultNode)currentLeaves.get(i);
    	DefaultNode nodeJ=(DefaultNode)currentLeaves.get(j);

        DefaultNode father=new DefaultNode();
        // The parent's size is the number of leaves below it, for example 1 plus 2 gives 3.
        father.setSize(nodeI.getSize()+nodeJ.getSize());
        father.setTime(time);
        
        father.addChild(nodeI);
        father.addChild(nodeJ);
        
        // Each child's branch runs from that child's time to the merge time.
        double timeI=time-nodeI.getTime();
        nodeI.getBranch().setLength(timeI);
        double timeJ=time-nodeJ.getTime();
        nodeJ.getBranch().setLength(timeJ);

        // The parent replaces slot i and slot j is removed, so the list shrinks by one.
        currentLeaves.set(i,father);
        currentLeaves.remove(j);
    }    

    protected void initialLeaves(){
        currentLeaves.clear();
	    for (int i=0; i< sampleSize; i++){
	        DefaultNode node=new DefaultNode();
	        node.setNameID(i + 1);
	        node.setName(Integer.toString(i + 1));
	        // Every leaf starts at time zero and counts one gene; leaves are named 1 to
	        // sampleSize.
	        node.setSize(1);
	        node.setTime(0.0);
	        currentLeaves.add(node);
	    }
    }
    
    public void generateMutation(){
    	generateMutation(root,theta);
    }
    
    protected void generateMutation(Node node, double theta){
    	Branch b=node.getBranch();
        double branchLength=node.getBranch().getLength();
        // Each branch gets a Poisson count with mean length*theta/2, and the call recurses into
        // every child.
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
     * Post-order sum of the branches whose node has exactly size leaves below it. With sampleSize
     * 4 and size=4 this picks only the root, whose length is zero.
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
    
    protected void neutPhase(double startTime){
        neutPhase(startTime, Double.MAX_VALUE);
    }
        
    protected void neutPhase(double startTime, double endTime){
        int numE=currentLeaves.size();
    	double Tevent=startTime;
        // The coalescence rate is numE(numE-1)/2, so 4 lineages give rate 6 and a mean wait of
        // 1/6, scaled by the relative population size.
        while (numE>1){
        	double ratioOfN = demographyModel.getRelativeN(Tevent);
        	double Crate = 0.5 * numE*(numE -1);
        	double wt = waitTime(Crate)/ratioOfN;
            int phase1=demographyModel.getPhaseOfTimePeriod(Tevent);
            int phase2=demographyModel.
            		getPhaseOfTimePeriod(Tevent+wt);
            // Crossing a phase boundary moves time to the next phase's start without a merge, and
            // the wait is redrawn there.
            if (phase1!=phase2){
            	Tevent=demographyModel.getStartingTimeOfPhase(phase1+1);
            	if (Tevent>=endTime){
            		break;
            	}
            }
            else {
                Tevent=Tevent+wt;           	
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
    
    protected void setRoot(){
        // The only lineage left by neutPhase becomes the root.
        root=(DefaultNode)currentLeaves.get(0);
    }
    
    public void setTheta(double theta){
    	this.theta=theta;
    }
    
    public void setSampleSize(int n){
    	// The value is not checked here: 1 yields a root that is a single leaf, and 0 makes
    	// generateGenealogy fail.
    	this.sampleSize=n;
    }
    
    protected double waitTime(double rate){
    	// Exponential draw by inverse transform, with mean 1/rate.
    	double x=-Math.log(1.0-random.nextDouble())/rate;
    	return x;    	
    }    
    
}
