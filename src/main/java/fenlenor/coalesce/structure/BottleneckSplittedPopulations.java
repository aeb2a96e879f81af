/*
 * Simulates a coalescent genealogy for samples from several populations that split from one
 * ancestral population at timeOfSplit. Going back in time, lineages first migrate and coalesce
 * under an island model with rate M. In the last timeOfDuration before the split, each population
 * coalesces alone, and flagged ones do so ratio times faster. All lineages are then pooled and
 * coalesce to a root. setSampleSizes must run before generateGenealogy to create the lists and
 * length table, and setDemographicParameters must run first to supply the bottleneck flags, which
 * have no default.
 */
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

public class BottleneckSplittedPopulations
{
	/**
	 * This field is static, so setPanmixiaLevel changes the threshold for every instance; at or
	 * above it, the migration phase is treated as one panmictic deme.
	 */
	public static double panmixiaLevel = 1000;
	
	protected double M;
	
	protected double timeOfSplit = 0.1;
	
	protected double theta;
	
	protected double timeOfDuration = 0.001;
	
	protected double ratio = 100;
	
	protected DefaultNode root;
	
	protected DoubleArray classifiedLengths;
	
	protected List[] currentLeaves;
	
	/**
	 * Scratch pool used both by the panmictic shortcut and for the single population after the
	 * split.
	 */
	protected List leavesBeforeSplit;
	
	protected int[] sampleSizes;
	
	/**
	 * Per-population flag; a flagged population coalesces ratio times faster in the bottleneck
	 * window.
	 */
	protected boolean[] bottlenecked;
	
	protected int numOfPopulations;
	
	protected MersenneTwister64 random = RandomUtil.getMersenneTwister64();
	
	protected Poisson poisson = RandomUtil.getPoisson();
	
	
	
	public BottleneckSplittedPopulations()
	{
		
		leavesBeforeSplit = new ArrayList(1000);
		
		setMigrationRate(1);
	}
	
	/**
	 * Each population restarts its clock at startTime and runs independently. With 3 lineages an
	 * unflagged population has rate 3, while a flagged one with ratio 100 has rate 300.
	 */
	protected void coalesce_duringBottleneck(double startTime, double endTime)
	{
		for (int i = 0; i < numOfPopulations; i++)
		{
			int n_E = currentLeaves[i].size();
			
			double Tevent = startTime;
			
			// The counter falls by one per pass, matching coalesceSP, which removes one lineage
			// per merge.
			for (; n_E > 1 ; n_E--)
			{
				double cRate = 0.5 * n_E * (n_E - 1);
				
				double U = -Math.log(1 - random.nextDouble()) / cRate;
				
				if (bottlenecked[i]) U /= ratio;
				
				Tevent = Tevent + U;
				
				if (Tevent > endTime) break;
				
				coalesceSP(Tevent, currentLeaves[i]);
			}
		}
	}
	
	protected void coalesce_migration(double startTime, double endTime)
	{
		double Tevent = startTime;
		
		if (M < panmixiaLevel)
		{
			int[] n_Es = new int[numOfPopulations];
			
			for (int i = 0; i < numOfPopulations; i++)
			{
				// The starting counts come from sampleSizes, which match the lists because this
				// phase starts right after the leaves are built at time 0.
				n_Es[i] = sampleSizes[i];
			}
			
			
			int n_E = sum(n_Es);
			
			double[] cRates = new double[numOfPopulations];
			double[] mRates = new double[numOfPopulations];
			
			
			// The loop ends once one lineage remains, or when the step returns endTime on
			// overshoot.
			while (n_E > 1 && Tevent < endTime)
			{
				Tevent = coalesce_migration(n_Es, cRates, mRates, Tevent, endTime);
				
				// sync n_Es with currentLeaves
				
				for (int i = 0; i < numOfPopulations; i++)
				{
					n_Es[i] = currentLeaves[i].size();
				}
				
				n_E = sum(n_Es);
			}
		}
		else
		{
			// For speed, the program does not execute migration for 
			//  running the algorithm of panmixia like as fast
			
			// Rather, the algorithm guarantees correct form because
			//  Beerli-Felsenstein's migration-drift model is
			//  waiting time (of k-th interval) * sample size
		
			
			leavesBeforeSplit.clear();
			
			// All lineages are pooled, so the shortcut ignores which population holds each one.
			for (int i = 0; i < numOfPopulations; i++)
			{
				leavesBeforeSplit.addAll(currentLeaves[i]);
				currentLeaves[i].clear();
			}
			
			
			int n_E = leavesBeforeSplit.size();
			
			
			while (n_E > 1)
			{
				double cRate = 0.5 * n_E * (n_E - 1);
				
				// Multiplying by numOfPopulations slows merging as in a pooled deme that many
				// times larger: with 3 populations and 4 lineages, rate 6 becomes 2, a mean wait
				// of 0.5.
				double U = -Math.log(1 - random.nextDouble()) / cRate * numOfPopulations;
				
				Tevent = Tevent + U;
				
				if (Tevent >= endTime) break;
					
				coalesceSP(Tevent, leavesBeforeSplit);
				
				n_E = leavesBeforeSplit.size();
			}
			
			
			n_E = leavesBeforeSplit.size();
			
			// Lineages left at endTime are scattered uniformly at random over the populations for
			// the bottleneck phase.
			for (int i = 0; i < n_E; i++)
			{
				int populationIndex = (int)(random.nextDouble() * numOfPopulations);
				
				currentLeaves[populationIndex].add(leavesBeforeSplit.get(i));
			}
			
			leavesBeforeSplit.clear();
		}
	}
	
	/**
	 * One step of the structured coalescent: each population has coalescence rate n(n-1)/2 and
	 * migration rate n*M/2, one exponential wait is drawn on their total, and one event is picked
	 * in proportion to its rate. For example, M = 1 with populations holding 2 and 1 lineages
	 * gives coalescence rates 1 and 0, migration rates 1 and 0.5, and a total of 2.5.
	 */
	protected double coalesce_migration(int[] n_Es, double[] cRates, double[] mRates, double Tevent, double endTime)	// This method returns the time of the next migration or coalescence, or endTime if it lies beyond.
	{
		for (int i = 0; i < numOfPopulations; i++)
		{
			int n = n_Es[i];	
			
			cRates[i] = 0.5 * n * (n - 1);
			
			mRates[i] = 0.5 * n * M;
		}
		
		
		double totalRate = 0;
		
		for (int i = 0; i < numOfPopulations; i++)
		{
			totalRate += cRates[i] + mRates[i];
		}
		
		
		double U = -Math.log(1 - random.nextDouble()) / totalRate;
		
		double nextTevent = Tevent + U;
		
		// Returning endTime stops the caller's loop. This also covers a total rate of 0 (M = 0
		// with one lineage per population), where the wait is infinite.
		if (nextTevent >= endTime) return endTime;
		
		
		
		double cumRate = 0;
		// The cumulative distribution is walked as migration then coalescence for each population
		// in turn.
		double rand = random.nextDouble();
		
		for (int i = 0; i < numOfPopulations; i++)
		{
			// Migration
			cumRate += mRates[i] / totalRate;
			
			
			if (cumRate > rand)
			{
				// execute migration
				migration(i, n_Es);
				
				break;
			}
			
			// Fenlenor
			cumRate += cRates[i] / totalRate;
			
			if (cumRate > rand)
			{
				// execute Fenlenor
				coalesceSP(nextTevent, currentLeaves[i]);
			
				break;
			}
		}
		
		return nextTevent;
	}
	
	protected void coalesceBeforeSplit(double startTime)
	{
		// There is no end time: n - 1 merges leave one lineage, the root.
		int n_E = leavesBeforeSplit.size();
		
		double Tevent = startTime;
		
		while (n_E > 1 )
		{
			double cRate = 0.5 * n_E * (n_E - 1);
			
			double U = -Math.log(1 - random.nextDouble()) / cRate;
			
			Tevent = Tevent + U;
			
			coalesceSP(Tevent, leavesBeforeSplit);
			
			n_E--;
		}
	}
	
	protected void coalesceSP(double time, List leaves)
	{
		// We don't receive the population size because the size of the ancestors
		// can be smaller than the size of their descendants, due to bottleneck. 
		int n = leaves.size();
		
		int i = (int)(random.nextDouble() * n);
		// No ordering is needed here, because the parent overwrites slot i before j is removed,
		// and removing j shifts the parent down only when j < i.
		int j = (int)(random.nextDouble() * (n - 1)); if (j >= i) j++;
		
		DefaultNode nodeI = (DefaultNode)leaves.get(i);
		DefaultNode nodeJ = (DefaultNode)leaves.get(j);
		
		double timeI = nodeI.getTime();
		double timeJ = nodeJ.getTime();
		
		double lengthI = time - timeI;
		double lengthJ = time - timeJ;
		
		nodeI.getBranch().setLength(lengthI);
		nodeJ.getBranch().setLength(lengthJ);
		
		int[] sizesI = nodeI.getSizes();
		int[] sizesJ = nodeJ.getSizes();
		
		int[] parentSizes = new int[numOfPopulations];
		
		for (int k = 0; k < numOfPopulations; k++)
		{
			parentSizes[k] = sizesI[k] + sizesJ[k];
		}
		
		
		// Each child's count vector and branch length go to the table before the parent combines
		// the counts.
		classifiedLengths.sum(sizesI, lengthI);
		classifiedLengths.sum(sizesJ, lengthJ);
	
		
		DefaultNode nodeParent = new DefaultNode();
		nodeParent.setTime(time);
		nodeParent.setSize(nodeI.getSize() + nodeJ.getSize());
		nodeParent.setSizes(parentSizes);
		
		nodeParent.addChild(nodeI);
		nodeParent.addChild(nodeJ);
		
		leaves.set(i, nodeParent);
		leaves.remove(j);
	}

	public void generateGenealogy()
	{
		// preTasks
		
		classifiedLengths.clear();
		
		leavesBeforeSplit.clear();
		
		for (int i = 0; i < numOfPopulations; i++)
		{
			currentLeaves[i].clear();
		}
		
		root = null;
		
		// Leaves start at time 0 with a count vector of zeros, except 1 at their own population.
		for (int indexP = 0; indexP < numOfPopulations; indexP++)
		{
			for (int i = 0; i < sampleSizes[indexP]; i++)
			{
				int[] sizes = new int[numOfPopulations];
				
				sizes[indexP] = 1;
				
				DefaultNode node = new DefaultNode();
				
				node.setTime(0);
				node.setSize(1);
				node.setSizes(sizes);
				
				currentLeaves[indexP].add(node);
			}
		}
		
		
		// --------------------
		
		// (1) From 0 to timeOfSplit - timeOfDuration
		coalesce_migration(0, timeOfSplit - timeOfDuration);

		
		// (2) From timeOfSplit - timeOfDuration to timeOfSplit
		
		coalesce_duringBottleneck(
				timeOfSplit - timeOfDuration, timeOfSplit);
		
		
		// At the split, all populations fuse into the single pool.
		for (int i = 0; i < numOfPopulations; i++)
		{
			leavesBeforeSplit.addAll(currentLeaves[i]);
			currentLeaves[i].clear();
		}
		
		// (3) From timeOfSplit to +infinity
		coalesceBeforeSplit(timeOfSplit);
		// --------------------
		
		
		root = (DefaultNode)leavesBeforeSplit.get(0);
		// The root has no parent branch, so its length is zeroed.
		root.getBranch().setLength(0);
	}
	
	public void generateMutation()
	{
		this.generateMutation(root, theta);
	}
	
	protected void generateMutation(Node node, double theta)
	{
		Branch b = node.getBranch();
		
		double branchLength = b.getLength();
		
		// Mean mutations per branch is length * theta / 2, drawn with this instance's poisson
		// field.
		int mut = poisson.nextInt((branchLength * theta) / 2);
		
		b.setMutation(mut);
		
		int childCount = node.getChildCount();
		
		for (int i = 0; i < childCount; i++)
		{
			generateMutation(node.getChildAt(i), theta);
		}
	}
	
	public Object getClassifiedBranchLengthes()
	{
		return classifiedLengths.getArray();
	}
	
	public DefaultNode getGenealogy()
	{
		return root;
	}
	
	protected void migration(int indexP, int[] n_Es)
	{
		// Picks a lineage uniformly in population indexP and moves it to a uniformly chosen other
		// population, using the same skip-over shift as the pair draw.
		int chosen = (int)(random.nextDouble() * n_Es[indexP]);
		
		DefaultNode nodeChosen = (DefaultNode)currentLeaves[indexP].get(chosen);
		
		currentLeaves[indexP].remove(chosen);
		
		int indexTargetP = (int)(random.nextDouble() * (numOfPopulations - 1));
		
		if (indexTargetP >= indexP) indexTargetP++;
		
		currentLeaves[indexTargetP].add(nodeChosen);
	}
	
	public void setMigrationRate(double M)
	{
		this.M = M;
	}
	
	public void setPanmixiaLevel(double panmixia)
	{
		panmixiaLevel = panmixia;
	}
	
	public void setSampleSizes(int[] sampleSizes)
	{
		this.sampleSizes = sampleSizes;
		
		this.numOfPopulations = sampleSizes.length;
		
		currentLeaves = new ArrayList[numOfPopulations];
		
		for (int i = 0; i < numOfPopulations; i++)
		{
			currentLeaves[i] = new ArrayList(100);
		}
		
		
		int[] dimensions = new int[numOfPopulations];
		
		for (int i = 0; i < numOfPopulations; i++)
		{
			dimensions[i] = sampleSizes[i] + 1;
		}
		
		classifiedLengths = new DoubleArray(dimensions);
	}
	
	public void setTheta(double theta)
	{
		this.theta = theta;
	}
	
	public void setDemographicParameters(double timeOfSplit, double timeOfDuration, double ratio, boolean[] bottlenecked) throws IllegalArgumentException
	{
		// This check keeps the end of phase one, timeOfSplit - timeOfDuration, non-negative.
		if (timeOfSplit < timeOfDuration) throw new IllegalArgumentException("Error! timeOfSplit must be larger than timeOfDuration");
		
		this.timeOfSplit = timeOfSplit;
		
		this.timeOfDuration = timeOfDuration;
		
		this.ratio = ratio;
		
		this.bottlenecked = bottlenecked;
	}
	
	public static int sum (int[] data)
	{
		int sum = 0;
		
		for (int i = 0; i < data.length; i++)
		{
			sum = sum + data[i];
		}
		
		return sum;
	}
}
