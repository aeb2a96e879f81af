package fenlenor.util;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import fenlenor.tree.Branch;
import fenlenor.tree.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * This class assigns mutations to the branches of a genealogy
 */

public class AssignMutations {
	protected MersenneTwister64 random;
	protected Poisson poisson;
	protected GenealogyAnalyzer ga;

	public AssignMutations() {
		random = RandomUtil.getMersenneTwister64();
		poisson = RandomUtil.getPoisson();
		ga = new GenealogyAnalyzer();
	}

	/**
	 * Randomly add fixed number of mutations in a genealogy.
	 * @param fixedK the number of mutations to add
	 * @param root The root of a genealogy where mutations are added
	 */
	public void assignMutations(int fixedK, Node root) {
		// Each mutation lands on a branch with probability proportional to its length, and is
		// added to any count already on that branch.
		ga.setGenealogy(root);
		double treeLength = ga.getLengthOfTree();
		List nodes = ga.getNodes();
		int numberOfNodes = nodes.size();
		// construct the cumulative length table of nodes
		double cuvLength = 0.0;
		// The root's slot stays 0.0, and since every draw is at least 0.0 the test below never
		// selects the root.
		double cuvLengths[] = new double[numberOfNodes];
		for (int index = 0; index < numberOfNodes; index++) {
			Node node = (Node)nodes.get(index);
			if(node == root) {
				// the root has no branch of its own
				continue;
			}
			Branch b = node.getBranch();
			cuvLength += b.getLength();
			cuvLengths[index] = cuvLength;
		}
		for (int mut = 0; mut < fixedK; mut++) {
			// The scan picks the first node whose cumulative length exceeds the point. Example:
			// lengths 1 and 3 give 1 and 4, so a point of 2.5 lands on the second branch.
			double localBreakPoint = treeLength*random.nextDouble();
			for (int index = 0; index < numberOfNodes; index++) {
				if(localBreakPoint < cuvLengths[index]) {
					//this is the one
					Node node = (Node)nodes.get(index);
					Branch b = node.getBranch();
					b.setMutation(b.getMutation()+1);
					break;
				}
			}
		}
	}

	/**
	 * Randomly assign mutations on nodes of specific size in a genealogy
	 * @param mutFreqSpectrum an array that indicates the number of mutations on branches leading to nodes of each size
	 * @param root The root of a genealogy where mutations are added
	 * @return false if mutations are requested for a size that has no branch
	 */
	public boolean assignMutations(int[] mutFreqSpectrum, Node root) {
		boolean successful = true;
		ga.setGenealogy(root);
		ga.getLengthOfTree();
		// the spectrum length plus one is the number of tips
		int n = mutFreqSpectrum.length+1;
		// Sizes run from largest to smallest. A missing size returns false at once, and mutations
		// already placed on larger sizes stay in place.
		for (int sizeMinusOne = n-2; sizeMinusOne >= 0; sizeMinusOne--) {
			int mut = mutFreqSpectrum[sizeMinusOne];
			if(mut <= 0) {
				//no mutation with this size
				continue;
			}
			// Entry sizeMinusOne of the spectrum holds the count for branches of size
			// sizeMinusOne+1.
			List nodes = ga.getBranchsWithSize(sizeMinusOne+1);
			if(nodes.isEmpty()) {
				//no branch of this size exists
				successful = false;
				return successful;
			}
			int numOfNodes = nodes.size();
			double nodesLength = 0.;
			for(int i = 0; i < numOfNodes; i++) {
				nodesLength += ((Node)nodes.get(i)).getBranch().getLength();
			}
			for (int i = 0; i < mut; i++) {
				// Each mutation is drawn independently and only among branches of this size,
				// weighted by length.
				double localBreakPoint = nodesLength*random.nextDouble();
				double cuvLength = 0.0;
				for (int nodeIndex = 0; nodeIndex < numOfNodes; nodeIndex++) {
					Node node = (Node)nodes.get(nodeIndex);
					Branch b = node.getBranch();
					cuvLength += b.getLength();
					if(localBreakPoint < cuvLength) {
						//this is the one that receives the mutation
						b.setMutation(b.getMutation()+1);
						break;
					}
				}
			}
		}
		return successful;
	}

	/**
	 * Get the index number of an array where the fixed number should be added
	 * @param cuvTreeLengths the cumulative tree lengths
	 * @param randValue The number
	 * @param low The low index to be searched
	 * @param high the high index to be searched
	 * @return the index number
	 */
	protected int getInsertIndex(double[] cuvTreeLengths, double randValue, int low, int high) {
		// Binary search for the index i with cuv[i-1] < randValue <= cuv[i]. The table must be
		// nondecreasing and high must exceed low. Example: {0.2, 0.5, 1.0} with 0.3 narrows to (0,
		// 1) and returns 1. A value at or below cuv[0] returns 0; otherwise -1.
		if((high - low) == 1) {
			double highValue = cuvTreeLengths[high];
			double lowValue = cuvTreeLengths[low];
			if(lowValue < randValue && randValue <= highValue)
				return high;
	else if(low == 0) return low;
			else return -1;
		} else {
			int midIndex = (low+high)/2;
			double midValue = cuvTreeLengths[midIndex];
			if(randValue <= midValue)
				return getInsertIndex(cuvTreeLengths, randValue, low, midIndex);
			else
				return getInsertIndex(cuvTreeLengths, randValue, midIndex,high);
		}
	}

	/**
	 * Randomly add fixed number of mutations in an array of genealogies
	 * @param fixedK the number of mutations to add
	 * @param roots The array of roots of a genealogy where mutations are added
	 */
	public void assignMutations(int fixedK, Node[] roots) {
		int numOfLoci = roots.length;
		// roots must be non-empty. The first tree's size only sets the list's initial capacity.
		int n = roots[0].getSize();
		ArrayList<Node> listOfNodes = new ArrayList<Node>(2*n*numOfLoci);
		for(int locus = 0; locus < numOfLoci; locus++) {
			ga.setGenealogy(roots[locus]);
			// Nodes of all loci are pooled, so mutations spread across loci in proportion to their
			// branch length.
			for(Object o : ga.getNodes()) {
				if(o != roots[locus]) listOfNodes.add((Node)o);
			}
		}
		int numOfNodes = listOfNodes.size();
		double totalTreeLengths = 0.;
		for(int i = 0; i < numOfNodes; i++) {
			Node node = listOfNodes.get(i);
	    totalTreeLengths += node.getBranch().getLength();
		}
		double[] cuvTreeLengths = new double[numOfNodes];
		Node node = listOfNodes.get(0);
		// cumulative fraction of the total length of all branches
		cuvTreeLengths[0] = node.getBranch().getLength()/totalTreeLengths;
		for(int i = 1; i < numOfNodes; i++) {
			node = listOfNodes.get(i);
			cuvTreeLengths[i] = cuvTreeLengths[i-1] + node.getBranch().getLength()/totalTreeLengths;
		}
		for(int mut = 0; mut < fixedK; mut++) {
			double globalBreakPoint = random.nextDouble();
			int targetedIndex = getInsertIndex(cuvTreeLengths,globalBreakPoint, 0, numOfNodes-1);
			//add mutation to this node
			node = listOfNodes.get(targetedIndex);
			Branch b = node.getBranch();
			b.setMutation(b.getMutation()+1);
		}
	}
}
