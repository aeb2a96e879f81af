package fenlenor.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Marking, distances and re-rooting of trees linked through their first parents.
 */
public class TreeUtility implements Serializable {

	/** Sets mark on node and every node below it. */
	public void markSubtree(int mark, Node node) {
		node.setMark(mark);
		for (int i = 0; i < node.getChildCount(); i++)
			markSubtree(mark, node.getChildAt(i));
	}

	/** @return the length of the path between a and b through their most recent common ancestor. */
	public double distanceFromTree(Node a, Node b) {
		Map up = new IdentityHashMap();
		double d = 0;
		for (Node node = a; node != null; node = node.getParent()) {
			up.put(node, new Double(d));
			d += node.getBranch().getLength();
		}
		d = 0;
		Node node = b;
		for (; !up.containsKey(node); node = node.getParent())
			d += node.getBranch().getLength();
		return d + ((Double) up.get(node)).doubleValue();
	}

	/**
	 * Places a new root on the branch above node, at distance d from node, and sets it as the
	 * tree's root. An old root left with one child is removed.
	 */
	public void setRootAt(Tree tree, Node node, double d) {
		Node parent = node.getParent();
		if (parent == null)
			return;
		Node newRoot = new DefaultNode();
		double length = node.getBranch().getLength() - d;
		int mutation = 0;
		parent.removeChild(node);
		newRoot.addChild(node);
		node.getBranch().setLength(d);
		// Each link above is reversed, its branch data moving to the former parent.
		Node child = newRoot;
		for (Node current = parent; current != null;) {
			Node next = current.getParent();
			double nextLength = current.getBranch().getLength();
			int nextMutation = current.getBranch().getMutation();
			if (next != null)
				next.removeChild(current);
			child.addChild(current);
			current.getBranch().setLength(length);
			current.getBranch().setMutation(mutation);
			length = nextLength;
			mutation = nextMutation;
			child = current;
			current = next;
		}
		Node oldRoot = child;
		if (oldRoot.getChildCount() == 1) {
			Node above = oldRoot.getParent();
			Node below = oldRoot.getChildAt(0);
			Branch b = below.getBranch();
			b.setLength(b.getLength() + oldRoot.getBranch().getLength());
			b.setMutation(b.getMutation() + oldRoot.getBranch().getMutation());
			oldRoot.removeChild(below);
			above.removeChild(oldRoot);
			above.addChild(below);
		}
		tree.setRoot(newRoot);
	}

	/** Roots the tree at the middle of its longest leaf-to-leaf path. */
	public void rootAtMidPoint(Tree tree) {
		List leaves = new ArrayList();
		collectLeaves(tree.getRoot(), leaves);
		Node u = null, v = null;
		double max = -1;
		for (int i = 0; i < leaves.size(); i++)
			for (int j = i + 1; j < leaves.size(); j++) {
				double d = distanceFromTree((Node) leaves.get(i), (Node) leaves.get(j));
				if (d > max) {
					max = d;
					u = (Node) leaves.get(i);
					v = (Node) leaves.get(j);
				}
			}
		if (u == null)
			return;
		// The middle lies on u's way up to the common ancestor, or else on v's.
		if (!rootOnWayUp(tree, u, v, max / 2))
			rootOnWayUp(tree, v, u, max / 2);
	}

	private boolean rootOnWayUp(Tree tree, Node from, Node other, double half) {
		double d = 0;
		for (Node node = from; node.getParent() != null && !isAncestor(node, other); node = node.getParent()) {
			double length = node.getBranch().getLength();
			if (d + length >= half) {
				setRootAt(tree, node, half - d);
				return true;
			}
			d += length;
		}
		return false;
	}

	private boolean isAncestor(Node node, Node other) {
		for (; other != null; other = other.getParent())
			if (other == node)
				return true;
		return false;
	}

	private void collectLeaves(Node node, List leaves) {
		if (node.getChildCount() == 0)
			leaves.add(node);
		for (int i = 0; i < node.getChildCount(); i++)
			collectLeaves(node.getChildAt(i), leaves);
	}
}
