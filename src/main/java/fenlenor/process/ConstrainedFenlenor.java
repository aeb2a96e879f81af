/*
 * Samples coalescent genealogies that must contain clades of given sizes with given nesting, by
 * repeated rejection. generateGenealogy calls topologyConstrained to grow a random Kingman tree,
 * and the last monitorSize joins are steered through a CompatibilityTester so the requested clade
 * sizes stay reachable. sortingNodes then groups internal nodes by size, and
 * matchNonSingletonRelation searches for a choice of candidate nodes that meets the share
 * relations. assignMatchingBranch labels those nodes and the singleton leaves. Any failed step
 * discards the tree and the loop starts over; size, loc and index are shared between these steps
 * and rewritten on every attempt.
 */
package fenlenor.process;

import fenlenor.parameter.ConstraintSet;
import fenlenor.parameter.MonitorSize;
import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.tree.DefaultGenealogy;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.DefaultTree;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;
import fenlenor.util.Enumerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ConstrainedFenlenor extends fenlenor.process.KingmanFenlenor {
  private static final String[] parameters = {
      "Theta", "SampleSize", "ConstraintSet", "MonitorSize"};

  /**
   * size holds one working count per non-singleton class: first the target clade size copied from
   * original, then, after sortingNodes, the number of candidate internal nodes of that size.
   */
  protected int[] size;
  /**
   * Target clade size of each non-singleton class, in nonSingletonSize order; copied back into
   * size at the start of every attempt.
   */
  protected int[] original;
  /**
   * Once the number of lineages falls to monitorSize or below, joins are chosen by the tester
   * instead of uniformly at random.
   */
  protected int monitorSize = 5;
  int[] index; // this is used as the buffer
  /**
   * loc[k] is the position in treeNodes of the first internal node whose size equals class k's
   * size, so loc[k] + index[k] is the node chosen for class k.
   */
  int[] loc;
  int[] trans;

  Integer[] intNumber;
  /**
   * After sortingNodes, location[s] and number[s] give the first position and the count of tree
   * nodes of size s.
   */
  int[] location = intZero;
  int[] number = intZero;
  int offset = 0;
  protected Enumerator nr = new Enumerator();
  protected Constraint.Size[] nonSingletonSize;
  protected Constraint.Size[] allSize;
  protected Constraint.Size[] tmpSize;
  protected Constraint.Relation[] nonSingletonRelation;
  protected Constraint.Relation[] singletonRelation;
  protected Constraint constraint = new Constraint();

  boolean hasSameSize = false;
  protected boolean force;
  protected int Nrun;

  public ConstrainedFenlenor() {

    pset.clear();
    pset.allowParameter(parameters);

    setParameter(new Theta(1.0));
    setParameter(new SampleSize(20));
    setParameter(new MonitorSize(8));

    // a default constraint
    Collection list = new ArrayList();
    list.add(new Constraint.Size(1, 5, 1));
    list.add(new Constraint.Size(2, 13, 3));
    list.add(new Constraint.Size(3, 18, 1));
    list.add(new Constraint.Relation(1, 2, 0));

    setParameter(new ConstraintSet(list));
  }

  /**
   * @param e ParameterEvent
   */
  public void parameterChanged(ParameterEvent e) {
    Parameter a = (Parameter)e.getSource();
    if (a.getName().equals("Theta")) { // theta is changed
      theta = ( (Double) a.getValue()).doubleValue();
      return;
    }
    if (a.getName().equals("SampleSize")) {
      nseq = ( (Integer) a.getValue()).intValue();
      eventCount = nseq - 1;
      // The arrays are rebuilt only when their length changes, which is the only case in which
      // nseq, and so the rates, differ.
      if (times.length != eventCount + 1) {
        times = new double[eventCount + 1];
        rates = new double[eventCount + 1];
        for (int i = 0; i < eventCount; i++) {
          // rates[k] is the pairwise coalescence rate n(n-1)/2 for n = nseq - k + 1 lineages; for
          // nseq = 4 this gives rates[1] = 6, rates[2] = 3, rates[3] = 1, with rates[0] left at 0.
          rates[i + 1] = 0.5 * (nseq - i) * (nseq - i - 1);
        }
        rates[0] = 0;
      }
      return;
    }

    if (a.getName().equals("ConstraintSet")) {
      setConstraint(a.getValue());
      return;
    }
    if (a.getName().equals("MonitorSize")) {
      monitorSize = ( (Integer) a.getValue()).intValue();
      return;
    }
  }

  /**
   * A Collection replaces the entries of the current Constraint, while a Constraint object
   * replaces the reference; either way every derived array below is recomputed from it.
   */
  public void setConstraint(Object cc) {
    if (cc instanceof Collection) {
      constraint.clear();
      constraint.add((Collection) cc);
    }
    if (cc instanceof Constraint) {
      constraint = (Constraint) cc;
    }
    trans = constraint.removeRedundancy();
    allSize = constraint.getAllSize();
    nonSingletonSize = constraint.getNonSingletonSize();
    // Relation numbers minus offset index the non-singleton arrays: with five classes of which two
    // are non-singleton, offset is 4, so class numbers 4 and 5 map to indexes 0 and 1.
    offset = allSize.length - nonSingletonSize.length + 1;
    hasSameSize = false;
    if (debug) {
      System.out.println(constraint);
    }
    original = new int[nonSingletonSize.length];
    size = new int[nonSingletonSize.length];
    for (int i = 0; i < nonSingletonSize.length; i++) {
      original[i] = nonSingletonSize[i].size;
      // Only neighbouring equal sizes are detected; the flag makes matchNonSingletonRelation skip
      // choices that put one node into two classes.
      if (i > 0) {
        if (original[i] == original[i - 1]) {
          hasSameSize = true;
        }
      }
    }
    nonSingletonRelation = constraint.getNonSingletonRelation();
    // An exclusion (share 0) between two non-singleton classes is matched with them.
    List rel = new ArrayList(Arrays.asList(nonSingletonRelation));
    Constraint.Relation[] all = constraint.getAllRelation();
    for (int i = 0; i < all.length; i++) {
      if (all[i].shareSize == 0 && all[i].numberA >= offset && all[i].numberB >= offset) {
        rel.add(all[i]);
      }
    }
    nonSingletonRelation = (Constraint.Relation[]) rel.toArray(new Constraint.Relation[rel.size()]);
    singletonRelation = constraint.getSingletonRelation();

    // One Integer per class number, 0 for the root up to constraint.size(), used as node labels.
    intNumber = new Integer[constraint.size() + 1];
    for (int i = 0; i < intNumber.length; i++) {
      intNumber[i] = new Integer(i);
    }

    loc = new int[nonSingletonSize.length];
    index = new int[nonSingletonSize.length];
    tmpSize = new Constraint.Size[allSize.length];
  }

  int mm = 200;

  ArrayList singletonBranchList;
  int[] slist;

  public Genealogy generateGenealogy() {
    boolean OK;
    nTop = 0;
    nDetail = 0;
    // nTop counts tree attempts and nDetail counts attempts that passed the topology step and
    // needed relation matching; both keep growing until a tree is accepted.
    while (++nTop > 0) {
      // size is overwritten by topologyConstrained and sortingNodes, so the targets are restored
      // before each attempt.
      System.arraycopy(original, 0, size, 0, original.length);
      if (nTop % 100==0) System.out.print(nTop+ " ");
      OK = topologyConstrained();
      if (OK) {
        // Without non-singleton relations the topology alone decides acceptance and no labels are
        // assigned.
        if (nonSingletonRelation.length == 0) {
          return genealogy;
        }
        nDetail++;
        if (nDetail % mm==0) System.out.print(nDetail+ " ");
        sortingNodes();
        OK = matchNonSingletonRelation();
        if (OK && assignMatchingBranch()) {
          if (nDetail>=mm) System.out.println(" ");
          return genealogy;
        }
      }
    }
    return null;
  }

  int nTop;
  int nDetail;

  public int getNTop() {
    return nTop;
  }

  public int getNDetail() {
    return nDetail;
  }

  /**
   * match the non-singletons
   * @return boolean
   */
  boolean matchNonSingletonRelation() {
    if (allSize.length == 0) {
      return true;
    }
    int k, m, n;
    // nr walks through combinations with one index per non-singleton class, index[k] ranging over
    // the size[k] candidates counted by sortingNodes; the accepted combination stays in the field
    // index for assignMatchingBranch.
    nr.setSize(size);
    while (nr.hasNext()) {
      index = (int[]) nr.next();
      if (hasSameSize) { // use increase to prevent same size comparison
        int mm = sameIndex(index);
        if (mm >= 0) {
          nr.increaseIndex(mm);
          continue;
        }
      }
      for (k = nonSingletonRelation.length - 1; k >= 0; k--) {
        m = nonSingletonRelation[k].numberA - offset;
        n = nonSingletonRelation[k].numberB - offset;
        DefaultNode a1 = treeNodes[loc[m] + index[m]];
        DefaultNode b1 = treeNodes[loc[n] + index[n]];
        // The relation holds when b1 is an ancestor of a1 and the share equals a1's size, or when
        // b1 is not an ancestor and the required share is 0.
        int shared = b1.isAncestorOf(a1) ? a1.getSize() : 0;
        if (shared != nonSingletonRelation[k].shareSize) {
          // The enumerator moves on at class m, the side whose choice is taken as failing.
          nr.increaseIndex(m);  // b is correct,  a is wrong
          break;
        }
      }
      if (k < 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Classes with the same loc draw from the same group of nodes; the inner loop stops at the first
   * differing loc, so only neighbouring entries are compared, and a shared index means one node
   * chosen twice, so i is returned to advance that choice.
   */
  int sameIndex(int[] index) {
    int l = index.length;
    for (int i = 0; i < l; i++) {
      for (int j = i + 1; j < l && loc[i] == loc[j]; j++) {
        if (index[i] == index[j]) {
          return i;
        }
      }
    }
    return -1;
  }

  void sortingNodes() {
    int sampleSize = getSampleSize();
    // Internal nodes start at position sampleSize, after the leaves; the loop below takes the
    // position where size first rises as the start of that size's group, so sizes 2, 2, 3 from
    // position 10 give location[2] = 10, number[2] = 2, location[3] = 12, number[3] = 1.
    Arrays.sort(treeNodes, sampleSize, treeNodes.length, DefaultTree.nodeSorter);
    if (location.length < sampleSize + 1) {
      location = new int[sampleSize + 1];
      number = new int[sampleSize + 1];
    }
    Arrays.fill(number, 0);
    location[1] = 0;
    // Every leaf has size 1 and sits at positions 0 to sampleSize - 1.
    number[1] = sampleSize;
    int l = treeNodes.length;
    int pre = 0;
    for (int i = sampleSize; i < l; i++) {
      int k = treeNodes[i].getSize();
      if (k > pre) {
        location[k] = i;
      }
      number[k]++;
      pre = k;
    }

    for (int k = nonSingletonSize.length; k-- > 0; ) {
      int m = nonSingletonSize[k].size;
      loc[k] = location[m];
      size[k] = number[m];
    }

  }

  /**
   * The root gets label 0 and each chosen non-singleton node its number and mutation. Singletons
   * related to the root or to a non-singleton get random free leaves below it, and the remaining
   * size-1 singletons get any free leaf. It returns false, rejecting the replicate, when a clade
   * has fewer free leaves than singletons related to it.
   */
  boolean assignMatchingBranch() {
    if (allSize.length == 0) {
      return true;
    }
    // clear mutation and userObject
    for (int i = treeNodes.length; i-- > 0; ) {
      treeNodes[i].getBranch().setMutation(0);
      treeNodes[i].setUserObject(null);
    }

    getGenealogy().getRoot().setUserObject(intNumber[0]);
    // assign nonSingleton
    int j = 1;
    for (int i = 0; i < loc.length; i++) {
      Node a = treeNodes[loc[i] + index[i]];
      // Two classes mapped to the same node: the later one overwrites the label and a line is
      // printed.
      if (a.getUserObject() != null) {
        System.out.println( (j++) + " " + a.getUserObject() + " replace by " +
                            intNumber[nonSingletonSize[i].number]);
      }
      a.setUserObject(intNumber[nonSingletonSize[i].number]);
      a.getBranch().setMutation(nonSingletonSize[i].mutation);
    }
    if (slist == null) {
      slist = new int[getSampleSize()];
    }
    if (singletonBranchList == null) {
      singletonBranchList = new ArrayList();
    }
    // tmpSize tracks classes still to place, and each placed singleton's entry becomes null so the
    // size-1 pass below skips it; class numbers are 1-based, so class c sits at tmpSize[c - 1].
    System.arraycopy(allSize, 0, tmpSize, 0, allSize.length);
    // assign singleton, which only have one size to hit
    // m=0 -- root, otherwise = m-1, the mth non-singleton
    for (int m = 0; m <= loc.length; m++) {
      int k = m == 0 ? 0 : nonSingletonSize[m - 1].number;
      int num = 0;
      for (int i = 0; i < singletonRelation.length; i++) {
        if (singletonRelation[i].numberA == k ||
            singletonRelation[i].numberB == k) {
          slist[num++] = singletonRelation[i].numberA == k ?
              singletonRelation[i].numberB :
              singletonRelation[i].numberA;
        }
      }
      if (num == 0) {
        continue;
      }
      Node subroot = k == 0 ? getGenealogy().getRoot() :
          treeNodes[loc[m - 1] + index[m - 1]];
      singletonBranchList.clear();
      // Leaves under subroot reached without passing a labelled node are the free ones for this
      // clade.
      findSingletonBranch(subroot, singletonBranchList);
      if (singletonBranchList.size() < num) {
        System.out.println("Singleton size=" + singletonBranchList.size() + " " +
                           num + " k=" + k + " size=" +
                           subroot.getSize());
        return false;
      }
      // Shuffling makes the choice of the first num free leaves uniform.
      Collections.shuffle(singletonBranchList);
      for (int i = 0; i < num; i++) {
        Node b = (Node) singletonBranchList.get(i);
        b.setUserObject(intNumber[slist[i]]);
        b.getBranch().setMutation(tmpSize[slist[i] - 1].mutation);
        tmpSize[slist[i] - 1] = null;
      }
    }
    // assign singleton, which requires size=1; feel free to assign to any
    // leaf branch
    for (int k = tmpSize.length; k-- > 0; ) {
      // Remaining singletons of size at most 1, those not tied to any clade above.
      if (tmpSize[k] != null && tmpSize[k].size<=1) {
        int n;
loop:
        do {
          // Draws leaf positions below number[1], the sample size, until an unlabelled one turns
          // up; this needs at least one leaf still free.
          n = (int) (random.nextDouble() * number[1]);
          if (treeNodes[n].getUserObject() == null) break loop;
        } while (true);
        treeNodes[n].setUserObject(intNumber[tmpSize[k].number]);
        treeNodes[n].getBranch().setMutation(tmpSize[k].mutation);
        tmpSize[k] = null;
      }
    }
    return true;
  }

  /**
   * Collects leaves by descending only into unlabelled children, so leaves inside another labelled
   * clade are left out; a itself is not checked, which lets a labelled subroot be passed in.
   */
  void findSingletonBranch(Node a, List b) {
    if (a.getChildCount() == 0) {
      b.add(a);
      return;
    }
    for (int k = a.getChildCount() - 1; k >= 0; k--) {
      Node c = a.getChildAt(k);
      if (c.getUserObject() == null) {
        findSingletonBranch(c, b);
      }
    }
  }

  int[] sizeList = intZero;

  /**
   * topologyConstrained generate a Kingman's genealogy with topology shown as
   * in size. Each lineage join may not use the same clock.
   * @return boolean
   */
  protected boolean topologyConstrained() {
    int i, j, n, ii;
    int i1 = 0;
    int i2 = 0;
    n = nseq;
    if (sizeList.length != monitorSize + 1) {
      sizeList = new int[monitorSize + 1];
    }
    ensureArrayCapacity();
    for (i = size.length - 1; i >= 0; i--) {
      // Targets of size 1 are set to 0 before the tester sees them.
      size[i] = size[i] == 1 ? 0 : size[i];
    }
    for (i = treeNodes.length - 1; i >= 0; i--) {
      treeNodes[i].fastClear();
    }
    Nrun++;
    // Positions 0 to nseq - 1 of treeNodes are the leaves, and activeLine lists the node behind
    // each current lineage.
    for (i = 0; i < nseq; i++) {
      activeLine[i] = i;
      treeNodes[i].setSize(1);
    }
    int numb = nseq;
    DefaultNode nextNode = null;

    if (tester == null) {
      tester = new CompatibilityTester();
    }
    tester.everyPairOK = false;
    tester.reset();
    tester.setDebug(debug);
    boolean hasJoinablePair = true;
    int nextEvent = 1;
    int satisfied = 0;
    while (n > 1) {
      hasJoinablePair = true;
      if (n <= monitorSize && !tester.everyPairOK) {
        // The tester picks a joinable pair, and its indexes are used directly as positions in
        // activeLine.
        int[] pair = tester.getOneJoinable(random);
        i = pair[0];
        j = pair[1];
      }
      else {
        // decide two lines to be joined
        i = (int) (random.nextDouble() * n);
        // i is uniform over n lineages and j over the other n - 1: a j below i swaps them,
        // otherwise j steps past i; with n = 5, draws 3 and 1 give (1, 3), while 3 and 3 give (3,
        // 4).
        j = (int) (random.nextDouble() * (n - 1));
        if (j < i) {
          int m = i;
          i = j;
          j = m;
        }
        else {
          j++;
        }
        i1 = treeNodes[activeLine[i]].getSize();
        i2 = treeNodes[activeLine[j]].getSize();
        // A positive satisfied is the 1-based index of the non-singleton class the merged clade
        // fulfils, used below to set the new branch's mutation.
        satisfied = tester.updateConstraint(i1 + i2, size);
      }
      if (n == monitorSize + 1) {
        // sizeList gets the lineage sizes as they will be after this join, the merged size at i
        // and entry j removed, so the tester judges the remaining n - 1 lineages.
        for (ii = 0; ii < n; ii++) {
          sizeList[ii] = treeNodes[activeLine[ii]].getSize();
        }
        sizeList[i] = i1 + i2;
        for (ii = j; ii < n - 1; ii++) {
          sizeList[ii] = sizeList[ii + 1];
        }
        /**
         * at the start of each evolution step at time Ti, we assume there are
         * more lines left than monitor size. However, if the number of lines at this
         * state becomes less than monitor size M, a monitoring of compatibility
         * group needs to be created. If this is not OK, we discard this replicate
         * and restart. For non-killer constraints, usually it becomes OK because
         * an earlier join won't reduce the compatibility of the current line group.
         */
        hasJoinablePair = tester.isCompatible(n - 1, sizeList, size);
        if (!hasJoinablePair) {
          return false;
        }
      }
      if (n <= monitorSize) {
        hasJoinablePair = tester.isJoinable(i, j);
        if (hasJoinablePair) {
          int newSize = tester.join(i, j);
          satisfied = tester.updateConstraint(newSize, size);
        }
        else {
          System.out.println("something wrong");
        }
      }

      if (hasJoinablePair) {
        // New internal nodes are taken in order from position nseq, so treeNodes keeps leaves
        // first and each parent after its children.
        nextNode = treeNodes[numb];
        nextNode.setEventNumber(nextEvent++);
        if (satisfied > 0) {
          nextNode.getBranch().setMutation(nonSingletonSize[satisfied - 1].number);
        }

        if (debug) {
          nextNode.setName(numb + "");
        }
        DefaultNode childA = treeNodes[activeLine[i]];
        DefaultNode childB = treeNodes[activeLine[j]];
        nextNode.addChild(childA);
        nextNode.addChild(childB);
        nextNode.setSize(childA.getSize() + childB.getSize());
        // The new node takes lineage i's slot and lineage j is dropped by shifting later entries
        // down one.
        activeLine[i] = numb;
        for (int k = j; k < n - 1; k++) {
          activeLine[k] = activeLine[k + 1];
        }
        n--;
        numb++;
      }
    }
    eventCount = nextEvent - 1;
    ( (DefaultGenealogy) genealogy).setRoot(nextNode, treeNodes);
    setGenealogy(genealogy);

    prob = tester.getProb();

    // With monitorSize below 2 the tester branch never runs, so the tree is accepted only if no
    // entry of size is still positive.
    if (monitorSize < 2) {
      for (int k = size.length; k-- > 0; ) {
        if (size[k] > 0) {
          return false;
        }
      }
    }
    return true;
  }

  public double[] getProb() {
    return prob;
  }

  protected double[] prob;
  protected int nrun;
  CompatibilityTester tester;

}
