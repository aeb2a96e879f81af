package fenlenor.coalesce.genome;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import fenlenor.element.Chromosome;
import fenlenor.element.Locus;
import fenlenor.populationModel.AbstractDemographyModel;
import fenlenor.tree.Branch;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;
import fenlenor.util.QSort;
import fenlenor.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * This abstract class manages the common tasks for AutosomeCoalesce,
 * XChromosomeCoalesce, YChromosomeCoalesce, MitoChromosomeCoalesce and
 * DrosophilaAutosomeCoalesce
 */

public abstract class AbstractGenomeCoalesce {
    /**
     * population scaled mutation rate of each locus.
     */
    protected double[] thetas;

    /**
     * sample size of each locus.
     */
    protected int[] sampleSizes;

    /**
     * the root of the individual genealogies, one for each locus.
     */
    protected DefaultNode[] roots;

    /**
     * the leaves of the individual genealogies, one for each locus.
     */
    protected List[] leavesInIndividualGenealogies;

    /**
     * The name(the numeric id) of the last ancestor of each locus.
     */
    protected int[] lastAlleleID;

    /**
     * the position of each locus.
     */
    protected double[] positionsOfLoci;

    /**
     * the number of loci specified by users.
     */
    protected int numOfLoci;

    /**
     * the sample size of each locus
     * the rows are loci, and columns are sampled chromosomes.
     */
    protected boolean[][] sampleSpace;

    /**
     * the chromosomes of the current generation's gene pool.
     */
    protected List currentLeaves;

    /**
     * a Mersenne Twister 64 random numbers generator used in the current project.
     */
    protected MersenneTwister64 random;

    /**
     * a simple poisson variate generator for Jet.
     */
    protected Poisson poisson;

    /**
     * (2/3)
     */
    protected final double twoThirds = 2.0 / 3.0;

    /**
     * an array to store whether a chromosome is picked in the current generation.
     * positive number means the picked chromosome is from a female and
     * negative number means the picked chromosome is from a male.
     * if a chromosome is not picked, then the value id 0.
     */
    protected int[] pickedChromosome;

    /**
     * an array stores the random breakpoints of the recombination.
     * in order to improve the speed to allocate the memory, we first allocate
     * 1000 breakpoints instead of dynamically allocating memory.
     */
    protected double[] recombinPoints;

    /**
     * Supplies the population size N for each generation and N0 for scaling branch lengths; each
     * subclass sets it through setDemographyModel.
     */
    protected AbstractDemographyModel demographyModel;

    /**
     * a simple constructor.
     */
    public AbstractGenomeCoalesce() {
        random = RandomUtil.getMersenneTwister64();
        poisson = RandomUtil.getPoisson();

        // recombinationOnly writes one slot per breakpoint when a draw has three or more, so a
        // single Poisson draw must not exceed 1000.
        recombinPoints = new double[1000];
    }

    public abstract void setDemographyModel(AbstractDemographyModel model);

    /**
     * to pick out the chromosome(s) for the neutral forward-time model
     * under the Wright Fisher model.
     *
     * @param n   the sample's size of loci
     * @param gen the generation
     */
    protected abstract void neutPhase(int gen, int n);

    /**
     * Turns the generation times of the nodes below parent into branch lengths, recursing down to
     * the leaves.
     */
    protected abstract void setupBranchLength(DefaultNode parent);

    /**
     * to specify the sample space for a chromosome.
     */
    public void setSampleSpace(boolean[][] sampleSpace) {
        this.sampleSpace = sampleSpace;
        // Rows are loci and columns are sampled chromosomes; every row is read with the length of
        // row 0, so the array must be rectangular and non-empty.
        numOfLoci = sampleSpace.length;
        lastAlleleID = new int[numOfLoci];
        sampleSizes = new int[numOfLoci];

        int sampledChromosomes = sampleSpace[0].length;
        for (int i = 0; i < numOfLoci; i++) {
            int n = 0;
            for (int j = 0; j < sampledChromosomes; j++) {
                if (sampleSpace[i][j]) {
                    n++;
                }
            }
            // fenlenorOnly compares each merged lineage size with this count to recognise the
            // most recent common ancestor of the locus.
            sampleSizes[i] = n;
        }

        roots = new DefaultNode[numOfLoci];
        leavesInIndividualGenealogies = new List[numOfLoci];
        for (int i = 0; i < numOfLoci; i++) {
            leavesInIndividualGenealogies[i] = new ArrayList(sampledChromosomes);
        }

        // Leaves room for every chromosome plus recombinant copies appended during a generation;
        // this is only an initial capacity and the list still grows.
        currentLeaves = new ArrayList(sampledChromosomes * numOfLoci * 2);
        // Indexed by position in currentLeaves. After empty chromosomes are dropped each holds at
        // least one locus, so a generation never sees more than sampledChromosomes * numOfLoci
        // chromosomes.
        pickedChromosome = new int[sampledChromosomes * numOfLoci];
    }

    /**
     * to specify the positions of loci.
     * One and only one position for each locus must be specified.
     */
    public void setPositionsOfLoci(double[] positionsOfLoci) {
        // recombinationOnly uses the difference between the first and last position directly as a
        // Poisson mean, so positions are in expected crossovers per generation; e.g. 0.1 and 0.3
        // give a mean of 0.2.
        this.positionsOfLoci = positionsOfLoci;
    }

    /**
     * to initial the leaves for the internal gene pool structure.
     */
    protected void initialLeaves() {
        int sampledChromosomes = sampleSpace[0].length;
        //there is no parenthood information contained in this Chromosome.
        for (int i = 0; i < sampledChromosomes; i++) {
            // Chromosome i carries allele ID i+1 at each locus it samples, matching the nameID of
            // its leaf node below, so fenlenorOnly can find the leaf by ID. A chromosome with no
            // sampled locus is still added and is dropped after the first generation.
            Chromosome chromosome = new Chromosome();
            for (int j = 0; j < numOfLoci; j++) {
                if (sampleSpace[j][i]) {
                    Locus locus = new Locus();
                    locus.setNameID(j);
                    locus.setAlleleID(i + 1);
                    locus.setPosition(positionsOfLoci[j]);
                    locus.setSize(1);
                    chromosome.addLocus(locus, false);
                }
            }
            currentLeaves.add(chromosome);
        }

        //to initialize the leaves of the individual genealogies
        for (int i = 0; i < numOfLoci; i++) {
            List leaves = leavesInIndividualGenealogies[i];

            for (int j = 0; j < sampledChromosomes; j++) {
                if (sampleSpace[i][j]) {
                    DefaultNode node = new DefaultNode();
                    node.setNameID(j + 1);
                    node.setName(Integer.toString(j + 1));
                    node.setSize(1);
                    //the time for a leaf node is 0.
                    node.setTime(0.0);
                    leaves.add(node);
                }
            }
        }
    }

    /**
     * to generate the genealogy for one replication.
     */
    public void generateGenealogy() {
        int sampledChromosomes = sampleSpace[0].length;

        //reset the leaves of the gene pool
        currentLeaves.clear();
        // Lists and counters are reused across replications and must be cleared before
        // initialLeaves fills them. lastAlleleID is incremented before each use, so internal nodes
        // are numbered from sampledChromosomes + 2 (e.g. 6 with four sampled chromosomes) and
        // never clash with leaf IDs 1..n.
        for (int i = 0; i < numOfLoci; i++) {
            //reset the leave of the individual genealogy
            leavesInIndividualGenealogies[i].clear();
            //the name of node will start from (n+1).
            lastAlleleID[i] = sampledChromosomes + 1;
        }

        initialLeaves();
        // An exception from any of these steps is rethrown as an unchecked exception.
        try {
            neutPhase(0);

            // setRoots relies on neutPhase having merged the lineages of every locus into one
            // node.
            setRoots();

            //to set up the branch length of the trees(genealogies).
            setupBranchLength();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * to find the roots of each tree (individual genealogy).
     */
    protected void setRoots() {
        for (int i = 0; i < numOfLoci; i++) {
            // After coalescence each leaf list holds one node, the root. A locus sampled on no
            // chromosome has an empty list, and get(0) throws.
            DefaultNode root = (DefaultNode) leavesInIndividualGenealogies[i].get(0);
            roots[i] = root;
        }
    }

    /**
     * to generate the mutation in the branches for one replicate.
     */
    public void generateMutation() {
        int length = roots.length;
        for (int i = 0; i < length; i++) {
            Node root = roots[i];
            // A slot stays null only if setRoots never filled it; thetas must hold an entry for
            // every locus.
            if (root != null) {
                generateMutation(root, thetas[i]);
            }
        }
    }

    /**
     * generate mutation at every branch of the tree.
     */
    protected void generateMutation(Node node, double theta) {
        Branch b = node.getBranch();

        double branchLength = b.getLength();
        // The shown subclasses give branch lengths in units of 2*N0 generations, so the mean is
        // length * theta / 2; e.g. length 0.5 with theta 4 gives a mean of 1. The root branch is
        // set to 0.
        int mut = poisson.nextInt(branchLength * theta / 2.0);
        b.setMutation(mut);

        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            generateMutation(node.getChildAt(i), theta);
        }
    }

    /**
     * @param size the number of selected samples.
     * @return the branch length with size(=i) samples attached for the ith gene.
     */
    public double getBranchLength(int size, int locus) {
        Node root = roots[locus];
        double length = getBranchLength(root, size);
        return length;
    }

    /**
     * Sums the lengths of all branches whose lower node has exactly size sampled descendants; size
     * 1 gives the total external branch length. The root branch has length 0, so including it
     * changes nothing.
     */
    protected double getBranchLength(Node node, int size) {
        double length = 0.0;
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            length += getBranchLength(node.getChildAt(i), size);
        }

        if (node.getSize() == size) {
            length += node.getBranch().getLength();
        }

        return length;
    }

    public Node getRoot(int locus) {
        return roots[locus];
    }

    public int getSampleSize(int locus) {
        return sampleSizes[locus];
    }

    /**
     * beginning at the time=0, to choose the children(parents) for the selected chromosomes for
     * a loop of generations in a Wright Fisher model.
     */
    protected void neutPhase(int startTime) {
        // Generations are counted upward from startTime and become node times. Only the first numE
        // entries are parents in a generation; recombinant chromosomes appended during it are
        // handled from the next one.
        int numE = currentLeaves.size();
        int Tevent = startTime;

        //to collect the children of the current generation and make a new generation.
        while (numE > 1) {
            neutPhase(Tevent, numE);
            // Coalescence empties chromosomes and finished loci are removed, so empty entries must
            // go before the count that ends the loop.
            removeEmptyChromosome(currentLeaves);
            numE = currentLeaves.size();
            Tevent++;
        }
    }

    protected void removeEmptyChromosome(List currentLeaves) {
        int size = currentLeaves.size();
        // Runs backwards so removing an entry does not shift the entries still to visit.
        for (int i = size - 1; i >= 0; i--) {
            Chromosome chromosome = (Chromosome) currentLeaves.get(i);
            if (chromosome.getNumOfLoci() == 0) {
                currentLeaves.remove(i);
            }
        }
    }

    /**
     * to simulate the recombination of a Chromosome in one generation.
     * The number of breakpoints is drawn from a Poisson distribution with the
     * distance between the first and the last locus as mean. The loci lying
     * between alternating breakpoints are moved from childCh to a new (father)
     * Chromosome, which is returned.
     */
    protected Chromosome recombinationOnly(Chromosome childCh) {
        int numLoci = childCh.getNumOfLoci();
        Chromosome fatherCh = new Chromosome();
        // With fewer than two loci there is no span to break, and an empty chromosome is returned;
        // callers keep the father only if it has loci.
        if (numLoci > 1) {
            Locus firstLocus = childCh.getLocus(0);
            Locus lastLocus = childCh.getLocus(numLoci - 1);
            // Assumes loci are held in ascending position order, as checkPositionOfLoci verifies.
            double Rn = lastLocus.getPosition() - firstLocus.getPosition();

            int rec = poisson.nextInt(Rn);

            if (rec > 0) {
                if (rec == 1) {
                    // Loci strictly to the right of the breakpoint move to the father; a locus
                    // exactly at it stays.
                    double brkPos = firstLocus.getPosition() + Rn * random.nextDouble();
                    int j = 0;
                    // j advances only when nothing is removed, because removal shifts the next
                    // locus to index j.
                    while (j < numLoci) {
                        Locus locusChild = childCh.getLocus(j);
                        if (brkPos < locusChild.getPosition()) {
                            fatherCh.addLocus(locusChild, false);
                            childCh.removeLocus(j);
                            numLoci--;
                        } else {
                            j++;
                        }
                    }
                    return fatherCh;
                } else if (rec == 2) {
                    double brkPos1 = firstLocus.getPosition() + Rn * random.nextDouble();
                    double brkPos2 = firstLocus.getPosition() + Rn * random.nextDouble();
                    if (brkPos1 > brkPos2) {
                        double temp = brkPos1;
                        brkPos1 = brkPos2;
                        brkPos2 = temp;
                    }

                    int j = 0;
                    while (j < numLoci) {
                        Locus locusChild = childCh.getLocus(j);
                        double childPos = locusChild.getPosition();
                        // Loci strictly between the two breakpoints move; both outer parts stay
                        // with the child.
                        if (brkPos1 < childPos && childPos < brkPos2) {
                            fatherCh.addLocus(locusChild, false);
                            childCh.removeLocus(j);
                            numLoci--;
                        } else {
                            j++;
                        }
                    }
                    return fatherCh;
                } else {
                    for (int i = 0; i < rec; i++) {
                        double brkPos = firstLocus.getPosition() + Rn * random.nextDouble();
                        recombinPoints[i] = brkPos;
                    }
                    //sort the recombinPoints in ascending order
                    QSort.sort(recombinPoints, 0, rec - 1);

                    int locusIndex = 0;
                    // Breakpoints are paired as (0,1), (2,3), ...; loci inside each pair move to
                    // the father. With an odd count the last interval runs to the end, e.g. three
                    // points a<b<c move loci in (a,b) and above c.
                    for (int i = 0; i < rec; i += 2) {
                        double startPoint = recombinPoints[i];
                        //to define an infinity number !
                        double endPoint = Double.MAX_VALUE;
                        if (i < (rec - 1)) {
                            endPoint = recombinPoints[i + 1];
                        }
                        // Scanning resumes at locusIndex: with sorted loci and intervals, earlier
                        // loci already lie before this interval.
                        for (int j = locusIndex; j < numLoci; ) {
                            Locus locusChild = childCh.getLocus(j);
                            double childPos = locusChild.getPosition();
                            if (startPoint < childPos && childPos < endPoint) {
                                fatherCh.addLocus(locusChild, false);
                                childCh.removeLocus(j);
                                numLoci--;
                                //j is not incremented, because after the locus at j is removed,
                                //the next locus moves to index j.
                            } else if (childPos >= endPoint) {
                                // This locus lies at or past the interval end and may belong to a
                                // later interval.
                                locusIndex = j;
                                break;
                            } else {
                                j++;
                            }
                        }
                    }

                    return fatherCh;
                }
            }
        }

        return fatherCh;
    }

    protected void fenlenorOnly(int generation, List currentLeaves, int i, int j) {
        Chromosome chI = (Chromosome) currentLeaves.get(i);
        Chromosome chJ = (Chromosome) currentLeaves.get(j);

        fenlenorOnly(generation, chI, chJ);
    }

    /**
     * to coalesce two chromosomes: the loci of chJ are coalesced with or moved
     * into chI, and chJ is left without loci.
     */
    protected void fenlenorOnly(int generation, Chromosome chI, Chromosome chJ) {
        //because some locus of chJ can be removed during the process, so
        //it is more safe to traverse from the end of chJ.
        for (int indexJ = chJ.getNumOfLoci() - 1; indexJ >= 0; indexJ--) {
            Locus locusJ = chJ.getLocus(indexJ);

            //check whether two chromosomes carry this Locus
            int indexI = chI.indexOf(locusJ);
            if (indexI != -1) {
                //it indicates that chromosome I and chromosome J share one recent common
                //ancestor for locusJ.
                int indexLocus = locusJ.getNameID();
                // Incremented before use, so the new parent node gets a fresh ID.
                lastAlleleID[indexLocus]++;
                //find out the last allele of two lociI and J
                Locus locusI = chI.getLocus(indexI);
                int alleleID_A = locusI.getAlleleID();
                int alleleID_B = locusJ.getAlleleID();

                //get the leaves for this locus and to connect the two alleles.
                List leaves = leavesInIndividualGenealogies[indexLocus];
                Node nodeA = null;
                Node nodeB = null;
                int leavesSize = leaves.size();
                // A Locus's allele ID always names its lineage's current top node in this list,
                // because the merged locus takes the new parent's ID below.
                for (int k = 0; k < leavesSize; k++) {
                    Node leaf = (Node) leaves.get(k);
                    int nodeID = leaf.getNameID();
                    if (nodeID == alleleID_A) {
                        nodeA = leaf;
                    }
                    if (nodeID == alleleID_B) {
                        nodeB = leaf;
                    }
                    if (nodeA != null && nodeB != null) {
                        break;
                    }
                }

                //create a parent node to connect the two alleles(the two child nodes)
                int parentSize = locusI.getSize() + locusJ.getSize();
                DefaultNode nodeAB = new DefaultNode();
                nodeAB.setNameID(lastAlleleID[indexLocus]);
                nodeAB.setTime(generation);
                nodeAB.setSize(parentSize);

                nodeAB.addChild(nodeA);
                nodeAB.addChild(nodeB);

                // The two children are replaced by their parent, so the list shrinks by one per
                // coalescence and ends holding only the root.
                leaves.remove(nodeA);
                leaves.remove(nodeB);
                leaves.add(nodeAB);

                //to put the alleleID0 in the first chromosome
                locusI.setSize(parentSize);
                locusI.setAlleleID(lastAlleleID[indexLocus]);
                // Once the merged lineage holds the whole sample of this locus it has reached the
                // root; dropping the locus stops further tracking, and a chromosome emptied this
                // way is discarded later.
                if (parentSize == sampleSizes[indexLocus]) {
                    chI.removeLocus(indexI);
                }
            } else {

                //because in the current generation, the two loci (I and J) do not coalesces yet,
                //so we only put the Locus in the Chromosome I.
                chI.addLocus(locusJ);
            }
        }

        // chJ stays in currentLeaves, empty, so the indices of this generation remain valid;
        // removeEmptyChromosome deletes it afterwards.
        chJ.removeAllLoci();
    }

    /**
     * to specify a random number generator.
     */
    public void setRandom(MersenneTwister64 ran) {
        // Only random is replaced; poisson is unaffected.
        this.random = ran;
    }

    /**
     * to specify the locus-specific population scaled mutation rate.
     */
    public void setThetas(double[] thetas) {
        this.thetas = thetas;
    }

    protected void setupBranchLength() {
        int rootsLength = roots.length;
        for (int i = 0; i < rootsLength; i++) {
            DefaultNode root = roots[i];
            // The root has no parent branch; a length of 0 keeps mutations and branch sums off it.
            root.getBranch().setLength(0.0);
            setupBranchLength(root);
        }

    }
}
