package fenlenor.process;

import fenlenor.util.ObjectPoolAdapter;

import java.io.Serializable;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.ListIterator;

public class CompatibleSetCollection extends LinkedList implements Serializable {
  protected int[] component;
  protected int[] pair = new int[2];
  private CompatibleSet_Pool cpool = new CompatibleSet_Pool();

  private int startingNumberOfConstraints;

  public CompatibleSetCollection() {
  }

  public void clear() {
    while (size() > 0) {
      // Each element goes back to the pool before it is unlinked, so later searches can reuse it.
      cpool.release(get(0));
      remove(0);
    }
    super.clear();
    clearJoinableSet();
  }

  public boolean findCompatibleSet(Partition part) {
    clear();
    // With no parts at all, or a constraint that has no candidate part, no compatible set can
    // exist.
    if (part.getPartNumber()==0) return false;
    int i = part.getConstraintNumber();
    while (--i >= 0) {
      if (part.getPartNumber(i) == 0) return false;
    }
    setLines(part.getLineNumber(), part.getLines());
    startingNumberOfConstraints = part.getConstraintNumber();

    setupConstraint(part.getConstraintNumber());
    // This buffer is reused when it is large enough. During the search it holds the component
    // chosen for each constraint.
    if (component == null || component.length < getConstraintNumber()) {
      component = new int[getConstraintNumber()];
    }
    // scan all constraints and find those compatible sets
    allCompatibleSets(part, 0);

    if (size() > 0) {
      ListIterator it = listIterator();
      // set up joinable set for each comptaible set
      clearJoinableSet();
      // The collection's joinable pairs are the union over all of its sets.
      while (it.hasNext()) {
        CompatibleSet aSet = (CompatibleSet) it.next();
        setJoinableSet(aSet);
        addJoinableSet(aSet);
      }
      return true;
    }
    return false;
  }

  /**
   * Depth-first search that picks one component per constraint. Each full compatible choice is
   * handed to a pooled CompatibleSet.
   */
  void allCompatibleSets(Partition partition, int nc) {
    int i = partition.getPartNumber(nc);
    while (--i >= 0) {
      component[nc] = partition.getPartition(nc, i);
      int n = nc;
      while (--n >= 0) {
        // Overlapping components are allowed only when the earlier one is a strict subset of this
        // one. A partial overlap or an identical component rejects this choice, while disjoint
        // components always pass.
        if ( (component[nc] & component[n]) != 0) {
          if ( (component[nc] | component[n]) != component[nc]
              || component[nc] == component[n]) {
            break;
          }
        }
      }
      if (n < 0) { // component i is compatible with all other components
        if (nc < getConstraintNumber() - 1) {
          allCompatibleSets(partition, nc + 1);
        }
        else {
          CompatibleSet cset = (CompatibleSet) cpool.borrow();
          cset.setPartitions(component);
          add(cset);
        }
      }
    }
  }

  public void print() {
    print(1000);
  }

  public void print(int max) {
    ListIterator it = listIterator();
    int nn = 0;
    while (it.hasNext()) {
      CompatibleSet a = (CompatibleSet) it.next();
      nn++;
      print(a);
      if (nn==max) {
        break;
      }
    }
  }

  void print(CompatibleSet a) {
    int l = 0;
    int k = 0;
    int j;
    int i;
    int[] parts = a.getPartitions();
    for (j = 0; j < startingNumberOfConstraints; j++) {
      if (isConstraintAlive(j)) {
        l = 0;
        for (i = 0; i < getLineNumber(); i++) {
          k = ( (parts[j] & (1 << i)) != 0) ? 1 : 0;
          System.out.print(k + " ");
          l += k * lineSize[i];
        }
        System.out.println(" Size=" + l);
      }
    }
    if (l > 0) {
      System.out.println(" ");
    }
  }

  protected BitSet allJoinableSet = new BitSet();

  public int getJoinableNumber() {
    int i;
    int k = 0;
    for (i = allJoinableSet.length() - 1; i >= 0; i--) {
      k += allJoinableSet.get(i) ? 1 : 0;
    }
    return k;
  }

  public boolean isJoinable(int a, int b) {
    return allJoinableSet.get(hashcode(a, b));
  }

  /**
   * Triangular index of an unordered pair of distinct lines: (0,1)->0, (0,2)->1, (1,2)->2,
   * (0,3)->3. It matches the order getJoinablePair walks, with j outer and i<j inner.
   */
  int hashcode(int i, int j) {
    int large = (i > j) ? i : j;
    int small = (i > j) ? j : i;
    return (large * (large - 1) / 2) + small;
  }

  /**
   * update the set after joining line a and b, a < b
   * @param a = an integer, identifying one line
   * @param b = an integer, identifying another line
   * @return boolean
   */
  public boolean updateJoining(int a, int b) {
    // A pair that no set allows leaves the collection and line sizes unchanged.
    if (!isJoinable(a, b)) {
      return false;
    }
    // b must be the larger index, because updateLines removes the larger line and removeBit below
    // removes b.
    updateLines(a, b); // update lines
    int pos = hashcode(a, b);
    ListIterator it = listIterator();
    clearJoinableSet(); // clear the set
    while (it.hasNext()) {
      CompatibleSet cSet = (CompatibleSet) it.next();
      // Sets that forbid this join are dropped and returned to the pool.
      if (!cSet.isJoinable(pos)) {
        it.remove();
        cpool.release(cSet);
        continue;
      }
      removeBit(cSet, b);
      setJoinableSet(cSet);
      addJoinableSet(cSet);
    }
    return true;
  }

  /**
   * Returns the kth joinable pair (counting from 0) as (i, j) with i<j, or (0, 0) when kth is at
   * or above the count. The array is shared and overwritten on the next call.
   */
  public int[] getJoinablePair(int kth) {
    int i, j, k, n;
    pair[0] = 0;
    pair[1] = 0;
    if (kth > getJoinableNumber()) {
      return pair;
    }
    k = 0;
    n = 0;
    for (j = 1; j < getLineNumber(); j++) {
      for (i = 0; i < j; i++) {
        n += allJoinableSet.get(k) ? 1 : 0;
        if (n - 1 == kth) {
          pair[0] = i;
          pair[1] = j;
          return pair;
        }
        k++;
      }
    }
    return pair;
  }

  void clearJoinableSet() {
    int i;
    for (i = allJoinableSet.length() - 1; i >= 0; i--) {
      allJoinableSet.clear(i);
    }
  }

  void addJoinableSet(CompatibleSet a) {
    allJoinableSet.or(a.getJoinableSet());
  }

  /**
   * constraints[i] tells whether constraint i takes part in the search; a set whose component for
   * it has shrunk to one line holds 0 there instead. nConstraints counts the true entries, while
   * loops still run up to startingNumberOfConstraints.
   */
  protected boolean[] constraints;
  protected int nConstraints;

  boolean isConstraintAlive( int i) {
    return constraints[i];
  }

  void setConstraint(int ith) {
    if (!constraints[ith]) {
      constraints[ith] = true;
      nConstraints++;
    }
  }

  int getConstraintNumber() {
    return nConstraints;
  }

  void removeConstraint(int ith) {
    if (constraints[ith]) {
      constraints[ith] = false;
      nConstraints--;
    }
  }

  /**
   * Marks every pair whose merge keeps this set valid: for each alive constraint, the lines of its
   * component lying outside earlier overlapping components, plus lines in no component. For
   * example, with 4 lines and components 0011 then 0111, only (0,1) becomes joinable.
   */
  void setJoinableSet(CompatibleSet a) {
    int i, j, c, ks;
    a.clearJoinableSet();
    int[] parts = a.getPartitions();
    ks = 0;
    int unUsed = 0;
    for (i = 0; i < getLineNumber(); i++) {
      // Mask of the low getLineNumber() bits; 4 lines give 1111.
      unUsed = (unUsed << 1) + 1;
    }
    for (int kth = 0; kth < startingNumberOfConstraints; kth++) {
      if (!isConstraintAlive(kth)) {
        continue;
      }
      ks |= parts[kth]; // some of component is used in previous constraints
      int d = 0;
      for (j = kth; --j >= 0; ) { // scan previous constraints
        if (!isConstraintAlive(j) || (parts[kth] & parts[j]) == 0) {
          continue;
        }
        d |= parts[j]; // some of the part is used previous
      }
      // turn on any bit in a that can be joined with set c
      c = (parts[kth] ^ d);
      updateJoinableSet(c, a);
    }
    // take care of those component not used in all previous constraints;
    // also, those parts of component used in previous constraints
    unUsed ^= ks;
    updateJoinableSet(unUsed, a);
  }

  void updateJoinableSet(int c, CompatibleSet a) {
    for (int i = 0; i < getLineNumber(); i++) {
      if ( (c & 1 << i) != 0) {
        for (int j = i + 1; j < getLineNumber(); j++) {
          if ( (c & 1 << j) != 0) {
            a.setJoinable(hashcode(i, j));
          }
        }
      }
    }
  }

  // remove the bit of line from the compatible set
  // line is the location of the bit removed.
  void removeBit(CompatibleSet a, int bit) {
    // Deletes line bit from every alive component and shifts higher lines down by one, so bit=2 on
    // 1101 gives 101. bit must be at least 1, and updateJoining passes the larger index. A
    // component left with one line or none is emptied, so it no longer restricts this set, while
    // the constraint stays for the other sets.
    int i, mask;
    for (i = 1, mask = 1; i < bit; i++) {
      mask = (mask << 1) + 1; // keep bits that is before bit
    }
    int[] parts = a.getPartitions();
    for (i = 0; i < startingNumberOfConstraints; i++) {
      if (!isConstraintAlive(i)) {
        continue;
      }
      int m = mask & parts[i];
      parts[i] = (int) ((parts[i] & 0xFFFFFFFFL) >>> (bit + 1) << bit);
      parts[i] |= m;
      if (numbBits(parts[i], getLineNumber()) <= 1) {
        parts[i] = 0;
      }
    }
  }

  int numbBits(int c, int len) {
    int i, k;
    k = 0;
    for (i = 0; i < len; i++) {
      k += ( (c & (1 << i)) != 0) ? 1 : 0;
    }
    return k;
  }

  protected int nlines;
  /**
   * Lines are bit positions in int components, so there can be at most 32 lines.
   */
  protected int[] lineSize = new int[32];

  /**
   * Folds the larger line's size into the smaller one and closes the gap, which keeps lineSize
   * aligned with the renumbered bits.
   */
  void updateLines(int ii, int jj) {
    int i = ( (ii < jj) ? ii : jj);
    int j = ( (ii < jj) ? jj : ii);
    lineSize[i] += lineSize[j];
    int k = getLineNumber();
    for (i = j; i < k - 1; i++) {
      lineSize[i] = lineSize[i + 1];
    }
    lineSize[k - 1] = 0;
    setLineNumber(k - 1);
  }

  void setLines(int len, int[] lsize) {
    setLineNumber(len);
    for (int i = 0; i < getLineNumber(); i++) {
      lineSize[i] = lsize[i];
    }
  }

  int[] getLines() {
    return lineSize;
  }

  void setLineNumber(int nLines) {
    nlines = nLines;
  }

  int getLineNumber() {
    return nlines;
  }

  /**
   * Marks the first ConstraintNumber constraints alive and clears the rest of a reused array.
   */
  void setupConstraint(int ConstraintNumber) {
    nConstraints = ConstraintNumber;
    if (constraints == null || constraints.length < nConstraints) {
      constraints = new boolean[nConstraints];
    }
    for (int i = 0; i < constraints.length; i++) {
      if (i < nConstraints) {
        constraints[i] = true;
      }
      else {
        constraints[i] = false;
      }
    }
  }

  class CompatibleSet_Pool extends ObjectPoolAdapter {
    public Object construct() {
      return new CompatibleSet();
    }

    public CompatibleSet_Pool() {
    }
  }

}
