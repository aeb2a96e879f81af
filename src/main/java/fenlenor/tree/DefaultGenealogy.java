/*
 * Models a genealogy whose nodes may have several parents. On it the code tallies branch lengths,
 * simulates or counts mutations, and derives allele types or sequences for the tips. Results are
 * cached behind dirty flags: setRoot and updateGenealogy raise every flag, and the GS summary
 * recomputes branch tallies or mutation counts only while the matching flag is up. mutate draws
 * Poisson mutation counts and stores them on the edges, and getSequences and getSequencesUnderISM
 * then spread those mutations to the leaves, each mutation at a fresh site. With several loci, a
 * node's Chromosome content gives per-locus tip counts, which drive the per-locus tallies and the
 * pruning in getGenealogy.
 */
package fenlenor.tree;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import fenlenor.dna.Chromosome;
import fenlenor.dna.Sequence;
import fenlenor.util.Distribution;
import fenlenor.util.ObjectUtility;
import fenlenor.util.RandomUtil;

import java.io.Serializable;
import java.util.List;

/** Implements Genealogy interface. Has method to calculate branch length, tree height and to put mutations on the tree.
 * 
 */
public class DefaultGenealogy extends DefaultTree implements Genealogy {
    /**
     * freq[k] counts mutations on edges above k tips and mutLoci[i] counts mutations at locus i;
     * both start as intZero and are reallocated when shorter than needed.
     */
    protected int nLoci = 1, freq[] = intZero, mutLoci[] = intZero;
    /**
     * branch[k] holds the length of edges above k tips, and branch[0] holds the weighted total
     * tree length.
     */
    protected double branch[] = doubleZero;
    protected boolean needUpdateMutation = true, needUpdateAllele = true, needUpdateBranch = true, needUpdateTips = true;
    protected double ageofMRCA = 0d;
    protected FenlenorTime lastCoalTime;
    private boolean debug = false;
    protected MersenneTwister64 random = RandomUtil.getMersenneTwister64();

    /** Set a random number generator; a null argument keeps the current one.
     * @param random
     */
    public void setRnGenerator(MersenneTwister64 random) {
        if (random != null)
            this.random = random;
    }


    /** Set debug mode. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }


    /** Set root node */
    public void setRoot(Node root) {
        // Flags are raised before the root changes so that no summary value computed for the old
        // root survives.
        updateGenealogy();
        super.setRoot(root);
        Object content = (getRoot() == null) ? null : getRoot().getContent();
        // The root's chromosome length is taken as the number of loci; any other root content
        // leaves nLoci unchanged.
        if (content != null && content instanceof Chromosome)
            nLoci = ((Chromosome) content).getLength();
    }


    public int getLociCount() {
        return nLoci;
    }


    /** Height of the tree.*/
    public double height() {
        return ageofMRCA;
    }


    private void setHeight(double height) {
        ageofMRCA = height;
    }


    /** Mark update mark to true. Indicate that all the information about the tree will be recomputed before
     * returning. After calling this method, the internally stored mutation information of the tree will be lost.
     */
    public void updateGenealogy() {
        needUpdateTips = needUpdateMutation = needUpdateAllele = needUpdateBranch = needSequenceUpdate = true;
    }


    /**
     * makeRootSequence and getSequences read this field directly rather than through getSummary,
     * so they rely on it being non-null.
     */
    GenealogySummary summary = new GS();

    /** Returns or defines the summary inforamtion of this instance. */
    public GenealogySummary getSummary() {
        if (summary == null)
            summary = new GS();
        return summary;
    }


    /**
     * Each query first rebuilds stale data. makeMutation(0, false) recounts the existing edge
     * mutations without drawing new ones, and setBranchLength(null) tallies the existing edge
     * lengths without retiming them.
     */
    class GS implements GenealogySummary, Serializable {
        public int size() {
            return getRoot().getSize();
        } // number of tips.


        public int mutation() {
            if (needUpdateMutation)
                makeMutation(0, false);
            return freq[0];
        } // total number of mutations over the whole tree


        public int mutationSize(int k) {
            if (needUpdateMutation)
                makeMutation(0, false);
            return freq[k];
        } // f_k is the number of mutations over branches below k tips.


        public int mutationAtLocus(int k) {
            if (needUpdateMutation)
                makeMutation(0, false);
            return mutLoci[k];
        } // number of mutations at locus k.


        public double branchSize(int k) {
            if (needUpdateBranch)
                setBranchLength(null);
            return branch[k];
        } // t_k is the length of branches below k tips.


        public double treeLength() {
            if (needUpdateBranch)
                setBranchLength(null);
            return branch[0];
        } // total tree length.


        public double ageMRCA() {
            if (needUpdateBranch)
                setBranchLength(null);
            // setBranchLength(null) leaves ageofMRCA untouched, so this returns the height set by
            // the last call that had a non-null time.
            return height();
        } // age of Most Recent Common Ancestor


        public int allele() {
            if (needUpdateAllele)
                updateAllele();
            // The first row of the frequency table has one entry per distinct allele type seen at
            // the tips.
            return alleleFreq[0].length;
        } // total number of alleles at the time


        public int alleleNumber(int k) {
            if (needUpdateAllele)
                updateAllele();
            return (int) alleleFreq[1][k];
        } // k-th most frequent mutational type.
    }


    private int nextAllele;
    private double heterozygosity;
    private Distribution dis;
    private double[][] alleleFreq;


    /** Update allele count for only single locus at this point. */
    public void updateAllele() {
        // Allele labelling reads only the total mutation count on each branch, so it cannot
        // separate loci.
        if (nLoci > 1)
            throw new Error("Current implementation work only for single locus");
        if (dis == null)
            dis = new Distribution();
        dis.clear();
        dis.setFactor(1);
        nextAllele = 0;
        // The root starts as type 0, and nextAllele then hands out 1, 2 and so on to branches that
        // mutate.
        allele(getRoot(), new Integer(nextAllele++));
        alleleFreq = dis.getFrequency();
        needUpdateAllele = false;
    }


    public void allele(Node node, Object parentType) {
        // Any mutation count above zero creates exactly one new type, so an edge with 3 mutations
        // yields one new allele, not three. Labels are pushed top-down, and only leaves are
        // counted in the distribution.
        if (node.getBranch().getMutation() > 0) {
            node.setUserObject(new Integer(nextAllele++));
        } else
            node.setUserObject(parentType);
        if (node.getChildCount() != 0) {
            for (int i = 0; i < node.getChildCount(); i++) {
                allele(node.getChildAt(i), node.getUserObject());
            }
        } else {
            int alleleType = ((Integer) node.getUserObject()).intValue();
            dis.put(alleleType);
        }
    }


    public Tree getClone() {
        DefaultGenealogy gs = new DefaultGenealogy();
        // Only the node structure is cloned; the new genealogy starts with every flag raised and
        // recomputes its own summaries.
        gs.setRoot(cloneNode());
        return gs;
    }


    /**
     * The order matters: deriveSequence draws from the first three letters and uses the fourth as
     * the replacement.
     */
    final static char nucleotide[] = new char[] {'a', 'g', 'c', 't'};


    Sequence makeRootSequence() {
        // One site is made per mutation on the tree, and each site gets a random base drawn with
        // Math.random rather than with the instance generator.
        int len = summary.mutation();
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            int idx = (int) (4 * Math.random());
            sb.append(nucleotide[idx]);
        }
        rootSeq = new Sequence("root", sb);
        rootSeq.setCount(1);
        getRoot().setUserObject(rootSeq);
        return rootSeq;
    }


    public Sequence getRootSequence() {
        return rootSeq;
    }


    public Sequence[] getSequencesUnderISM() {
        // The counters are reset because deriveSequence advances both globally across the whole
        // traversal.
        nextPosition = 0;
        nextSequence = 0;
        if (seq == null || seq.length != leafSize())
            seq = new Sequence[leafSize()];
        makeRootSequence();
        deriveSequence(getRoot());
        return seq;
    }


    int nextPosition, nextSequence;
    Sequence rootSeq, seq[];


    public void deriveSequence(Node node) {
        Sequence nodeSeq = (Sequence) node.getUserObject();
        int k = node.getBranch().getMutation();
        if (k > 0) {
            // The k mutations on this branch take the next k unused sites, so no two mutations
            // share a site. A pick of a, g or c that equals the current base becomes t, which
            // makes every change a real substitution: a current a turns into g, c or t with equal
            // chance.
            for (int i = nextPosition; i < nextPosition + k; i++) {
                int nucIndex = (int) (random.nextDouble() * 3);
                if (nucleotide[nucIndex] == nodeSeq.getNucleotideAt(i))
                    nucIndex = 3;

                nodeSeq.setNucleotideAt(i, nucleotide[nucIndex]);
            }
            nextPosition += k;
        }
        int nc = node.getChildCount();
        if (nc != 0) {
            for (int i = 0; i < node.getChildCount(); i++) {
                // Each child gets its own copy, so mutations below one child never reach its
                // siblings.
                Sequence child = (Sequence) nodeSeq.clone();
                Node childNode = node.getChildAt(i);
                childNode.setUserObject(child);
                deriveSequence(childNode);
            }
        } else { // if leaf
            // Leaves are named seq0, seq1 and so on in depth-first visiting order.
            nodeSeq.setName("seq" + nextSequence);
            seq[nextSequence++] = nodeSeq;
            nodeSeq.setCount(1);
        }
    }


    int[] nextIndex = intZero;
    StringBuffer rootSequence = new StringBuffer();
    Sequence[] sequence;
    boolean needSequenceUpdate = true;


    /** Returns sequences satisfying any of the infinite sites model. */
    public Sequence[] getSequences() {
        // The cached array is returned until mutate or updateGenealogy raises needSequenceUpdate.
        if (!needSequenceUpdate)
            return sequence;
        if (nextIndex.length < nLoci)
            nextIndex = new int[nLoci];
        nextIndex[0] = 0;
        // nextIndex[i] is the first site of locus i within the concatenated sequence. For example,
        // loci with 3, 0 and 2 mutations give offsets 0, 3 and 3.
        for (int i = 1; i < nLoci; i++) {
            nextIndex[i] = summary.mutationAtLocus(i - 1);
            nextIndex[i] += nextIndex[i - 1];
            if (debug)
                System.out.print(" " + summary.mutationAtLocus(i - 1));
        }
        if (debug)
            System.out.println(" " + summary.mutationAtLocus(nLoci - 1) + " Mutation at loci " + nLoci);

        int len = summary.mutation();
        rootSequence.delete(0, rootSequence.length());
        for (int i = 0; i < len; i++) {
            rootSequence.append("0");
        }
        List seqList = getLeafs();
        if (debug)
            System.out.println("# of seqs=" + seqList.size() + " " + rootSequence);
        sequence = new Sequence[seqList.size()];
        for (int i = 0; i < seqList.size(); i++) {
            Node leaf = (Node) seqList.get(i);
            // Every leaf starts as all zeros, and a site becomes 1 in the leaves below the edge
            // where it mutated.
            Sequence leafSeq = new Sequence();
            leafSeq.setSequence(rootSequence.toString());
            leaf.setUserObject(leafSeq);
            sequence[i] = leafSeq;
        }

        // Clearing marks lets the traversal visit each node once even when the node is reachable
        // through several parents.
        markTree(0);
        deriveSequenceUnderISM(getRoot());
        needSequenceUpdate = false;
        return sequence;
    }


    public void deriveSequenceUnderISM(Node node) {
        if (node.getMark() != 0)
            return;

        for (int j = node.getParentCount() - 1; j >= 0; j--) {
            Branch edge = node.getBranch(j);
            if (edge.getMutation() == 0)
                continue;
            int mutations[] = (int[]) edge.getUserObject();
            for (int i = 0; i < nLoci; i++) {
                // With a single locus the edge's total count is used directly; otherwise the
                // per-locus array stored on the edge by mutationFor supplies the count.
                int k = (nLoci == 1) ? edge.getMutation() : mutations[i];
                while (k > 0) {
                    makeSequence(node, nextIndex[i], '1', i);
                    nextIndex[i]++;
                    k--;
                }
            }
        }
        for (int i = node.getChildCount() - 1; i >= 0; i--) {
            deriveSequenceUnderISM(node.getChildAt(i));
        }
        // The mark is set only after the subtree is done, so a later arrival through another
        // parent returns at the first check.
        node.setMark(1);
    }


    void makeSequence(Node node, int index, char c, int loci) {
        if (node.getChildCount() == 0) {
            Sequence target = (Sequence) (node.getUserObject());
            target.setNucleotideAt(index, c);
        }
        for (int i = node.getChildCount() - 1; i >= 0; i--) {
            Node child = node.getChildAt(i);
            // With several loci, the recursion descends only into children whose chromosome still
            // carries tips at this locus, so the site is set only in leaves that inherited that
            // locus.
            if (nLoci <= 1 || ((Chromosome) child.getContent()).getSize(loci) != 0) {
                makeSequence(child, index, c, loci);
            }
        }
    }


    public void setBranchLength(FenlenorTime ct) {
        if (ct != null) {
            // A time supplied with fewer events than the root's event number is rejected before
            // any state changes.
            if (getRoot().getEventNumber() < ct.number())
                throw new Error("illigal fenlenor time, not have enough events");
            lastCoalTime = ct;
            ageofMRCA = ct.event(getRoot().getEventNumber());
        }

        int ls = leafSize();
        if (ls == 0)
            System.out.println(allNodes.length + " leafSize=" + ls);
        if (branch.length < ls + 1) {
            branch = new double[ls + 1];
        }
        for (int k = branch.length - 1; k >= 0; k--) {
            branch[k] = 0;
        }
        // When allNodes is available every node is visited from the array; otherwise a marked
        // traversal from the root covers nodes shared by several parents once.
        if (allNodes != null)
            setTime(allNodes, ct);
        else {
            markTree(0);
            setTime(getRoot(), ct);
        }
        needUpdateBranch = false;
    }


    protected void setTime(Node[] nodes, FenlenorTime ct) {
        for (int nl = nodes.length - 1; nl >= 0; nl--) {
            Node node = nodes[nl];
            if (node != null)
                setTimeFor(node, ct);
        }
    }


    protected void setTime(Node node, FenlenorTime ct) {
        if (node.getMark() != 0)
            return;
        setTimeFor(node, ct);
        for (int i = node.getChildCount() - 1; i >= 0; i--) {
            setTime(node.getChildAt(i), ct);
        }
        node.setMark(1);
    }


    protected void setTimeFor(Node node, FenlenorTime ct) {
        // Without a fenlenor time the existing edge lengths are tallied as they are.
        double base = (ct == null) ? 0 : ct.event(node.getEventNumber()), x;
        for (int i = node.getParentCount() - 1; i >= 0; i--) {
            Branch edge = node.getBranch(i);
            if (ct != null) {
                int eventNumber = node.getParentAt(i).getEventNumber();
                edge.setLength(ct.event(eventNumber) - base);
            }
            if (nLoci > 1) {
                Chromosome current;
                // A node with several parents takes its ancestral material from the parent on that
                // edge; otherwise it uses its own chromosome.
                if (node.getParentCount() > 1)
                    current = (Chromosome) node.getParentAt(i).getContent();
                else
                    current = (Chromosome) node.getContent();
                // The edge length is shared evenly across the chromosome's length and added once
                // per locus that carries m > 0 tips. For example, an edge of length 2 on a
                // chromosome of length 4 with locus sizes 3, 0, 3, 1 adds 1.0 to branch[3] and 0.5
                // to branch[1].
                x = edge.getLength() / current.getLength();
                for (int k = nLoci - 1; k >= 0; k--) {
                    int m = current.getSize(k);
                    if (m > 0)
                        branch[m] += x;
                }
            } else
                branch[node.getSize()] += edge.getLength();
            branch[0] += edge.getLength() * edge.getWeight();
        }
    }


    /** Simulates mutation on the tree with given mutation rate.*/
    public void mutate(double theta) {
        makeMutation(theta, true);
        needSequenceUpdate = true;
        // Branch tallies stay valid because mutating changes only the counts, not the edge
        // lengths.
        needUpdateAllele = true;
    }


    protected void makeMutation(double theta, boolean newSimulation) {
        if (mutLoci.length < nLoci)
            mutLoci = new int[nLoci];
        for (int i = 0; i < nLoci; i++)
            mutLoci[i] = 0;
        if (freq.length < leafSize() + 1)
            freq = new int[leafSize() + 1];
        for (int k = freq.length - 1; k >= 0; k--) {
            freq[k] = 0;
        }
        if (allNodes != null)
            for (int nl = allNodes.length - 1; nl >= 0; nl--) {
                if (allNodes[nl] != null)
                    mutationFor(allNodes[nl], theta, newSimulation);
            }
        else {
            markTree(0);
            mutation(getRoot(), theta, newSimulation);
        }

        needUpdateMutation = false;
        // With one locus every mutation belongs to locus 0, so the total count stands in for the
        // per-locus count.
        if (nLoci == 1)
            mutLoci[0] = freq[0];
    }


    protected Poisson poisson = RandomUtil.getPoisson();


    protected void mutation(Node node, double theta, boolean newSimulation) {
        if (node.getMark() != 0)
            return;
        mutationFor(node, theta, newSimulation);
        for (int i = node.getChildCount() - 1; i >= 0; i--) {
            mutation(node.getChildAt(i), theta, newSimulation);
        }
        node.setMark(1);
    }


    protected void mutationFor(Node node, double theta, boolean newSimulation) {
        for (int i = node.getParentCount() - 1; i >= 0; i--) {
            Branch edge = node.getBranch(i);
            if (newSimulation)
                edge.setMutation(poisson.nextInt(0.5 * edge.getLength() * edge.getWeight() * theta));
            if (edge.getMutation() <= 0)
                continue;

            int nloci = getLociCount();
            if (nloci > 1) {
                Object content = edge.getUserObject();
                Chromosome current;
                if (node.getParentCount() > 1)
                    current = (Chromosome) node.getParentAt(i).getContent();
                else
                    current = (Chromosome) node.getContent();
                // The per-locus array is kept on the edge so that deriveSequenceUnderISM can read
                // it later, and it is reallocated when the locus count changes.
                if (content == null || ((int[]) content).length != nloci) {
                    edge.setUserObject(new int[nloci]);
                }
                int[] mutations = (int[]) edge.getUserObject();
                if (newSimulation) {
                    for (int j = 0; j < nloci; j++)
                        mutations[j] = 0;
                    int containingLoci = current.cardinality();
                    for (int k = edge.getMutation(); k > 0; k--) {
                        // Each mutation picks uniformly among the loci this chromosome carries;
                        // getActiveLoci takes a 1-based rank, hence loci + 1.
                        int loci = (int) (random.nextDouble() * containingLoci);
                        int locus = current.getActiveLoci(loci + 1);
                        mutations[locus]++;
                    }
                }
                for (int k = nloci - 1; k >= 0; k--) {
                    int size = current.getSize(k);
                    // A locus with no tips below the edge still adds to mutLoci but not to freq.
                    if (size > 0)
                        freq[size] += mutations[k];
                    mutLoci[k] += mutations[k];
                }
            } else {
                freq[node.getSize()] += edge.getMutation();
            }
            freq[0] += edge.getMutation();
        }
    }


    public Genealogy getGenealogy(int locus) {
        if (locus < 0 || locus >= nLoci)
            throw new Error("locus number out of bound.");
        // The serialized copy leaves this genealogy untouched by the pruning below.
        DefaultGenealogy g = (DefaultGenealogy) ObjectUtility.serializingCopy(this);
        if (nLoci == 1)
            return g;
        retain(g.getRoot(), locus);
        // Roots with a single child carry no split, so each such root is dropped and its child
        // promoted until the root branches.
        while (g.getRoot().getChildCount() == 1) {
            Node onlyChild = g.getRoot().getChildAt(0);
            onlyChild.removeAllParent();
            g.setRoot(onlyChild);
        }
        g.setRoot(g.getRoot()); // makes sure new root is correctly set.
        // The height comes from lastCoalTime, so setBranchLength must have been called earlier
        // with a non-null time.
        g.setHeight(lastCoalTime.event(g.getRoot().getEventNumber()));
        return g;
    }


    protected void retain(Node node, int locus) {
        Chromosome c = (Chromosome) node.getContent();
        // A node with no tips at the locus is cut away with its subtree; other nodes are kept and
        // their children checked in turn.
        if (c.getSize(locus) == 0) {
            removeDescendents(node);
            return;
        }
        for (int k = node.getChildCount() - 1; k >= 0; k--) {
            retain(node.getChildAt(k), locus);
        }
    }


    protected void removeDescendents(Node node) {
        node.removeAllParent();
        for (int k = node.getChildCount() - 1; k >= 0; k--) {
            Node child = node.getChildAt(k);
            // A child reached only through this node goes with it, while a child that has another
            // parent is merely unlinked and survives through that parent. Iterating downward keeps
            // the remaining indices valid after each removal.
            if (child.getParentCount() == 1)
                removeDescendents(child);
            else
                node.removeChild(k);
        }
    }
}
