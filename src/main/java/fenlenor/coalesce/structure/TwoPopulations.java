/*
 * Simulates a genealogy for two populations, a reference one labelled z and another labelled e,
 * which coalesce separately with no migration until t0e + t1e and then merge into one pool. Each
 * population's coalescence rate is piecewise constant: a base rate up to t0, multiplied by
 * strength for the next t1, then multiplied by ratio. The setters for sample sizes and both
 * populations' parameters must run before generateGenealogy. Branch lengths are tallied by how
 * many z and e samples lie beneath each branch, and mutations use the reference theta.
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

public class TwoPopulations implements Serializable {
	protected double t0z;
	protected double t1z;
	protected double strength_z;
	protected double ratio_z;
	protected double theta_z;
	protected int sampleSize_z;
	protected double ratioN0zN0e;
	protected double strength_e;
	protected double t0e;
	protected double t1e;
	protected int sampleSize_e;
	
	protected DefaultNode root;
	protected double[][] classifiedLengths;
	protected List currentLeaves_z = new ArrayList(1000);
	protected List currentLeaves_e = new ArrayList(1000);
	
	protected MersenneTwister64 random = RandomUtil.getMersenneTwister64();
	protected Poisson poisson = RandomUtil.getPoisson();
	
	protected void clearClassifiedLengths() {
		for (int i = 0; i <= sampleSize_z; i++) {
			double[] lengths = classifiedLengths[i];
			for (int j = 0; j <= sampleSize_e; j++) {
				lengths[j] = 0.0;
			}
		}
	}
	
	/**
	 * Merges two distinct, uniformly chosen lineages at the given time and adds each child's
	 * branch length to classifiedLengths[z count][e count]; requires at least two lineages.
	 */
	protected void coalesce(List currentLeaves, double time) {
		int n = currentLeaves.size();
		int i = (int) (random.nextDouble() * n); 
		int j = (int) (random.nextDouble() * (n-1));
		if (j >= i) {
			j++;
		}
		if (j < i) {
			int temp = i;
			i = j;
			j = temp;
		}
		DefaultNode nodeI = (DefaultNode) currentLeaves.get(i);
		DefaultNode nodeJ = (DefaultNode) currentLeaves.get(j);
		double timeI = nodeI.getTime();
		double timeJ = nodeJ.getTime();
		double lengthI = time - timeI;
		double lengthJ = time - timeJ;
		nodeI.getBranch().setLength(lengthI);
		nodeJ.getBranch().setLength(lengthJ);

		int[] sizesI = nodeI.getSizes();
		int[] sizesJ = nodeJ.getSizes();
		classifiedLengths[sizesI[0]][sizesI[1]] += lengthI;
		classifiedLengths[sizesJ[0]][sizesJ[1]] += lengthJ;
		
		int[] sizes0 = new int[2];
	    sizes0[0] = sizesI[0] + sizesJ[0];
	    sizes0[1] = sizesI[1] + sizesJ[1];
 		DefaultNode nodeParent = new DefaultNode();
 		nodeParent.setTime(time);
 		nodeParent.setSizes(sizes0);
 		nodeParent.setSize(nodeI.getSize() + nodeJ.getSize());
 		nodeParent.addChild(nodeI);
 		nodeParent.addChild(nodeJ);

		currentLeaves.remove(j);
		currentLeaves.remove(i);
		currentLeaves.add(nodeParent);		
	}
	
	/**
	 * Coalesces the list from Tevent until one lineage remains or the next event passes endTime.
	 * The base rate C(n,2)·weight applies before t0, times strength up to t0+t1, and times ratio
	 * after that.
	 */
	protected void coalesce(List currentLeaves, double Tevent, double endTime, double t0, double t1, double strength, double ratio, double weight) {
		int n = currentLeaves.size();
		while (n > 1) {
			double U = Double.MAX_VALUE; 
			double crate = 0.5*n*(n-1)*weight;
			// When a draw crosses a boundary, a fresh exponential is drawn from that boundary at
			// the next phase's rate; for example, with Tevent=0, t0=1, t1=2, a draw of 1.5 crosses
			// t0, and a redraw of 0.5 puts the event at 1.5.
			if (Tevent <= t0) {
				U = -Math.log(1-random.nextDouble())/crate;
				if (Tevent + U <= t0) {
					;
				} else {					
					U = -Math.log(1-random.nextDouble())/crate/strength;
					if (U <= t1) {
						U = t0 + U - Tevent;
					} else {
						U = -Math.log(1-random.nextDouble())/crate /ratio;
						U = t0+t1+U - Tevent;
					}
				}
			} else if (Tevent <= t0+t1){
				U = -Math.log(1-random.nextDouble())/crate/strength;
				if (Tevent + U <= t0+t1) {
					;
				} else {
					U = -Math.log(1-random.nextDouble())/crate /ratio;
					U = t0+t1+U - Tevent;
				}				
			} else {
				U = -Math.log(1-random.nextDouble())/crate /ratio;
			}
			Tevent += U;
			// An event past endTime is dropped, leaving the remaining lineages for the caller.
			if (Tevent >= endTime) {
				break;
			}
			
			coalesce(currentLeaves, Tevent);
			n = currentLeaves.size();
		}
	}
	
	/**
	 * Builds e leaves with sizes {0,1} and z leaves with sizes {1,0}. Each population then
	 * coalesces alone up to t0e + t1e, with e weighted by ratioN0zN0e and ratio 1. The survivors
	 * are then pooled and continue under z's schedule with no end time, leaving one root.
	 */
	public void generateGenealogy() {
		clearClassifiedLengths();
		currentLeaves_e.clear();
		currentLeaves_z.clear();
		root = null;
		
		DefaultNode node;
		int[] sizes;
		for (int i = 0; i < sampleSize_e; i++) {
	 		node = new DefaultNode();
	 		sizes = new int[2];
	 		sizes[1] = 1;
	 		node.setTime(0.0);
	 		node.setSizes(sizes);
	 		node.setSize(1);
	 		
	 		currentLeaves_e.add(node);
		}
		for (int i = 0; i < sampleSize_z; i++) {
	 		node = new DefaultNode();
	 		sizes = new int[2];
	 		sizes[0] = 1;
	 		node.setTime(0.0);
	 		node.setSizes(sizes);
	 		node.setSize(1);
	 		
	 		currentLeaves_z.add(node);
		}
		double endTime = t0e + t1e;
		coalesce(currentLeaves_z, 0.0, endTime, t0z, t1z, strength_z, ratio_z, 1.0);
		coalesce(currentLeaves_e, 0.0, endTime, t0e, t1e, strength_e, 1.0, ratioN0zN0e);
		// Pooled lineages keep their own node times, so their branch lengths run from those times
		// to their next coalescence.
		currentLeaves_z.addAll(currentLeaves_e);
		currentLeaves_e.clear();
		coalesce(currentLeaves_z, endTime, Double.MAX_VALUE, t0z, t1z, strength_z, ratio_z, 1.0);
		root = (DefaultNode) currentLeaves_z.get(0);
		root.getBranch().setLength(0.0);
	}
	
	public void generateMutation() {
		
		generateMutation(root, theta_z);
	}
	
	/**
	 * Each branch gets a Poisson mutation count with mean length·theta/2, recursing into every
	 * child.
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

	public double[][] getClassifiedBranchLengthes() {
		return classifiedLengths;
	}
	
	public DefaultNode getGenealogy() {
		return root;
	}
	
	/**
	 * Allocates a fresh zero-filled (sampleSize_z+1) by (sampleSize_e+1) table so every count from
	 * 0 to the full sample can index it; must run before generateGenealogy.
	 */
	public void setSampleSize(int sampleSize_z, int sampleSize_e) {
		this.sampleSize_e = sampleSize_e;
		this.sampleSize_z = sampleSize_z;
		classifiedLengths = new double[sampleSize_z+1][];
		for (int i = 0; i <= sampleSize_z; i++) {
			classifiedLengths[i] = new double[sampleSize_e + 1];
		}
	}
	
	public void setReferencePopulation(double t0, double t1, double strength, double ratio, double theta) {
		t0z = t0;
		t1z = t1;
		strength_z = strength;
		ratio_z = ratio;
		theta_z = theta;
	}
	
	/**
	 * ratioN0zN0e becomes population e's coalescence weight in its base phase, against a weight of
	 * 1 for z.
	 */
	public void setOtherPopulation(double t0, double t1, double ratioN0zN0e, double strength) {
		t0e = t0;
		t1e = t1;
		this.ratioN0zN0e = ratioN0zN0e;
		strength_e = strength;
	}
}
