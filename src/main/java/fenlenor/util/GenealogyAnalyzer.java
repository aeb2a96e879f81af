package fenlenor.util;

import fenlenor.tree.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Statistics of a tree given by its root. The size of a node is the number of leaves below it;
 * the root's own branch is not counted.
 */
public class GenealogyAnalyzer implements Serializable {
	private List nodes = new ArrayList();
	private List sizes = new ArrayList();
	private int n;

	public void setGenealogy(Node root) {
		setGenealogy(root, false);
	}

	/**
	 * @param setSizes when true the counted sizes are also set on the nodes.
	 */
	public void setGenealogy(Node root, boolean setSizes) {
		nodes.clear();
		sizes.clear();
		n = collect(root, setSizes);
	}

	/** Adds the node and those below it in preorder; returns its size. */
	private int collect(Node node, boolean setSizes) {
		int index = nodes.size();
		nodes.add(node);
		sizes.add(null);
		int size = node.getChildCount() == 0 ? 1 : 0;
		for (int c = 0; c < node.getChildCount(); c++)
			size += collect(node.getChildAt(c), setSizes);
		sizes.set(index, new Integer(size));
		if (setSizes) node.setSize(size);
		return size;
	}

	private int size(int i) {
		return ((Integer) sizes.get(i)).intValue();
	}

	public int getSampleSize() {
		return n;
	}

	/** @return all nodes, the root first. */
	public List getNodes() {
		return nodes;
	}

	public List getBranchsWithSize(int size) {
		List list = new ArrayList();
		for (int i = 1; i < sizes.size(); i++)
			if (size(i) == size) list.add(nodes.get(i));
		return list;
	}

	public int getNumOfMutations() {
		int k = 0;
		for (int i = 1; i < sizes.size(); i++)
			k += ((Node) nodes.get(i)).getBranch().getMutation();
		return k;
	}

	public int getNumOfMutations(int size) {
		int k = 0;
		for (int i = 1; i < sizes.size(); i++)
			if (size(i) == size) k += ((Node) nodes.get(i)).getBranch().getMutation();
		return k;
	}

	public double getLengthOfTree() {
		double length = 0;
		for (int i = 1; i < sizes.size(); i++)
			length += ((Node) nodes.get(i)).getBranch().getLength();
		return length;
	}

	public double getLengthOfBranchs(int size) {
		double length = 0;
		for (int i = 1; i < sizes.size(); i++)
			if (size(i) == size) length += ((Node) nodes.get(i)).getBranch().getLength();
		return length;
	}

	/** @return the mean number of pairwise differences. */
	public double getPi() {
		double pi = 0;
		for (int i = 1; i < sizes.size(); i++)
			pi += (double) size(i) * (n - size(i)) * ((Node) nodes.get(i)).getBranch().getMutation();
		return pi / (n * (n - 1) / 2.0);
	}

	/** @return Watterson's estimate. */
	public double getTheta() {
		double a = 0;
		for (int i = 1; i < n; i++) a += 1.0 / i;
		return getNumOfMutations() / a;
	}
}
