/*
 * Holds a tree of linked population nodes, flattened into a list, and answers time queries against
 * it. setRoot walks the tree depth first, so the list starts with the root and puts each node
 * before its descendants. Later queries read only that list, so nodes attached after setRoot are
 * not seen. getPopulationsAt and getPopulationSizesAt treat each node as alive over the half-open
 * generation interval [start, end). resetPhases gathers the phase start times of every listed node
 * into a sorted array of distinct grid lines, and getStartTimeOfNextPhase searches that array, so
 * resetPhases must run first.
 */
package fenlenor.populationModel;

import fenlenor.util.QSort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class LinkedDemographyModels{
	
	protected LinkedAbstractPopulationNode root=null;
	protected List<LinkedAbstractPopulationNode> allSubPopulations=new ArrayList<LinkedAbstractPopulationNode>(10);
	/**
	 * Sorted distinct phase start times of all subpopulations; null until resetPhases runs.
	 */
	protected int[] gridLines;
	
	public LinkedDemographyModels() {
	}
	
	/**
	 * Builds a two-leaf split: populations 0 and 1 live from generation 0 to 100000, where they
	 * merge into ancestral population 2, which lasts to Integer.MAX_VALUE. The children are
	 * attached before setRoot so the tree walk finds them, and the list order is 2, 0, 1.
	 */
	public static LinkedDemographyModels example(){
		LinkedConstantModel02 pop0=new LinkedConstantModel02();
		LinkedConstantModel02 pop1=new LinkedConstantModel02();
		int splitTime=100000;
		pop0.setStartTimeOfPopulationInGen(0);
		pop1.setStartTimeOfPopulationInGen(0);
		pop0.setEndTimeOfPopulationInGen(splitTime);
		pop1.setEndTimeOfPopulationInGen(splitTime);
		pop0.setPopID(0);
		pop1.setPopID(1);
		LinkedConstantModel02 ancePop=new LinkedConstantModel02();
		ancePop.setStartTimeOfPopulationInGen(splitTime);
		ancePop.setEndTimeOfPopulationInGen(Integer.MAX_VALUE);
		ancePop.addChild(pop0);
		ancePop.addChild(pop1);
		ancePop.setPopID(2);
		LinkedDemographyModels models=new LinkedDemographyModels();
		models.setRoot(ancePop);
		return models;
	}

	/**
	 * A single population 0 spanning all generations, so the list holds only the root.
	 */
	public static LinkedDemographyModels example01(){
		LinkedConstantModel02 pop0=new LinkedConstantModel02();
		pop0.setStartTimeOfPopulationInGen(0);
		pop0.setEndTimeOfPopulationInGen(Integer.MAX_VALUE);
		pop0.setPopID(0);
		LinkedDemographyModels models=new LinkedDemographyModels();
		models.setRoot(pop0);
		return models;
	}
	
	public List<LinkedAbstractPopulationNode> getListOfAllSubPopulations() {
		return allSubPopulations;
	}

	public LinkedAbstractPopulationNode getRoot() {
		return root;
	}

	public void setRoot(LinkedAbstractPopulationNode root) {
		this.root = root;
		// Clearing first means a second setRoot replaces the previous list rather than appending
		// to it.
		allSubPopulations.clear();
		allSubPopulations.add(root);
		searchPopTree(root, allSubPopulations);
	}
	
	/**
	 * Appends every descendant of ancestralPop in preorder; the starting node itself is not added
	 * here, which is why setRoot adds the root before calling this.
	 */
	protected void searchPopTree(LinkedAbstractPopulationNode ancestralPop,List<LinkedAbstractPopulationNode> allSubPopulations){
		LinkedAbstractPopulationNode child;
		int numOfChildren=ancestralPop.getNumOfChildren();
		for(int i=0;i<numOfChildren;i++){
			child=ancestralPop.getChildAt(i);
			allSubPopulations.add(child);
			if(child.getNumOfChildren()!=0){
				searchPopTree(child,allSubPopulations);
			}
		}
	}
	
	public List<LinkedAbstractPopulationNode> getPopulationsAt(int timeInGen){
		int numOfPops=allSubPopulations.size();
		ArrayList<LinkedAbstractPopulationNode> pops=new ArrayList<LinkedAbstractPopulationNode>(numOfPops);
		for(int j=0;j<numOfPops;j++){
			LinkedAbstractPopulationNode pop=allSubPopulations.get(j);
			// End time is exclusive: in example(), at generation 100000 only ancestral population
			// 2 matches, while at 99999 only 0 and 1 do.
			if(pop.getStartTimeOfPopulationInGen()<=timeInGen && timeInGen<pop.getEndTimeOfPopulationInGen()){
				pops.add(pop);
			}
		}
		return pops;
	}

	public int[] getPopulationSizesAt(int timeInGen, List<LinkedAbstractPopulationNode> pops){
		int numOfPops=pops.size();
		int[] popSizes=new int[numOfPops];
		for(int j=0;j<numOfPops;j++){
			LinkedAbstractPopulationNode pop= pops.get(j);
			if(pop.getStartTimeOfPopulationInGen()<=timeInGen && timeInGen<pop.getEndTimeOfPopulationInGen()){
				popSizes[j]=pop.getN(timeInGen);
			}else{
				// -1 marks a population not alive at timeInGen, and the result stays index-aligned
				// with pops.
				popSizes[j]=-1;
			}
		}
		return popSizes;
	}
	
	/**
	 * Returns the first grid line strictly greater than timeInGen, or Integer.MAX_VALUE when there
	 * is none; gridLines must already be filled with at least one value by resetPhases.
	 */
	public int getStartTimeOfNextPhase(int timeInGen){
		int numOfGrids=gridLines.length;
		int nextStart=-1;
		if(timeInGen<gridLines[0]){
			nextStart=gridLines[0];
		}else if(gridLines[numOfGrids-1]<=timeInGen){
			nextStart=Integer.MAX_VALUE;
		}else{
			// Here gridLines[0] <= timeInGen < last grid line, which is the bracket the binary
			// search needs.
			int nextIndex=getNextIndex(gridLines, timeInGen);
			nextStart=gridLines[nextIndex];
		}
		return nextStart;
	}
	
	protected int getNextIndex(int[] values,int value){
		return getNextIndex(values, value, 0, values.length-1);
	}
	
	// binary search for the index of the first value greater than the given one
	protected int getNextIndex(int[] values,int value,int low, int high){
		// Keeps values[low] <= value < values[high], and once the indices are adjacent high is the
		// answer. Example: grid {0, 100, 500} and value 200: mid 1 holds 100, so the range becomes
		// 1..2, mid then equals low, and index 2 (500) is returned.
		int mid=(high+low)/2;
		if(mid==low) return high;
		int midValue=values[mid];
		if(value<midValue)
			return getNextIndex(values,value,low,mid);
		else
			return getNextIndex(values,value,mid,high);
	}

	public void resetPhases(){
		int i,j;
		int numOfPhases;
		int numOfPops=allSubPopulations.size();
		LinkedAbstractPopulationNode pop;
		// The set drops start times that several populations share before the array is built.
		HashSet<Integer> set=new HashSet<Integer>(1000);
		for(i=0;i<numOfPops;i++){
			pop=allSubPopulations.get(i);
			numOfPhases=pop.getNumOfPhases();
			for(j=0;j<numOfPhases;j++){
				set.add(new Integer(pop.getStartTimeOfPhaseFromZeroPoint(j)));
			}
		}
		Iterator<Integer> iterator=set.iterator();
		gridLines=new int[set.size()];
		for(i=0;i<gridLines.length;i++){
			gridLines[i]=iterator.next().intValue();
		}
		// HashSet iteration order is unspecified, so the array is sorted for the binary search.
		QSort.sort(gridLines);
		System.out.println();
	}
	
	/**
	 * Builds the split example, computes its grid lines and prints the next phase start after
	 * generation 2000.
	 */
	public static void main(String[] args){
		LinkedDemographyModels example=LinkedDemographyModels.example();
		example.resetPhases();
		int startTimeOfNext=example.getStartTimeOfNextPhase(2000);
		System.out.println("startTimeOfNext = "+startTimeOfNext);
	}
}
