package fenlenor.coalesce.structure;

import fenlenor.populationModel.AbstractDemographyModel;
import fenlenor.tree.DefaultNode;

import java.util.ArrayList;
import java.util.List;

/*
 * Generate simulated genealogy for subdivided populations
 * that coalesce with migration until the time of split;
 * after the time of split the remaining lineages coalesce
 * in the reference population according to its history.
 */
 
public class SplittedSubpopulations extends SubdividedPopulations{	
	//parameter setting
	protected AbstractDemographyModel historyOfRefPopulation;//history of the reference population 
	protected double timeOfSplit = 0.1;  //split time
	//data
	protected List leavesBeforeSplit = new ArrayList(100);  //list to record leaves of the reference population
	                                   //after the time of split
	
	//coalesce the lineages left at splitTime according to the
	//history of the reference population
	protected void coalesceBeforeSplit(double splitTime){ 
       int n_E = leavesBeforeSplit.size();
	   double cRate;
	   double U;
	   int presentPhase = -1;
	   int localTimePhase;
	   int nextPhase;
	   double Tevent = splitTime;
	   double nextTevent;
       double localTime;  //local time in the reference population
	   	   
	    while(n_E > 1 ){
	    	// The reference history is read in local time, measured from the split.
	    	localTime = Tevent-splitTime; 
	    	localTimePhase = historyOfRefPopulation.getPhaseOfTimePeriod(localTime);
	    	
	    	// Converting back from absolute time can land just before the current phase's start.
	    	// Clamping stops the lookup from falling back a phase.
	    	if(localTimePhase < presentPhase)
	    		localTime = historyOfRefPopulation.getStartingTimeOfPhase(presentPhase);
	    		
	    	presentPhase = historyOfRefPopulation.getPhaseOfTimePeriod(localTime);
		    cRate = 0.5*n_E*(n_E-1)*
		                         historyOfRefPopulation.getRelativeN(localTime);
		    U = -Math.log(1-random.nextDouble())/cRate;
		    nextTevent = localTime+U;
		    nextPhase = historyOfRefPopulation.getPhaseOfTimePeriod(nextTevent);
		    
		    // A draw past the phase end is discarded. Time restarts at the next phase start with
		    // that phase's rate.
		    if(presentPhase != nextPhase){  //can't coalesce during this phase of time
		    	presentPhase++;
		       	Tevent = splitTime + historyOfRefPopulation.getStartingTimeOfPhase(presentPhase);
				continue;
		    }	    	
		    	
		    // nextTevent is local and is shifted back to absolute time for the node.
		    Tevent = splitTime+nextTevent;		    
		    doCoalesce(Tevent);
		    n_E--;
	    }	
	}
		
	protected void doCoalesce(double time){
	    int n = leavesBeforeSplit.size();
		int i = (int)(random.nextDouble() * n);
		int j = (int)(random.nextDouble() * (n-1));
		if(j >= i)	j++;
		// Ordering i<j lets j be removed first without shifting i.
		if(j<i){
			int temp = i;
			i = j;
			j=temp;
		}
		
		DefaultNode nodeI = (DefaultNode)leavesBeforeSplit.get(i);	
		DefaultNode nodeJ = (DefaultNode)leavesBeforeSplit.get(j);	
		
		double timeI = nodeI.getTime();
		double timeJ = nodeJ.getTime();	
				
		double lengthI = time - timeI;
		double lengthJ = time - timeJ;
	
		nodeI.getBranch().setLength(lengthI);
		nodeJ.getBranch().setLength(lengthJ);
			
		int[] sizesI = nodeI.getSizes();
		int[] sizesJ = nodeJ.getSizes();
		
		recordClassifiedLengths(classifiedLengths, sizesI, lengthI, numOfPopulations);
		recordClassifiedLengths(classifiedLengths, sizesJ, lengthJ, numOfPopulations);
		
		int[] sizesParent = new int[numOfPopulations];		
		for(int k=0; k<numOfPopulations; k++)
	    	sizesParent[k] = sizesI[k]+sizesJ[k];
					
		DefaultNode nodeParent = new DefaultNode();
		nodeParent.setTime(time);
		nodeParent.setSize(nodeI.getSize()+nodeJ.getSize());
		nodeParent.setSizes(sizesParent);
		nodeParent.addChild(nodeI);
		nodeParent.addChild(nodeJ);
			
		leavesBeforeSplit.remove(j);	
		leavesBeforeSplit.remove(i);
		leavesBeforeSplit.add(nodeParent);	
	}	 	
	
    //generate a genealogy for the refernce population
	@Override
	public void generateGenealogy(){ 	
	    leavesBeforeSplit.clear();
	    clearClassifiedLengths(classifiedLengths, numOfPopulations);
		for(int i=0; i<numOfPopulations; i++)
			currentLeaves[i].clear();
		
		DefaultNode node;	
		int nodeIndex = 0;
		for(int indexP=0; indexP<numOfPopulations; indexP++)
			 for(int i=0; i<sampleSizes[indexP]; i++){
				
				int[] sizes = new int[numOfPopulations];
				sizes[indexP] = 1;
				node = new DefaultNode(nameOfPopulations[indexP]);
				nodeIndex++;
				// IDs run from 1 across all populations in sample order.
				node.setNameID(nodeIndex);
				node.setName(nameOfPopulations[indexP]+"_"+i);
				node.setTime(0.0);
				node.setSize(1);				
				node.setSizes(sizes);
				currentLeaves[indexP].add(node);		
			}
		root = null;
		
		coalesce_migration(0.0, timeOfSplit);
		// The leaves stay in currentLeaves as well; the next generateGenealogy call clears them.
		for(int i=0; i<numOfPopulations; i++)
			leavesBeforeSplit.addAll(currentLeaves[i]);
		coalesceBeforeSplit(timeOfSplit);

		// Only the root remains after coalesceBeforeSplit, and its zero length keeps mutations off
		// it.
		root = (DefaultNode)leavesBeforeSplit.get(0);
		root.getBranch().setLength(0.0);
	}
	
	public void setHistoryOfRefPopulation(AbstractDemographyModel historyOfRefPopulation){
		this.historyOfRefPopulation = historyOfRefPopulation;
	}
	
	public void setTimeOfSplit(double time){
		timeOfSplit = time;
	}
}
