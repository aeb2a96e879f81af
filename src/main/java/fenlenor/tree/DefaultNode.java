package fenlenor.tree;

import fenlenor.element.Locus;
import fenlenor.util.TextUtility;

import java.io.Serializable;

/**
 * A simple node in a tree data structure.
 * @see Node
 */
public class DefaultNode implements Node, Cloneable, Serializable {

  /**
   * Children fill child[0..nextChild-1] and the slots after them are null. Parents follow the same
   * rule with nextParent.
   */
  private Node[] child;
  private Node[] parent;  // can be more than one parent in a non-fixed number
  private Object userObject;
  private int nextChild = 0;
  private int nextParent = 0;
  private String name;
  /**
   * Kept as long as parent, so getBranch(i) exists for each parent index i. Only the parent array
   * shifts on removal; branch entries stay at their indices.
   */
  private Branch[] branch;
  private int size;
  private int[] sizes;
  private Object content;
  private int eventNumber;
  /**
   * Class-wide counter read only by the constructor; IDs rise by one for each node created, clones
   * included.
   */
  private static int nextID; // each Node has an ID
  private final int ID;  
  private int mark = 0;
  protected Locus[] chromosome;
  protected int nameID;
  private double time;

  
  /**
   * Creates a Node with no children nor parent.
   */
  public DefaultNode() {
    // Two child slots fit a binary node without growing; parent and branch start at one slot and
    // grow together in addParent.
    child = new Node[2];
    parent = new Node[1];
    branch = new Branch[1]; 
    branch[0] = new DefaultBranch();
    ID = nextID++; 
    // nameID stays -1 until setNameID is called.
    nameID = -1;  
    time = 0;
  }
  
  
  
  /**
   * Copies the fields and the first branch of this node into a new node,
   * without children or parents.
   */
  public Node getClone() {
     // The clone gets a fresh ID and no links; DefaultTree.cloneMore adds the children afterwards.
     DefaultNode newNode = new DefaultNode();
     newNode.getBranch().setLength(getBranch().getLength());
     newNode.getBranch().setMutation(getBranch().getMutation());
     newNode.getBranch().setName(getBranch().getName());
     newNode.getBranch().setSize(getBranch().getSize());
     newNode.getBranch().setWeight(getBranch().getWeight());
     newNode.getBranch().setUserObject(getBranch().getUserObject());
     
     // These setters only store the reference, so chromosome, sizes, content and user object are
     // shared with the clone, not copied.
     newNode.setChromosome(getChromosome());
     newNode.setContent(getContent());
     newNode.setEventNumber(getEventNumber());
     newNode.setMark(getMark());
     newNode.setName(getName());
     newNode.setNameID(getNameID());
     newNode.setSize(getSize());
     newNode.setSizes(getSizes());
     newNode.setTime(getTime());
     newNode.setUserObject(getUserObject());
   
     return newNode;
  }



  public double getTime() {
   return time;
  }
  public void setTime(double time) {
     this.time = time;
  }
  
  /**
   * Creates a Node with a name and no children nor parent
   */
  public DefaultNode(String name) {
    this();
    setName(name);
  }

  /**
   * Adds newChild to this Node and add this Node as the parent of newChild.
   */
  public void addChild(Node newChild) {
    // Capacity grows by one slot at a time, copying the whole array each time.
    if (nextChild == child.length)
      child = growNodeArray(child);
    child[nextChild++] = newChild;
    // Registers the back link, so callers must not also call addParent, or this node would appear
    // twice among newChild's parents.
    newChild.addParent(this);
  }

  /**
   * Replaces newChild with the child at index.
   */
  public boolean setChildAt(int index, Node newChild) {
    // An index equal to the child count appends instead of replacing.
    if (index == nextChild) {
      addChild(newChild);
      return true;
    }
    else if (indexOf(child, newChild) >= 0)
      return false;

    // The slot is overwritten before oldChild is told, so its callback into removeChild finds
    // nothing and leaves the array unshifted.
    Node oldChild = child[index];
    child[index] = newChild;
    oldChild.removeParent(this);
    newChild.addParent(this);
    return true;
  }

  /**
   * Returns the current number of children of this Node.
   */
  public int getChildCount() {
    return nextChild;
  }

  /**
   * Removes the oldChild node in the children list and returns true if
   * the node has successfully removed; false otherwise.
   */
  public boolean removeChild(Node oldChild) {
    // oldChild.removeParent calls back into removeChild; that second removal finds nothing, which
    // ends the recursion.
    if (remove(child, oldChild)) {
      nextChild--;
      oldChild.removeParent(this);
      return true;
    }
    return false;
  }

  /**
   * Removes the child node at index and return the node or null if
   * there's no node at index.
   */
  public Node removeChild(int index) {
    Node removed;
    int n = getChildCount();
    if (index >= 0 && index < n) {
      removed = child[index];
      for (int i = index; i < n - 1; i++)
        child[i] = child[i + 1];
      child[n - 1] = null;
      nextChild--;
      // The slot is already cleared, so the callback into removeChild finds nothing and the count
      // drops only once.
      removed.removeParent(this);
      return removed;
    }
    return null;
  }

  /**
   * Removes all the children of this Node.
   */
  public void removeAllChild() {
    // Walking down from the last child keeps each callback's shift from moving an entry not yet
    // visited. The count is reset at the end whatever the callbacks did.
    for (int i = nextChild - 1; i >= 0; i--) {
      if (child[i] != null) {
        child[i].removeParent(this);
        child[i] = null;
      }
    }
    nextChild = 0;
  }

  /**
   * Returns the index of node in the children list; -1 if node doesn't
   * belong to the children list of this Node.
   */
  public int indexOfChild(Node node) {
    return indexOf(child, node);
  }

  /**
   * Returns the child node at index; null if the slot at index is empty.
   */
  public Node getChildAt(int index) {
    return child[index];
  }

  public int getParentCount() {
    return nextParent;
  }

  /**
   * Returns the index of node in the parent list; -1 if node doesn't
   * belong to the parent list of this Node.
   */
  public int indexOfParent(Node node) {
    return indexOf(parent, node);
  }

  /** 
   * Remove all references to all other non-NULL nodes in the Tree.
   * If these nodes have possible cyclic references, have to remove them from the parent level.
   */
  public void removeAllParent() {
    // must remove parentCount from the last index otherwise this won't work!
    for (int i = nextParent - 1; i >= 0; i--) {
      // The slot is emptied and the count dropped before removed is told, so its callback into
      // removeParent finds nothing and does not decrement again.
      Node removed = parent[i];
      parent[i] = null;
      nextParent--;
      removed.removeChild(this);
    }
  }

  /**
   * Adds newParent to the parent list of this Node, growing the parent
   * and branch arrays when full.
   */
  public void addParent(Node newParent) {
    // Growing parent also grows branch to the same length and fills the new slot with a fresh
    // branch.
    if (nextParent == parent.length) {
      parent = growNodeArray(parent);
      Branch[] tmp = branch;
      branch = new DefaultBranch[parent.length];
      System.arraycopy(tmp, 0, branch, 0, tmp.length);
      branch[parent.length - 1] = new DefaultBranch();
    }
    parent[nextParent++] = newParent;
  }

  /**
   * Sets the parent node of this Node.
   */
  public void setParent(Node newParent) {
    setParentAt(0, newParent);
  }

  /**
   * Returns the parent of this node or null if this Node has no parent.
   */
  public Node getParent() {
    // Null when there is no parent, since every removal clears the freed slot.
    return parent[0];
  }

  /**
   * Replaces newParent with the parent at index.
   */
  public boolean setParentAt(int index, Node newParent) {
    if (index < nextParent) {
      if (indexOf(parent, newParent) >= 0)
        return false;
      // newParent.addChild's callback appends newParent, which then takes the old parent's slot
      // before oldParent is told, so oldParent's callback into removeParent finds nothing.
      Node oldParent = parent[index];
      newParent.addChild(this);
      parent[index] = parent[--nextParent];
      parent[nextParent] = null;
      oldParent.removeChild(this);
    }
    else
      newParent.addChild(this);
    return true;
  }

  /**
   * Removes the oldParent node in the parent list and returns true if
   * the operation has successfully completed; false otherwise.
   */
  public boolean removeParent(Node oldParent) {
    // Returns what oldParent.removeChild reports. When this call is itself the parent's callback,
    // that is false even though the link was removed.
    if (remove(parent, oldParent)) {
      nextParent--;
      return oldParent.removeChild(this);
    }
    return false;
  }

  /**
   * Removes the parent at index. Returns a reference to the removed
   * node or null if no action occurs.
   */
  public Node removeParent(int index) {
    Node removed;

    // An index outside the current parent count returns null and changes nothing.
    if (index < 0 || index >= getParentCount())
      return null;
    else {
      removed = remove(parent, index);
      if (removed != null) {
        nextParent--;
        removed.removeChild(this);
      }
    }
    return removed;
  }

  /**
   * Returns the parent node at index.
   */
  public Node getParentAt(int index) {
    return parent[index];
  }

  /**
   * Sets the name for this Node.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Returns the name of this Node.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns a string representation of this tree node.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("ID=" + getID() + 
        " " + getSize() + " " + 
        "Event=" + getEventNumber() + " " + "Parent=" + getParentCount());
    
    for (int i = 0; i < getParentCount(); i++) {
        // Every parent and child must be a DefaultNode for these casts, and each parent index
        // needs its branch.
        sb.append((i==0 ? " ID=" : "")
            + ((DefaultNode)getParentAt(i)).getID() + "(" + getBranch(i).getMutation() + "," +
              TextUtility.df3.format(getBranch(i).getLength()) + "," +
              TextUtility.df2.format(getBranch(i).getWeight()) + ") "
 
            );
    }
 
    sb.append(" Child=" + getChildCount());
    for (int i=0; i< getChildCount(); i++) {
      sb.append((i == 0 ? " ID=" : "")+" "+((DefaultNode)getChildAt(i)).getID());
    }
    sb.append("\n");
    
    return sb.toString();
  }

  /**
   * Removes all links to children and parents and resets the name,
   * user object, mark and event number.
   */
  public void clear() {
    // Children are detached before parents; the callbacks also update the neighbours' own lists.
    removeAllChild();
    removeAllParent();
    setName(null);
    setUserObject(null);
    setMark(0); // 0 if not visit
    setEventNumber(0);
  }

  /****
   * Drops the child and parent references without notifying them, keeping
   * the branches, and resets event number, name and size.
   */
  public void  fastClear() {
    // Neighbours are not told and still point to this node, so use this only when they are
    // discarded or cleared as well. Branches, mark and array capacity are kept.
    int i = getChildCount();
    while (i-- > 0) 
      child[i] = null;
    i = getParentCount();
    while (i-- > 0)
      parent[i] = null;
    nextChild = 0;
    nextParent = 0;
    setEventNumber(0);
    setName(null);
    setSize(0);
  }
  
  
  

  /**
   * Stores the given user object in this Node.
   */
  public void setUserObject(Object userObject) {
    this.userObject = userObject;
  }

  /**
   * Returns the Object stored in this Node.
   */
  public Object getUserObject() {
    return userObject;
  }

  /**
   * Stores the given content in this Node.
   */
  public void setContent(Object content) {
    this.content = content;
  }

  /**
   * Returns the content stored in this Node.
   */
  public Object getContent() {
    return content;
  }

  /**
   * get/set method.
   * The event number of this node.
   */
  public void setEventNumber(int number) {
    eventNumber = number;
  }

  public int getEventNumber() {
    return eventNumber;
  }
  
  public int getID() {
    return ID;
  }

  /**
   * Sets the mark used by traversals.
   */
  public void setMark(int mark) {
    this.mark = mark;
  }

  public int getMark() {
    return mark ;
  }

  /**
   * Return true if this node is an ancestor of node.
   */
  public boolean isAncestorOf(Node node) {
     // A node counts as its own ancestor. Only the first parent is followed at each step, so
     // ancestry through a second parent is not found.
     if (node == null)
       return false;
     else if (node == this)
       return true;
     else
       for (; node.getParentCount() > 0; node = node.getParentAt(0))
         if (node.getParentAt(0) == this)
           return true;
     return false;
   }

  public Branch getBranch(int index) {
    return branch[index];
  }

  public Branch getBranch() {
    return branch[0];
  }

  public int getSize() {
      return size;
  }
  public int[] getSizes() {
      return sizes;
  }
  public void setSize(int size) {
      this.size = size;
  }
  public void setSizes(int[] sizes) {
      this.sizes = sizes;
  }
  
  
  /**
   * Grows by exactly one slot; for example a 2-slot child array becomes 3 slots on the third
   * addChild.
   */
  static public Node[] growNodeArray(Node[] nodes) {
    Node[] tmp = nodes;
    nodes = new Node[nodes.length + 1];
    System.arraycopy(tmp, 0, nodes, 0, tmp.length);
    return nodes;
  }

  /**
   * Shifts later entries left and nulls the last slot; the caller must decrement its own count. A
   * null node is never removed.
   */
  static public boolean remove(Node[] nodes, Node node) {
    if (node == null)
      return false;
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i] == node) {
        for (int k = i; k < nodes.length - 1; k++)
          nodes[k] = nodes[k + 1];
        nodes[nodes.length - 1] = null;
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null for an out-of-range index or an empty slot. As with the other remove, the caller
   * adjusts its count.
   */
  static public Node remove(Node[] nodes, int index) {
    Node removed;

    if (index < 0 || index >= nodes.length || nodes[index] == null)
      return null;
    else {
      removed = nodes[index];
      for (int i = index; i < nodes.length - 1; i++)
        nodes[i] = nodes[i + 1];
      nodes[nodes.length - 1] = null;
    }
    return removed;
  }

  /**
   * Searches the whole capacity from the end, so a null query matches the last empty slot.
   */
  static public int indexOf(Node[] nodes, Node node) {
    for (int i = nodes.length; i-- > 0;)
      if (nodes[i] == node)
        return i;
    return -1;
  }


  public Locus[] getChromosome() {
    return chromosome;
  }
  public void setChromosome(Locus[] chrom) {
       chromosome = chrom;
  }
  
  
  public int getNameID() {
    return nameID;
  }
  public void setNameID(int a) {
    nameID = a;
  }


  
} // end of DefaultNode
