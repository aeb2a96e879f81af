/*
 * Simulates a coalescent genealogy for samples spread over several populations that exchange
 * lineages by migration, then places Poisson mutations on its branches. Setup must start with
 * setSampleSizes, which sizes the per-population leaf lists and the nested classifiedLengths
 * table; the names, demography models, M and theta are set after it. generateGenealogy makes one
 * leaf per sample. The loop in coalesce_migration then refreshes relative sizes and performs one
 * coalescence, migration or phase jump at a time until one lineage is left. Each finished branch
 * adds its length to the table cell indexed by how many samples of each population lie beneath it.
 */
package fenlenor.coalesce.structure;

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

public class SubdividedPopulations implements Serializable {	
	protected int numOfPopulations;
	/**
	 * Scaled migration rate: population i with n lineages contributes 0.5·n·M·relativeN_i to the
	 * total rate.
	 */
	protected double M;
	protected DefaultNode root;
	protected Object classifiedLengths; // this should be a multi-dimensional array. Dimension number = numOfPopulations.  
	/**
	 * One list of active lineages per population; migration moves a lineage between lists, and
	 * coalescence merges two lineages of one list.
	 */
	protected List[] currentLeaves;
	protected AbstractDemographyModel[] demographyModels;
	protected int[] sampleSizes;
	protected String[] nameOfPopulations;
	protected double theta;
	protected MersenneTwister64 random = RandomUtil.getMersenneTwister64();
	
	/**
	 * Installs one shared ConstantModel for two populations and sets M = 1. Sample sizes, names
	 * and classifiedLengths stay unset, so setSampleSizes must still be called before
	 * generateGenealogy.
	 */
	public SubdividedPopulations() {
		// the following is default. Should be further specified:
		ConstantModel constant = new ConstantModel();
		ConstantModel[] models = new ConstantModel[2];
		models[0] = constant;
		models[1] = constant;
		setPopulationModels(models);
		M = 1;
	}
	
	/**
	 * Recurses one array level per dimension down to the double arrays and zeroes them; dimension
	 * must match the nesting depth, or the casts to double[] or Object[] fail.
	 */
	protected void clearClassifiedLengths(Object classifiedLengths, int dimension) {
		if (dimension == 1) {
			double[] obj = (double[]) classifiedLengths;
			for (int i = 0; i < obj.length; i++) {
				obj[i] = 0.0;
			}
		} else {
			Object[] obj = (Object[]) classifiedLengths;
			for (int i = 0; i < obj.length; i++) {
				clearClassifiedLengths(obj[i], dimension-1);		
			}			
		}
	}
	
	/**
	 * Merges two distinct lineages of population indexP into a new parent at the given time,
	 * fixing both child branch lengths and recording them in classifiedLengths; requires
	 * n_Es[indexP] >= 2.
	 */
	protected void coalesceSP(int indexP, double time, int[] n_Es) {
		int n = n_Es[indexP];
		// i is uniform over 0..n-1. j is drawn from 0..n-2 and shifted up past i, so it is uniform
		// over the other n-1 indices; for example, n=3, i=1, j=1 becomes j=2.
		int i = (int) (random.nextDouble() * n); 
		int j = (int) (random.nextDouble() * (n-1));
		if (j >= i) {
			j++;
		}
		// Ordering i < j lets the removals below work by index.
		if (j < i) {
			int temp = i;
			i = j;
			j = temp;
		}
		DefaultNode nodeI = (DefaultNode) currentLeaves[indexP].get(i);
		DefaultNode nodeJ = (DefaultNode) currentLeaves[indexP].get(j);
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

		// The parent's per-population counts are the sums of its children's, so the root ends with
		// the full sample sizes.
		int[] sizesParent =  new int[numOfPopulations];
		for (int k = 0; k < numOfPopulations; k++) {
			sizesParent[k] = sizesI[k] + sizesJ[k];
		}
 		DefaultNode nodeParent = new DefaultNode();
 		nodeParent.setTime(time);
 		nodeParent.setSize(nodeI.getSize() + nodeJ.getSize());
 		nodeParent.setSizes(sizesParent);
 		nodeParent.addChild(nodeI);
 		nodeParent.addChild(nodeJ);

		// remove the higher index first so the lower index stays valid
		currentLeaves[indexP].remove(j);
		currentLeaves[indexP].remove(i);
		// The parent takes the two children's place, so both the list and n_Es[indexP] shrink by
		// one.
		currentLeaves[indexP].add(nodeParent);	
		n_Es[indexP]--;
	}
	
	// walks the nested arrays, one level per population, indexed by the per-population sample counts
	protected void recordClassifiedLengths(Object classifiedLengths, int[] sizes, double length, int dimension) {
		// Earlier levels index with sizes[numOfPopulations - dimension] and the last level with
		// sizes[numOfPopulations-1]; with three populations, sizes {2,0,1} add the length to
		// table[2][0][1].
		if (dimension == 1) {
			double[] obj = (double[]) classifiedLengths;
			int size = sizes[numOfPopulations-1];
			obj[size] += length;
		} else {
			Object[] obj = (Object[]) classifiedLengths;
			int size = sizes[numOfPopulations - dimension];
			recordClassifiedLengths(obj[size], sizes, length, dimension-1);
		}
	}
	
	/**
	 * Starts from the sampleSizes counts and runs steps until one lineage remains overall or time
	 * reaches endTime. relativeNs is refreshed before every step because a phase jump can change
	 * sizes. The rate arrays are reused as scratch space.
	 */
	protected void coalesce_migration(double startTime, double endTime) {
		int n_E;
		int[] n_Es = new int[numOfPopulations];
		for (int i = 0; i < numOfPopulations; i++) {
			n_Es[i] = sampleSizes[i];
		}	
		n_E = countNumber(n_Es);
		
		double[] cRates = new double[ numOfPopulations ];
		double[] mRates = new double[numOfPopulations];
		double[] relativeNs = new double[numOfPopulations];

		double Tevent = startTime;
		while ((n_E > 1)&&(Tevent < endTime)) {
			setRelativeNs(Tevent, relativeNs);
			Tevent = coalesce_migration(n_Es, cRates, mRates, relativeNs, Tevent, endTime);
			n_E = countNumber(n_Es);
		}
	}
	
	/**
	 * Coalescence rate per population is C(n,2)·relativeN, and migration rate is
	 * 0.5·n·M·relativeN. The waiting time is drawn by inversion as -ln(1-u)/rate.
	 */
	protected double coalesce_migration(int[] n_Es, double[] cRates, double[] mRates, double[] relativeNs, double Tevent, double endTime) {
		AbstractDemographyModel model;
		for (int i = 0; i < numOfPopulations; i++) {
			int n = n_Es[i];
			cRates[i]= 0.5*n*(n-1)*relativeNs[i];
			mRates[i] = 0.5*n*M*relativeNs[i];
		}		
		double rate = 0;
		for (int i = 0; i < numOfPopulations; i++) {
			rate += cRates[i] + mRates[i];
		}

		double U = -Math.log(1-random.nextDouble())/rate;
		double nextTevent = Tevent + U;
		
		boolean inTheSamePhase = true;
		double minStartingTime = Double.MAX_VALUE;
		// If any model enters a new phase before the drawn time, the draw is discarded and time
		// jumps to the earliest such phase start. The caller then recomputes the rates with the
		// new sizes, which the memoryless exponential allows.
		for (int i = 0; i < numOfPopulations; i++) {
			model = demographyModels[i];			
			int presentPhase = model.getPhaseOfTimePeriod(Tevent);
			int nextPhase = model.getPhaseOfTimePeriod(nextTevent);
			if (presentPhase != nextPhase) {
				inTheSamePhase = false;
				double startingTime = model.getStartingTimeOfPhase(presentPhase+1);
				minStartingTime = (minStartingTime<startingTime?minStartingTime:startingTime);
			}
		}

		if (inTheSamePhase == true) {
			// Returning endTime without an event ends the caller's loop.
			if (nextTevent >= endTime) {
				return endTime;
			} else {
				Tevent = nextTevent;
				// Walks migration, then coalescence, for each population, accumulating rate
				// shares; with m0=1, c0=1, m1=2 and a total of 4, u<0.25 means migration from 0,
				// u<0.5 coalescence in 0, and u<1 migration from 1.
				double cumRate = 0.0;
				double rand = random.nextDouble();					
				for (int i = 0; i < numOfPopulations; i++) {
					cumRate += mRates[i]/rate;
					if (cumRate > rand) {
						migration(i, Tevent, n_Es);
						return Tevent;
					}
					cumRate += cRates[i]/rate;
					if (cumRate > rand) {
						coalesceSP(i, Tevent, n_Es);
						return Tevent;
					}
				}
				return Tevent; 
			}			
		} else {
			Tevent = minStartingTime;
			return Tevent;
		}
	}
	
	protected int countNumber(int[] n_Es) {
		int n_E = 0;
		for (int i = 0; i < n_Es.length; i++) {
			n_E += n_Es[i];
		}
		return n_E;
	}
	
	/**
	 * Resets the table and leaf lists, creates one leaf at time 0 per sample with nameID numbered
	 * from 1 across all populations, then simulates with no end time.
	 */
	public void generateGenealogy() {
		clearClassifiedLengths(classifiedLengths, numOfPopulations);
		for (int i = 0; i < numOfPopulations; i++) {
			currentLeaves[i].clear();
		}
		
		int nodeIndex = 0;
		for (int indexP = 0; indexP < numOfPopulations; indexP++) {
			for (int i = 0; i < sampleSizes[indexP]; i++) {
				int[] sizes = new int[numOfPopulations];
				sizes[indexP] = 1;
		 		DefaultNode node = new DefaultNode( nameOfPopulations[indexP] );
		 		nodeIndex++;
		 
		 		node.setNameID( nodeIndex );
		 		node.setName( nameOfPopulations[indexP] + "_" + nodeIndex );		 		
		 		node.setTime( 0.0 );
		 		node.setSize( 1 );
		 		node.setSizes( sizes );
		 		
		 		currentLeaves[indexP].add( node );
			}
		}		
		
		root = null;
		coalesce_migration(0, Double.MAX_VALUE);
		
		// Migration can leave the last lineage in any population, so every list is scanned; that
		// lineage becomes the root, with branch length 0.
		for (int i = 0; i < numOfPopulations; i++) {
			if (!currentLeaves[i].isEmpty()) {
				root = (DefaultNode) currentLeaves[i].get(0);
				break;
			}
		}
		root.getBranch().setLength(0.0);
	}
	
	public void generateMutation() {
		generateMutation(root, theta);
	}
	
	/**
	 * Gives each branch a Poisson count with mean length·theta/2, recursing depth first into every
	 * child; the root's zero length gives it no mutations.
	 */
	protected void generateMutation(Node node, double theta) {
		Branch b = node.getBranch();
		double branchLength = b.getLength();
		int mut = Poisson.staticNextInt(branchLength * theta/2);
		b.setMutation(mut);

		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
			generateMutation(node.getChildAt(i), theta);
		}		
	}
	
	public Object getClassifiedBranchLengthes() {
		return classifiedLengths;
	}
	
	/**
	 * Copies the nested table into a plain [n1+1][n2+1] array; it assumes exactly two populations,
	 * since first-level entries are cast to double[].
	 */
	public double[][] getClassifiedBranchLengthes_TwoPopulations() {
		int n1 = sampleSizes[0];
		int n2 = sampleSizes[1];
		double[][] lengths = new double[n1+1][];
		for (int i = 0; i <= n1; i++) {
			lengths[i] = new double[n2+1];
		}
		Object[] objs = (Object[]) classifiedLengths;
		for (int i = 0; i <= n1; i++) {
			double[] doubleArray = (double[]) objs[i];
			for (int j = 0; j <= n2; j++) {
				lengths[i][j] = doubleArray[j];
			}
		}
		return lengths;
	}
	
	/**
	 * Same copy for exactly four populations, unwrapping three Object[] levels before the double
	 * arrays.
	 */
	public double[][][][] getClassifiedBranchLengthes_FourPopulations() {
		int n1 = sampleSizes[0];
		int n2 = sampleSizes[1];
		int n3 = sampleSizes[2];
		int n4 = sampleSizes[3];
		double[][][][] lengths = new double[n1+1][][][];
		for (int i = 0; i <= n1; i++) {
			lengths[i] = new double[n2+1][][];
			for (int j = 0; j <= n2; j++) {
				lengths[i][j] = new double[n3+1][];
				for (int k = 0; k <= n3; k++) {
					lengths[i][j][k] = new double[n4+1];
				}
			}
		}
		Object[] byFirst = (Object[]) classifiedLengths;
		for (int i = 0; i <= n1; i++) {
			Object[] bySecond = (Object[]) byFirst[i];
			for (int j = 0; j <= n2; j++) {
				Object[] byThird = (Object[]) bySecond[j];
				for (int k = 0; k<= n3; k++) {
					double[] doubleArray = (double[]) byThird[k];
					for (int q = 0; q <= n4; q++) {
						lengths[i][j][k][q] = doubleArray[q];
					}
				}
			}
		}
		return lengths;
	}
	
	
	public DefaultNode getGenealogy() {
		return root;
	}
	
	/**
	 * Linear search with equals; returns -1 when no name matches.
	 */
	public int indexOfPopulation( String name ){
		for(int i=0; i<numOfPopulations; i++){
			if(nameOfPopulations[i].equals( name )){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Builds one Object[] level of size sampleSize+1 for each of the last demision populations,
	 * ending in double arrays for the final one, so a count from 0 to n_i indexes each level.
	 * Recursion stops at demision 2, so at least two populations are needed; sizes {2,3} give
	 * three double[4] arrays.
	 */
	protected Object[] initialClassifiedLengths( int demision ) {
		Object[] obj = null;
		int indexP = numOfPopulations - demision;
		int n = sampleSizes[indexP];
		if (demision == 2) {
			obj = new Object[n+1];
			int indexNextP = indexP+1;
			int nextN = sampleSizes[indexNextP];
			for (int i = 0; i < n+1; i++) {
				obj[i] = new double[nextN+1];
			}
			return obj;
		} else {
			obj = new Object[n+1];
			for (int i = 0; i < n+1; i++) {
				obj[i] = initialClassifiedLengths( demision-1);
			}
			return obj;
		}		
	}

	/**
	 * Moves one uniformly chosen lineage of indexP to a uniformly chosen other population, using
	 * the same skip-over-self draw as coalesceSP; node times and branches are untouched.
	 */
	protected void migration(int indexP, double time, int[] n_Es) {
		int n = n_Es[indexP];
		
		int chosen = (int)(random.nextDouble()*n);
		DefaultNode nodeChosen = (DefaultNode) currentLeaves[indexP].get(chosen);
		currentLeaves[indexP].remove(chosen);
		
		// pick a target uniformly among the other populations
		int indexTargetP = (int)(random.nextDouble() * (numOfPopulations-1));
		if (indexTargetP >= indexP) {
			indexTargetP++;
		}
		currentLeaves[indexTargetP].add(nodeChosen);
		n_Es[indexP]--;
		n_Es[indexTargetP]++;
	}
	
	public void setMigrationRate(double M) {
		this.M = M;
	}
	
	public void setNameOfPopulations(String[] nameOfPopulations) {
		this.nameOfPopulations = nameOfPopulations;
	}
	
	public void setPopulationModels(AbstractDemographyModel[] demographyModels) {
		this.demographyModels = demographyModels;
	}
	
	/**
	 * Reads each population's relative size at the given time from its own model.
	 */
	protected void setRelativeNs(double time, double[] relativeNs) {
		for (int i = 0; i < numOfPopulations; i++) {
			relativeNs[i] = demographyModels[i].getRelativeN(time);
		}		
	}
	
	/**
	 * Takes the population count from the array length and allocates fresh leaf lists and a
	 * zero-filled classifiedLengths table. It must precede generateGenealogy, and any change in
	 * sizes needs another call.
	 */
	public void setSampleSizes(int[] sampleSizes) {
		this.sampleSizes = sampleSizes;		
		numOfPopulations = sampleSizes.length;
		currentLeaves = new ArrayList[numOfPopulations];
		for (int i = 0; i < numOfPopulations; i++) {
			currentLeaves[i] = new ArrayList(100);
		}
		classifiedLengths = initialClassifiedLengths(numOfPopulations);
	}
	
	/**
	 * Shares one demography model object across every population.
	 */
	public void setSampleSizes(int[] sampleSizes, String[] nameOfPopulations, AbstractDemographyModel demographyModel) {
		AbstractDemographyModel[] demographyModels = new AbstractDemographyModel[sampleSizes.length];
		for (int i = 0; i < sampleSizes.length; i++) {
			demographyModels[i] = demographyModel;		
		}
		setSampleSizes( sampleSizes, nameOfPopulations, demographyModels );
	}
	
	public void setSampleSizes(int[] sampleSizes, String[] nameOfPopulations, AbstractDemographyModel[] demographyModels) {
		setSampleSizes( sampleSizes );
		setNameOfPopulations( nameOfPopulations );
		setPopulationModels( demographyModels );
	}
	
	
	public void setTheta(double theta) {
		this.theta = theta;
	}
}
