package fenlenor.tree;

import java.util.List;

/**
 * Basic tree with root and many child nodes from each.
 */
public interface Tree {

	/** 
	 * The root of the tree
	 */
	public Node getRoot();

	/** 
	 * Set the root.
	 */
	public void setRoot(Node root);

	/** Empties the tree. */
	public void clear();

	/** 
	 * @return the number of leaves (tips) in the tree.
	 */
	public int leafSize();

	/** 
	 * @return the total number of nodes, both internal and external, in the tree.
	 */
	public int size();
	
	/** 
	 * @return all the external nodes (tips) in the tree.
	 */
	public List getLeafs();

	/** 
	 * @return nodes with the specified size in the tree.
	 * @param size is the size of nodes to be collected from the tree.
	 * @return it returns all nodes with any size if size<0.
	 */
	public List getNodes(int size);

	/** 
	 * @return all nodes (both tips and internal nodes) in the tree.
	 */
	public List getAllNodes();

	/**
	 * The height of the tree is measured in time from the root
	 */
	public double height();

	/**
	 * Copy the tree to a new tree.
	 */
	public Tree getClone();

	
	
} // class Tree
