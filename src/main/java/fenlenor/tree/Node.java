package fenlenor.tree;

import fenlenor.element.Locus;

/**
 * The Node describes the basic Node in a topologic tree data structure.
 * A node may have many parents, with a Branch associated with each parent.
 */
public interface Node {

	/**
	 * DefaultNode starts this at 0, and its clone copies it.
	 */
	public double getTime();

	public void setTime(double time);
	
	/** Returns the number of parents in this node */
	public int getParentCount();

	/** Returns the parent at the index of parents list. */
	public Node getParentAt(int index);

	/** Adds parent to the parents list */
	public void addParent(Node parent);

	/** Removes the parent node from the parents list. */
	public boolean removeParent(Node parent);

	/** 
	 * Removes the parent node at the index of the parents list and  
	 * returns the removed parent or null if failed
	 */
	public Node removeParent(int index);

	/** Set the parent node at this index */
	public boolean setParentAt(int index, Node parent);

	/** Returns the index of the parents list for parent, -1 if parent not in list */
	public int indexOfParent(Node parent);

	/** Removes all of the elements from the parent list. The list will be empty after this call returns. */
	public void removeAllParent();

	/**
	 * Sets the first parent node of this Node. 
	 */
	public void setParent(Node parent);

	/** Returns the first parent node of this Node. */
	public Node getParent();

	/** 
	 * Returns The number of child elements in this node 
	 * On a normal tree, only leaf nodes have zero number of children.
	 */
	public int getChildCount();

	/** 
	 * Returns the child node at the index of the children list.
	 */
	public Node getChildAt(int index);

	/** 
	 * Removes the child at index and returns the child removed.
	 */
	public Node removeChild(int index);

	/** 
	 * Removes the node from the parent's list of children. 
	 * Return true if the operation successfully finished 
	 */
	public boolean removeChild(Node child);

	/** 
	 * Returns the index of the child in this node's children.
	 */
	public int indexOfChild(Node child);

	/**
	 * Replace the child with the given node at the child index.
	 * Return true if operation successfully done.
	 */
	public boolean setChildAt(int index, Node child);

	/**
	 * Adds child to this node by creating a cyclic reference.
	 */
	public void addChild(Node child);

	/** 
	 * Removes all of the elements from the list. 
	 * The list will be empty after this call returns. 
	 */
	public void removeAllChild();

	/** 
	 * Sets the name for this Node.
	 */
	public void setName(String name);

	/** Returns the name of this Node. */
	public String getName();


	/** 
	 * A node has nameID and name : 
	 * - nameID is the ID of this Node in a collection of Nodes.
	 * - name is the name of the Node which may or may not be unique.
	 */
	public int getNameID();

	/**
	 * @see Node#getNameID()
	 */
	public void setNameID(int a);


	/**
	 * Returns the branch to the parent at index.
	 */
	public Branch getBranch(int index);

	/**
	 * Returns the branch of this node, i.e. the branch to its first parent.
	 */
	public Branch getBranch();

	/**
	 * Returns the number of individuals below in that clade:
	 * <li> a tip has only one individual
	 * <li> an internal Node has as many individuals as the aggregation of the descendants
	 * <li> the root has as many as the sample size
	 */
	public int getSize();

	/**
	 * DefaultNode stores and returns the caller's array itself, so its clones share it.
	 */
	public int[] getSizes( );
	
	/**
	 * DefaultTree.updateSize overwrites this for every node it reaches, so a value set by hand
	 * lasts only until the next recount.
	 */
	public void setSize(int size);
	
	public void setSizes(int[] sizes);

	/** user information of the node. */
	public void setUserObject(Object object);

	/** user information pertained to the node. */
	public Object getUserObject();

	/** 
	 * The loci carried by this node.
	 */
	public Locus[] getChromosome();

	/**
	 * DefaultNode keeps the given array itself, so later changes show through every node and clone
	 * sharing it.
	 */
	public void setChromosome(Locus[] chrom);

	/**
	 * A local marking field for purpose local to methods.
	 */
	public void setMark(int mark);

	/**
	 * @see Node#setMark(int)
	 */
	public int getMark();

	/**
	 * The required information of the node such as Sequence or state, ...
	 */

	public void setContent(Object what);

	/**
	 * @see Node#setContent(Object)
	 */
	public Object getContent();
	/**
	 * The event number of this node.
	 */
	public int getEventNumber();

	/**
	 * Removes references to other nodes and resets the node's fields.
	 */

	public void clear();

	/**
	 * DefaultNode returns a new node with a fresh ID, its fields and its first branch copied, and
	 * no parents or children.
	 */
	public Node getClone();

} // interface Node
