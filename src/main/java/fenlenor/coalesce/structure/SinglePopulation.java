/*
 * Builds one coalescent genealogy for lineages sampled at several locations that share a single
 * population whose size over time comes from a demography model, then scatters Poisson mutations
 * along its branches. setSampleSizes must run before generateGenealogy, because it sizes the
 * nested length table that each merge adds to. Each node records its per-location descendant
 * counts only in its name text, and coalesce parses that text back to file branch lengths and to
 * name the parent. generateMutation needs the root left by generateGenealogy.
 */
package fenlenor.coalesce.structure;

import cern.jet.random.Poisson;

import fenlenor.populationModel.AbstractDemographyModel;
import fenlenor.populationModel.ConstantModel;
import fenlenor.tree.Branch;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

/* 
 * Generate fenlenor genealogies and 
 * mutations for a single population
 * with a known demographic history,
 * sampled at several geographic locations
 */
 
public class SinglePopulation {	
	protected int numOfGeoSamples;
	protected DefaultNode root;
	/**
	 * Holds a double[] when there is one location; otherwise nested Object[] arrays ending in
	 * double[], one level per location, with index range 0..sampleSize.
	 */
	protected Object classifiedLengths; 
	/**
	 * Lineages still present at the current time. It holds only leaves before generateGenealogy
	 * starts merging, and only the root when it finishes.
	 */
	protected List currentLeaves = new ArrayList(1000);
	protected AbstractDemographyModel demographyModel;
	protected int[] sampleSizes;
	protected String[] nameOfGeoSamples;
	protected double theta;
	protected Random random = new Random();
	
	public SinglePopulation(){
		ConstantModel constant = new ConstantModel();
		setPopulationModel(constant);
	}
	
	/**
	 * Walks the nested arrays down to the double[] level and zeroes them, so each genealogy's
	 * totals start from nothing.
	 */
	protected void clearClassifiedLengths(Object classifiedLengths, int dimension){
		if(dimension == 1){
			double[] array = (double[])classifiedLengths;
			for(int i=0; i<array.length; i++)
				array[i] = 0.0;
			return;
		}
		Object[] array = (Object[])classifiedLengths;
		for(int i=0; i<array.length; i++)
			clearClassifiedLengths(array[i], dimension-1);
	}
	
	protected void coalesce(double time){
		int n = currentLeaves.size();
		int i = random.nextInt(n);
		int j = random.nextInt(n-1);
		if(j>=i) j++;
		
		// Puts the smaller index in i, so removing j first leaves i pointing at the same node.
		if(j<i){
			int temp = i;
			i = j;
			j = temp;
		}
		
		DefaultNode nodeI = (DefaultNode)currentLeaves.get(i);
		DefaultNode nodeJ = (DefaultNode)currentLeaves.get(j);
		
		double timeI = nodeI.getTime();
		double timeJ = nodeJ.getTime();
		
		double lengthI = time - timeI;
		double lengthJ = time - timeJ;
		
		nodeI.getBranch().setLength(lengthI);
		nodeJ.getBranch().setLength(lengthJ);
		
		// Per-location counts of each child, read back from the child's name.
		int[] sizesI = getClassifiedSize(nodeI);
		int[] sizesJ = getClassifiedSize(nodeJ);
	
		recordClassifiedLengths(classifiedLengths, sizesI, lengthI, numOfGeoSamples);
		recordClassifiedLengths(classifiedLengths, sizesJ, lengthJ, numOfGeoSamples);
			
		for(int k=0; k<numOfGeoSamples; k++)
			sizesI[k] += sizesJ[k];
			
		// Writes only locations with a nonzero count, as "name count" pairs, which is the format
		// getClassifiedSize reads.
		String nameOfParent = "";
		for(int k=0; k<numOfGeoSamples; k++)
			if(sizesI[k] >0)
			    nameOfParent += nameOfGeoSamples[k]+" "+sizesI[k]+" ";
			
		DefaultNode nodeParent = new DefaultNode();
		nodeParent.setName(nameOfParent);
		nodeParent.setTime(time);
		nodeParent.setSize(nodeI.getSize()+nodeJ.getSize());
		nodeParent.addChild(nodeI);
		nodeParent.addChild(nodeJ);
		
		currentLeaves.remove(j);
		currentLeaves.remove(i);
		currentLeaves.add(nodeParent);
	}
	
	//record the length of each class into classifiedLengths
	protected void recordClassifiedLengths(Object classifiedLengths, 
	                             int[] sizes, double length, int dimension){
		// Each level uses the count for location numOfGeoSamples minus dimension. For sizes {1,2}
		// and dimension 2, the length is added to array[1][2].
		if(dimension == 1){
			double[] array = (double[])classifiedLengths;
			int size = sizes[numOfGeoSamples - 1];
			array[size]+=length; 
		}else{
			Object[] array = (Object[])classifiedLengths;
			int size = sizes[numOfGeoSamples - dimension];
			recordClassifiedLengths(array[size], sizes, length, dimension-1);
		}
	}
	
	//generate a genealogy
	public void generateGenealogy(){ 		
		// Keeps the tables made by setSampleSizes and clears their contents.
		clearClassifiedLengths(classifiedLengths, numOfGeoSamples);
		currentLeaves.clear();
		
		//generate leaves 
		DefaultNode node;	
		for(int indexP=0; indexP<numOfGeoSamples; indexP++)
			 for(int i=0; i<sampleSizes[indexP]; i++){
				node = new DefaultNode(nameOfGeoSamples[indexP]);
				// A leaf counts as one lineage from its own location. Location names must contain
				// no whitespace, or the tokens fall out of their pairs.
				node.setName(nameOfGeoSamples[indexP]+" 1");
		 	    node.setTime(0.0);
		 	    node.setSize(1);
				currentLeaves.add(node);
			 }		
			 
		root = null;	     
		int n_E = currentLeaves.size();
		double cRate;
		double U;
		int presentPhase;  
		int nextPhase;  //the new phase after fenlenor event
		double Tevent = 0; //the time of fenlenor event
		while(n_E > 1){
			 // The pairwise rate n(n-1)/2 scaled by the model's value at the current time. For 4
			 // lineages and a value of 1, the rate is 6.
			 cRate = 0.5*n_E*(n_E-1)*
			                      demographyModel.getRelativeN(Tevent);
			 // An exponential waiting time. Using 1 minus nextDouble keeps the argument of log
			 // above zero.
			 U = -Math.log(1-random.nextDouble())/cRate;
			 double nextTevent = Tevent+U;
			 
			 presentPhase = demographyModel.getPhaseOfTimePeriod(Tevent);
			 nextPhase = demographyModel.getPhaseOfTimePeriod(nextTevent);
			 // When the drawn time crosses into another phase, no merge happens: the clock jumps
			 // to the start of the next phase and a new time is drawn there at that phase's rate,
			 // with n_E unchanged.
			 if(presentPhase != nextPhase){  
			 	Tevent = demographyModel.getStartingTimeOfPhase(presentPhase+1);  
			 	continue;
		     }
				
			 coalesce(nextTevent);
			 Tevent=nextTevent;
			 n_E=n_E-1;
		}
		
		root = (DefaultNode)currentLeaves.get(0);
		// With a zero-length branch, the root above the tree gets a Poisson mean of 0.
		root.getBranch().setLength(0.0);
	}
	
	//generate mutations to the genealogy
	public void generateMutation(){
		generateMutation(root, theta);
	}
	
	protected void generateMutation(Node node, double theta){
		Branch b = node.getBranch();
		double branchLength = b.getLength();
		// Poisson mean is branch length times theta/2. Every node from the root down is visited
		// recursively.
		int mut = Poisson.staticNextInt(branchLength*theta/2);
		b.setMutation(mut);
		
		int childCount = node.getChildCount();
		for(int i=0; i<childCount; i++){
			Node child = node.getChildAt(i);
			generateMutation(child, theta);
		}
	}
	
	public Object getClassifiedBranchLengthes(){
		return classifiedLengths;
	}
	
	//there are two populations now
	public double[][] getClassifiedBranchLengthes_TwoPopulations(){	
		// Copies the first two levels of the nested table into a plain [n1+1][n2+1] array.
		int n1 = sampleSizes[0];
		int n2 = sampleSizes[1];	
		double[][] lengths = new double[n1+1][];
		for(int i=0; i<=n1; i++)
		    lengths[i] = new double[n2+1];
		
		Object[] objs = (Object[])classifiedLengths;
		for(int i=0; i<=n1; i++){
			double[] doubleArray = (double[])objs[i];
		    for(int j=0; j<=n2; j++)
		        lengths[i][j] = doubleArray[j];
		}
		return lengths; 
	}

	//there are four populations
	public double[][][][] getClassifiedBranchLengthes_FourPopulations(){	
		int n1 = sampleSizes[0];
		int n2 = sampleSizes[1];
		int n3 = sampleSizes[2];	
		int n4 = sampleSizes[3];
		double[][][][] lengths = new double[n1+1][][][];
		for(int i=0; i<=n1; i++){
			lengths[i] = new double[n2+1][][];
		    for(int j=0; j<=n2; j++){
		    	lengths[i][j] = new double[n3+1][];
		        for(int k=0; k<=n3; k++)
		        	lengths[i][j][k] = new double[n4+1];		        
		    }
		}
		
		// Same copy as above, down four nested levels.
		Object[] objs_1 = (Object[])classifiedLengths;
		for(int i=0; i<=n1; i++){
			Object[] objs_2 = (Object[])objs_1[i];
			for(int j=0; j<=n2; j++){
				Object[] objs_3 = (Object[])objs_2[j];
				for(int k=0; k<=n3; k++){
			        double[] doubleArray = (double[])objs_3[k];
				    for(int q=0; q<=n4; q++)
				        lengths[i][j][k][q] = doubleArray[q];
				}
		    }
		}
		return lengths; 
	}
	
	protected int[] getClassifiedSize(DefaultNode node){
		String name = node.getName();
		StringTokenizer tokenizer = new StringTokenizer(name);
		int[] sizes = new int[numOfGeoSamples];
		
		while(tokenizer.hasMoreTokens()){
			// A failing pair has its exception message printed and is skipped, leaving that
			// location's count at 0.
			try{
				String classification = tokenizer.nextToken();
			    int size = Integer.parseInt(tokenizer.nextToken());
			    int indexP = indexOfPopulation(classification);
				sizes[indexP] = size; 	
			}catch(Exception e){
				System.out.println(e.getMessage());
			}
		}
		return sizes;
	}
	
	public DefaultNode getGenealogy(){
		return root;
	}
	
	/**
	 * Returns -1 when no location has this name.
	 */
	public int indexOfPopulation(String name){
		for(int i=0; i<numOfGeoSamples; i++){
			if(nameOfGeoSamples[i].equals(name))
				return i;
		}
		return -1;
	}
	
	/**
	 * Builds the level for location numOfGeoSamples minus demision. Recursion stops at 2, whose
	 * entries are double arrays sized for the last location, so there must be at least two
	 * locations.
	 */
	protected Object[] initialClassifiedLengths(int demision){
		Object[] array = null;
		int indexP = numOfGeoSamples - demision;				
		int n = sampleSizes[indexP];	
			
	    if(demision==2){
	    	array = new Object[n+1];
	    	int indexNextP = indexP+1;	    		
	    	int nextN = sampleSizes[indexNextP];
	    	for(int i=0; i<n+1; i++)
		    	array[i] = new double[nextN+1];
		    return array;
	    }
	    
	    array = new Object[n+1];
	    for(int i=0; i<n+1; i++)
	    	array[i] = initialClassifiedLengths(demision-1);	
	    return array;
	}
	
	public void setNameOfGeoSamples(String[] nameOfGeoSamples){
		this.nameOfGeoSamples = nameOfGeoSamples;
	}
	
	public void setPopulationModel(AbstractDemographyModel demographyModel){
		this.demographyModel = demographyModel;
	}
	
	public void setSampleSizes(int[] sampleSizes){
		this.sampleSizes = sampleSizes;
		numOfGeoSamples = sampleSizes.length;
		// One location needs only a flat array of length sampleSize+1.
		if(numOfGeoSamples == 1)
			classifiedLengths = new double[sampleSizes[0]+1];
		else
			classifiedLengths = initialClassifiedLengths(numOfGeoSamples);	
	}
	
	public void setSampleSizes(int[] sampleSizes, String[] nameOfGeoSamples,
	                                     AbstractDemographyModel demographyModel){
	    setSampleSizes(sampleSizes);
	    setNameOfGeoSamples(nameOfGeoSamples);
	    setPopulationModel(demographyModel);
	}
	                                                     
	public void setTheta(double theta){
		this.theta = theta;
	}
}
