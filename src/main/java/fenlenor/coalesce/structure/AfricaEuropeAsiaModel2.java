/*
 * Simulates one coalescent genealogy for three samples (an ancestral one, a Europe one and an Asia
 * one) and records how much branch length lies above each combination of descendant counts.
 * setSampleSizes must run first because it allocates classifiedLengths, and the two population
 * setters supply the epoch boundaries and rate multipliers. generateGenealogy builds fresh one-hot
 * leaves and coalesces Europe and Asia apart, then together through a merged epoch and a
 * bottleneck. It then runs the ancestral sample under its own piecewise rate and pools all
 * lineages until one root remains. generateMutation then draws Poisson mutation counts for every
 * branch of the finished tree.
 */
package fenlenor.coalesce.structure;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import fenlenor.tree.Branch;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;
import fenlenor.util.RandomUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AfricaEuropeAsiaModel2
		implements	Serializable
{
	
	/**
	 * Ancestral epochs read by the piecewise coalesce: the base rate holds up to t0_ancestral, is
	 * multiplied by strength_ancestral for t1_ancestral more time units, then by ratio_ancestral
	 * from then on.
	 */
	protected double t0_ancestral;
	
	protected double t1_ancestral;
	
	protected double strength_ancestral;
	
	protected double ratio_ancestral;
	
	protected double theta_ancestral;
	
	/**
	 * Derived epochs: Europe and Asia are separate up to t0, merged for t1 more, then bottlenecked
	 * for t2 more, after which the ancestral sample joins them at t0 + t1 + t2.
	 */
	protected double t0;
	
	protected double t1;
	
	protected double t2;
	
	/**
	 * Multipliers on the coalescence rate, so a larger value gives faster merges; strength_derived
	 * multiplies the merged rate during the bottleneck epoch.
	 */
	protected double ratio_Europe;
	
	protected double ratio_Asia;
	
	protected double strength_derived;
	
	protected int sampleSize_ancestral;
	 
	protected int sampleSize_Europe;
	
	protected int sampleSize_Asia;
	
	protected DefaultNode root;
	
	/**
	 * Indexed [ancestral][Europe][Asia] by a lineage's descendant counts; each cell sums the
	 * branch lengths above lineages with that composition.
	 */
	protected double[][][] classifiedLengths;
	
	protected List currentLeaves_ancestral = new ArrayList(1000);
	
	/**
	 * After t0 this list also holds the merged Europe-Asia deme, since the Asia lineages are moved
	 * into it.
	 */
	protected List currentLeaves_Europe = new ArrayList(1000);
	
	protected List currentLeaves_Asia = new ArrayList(1000);
	
	protected MersenneTwister64 random = RandomUtil.getMersenneTwister64();
	
	protected Poisson poisson = RandomUtil.getPoisson();

	
	protected void clearClassifiedLengths()
	{
		// Zeros the array in place, so a caller holding it from getClassifiedBranchLengthes sees
		// it reset; it throws NullPointerException if setSampleSizes has not allocated it.
		for (int i = 0; i <= sampleSize_ancestral; i++)
		{
			for (int j = 0; j <= sampleSize_Europe; j++)
			{
				double[] lengths = classifiedLengths[i][j];
				
				for (int k = 0; k <= sampleSize_Asia; k++)	lengths[k] = 0;
			}
		}
	}
	
	protected void coalesce(List currentLeaves, double time)
	{
		// We don't receive the population size because the size of the ancestors
		// can be smaller than the size of their descendants, due to bottleneck. 
		int n = currentLeaves.size();
		
		int i = (int)(random.nextDouble() * n);
		// Draws a uniform unordered pair: j comes from the n - 1 other indices and is shifted past
		// i, so i != j; with n = 4 and i = 2, j values 0, 1, 2 map to 0, 1, 3.
		int j = (int)(random.nextDouble() * (n - 1)); if (j >= i) j++;
		
		// i < j is needed because j is removed first below, which leaves index i unchanged.
		if (j < i)
		{
			int temp = i; i = j; j = temp;
		}
		
		DefaultNode nodeI = (DefaultNode)currentLeaves.get(i);
		DefaultNode nodeJ = (DefaultNode)currentLeaves.get(j);
		
		double timeI = nodeI.getTime();
		double timeJ = nodeJ.getTime();
		
		// Lengths run from each child's own time, so a lineage that survived several epochs gets
		// one branch spanning all of them.
		double lengthI = time - timeI;
		double lengthJ = time - timeJ;
		
		nodeI.getBranch().setLength(lengthI);
		nodeJ.getBranch().setLength(lengthJ);
		
		int[] sizesI = nodeI.getSizes();
		int[] sizesJ = nodeJ.getSizes();
		
		// Each child's branch is credited to the cell of its own composition before the parent
		// sums the counts.
		classifiedLengths[sizesI[0]][sizesI[1]][sizesI[2]] += lengthI;
		classifiedLengths[sizesJ[0]][sizesJ[1]][sizesJ[2]] += lengthJ;
		
		int[] sizes = new int[3];
		
		sizes[0] = sizesI[0] + sizesJ[0];
		sizes[1] = sizesI[1] + sizesJ[1];
		sizes[2] = sizesI[2] + sizesJ[2];
		
		
		DefaultNode nodeParent = new DefaultNode();
		nodeParent.setTime(time);
		nodeParent.setSizes(sizes);
		nodeParent.setSize(nodeI.getSize() + nodeJ.getSize());
		
		nodeParent.addChild(nodeI);
		nodeParent.addChild(nodeJ);
		
		currentLeaves.remove(j);
		currentLeaves.remove(i);
		
		currentLeaves.add(nodeParent);
	}
	
	/**
	 * Constant-rate epoch with waiting times exponential at rate n(n-1)/2 times weight, e.g. n = 4
	 * and weight 2 give rate 12. A draw past endTime stops the loop and the leftover lineages
	 * carry into the next epoch; dropping the overshoot is exact because the exponential is
	 * memoryless. Lists with fewer than two lineages are left untouched.
	 */
	protected void coalesce(List currentLeaves, double Tevent, double endTime, double weight)
	{
		
		for (int n = currentLeaves.size(); n > 1; n = currentLeaves.size())
		{
			double crate = 0.5 * n * (n - 1) * weight;
			double U = -Math.log(1 - random.nextDouble()) / crate;
			
			Tevent = Tevent + U;
			
			if (Tevent >= endTime) break; 
			
			coalesce(currentLeaves, Tevent);
		}
	}
	
	/**
	 * Three-piece rate for one deme: the base rate up to t0, times strength until t0 + t1, then
	 * times ratio, all scaled by weight. A draw that crosses a boundary is discarded and redrawn
	 * from that boundary at the next piece's rate, which memorylessness makes exact.
	 */
	protected void coalesce(List currentLeaves, double Tevent, double endTime, double t0, double t1, double strength, double ratio, double weight)
	{
		
		for (int n = currentLeaves.size(); n > 1; n = currentLeaves.size())
		{
			double U = Double.MAX_VALUE;
			double crate = 0.5 * n * (n - 1) * weight;
			
			
			if (Tevent <= t0)	// current time < t0
			{
				U = -Math.log(1 - random.nextDouble()) / crate;
				
				if (Tevent + U <= t0)	// time to the next fenlenor in the region 1 < endTime
				{
					;
				}
				else
				{
					// Restart at t0: U is now an offset from t0 and is turned back into an
					// increment from Tevent below.
					U = -Math.log(1 - random.nextDouble()) / crate / strength;
				
					if (U <= t1)
					{
						U = t0 + U - Tevent;
					}
					else
					{
						// Restart at t0 + t1 in the last piece, which has no end.
						U = -Math.log(1 - random.nextDouble()) / crate / ratio;
				
						U = t0 + t1 + U - Tevent;
					}
				}
			}
			
			else if (Tevent <= t0 + t1) 	// current time < t0 + t1
			{
					U = -Math.log(1 - random.nextDouble()) / crate / strength;
								
					if (Tevent + U <= t0 + t1)
					{
						;
					}
					else
					{
						U = -Math.log(1 - random.nextDouble()) / crate / ratio;
				
						U = t0 + t1 + U - Tevent;
					}
			}
			
			else	// current time >= t0 + t1 
			{
				U = -Math.log(1 - random.nextDouble()) / crate / ratio;
			}
			
			Tevent = Tevent + U;
			
			if (Tevent >= endTime) break; 
			
			coalesce(currentLeaves, Tevent);
		}

	}

	public void generateGenealogy()
	{
		preTaskBeforeGeneratingGenealogy();
		
		
		coalesce(currentLeaves_Europe, 0, t0, ratio_Europe);
		
		coalesce(currentLeaves_Asia, 0, t0, ratio_Asia);
		
		currentLeaves_Europe.addAll(currentLeaves_Asia);
		
		currentLeaves_Asia.clear();
		

		
		// Merged deme multiplier is the harmonic combination of the two, e.g. ratios 2 and 6 give
		// 1 / (0.5 + 0.1667) = 1.5.
		double ratio_derived = 1 / (1 / ratio_Europe + 1 / ratio_Asia);
		
		coalesce(currentLeaves_Europe, t0, t0 + t1, ratio_derived);
		
		double ratio_bottleneck = ratio_derived * strength_derived;
		
		coalesce(currentLeaves_Europe, t0 + t1, t0 + t1 + t2, ratio_bottleneck);


		double splitTime = t0 + t1 + t2;
		
		
		// The ancestral sample coalesces alone until splitTime; the same boundaries are passed
		// again after the join so its rate history continues unchanged.
		coalesce(currentLeaves_ancestral, 0, splitTime, t0_ancestral, t1_ancestral, strength_ancestral, ratio_ancestral, 1);
		
		
		currentLeaves_ancestral.addAll(currentLeaves_Europe);
		currentLeaves_Europe.clear();
		
		
		// With Double.MAX_VALUE as the end, the loop stops only when a single lineage, the root,
		// remains.
		coalesce(currentLeaves_ancestral, splitTime, Double.MAX_VALUE, t0_ancestral, t1_ancestral, strength_ancestral, ratio_ancestral, 1);

		
		root = (DefaultNode)currentLeaves_ancestral.get(0);
		// The root has no parent branch, so its length is zeroed and its mutation draw has mean 0.
		root.getBranch().setLength(0);
	}
	
	public void generateMutation()
	{
		// root is null until generateGenealogy has run.
		this.generateMutation(root, theta_ancestral);
	}
	
	protected void generateMutation(Node node, double theta)
	{
		Branch b = node.getBranch();
		
		double branchLength = b.getLength();
		
		// Mean mutations per branch is length * theta / 2, e.g. length 0.4 and theta 10 give mean
		// 2; the recursion visits every node once, parent before children.
		int mut = Poisson.staticNextInt(( branchLength * theta ) / 2);
		
		b.setMutation(mut);
		
		int childCount = node.getChildCount();
		
		for (int i = 0; i < childCount; i++)
		{
			generateMutation(node.getChildAt(i), theta);
		}
	}
	
	public double[][][] getClassifiedBranchLengthes()
	{
		// Returns the live array, which the next generateGenealogy zeroes and refills.
		return classifiedLengths;
	}
	
	public DefaultNode getGenealogy()
	{
		return root;
	}
	
	protected void preTaskBeforeGeneratingGenealogy()
	{
		clearClassifiedLengths();
		currentLeaves_ancestral.clear();
		currentLeaves_Europe.clear();
		currentLeaves_Asia.clear();


		root = null;
		
		// Each leaf starts at time 0 with a one-hot composition: index 0 for ancestral, 1 for
		// Europe and 2 for Asia.
		for (int i = 0; i < sampleSize_ancestral; i++)
		{
			DefaultNode node = new DefaultNode();
			
			int[] sizes = new int[3]; sizes[0] = 1;
			
			node.setTime(0);
			node.setSizes(sizes);
			node.setSize(1);
			
			
			currentLeaves_ancestral.add(node);
		}
		
		for (int i = 0; i < sampleSize_Europe; i++)
		{
			DefaultNode node = new DefaultNode();
			
			int[] sizes = new int[3]; sizes[1] = 1;
			
			node.setTime(0);
			node.setSizes(sizes);
			node.setSize(1);
			
			currentLeaves_Europe.add(node);
		}
		
		for (int i = 0; i < sampleSize_Asia; i++)
		{
			DefaultNode node = new DefaultNode();
			
			int[] sizes = new int[3]; sizes[2] = 1;
			
			node.setTime(0);
			node.setSizes(sizes);
			node.setSize(1);
			
			currentLeaves_Asia.add(node);
		}
	}
	
	
	public void setAncestralPopulation_Bottleneck(double t0_ancestral, double t1_ancestral, double strength_ancestral, double ratio_ancestral, double theta)
	{
		this.t0_ancestral = t0_ancestral;
		
		this.t1_ancestral = t1_ancestral;
		
		this.strength_ancestral = strength_ancestral;
		
		this.ratio_ancestral = ratio_ancestral;
		
		this.theta_ancestral = theta;
	}
	
	public void setAncestralPopulation_Expansion(double t0_ancestral, double strength_ancestral, double theta)
	{
		// An expansion is modelled as a bottleneck phase of long duration with ratio 1 afterwards.
		setAncestralPopulation_Bottleneck(t0_ancestral, 1000, strength_ancestral, 1, theta);
	}
	
	public void setOtherPopulations(double t0, double t1, double t2, double ratioEurope, double ratioAsia, double strength)
	{
		// The setter only stores values; they take effect at the next generateGenealogy.
		this.t0 = t0;
		
		this.t1 = t1;
		
		this.t2 = t2;
		
		this.ratio_Europe = ratioEurope;
		
		this.ratio_Asia = ratioAsia;
		
		this.strength_derived = strength;
	}
	
	public void setSampleSizes(int sampleSize_ancestral, int sampleSize_Europe, int sampleSize_Asia)
	{
		this.sampleSize_ancestral = sampleSize_ancestral;
		this.sampleSize_Europe = sampleSize_Europe;
		this.sampleSize_Asia = sampleSize_Asia;
		
		
		// Each axis is sized count + 1 so every composition from 0 to the full sample fits;
		// calling this again discards earlier totals.
		classifiedLengths = new double[sampleSize_ancestral + 1][][];
		
		for (int i = 0; i <= sampleSize_ancestral; i++)
		{
			classifiedLengths[i] = new double[sampleSize_Europe + 1][];
			
			for (int j = 0; j <= sampleSize_Europe; j++)
			{
				classifiedLengths[i][j] = new double[sampleSize_Asia + 1];
			}
		}
	}
}
