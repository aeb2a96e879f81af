package fenlenor.coalesce.structure;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import fenlenor.tree.Branch;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;
import fenlenor.util.DoubleArray;
import fenlenor.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * Generate a simulated genealogy for populations of constant size
 * that exchange migrants with rate M until the time of split.
 * Before the time of split all remaining lineages coalesce in a
 * single ancestral population.
 */
 
public class SimpleSplittedPopulations {	
	//parameter setting
	protected double M;
	/**
	 * Default split time used until setTimeOfSplit is called.
	 */
	protected double timeOfSplit = 0.1;  //split time 
	protected double theta;
	
	//data
	protected DefaultNode root;
	protected DoubleArray classifiedLengths; //branch lengths classified by the
	                    //number of descendants in each population
	protected List[] currentLeaves;   //array of populations, recording  
	                                  //the current leaves in each population
	protected List leavesBeforeSplit; //list to record leaves of all populations 
	                                  //after the time of split
	protected int[] sampleSizes;
	protected int numOfPopulations;
	
	//tools
	protected MersenneTwister64 random = RandomUtil.getMersenneTwister64();
	protected Poisson poisson = RandomUtil.getPoisson();
	
	/**
	 * Starts with migration rate 1.0. setSampleSizes must still run before generateGenealogy,
	 * because it builds currentLeaves and classifiedLengths.
	 */
	public SimpleSplittedPopulations(){
		leavesBeforeSplit = new ArrayList(100);
		setMigrationRate(1.0);
	}
	
	//simulate a genealogy of the populations during time interval
	// [startTime, endTime]
	protected void coalesce_migration(double startTime, double endTime){
        // Counts start from the sample sizes. The rate arrays are allocated once here and
        // overwritten for every event.
        int[] n_Es = new int[numOfPopulations];
		for(int i=0; i<numOfPopulations; i++)
			n_Es[i] = sampleSizes[i];
		int n_E = sum(n_Es); //total number of lineages in all populations
		double[] cRates = new double[numOfPopulations]; //fenlenor rates of the
		                             //populations during time interval (startTime, endTime)
		double[] mRates = new double[numOfPopulations]; //migrition rates of the
		                             //populations during time interval (startTime, endTime)
		double Tevent = startTime;
					
		// Stops when one lineage is left in total or the interval ends, whichever comes first.
		while((n_E > 1) && (Tevent < endTime)){
			Tevent = coalesce_migration(n_Es, cRates, mRates, Tevent, endTime);
			// Counts are re-read from the lists because a migration moves a lineage and a
			// coalescence removes one.
			for(int i=0; i<numOfPopulations; i++)
				n_Es[i] = currentLeaves[i].size();
			n_E = sum(n_Es);
		}
	}
	
	//simulate the next fenlenor or migration event and return its time,
	//or endTime if no event happens before endTime
	protected double coalesce_migration(int[] n_Es, double[] cRates, double[] mRates, double Tevent, double endTime){
		for(int i=0; i<numOfPopulations; i++){
		    int n = n_Es[i];
		    // Pairwise rate n(n-1)/2 and migration rate nM/2. For example, n=4 and M=1 give 6 and
		    // 2.
		    cRates[i] = 0.5*n*(n-1);
		    mRates[i] = 0.5*n*M;
		}
		double totalRate =0.0;		
		for(int i=0; i<numOfPopulations; i++)
			totalRate += cRates[i]+mRates[i];    
 	    // Exponential waiting time at the summed rate. Using 1-nextDouble() keeps the logarithm's
 	    // argument positive.
 	    double U = -Math.log(1-random.nextDouble())/totalRate;
	    double nextTevent = Tevent + U;
	    
	    // An event past endTime is dropped. Returning endTime ends the caller's loop, and the
	    // memoryless waiting time makes dropping it harmless.
	    if(nextTevent >= endTime){ 
       	   nextTevent = endTime;	
	       return nextTevent;
	    }
	    
	    //decide which event happened for which population    
	    double cumRate = 0.0;
	    // One uniform draw picks the event with probability proportional to its rate. Within each
	    // population migration is tested before coalescence.
	    double rand = random.nextDouble();
	    for(int i=0; i<numOfPopulations; i++){
	   	    cumRate += mRates[i]/totalRate;   
	    	if(cumRate > rand){
	    		migration(i, n_Es);      
	    		break;
	    	}    			    
	    	cumRate += cRates[i]/totalRate; 
	    	if(cumRate > rand){   //fenlenor event happened in population i    	
	    		// n_Es is not updated here; the caller refreshes it from the lists.
	    		coalesceSP(nextTevent, currentLeaves[i]);
	    		break;
	    	}				
	    }
	    return nextTevent;
	}	
	
	//coalesce all remaining lineages in the ancestral population
	protected void coalesceBeforeSplit(double startTime){
       // Every coalescence removes exactly one lineage, so the loop ends with a single node in
       // leavesBeforeSplit.
       int n_E = leavesBeforeSplit.size();
       double cRate;
       double U;
       double Tevent = startTime;
	   while(n_E > 1){
	   	    cRate = 0.5*n_E*(n_E-1);
			U = -Math.log(1-random.nextDouble())/cRate;
			Tevent = Tevent + U;				
			coalesceSP(Tevent, leavesBeforeSplit);      				
		    n_E--;
	    }	
	}
	
	//fenlenor simulation for a randomly picked pair of extant genes  
	protected void coalesceSP(double time, List leaves){
	    //n = number of extant genes, gene i, gene j
	    int n = leaves.size();
		// Draws two distinct indices uniformly. j is drawn from n-1 values and shifted past i; for
		// example, n=3, i=1 and a drawn j of 1 gives j=2.
		int i = (int)(random.nextDouble()*n);
		int j = (int)(random.nextDouble()*(n-1));
		if(j>=i) j++;
			
		DefaultNode nodeI = (DefaultNode)leaves.get(i);	
		DefaultNode nodeJ = (DefaultNode)leaves.get(j);	
		
		double timeI = nodeI.getTime();
		double timeJ = nodeJ.getTime();	
				
		// A branch runs from the child's time up to the coalescence time.
		double lengthI = time - timeI;
		double lengthJ = time - timeJ;
	
		nodeI.getBranch().setLength(lengthI);
		nodeJ.getBranch().setLength(lengthJ);
			
		int[] sizesI = nodeI.getSizes();
		int[] sizesJ = nodeJ.getSizes();
		int[] parentSizes = new int[numOfPopulations];
		
		for(int k=0; k<numOfPopulations; k++)
	    	parentSizes[k] = sizesI[k]+sizesJ[k];
	    					
	    //sum of branch length		
		classifiedLengths.sum(sizesI, lengthI);
		classifiedLengths.sum(sizesJ, lengthJ);
	    	
		DefaultNode nodeParent = new DefaultNode();
		nodeParent.setTime(time);
		nodeParent.setSize(nodeI.getSize()+nodeJ.getSize());
		nodeParent.setSizes(parentSizes);
		nodeParent.addChild(nodeI);
		nodeParent.addChild(nodeJ);
			
		// The parent is stored at i before j is removed. Removing first would shift i onto another
		// node whenever j<i.
		leaves.set(i, nodeParent);
		leaves.remove(j);
	}
	
	//generate a genealogy
	public void generateGenealogy(){ 		
        // Totals accumulate across coalescences, so they are reset on every call.
        classifiedLengths.clear();
		
		leavesBeforeSplit.clear();
		for(int i=0; i<numOfPopulations; i++)
			currentLeaves[i].clear();
		root = null;

        DefaultNode node;	
		for(int indexP=0; indexP<numOfPopulations; indexP++)
			 for(int i=0; i<sampleSizes[indexP]; i++){
				// A leaf counts one descendant in its own population and zero elsewhere.
				int[] sizes = new int[numOfPopulations];
				sizes[indexP] = 1;
				node = new DefaultNode();	
				node.setTime(0.0);
				node.setSize(1);				
				node.setSizes(sizes);
				currentLeaves[indexP].add(node);				
			}
		
		// Migration phase up to the split, then all survivors are pooled and coalesce in one
		// population.
		coalesce_migration(0.0, timeOfSplit);
		for(int i=0; i<numOfPopulations; i++){
			leavesBeforeSplit.addAll(currentLeaves[i]);
			currentLeaves[i].clear();
		}		
		coalesceBeforeSplit(timeOfSplit);

		root = (DefaultNode)leavesBeforeSplit.get(0);
		// The root has no parent, so its length is 0 and it gets no mutations.
		root.getBranch().setLength(0.0);
	}
	
	//generate mutations to the genealogy
	public void generateMutation(){
		generateMutation(root, theta);
	}
	
	protected void generateMutation(Node node, double theta){
		Branch b = node.getBranch();
		double branchLength = b.getLength();
		// Poisson count with mean length*theta/2. For example, length 0.4 and theta 5 give mean
		// 1.0.
		int mut = poisson.nextInt(branchLength*theta/2);
		b.setMutation(mut);
		
		int childCount = node.getChildCount();
		for(int i=0; i<childCount; i++){
			Node child = node.getChildAt(i);
			generateMutation(child, theta);
		}
	}
	
	public Object getClassifiedBranchLengthes(){
		return classifiedLengths.getArray();
	}
	
	public DefaultNode getGenealogy(){
		return root;
	}
	
	protected void migration(int indexP, int[] n_Es){
	    // Picks a uniform lineage, then a uniform target among the other populations by skipping
	    // indexP.
	    int chosen = (int)(random.nextDouble()*n_Es[indexP]);
	    DefaultNode nodeChosen = (DefaultNode)currentLeaves[indexP].get(chosen);
        currentLeaves[indexP].remove(chosen);
	    int indexTargetP = (int)(random.nextDouble()*(numOfPopulations-1));
	    if(indexTargetP >= indexP)	indexTargetP++;
	    currentLeaves[indexTargetP].add(nodeChosen);	
	}
	
	public void setMigrationRate(double M){
		this.M = M;
	}
	
	/**
	 * The caller's array is kept, not copied. Each dimension is n+1 because counts run from 0 to
	 * n; for example, sizes {3,2} give a 4x3 table.
	 */
	public void setSampleSizes(int[] sampleSizes){
		this.sampleSizes = sampleSizes;
		numOfPopulations = sampleSizes.length;
        currentLeaves = new ArrayList[numOfPopulations];
		for(int i=0; i<numOfPopulations; i++)
			currentLeaves[i] = new ArrayList(100);
		
		int[] dimensions = new int[numOfPopulations];
		for(int i=0; i<numOfPopulations; i++)
			dimensions[i] = sampleSizes[i]+1;
		classifiedLengths = new DoubleArray(dimensions);
	}
	
	public void setTheta(double theta){
		this.theta = theta;
	}
	
	public void setTimeOfSplit(double time){
		timeOfSplit = time;
	}
	
	public static int sum(int[] data){
		int sum = 0;
		for(int i=0; i<data.length; i++)
			sum+=data[i];
		return sum;
	}
}
