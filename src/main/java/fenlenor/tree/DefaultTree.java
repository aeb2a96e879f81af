package fenlenor.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A basic implementation of Tree built on linked Nodes.
 */
public class DefaultTree implements Tree, Serializable {

	protected Node treeRoot;
	/**
	 * Read and cleared by updateSize; size and leafSize always recount and leave it as they found
	 * it.
	 */
	protected boolean needUpdateSize = true; //for counting leaf size
	protected final double[] doubleZero = new double[0];
	protected final int[] intZero = new int[0];
	/**
	 * When set, markTree and leafSize use this array instead of walking from the root.
	 */
	protected Node[] allNodes; // all the Nodes in an array for quick access
	protected List nodesList;
	protected boolean needSorting = true; // whether allNodes must be sorted by size before getNodes() returns it

	protected int ncount = 0;
	protected TreeUtility treeUtil = new TreeUtility();

	/**
	 * Creates a Tree.
	 */
	public DefaultTree() {
	}

	/**
	 * create tree based on the Node n.
	 * Assume the tree structure is not broken.
	 * This must be a root; otherwise, there's no global view.
	 */
	public DefaultTree(Node root) {
		this();
		setRoot(root);
	}

	/**
	 * Sets the mark of every node of the tree to mark.
	 */
	void markTree(int mark) {
		// With an array or list present, only their nodes are reset; nodes outside them keep their
		// marks.
		if ((allNodes == null) && (nodesList == null)) {
			treeUtil.markSubtree(mark, getRoot());
		} else if (allNodes != null) {
			int l = allNodes.length;
			for (int i = 0; i < l; i++)
				if (allNodes[i] != null)
					allNodes[i].setMark(mark);
		} else if (nodesList != null) {
			Iterator it = nodesList.iterator(); 
			while (it.hasNext()) {
				Node node = (Node) it.next();
				if (node != null)
					node.setMark(mark);
			}
		}
	}

	/**
	 * Returns the root of this tree.
	 */
	public Node getRoot() {
		return treeRoot;
	}

	/**
	 * Sets the root of this tree to newRoot.
	 * Calculate Size of the tree for number of sample.
	 */
	public void setRoot(Node root) {
		treeRoot = root;
		needUpdateSize = true;
		allNodes = null;
		nodesList = null;
		needSorting = true;
		fireChangeEvent();
		// Listeners are told before sizes are recomputed; the flag set above makes any size query
		// from them recount.
		updateSize();
	}

	/**
	 * Sets the root and keeps the given array of all nodes for quick access.
	 */
	public void setRoot(Node n, Node[] all) {
		// setRoot nulls allNodes, so the array must be stored after it.
		setRoot(n);
		this.allNodes = all;
	}

	public void setRoot(Node n, List list) {
		setRoot(n);
		this.allNodes = (Node[]) list.toArray(new Node[list.size()]);
	}

	/**
	 * force update of size when next time size is queried.
	 */
	public void setUpdateSize(boolean b) {
		needUpdateSize = b;
	}

	public void clear() {
		setRoot(null);
	}

	ChangeEvent event = new ChangeEvent("tree changed");
	transient ArrayList listener;

	/** fire an event "treeChanged" */
	protected void fireChangeEvent() {
		if (listener == null)
			return;
		Iterator it = listener.iterator();
		while (it.hasNext()) {
			ChangeListener ls = (ChangeListener) it.next();
			ls.stateChanged(event);
		}
	}

	public void addChangeListener(ChangeListener ls) {
		if (listener == null)
			listener = new ArrayList();
		listener.add(ls);
	}

	public void removeChangeListener(ChangeListener ls) {
		if (listener == null)
			return;
		listener.remove(ls);
	}

	/**
	 * @return the size of the root after updating sizes.
	 */
	public int leafCount() {
		return updateSize();
	}

	/**
	 * @return the number of nodes counted by the last size update.
	 */
	public int nodeCount() {
		updateSize();
		return ncount;
	}

	/**
	 * @return size of the root (summation of leafcount) after updating size.
	 */
	protected int updateSize() {
		if (getRoot() == null)
			return 0;
		if (needUpdateSize) {
			ncount = 0;
			// sizeCount uses no marks, so a node reachable through two parents is counted and
			// sized once per path.
			sizeCount(getRoot());
			setUpdateSize(false);
		}
		return getRoot().getSize();
	}

	/**
	 * Counts nodes and sets the size of each node:
	 * 1 for a tip, the sum of the children's sizes for an internal node.
	 */
	void sizeCount(Node node) {
		ncount++;
		if (node.getChildCount() == 0) {
			node.setSize(1);
		} else {
			int k = 0;
			for (int i = node.getChildCount() - 1; i >= 0; i--) {
				sizeCount(node.getChildAt(i));
				k += node.getChildAt(i).getSize();
			}
			node.setSize(k);
		}
	}

	StringBuffer treeString = new StringBuffer();

	/**
	 * Returns a string representation of this tree.
	 */
	public String toString() {
		// treeString is reused across calls, so it is emptied first.
		treeString.delete(0, treeString.length());
		treeString.append("\nThe Tree has " + size() + " nodes and " + 
				leafSize() + " leafs :\n");
		// size and leafSize leave marks set, so they are reset before printing; print then visits
		// each node once.
		if (getRoot() != null) {
			markTree(0);
			print(getRoot());
		}
		return treeString.toString();
	}

	void print(Node node) {
		if (node.getMark() != 0)
			return;
		treeString.append(node);
		for (int i = node.getChildCount() - 1; i >= 0; i--) {
			print(node.getChildAt(i));
		}
		node.setMark(1);
	}

	public static Comparator nodeSorter = new Comparator() {

		public int compare(Object o1, Object o2) {
			// Sizes are non-negative counts, so the subtraction cannot overflow. The order is
			// ascending by size.
			int k = ((Node) o1).getSize() - ((Node) o2).getSize();
			if (k < 0)
				return -1;
			else if (k == 0)
				return 0;
			else
				return 1;
		}

		public boolean equals(Object other) {
			return nodeSorter == other;
		}

	};

	/**
	 * @return  all nodes in an array, sorted by size.
	 */
	public Node[] getNodes() {
		if (allNodes != null) {
			// Sorts the stored array in place, once per setRoot, and returns the array itself
			// rather than a copy.
			if (needSorting)
				Arrays.sort(allNodes, nodeSorter);
			needSorting = false;
			return allNodes;
		}
		return null;
	}

	/**
	 * getNodes(int), getAllNodes and getLeafs all return this one list, which the next such call
	 * clears.
	 */
	ArrayList blist = new ArrayList();

	/**
	 * @return  all nodes in a list.
	 */
	public List getAllNodes() {
		return getNodes(-1);
	}

	/**
	 * @return a list of Nodes with size in the tree
	 * @ param size the size of nodes to be collected.
	 *  it returns all nodes with any size if size<0.
	 * O(n).
	 */
	public List getNodes(int size) {
		blist.clear();
		// Sizes are brought up to date first so the filter compares current values.
		updateSize();
		markTree(0);
		NodeOfSize(getRoot(), size);
		return blist;
	}

	public void NodeOfSize(Node node, int size) {
		if (node.getMark() != 0)
			return;
		if (node.getSize() == size || size < 0)
			blist.add(node);
		for (int i = 0; i < node.getChildCount(); i++) {
			NodeOfSize(node.getChildAt(i), size);
		}
		node.setMark(1);
	}

	/**
	 * @return all the leafs in a list
	 * O(n)
	 */
	public List getLeafs() {
		markTree(0);
		blist.clear();
		leafs(getRoot());
		return blist;
	}

	/**
	 * Collects the unmarked leafs below node into blist.
	 */
	void leafs(Node node) {
		if (node.getMark() != 0)
			return;
		if (node.getChildCount() == 0)
			blist.add(node);
		for (int i = node.getChildCount() - 1; i >= 0; i--) {
			leafs(node.getChildAt(i));
		}
		node.setMark(1);
	}

	/**
	 * copy of this tree, cloning every node
	 */
	public Tree getClone() {
		DefaultTree tree = new DefaultTree();
		tree.setRoot(cloneNode());
		return tree;
	}

	public Node cloneNode() {
		try {
			// A null root throws inside this try, so cloneNode then prints the trace and returns
			// null.
			Node treeRoot = getRoot().getClone();
			cloneMore(treeRoot, getRoot());
			return treeRoot;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	void cloneMore(Node cloned, Node original) {
		Node c, cc;
		// Nodes are cloned per path from the root, so a node with two parents is copied twice and
		// every clone has a single parent.
		for (int k = 0; k < original.getChildCount(); k++) {
			c = original.getChildAt(k);
			cc = c.getClone();
			cloned.addChild(cc);
			cloneMore(cc, c);
		}
	}

	int sampleSize = 0, nodeSize = 0;

	/**
	 * @return current leaf size of the tree
	 * This is always recounted.
	 * KLUDGE
	 */
	public int leafSize() {
		// The flag is forced on so leaves are always recounted. With allNodes a childless node
		// counts only if it has a parent, so a lone root gives 0; the walk below counts it as 1.
		boolean pending = needUpdateSize;
		needUpdateSize = true;
		if (needUpdateSize) {
			if (allNodes != null) {
				sampleSize = 0;
				for (int n = allNodes.length - 1; n >= 0; n--) 
					if (allNodes[n] != null && 
							allNodes[n].getParentCount() > 0 && allNodes[n].getChildCount() == 0)
				        sampleSize++;
			} else {
				sampleSize = 0;
				nodeSize = 0;
				if (getRoot() != null) {
					markTree(0);
					countTips(getRoot());
				}
			}
			needUpdateSize = pending;
		}
		return sampleSize;
	}

	void countTips(Node node) {
		if (node.getMark() != 0)
			return;
		nodeSize++;
		if (node.getChildCount() == 0)
			sampleSize++;
		for (int i = node.getChildCount() - 1; i >= 0; i--) {
			countTips(node.getChildAt(i));
		}
		node.setMark(1);
	}

	/**
	 * @return the number of nodes in the tree.
	 */
	public int size() {
		// Always recounts; the shared flag is restored afterwards so updateSize still sees it.
		if (getRoot() == null)
			return 0;
		boolean pending = needUpdateSize;
		needUpdateSize = true;
		if (needUpdateSize) {
			sampleSize = 0;
			nodeSize = 0;
			markTree(0);
			countTips(getRoot());
			needUpdateSize = pending;
		}
		return nodeSize;
	}
	
	// always 0
	public double height() {
		return 0.0;
	}

} // end of DefaultTree
