/*
 * Simulates, backward in time, the ancestral genealogies of several neutral loci that sit along
 * recombining chromosomes, under a three-phase population history. generateGenealogy builds the
 * sampled chromosomes and per-locus leaf nodes in initialLeaves, then runs neutPhase, which
 * repeatedly draws an exponential waiting time and chooses either recombination (splitting one
 * chromosome at a break point) or fenlenor (merging two chromosomes and joining their shared loci
 * under a new node). Between t0 and splitTime the lineages are dealt at random into two lists that
 * evolve separately, after which they are pooled again until each locus has one node left.
 * setRoots and setupBranchLength then fix roots and branch lengths, and generateMutation places
 * Poisson mutation counts on those branches. setSampleSpace and setPositionsOfNeutralLoci must run
 * before generateGenealogy, and setThetas before generateMutation.
 */
package fenlenor.coalesce.multiLoci;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import fenlenor.element.BeneficialLocus;
import fenlenor.element.Chromosome;
import fenlenor.element.Locus;
import fenlenor.tree.Branch;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;
import fenlenor.util.QSort;
import fenlenor.util.RandomUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Multi-locus fenlenor with recombination: the sample evolves in one
 * population until t0, is then divided at random into two subpopulations
 * until splitTime, and afterwards evolves in a single population again.
 */
public class PopulationAdmixture
        implements MultiLociCoalesce, Serializable, Cloneable
{

    /**
     * Mutation parameter per locus, indexed like roots and read by generateMutation.
     */
    protected double[] thetas;

    /**
     * Scales the recombination rate computed in initialEdgesOfChromosome.
     */
    protected int N = 100000;

    /**
     * End of the first phase; lineages are split into two groups from here until splitTime.
     */
    protected double t0 = 0.1;
    protected double splitTime = 10.0;

    /**
     * Ancestral chromosomes still carrying loci that have not reached their common ancestor; the
     * _A and _B lists are used only during the split phase.
     */
    protected List currentLeaves;
    protected List currentLeaves_A;
    protected List currentLeaves_B;

    protected DefaultNode[] roots;
    /**
     * Number of sampled chromosomes per locus; once a merged locus reaches this size it has found
     * its common ancestor.
     */
    protected int[] sampleSizes;
    /**
     * Per locus, the current top nodes of its partial genealogy; a finished run leaves exactly one
     * node in each list.
     */
    protected List[] leavesInIndividualGenealogies;
    /**
     * Per-locus node ID counter, reset to the number of sampled chromosomes plus one and
     * incremented before each merge; with 5 chromosomes the leaves are 1..5 and the first internal
     * node gets 7.
     */
    protected int[] lastAlleleID;

    /**
     * The side and length arrays are scratch space indexed by a chromosome's position in the list
     * passed to initialEdgesOfChromosome.
     */
    protected double[] positionsOfNeutralLoci;
    protected double[] leftSidesOfChromosome;
    protected double[] rightSidesOfChromosome;
    protected double[] lengthsOfChromosome;
    protected double totalRn0;
    protected double totalRn_lengthOnly;
    protected int numOfNeutralLoci; //number of loci possessing neutral alleles


    protected MersenneTwister64 random;
    protected Poisson poisson;
    // if sampleSpace[i][j]==true, chromosome j will be sampled at locus i
    protected boolean[][] sampleSpace;
    protected int chromosomeType = 0; // 0 means diploid, 1 means haploid
    protected int numOfRecEvents = 0;

    public PopulationAdmixture()
    {
        // These lists start with capacity 1000; setSampleSpace later replaces currentLeaves but
        // not the _A and _B lists.
        currentLeaves = new ArrayList(1000);
        currentLeaves_A = new ArrayList(1000);
        currentLeaves_B = new ArrayList(1000);
        random = RandomUtil.getMersenneTwister64();
        poisson = RandomUtil.getPoisson();
    }

    protected void fenlenor(double time, List currentLeaves)
    {
        if(currentLeaves.size() < 2)
            return;

        int n = currentLeaves.size();

        int i, j;
        // Draws two distinct indices uniformly: j comes from n-1 slots and is shifted past i, so
        // with n=3 and i=1 a draw of j=1 becomes 2.
        i = (int) (random.nextDouble()*n);
        j = (int) (random.nextDouble()*(n-1));
        if(j >= i)
            j++;

        Locus locusI, locusJ;
        Chromosome chI = (Chromosome) currentLeaves.get(i);
        Chromosome chJ = (Chromosome) currentLeaves.get(j);
        int numOfLociJ = chJ.getNumOfLoci();
        int indexI, indexJ, indexLocus;
        Node node;
        int parentSize;
        int alleleID_A, alleleID_B;
        Node nodeA, nodeB;
        DefaultNode nodeAB;
        List leaves;

        // Walks backward so that removing locus indexJ never shifts a locus not yet visited; every
        // locus leaves chJ, so chJ ends up empty.
        for(indexJ=numOfLociJ - 1; indexJ>=0; indexJ--) {
            locusJ = chJ.getLocus(indexJ);
            chJ.removeLocus(indexJ);
            indexI = chI.indexOf(locusJ);
            if(indexI == -1) { //chI has no matching locus, just move it over
                chI.addLocus(locusJ, true);
                continue;
            }

            //coalesce loci present on both chromosomes; beneficial loci are left as they are
            if(!locusJ.isBeneficial()) {
                indexLocus = locusJ.getNameID();
                // Incremented before use, so the new node takes a fresh ID that no existing node
                // in this locus has.
                lastAlleleID[indexLocus]++;
                locusI = chI.getLocus(indexI);
                alleleID_A = locusI.getAlleleID();
                alleleID_B = locusJ.getAlleleID();
                //a fenlenor occurs, update
                //  individual genealogy
                leaves = leavesInIndividualGenealogies[indexLocus];
                nodeA = null;
                nodeB = null;
                // Finds the current top nodes carrying the two allele IDs, stopping early once
                // both are found.
                for(int k=0, leavesSize=leaves.size(); k<leavesSize;
                    k++) {
                    node = (Node) leaves.get(k);
                    int nodeID = node.getNameID();
                    if(nodeID == alleleID_A)
                        nodeA = node;
                    if(nodeID == alleleID_B)
                        nodeB = node;
                    if(nodeA != null && nodeB != null)
                        break;
                }
                // Size counts sampled descendants, so merging subtrees of 2 and 3 samples gives a
                // parent of size 5.
                parentSize = locusI.getSize() + locusJ.getSize();
                nodeAB = new DefaultNode();
                nodeAB.setNameID(lastAlleleID[indexLocus]);
                nodeAB.setTime(time);
                nodeAB.setSize(parentSize);
                nodeAB.addChild(nodeA);
                nodeAB.addChild(nodeB);
                leaves.remove(nodeA);
                leaves.remove(nodeB);
                leaves.add(nodeAB);

                locusI.setSize(parentSize);
                locusI.setAlleleID(lastAlleleID[indexLocus]);
                // When the merged locus covers every sampled chromosome, it is removed from chI so
                // it no longer takes part in events; its node stays as the single entry in leaves.
                if(parentSize == sampleSizes[indexLocus])
                    chI.removeLocus(indexI);
            }
        }
        // Removes by index; chJ is already empty, and its loci now live on chI.
        currentLeaves.remove(j);
    }

    /**
     * set up the leaves of a genealogy
     */
    protected void initialLeaves()
    {
        // One chromosome per column of sampleSpace, with 1-based allele IDs that match the nameIDs
        // of the leaf nodes made below.
        int sampledChromosomes = sampleSpace[0].length;
        currentLeaves.clear();
        for(int i=0; i<numOfNeutralLoci; i++)
            leavesInIndividualGenealogies[i].clear();
        for(int i=0; i<lastAlleleID.length; i++)
            lastAlleleID[i] = sampledChromosomes + 1;

        for(int i=0; i<sampledChromosomes; i++) {
            Chromosome chromosome = new Chromosome();
            // Loci are added in locus-index order, so position j from positionsOfNeutralLoci goes
            // to locus j.
            for(int j=0; j<numOfNeutralLoci; j++) {
                if(sampleSpace[j][i]) {
                    Locus locus = new Locus();
                    locus.setNameID(j);
                    locus.setAlleleID(i+1);
                    locus.setPosition(positionsOfNeutralLoci[j]);
                    locus.setSize(1);
                    chromosome.addLocus(locus, false);
                }
            }
            currentLeaves.add(chromosome);
        }
        for(int i=0; i<numOfNeutralLoci; i++) {
            List leaves = leavesInIndividualGenealogies[i];
            for(int j=0; j<sampledChromosomes; j++)
            {
                if(sampleSpace[i][j]) {
                    DefaultNode node = new DefaultNode();
                    node.setNameID(j+1);
                    node.setName(Integer.toString(j+1));
                    node.setSize(1);
                    node.setTime(0.0);
                    leaves.add(node);
                }
            }
        }
        // A chromosome sampled at no locus is dropped here.
        removeEmptyChromosome(currentLeaves);
    }

    protected void initialEdgesOfChromosome(List currentLeaves)
    {
        // Requires every chromosome to hold at least one locus, which removeEmptyChromosome
        // provides before each call.
        Locus firstLocus, lastLocus;
        Chromosome chromosome;

        int currentLeavesSize = currentLeaves.size();
        totalRn0 = 0.0;
        totalRn_lengthOnly = 0.0;
        for(int i=0; i<currentLeavesSize; i++) {
            chromosome = (Chromosome) currentLeaves.get(i);
            firstLocus = chromosome.getLocus(0);
            lastLocus = chromosome.getLocus(
                    chromosome.getNumOfLoci()-1);
            leftSidesOfChromosome[i] = firstLocus.getPosition();
            rightSidesOfChromosome[i] = lastLocus.getPosition();
            // Span from first to last locus; loci at 0.2 and 0.7 give 0.5, while a one-locus
            // chromosome has span 0 and can never be chosen for recombination.
            lengthsOfChromosome[i] = rightSidesOfChromosome[i] -
                    leftSidesOfChromosome[i];
            totalRn_lengthOnly += lengthsOfChromosome[i];
        }
        // A diploid span of 0.5 with N=100000 gives 4*0.5*100000 = 200000; a chromosomeType other
        // than 0 or 1 leaves the rate at 0.
        if(chromosomeType == 1)
            totalRn0 = 2.0*totalRn_lengthOnly*N;
        else if(chromosomeType == 0)
            totalRn0 = 4.0*totalRn_lengthOnly*N;
    }

    public int getNumOfRecEvents()
    { return numOfRecEvents; }

    /**
     * Diploid chromosomes (chromosomeType==0): N is effective
     * population size for diploid, and the total recombination
     * rate is 4*N times the summed chromosome lengths.
     *
     * Haploid chromosomes (chromosomeType==1): N is effective
     * population size for haploid, and the total recombination
     * rate is 2*N times the summed chromosome lengths.
     */
    @Override
    public void generateGenealogy()
    {
        initialLeaves();
        numOfRecEvents=0;

        try {
            // With ratioOfN 0.5, neutPhase uses totalRn0 rather than half of it as the
            // recombination rate and doubles each drawn waiting time.
            neutPhase(0, t0, 0.5, currentLeaves);
            //divide
            currentLeaves_A.clear();
            currentLeaves_B.clear();
            // Each lineage joins A or B independently with probability 0.5, so either group may be
            // empty or hold a single lineage, in which case its phase makes no events.
            for(int i=0; i<currentLeaves.size(); i++)
            {
                double rand = random.nextDouble();
                Object obj = currentLeaves.get(i);
                if(rand < 0.5) {
                    currentLeaves_A.add(obj);
                } else {
                    currentLeaves_B.add(obj);
                }
            }
            currentLeaves.clear();

            // Both groups start their own clock at t0; events in one group never involve lineages
            // of the other.
            neutPhase(t0, splitTime, 1.0, currentLeaves_A);
            neutPhase(t0, splitTime, 1.0, currentLeaves_B);

            currentLeaves.addAll(currentLeaves_A);
            currentLeaves.addAll(currentLeaves_B);
            currentLeaves_A.clear();
            currentLeaves_B.clear();

            // Runs with no end time until one lineage is left, which setRoots relies on.
            neutPhase(splitTime, Double.MAX_VALUE, 1.0, currentLeaves);
            setRoots();
            setupBranchLength();
        } catch (Exception e) {
            // Checked exceptions from the simulation are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }


    /**
     * keep the previous genealogy unchanged and
     * generate mutations on their branches
     */
    @Override
    public void generateMutation()
    {
        int length = roots.length;
        Node root;
        for( int i=0; i<length; i++) {
            root = roots[i];
            // Loci without a root are skipped; thetas must have an entry for every locus index.
            if(root == null)
                continue;
            generateMutation(root, thetas[i]);
        }
    }

    /*
     branchLength = branch.getLength
     mutation_number = poisson(branchLength*theta/2.0)
    */
    protected void generateMutation(Node node, double theta)
    {
        Branch b = node.getBranch();
        double branchLength = b.getLength();
        // Mutation count is Poisson with mean branchLength*theta/2, so a branch of length 0.4 with
        // theta 5 has mean 1.0.
        int mut = poisson.nextInt(branchLength*theta/2.0);
        b.setMutation(mut);
        int childCount = node.getChildCount();
        for(int i=0; i<childCount; i++)
            generateMutation(node.getChildAt(i), theta);
    }

    public double getBranchLength(int size, int locus)
    {
        double length;
        Node root = roots[locus];
        length = getBranchLength(root, size);
        return length;
    }

    /**
     * Sums branch lengths over all nodes whose sample count equals size; size 1 gives the total
     * length of external branches.
     */
    protected double getBranchLength(Node node, int size)
    {
        double length = 0.0;
        int childCount = node.getChildCount();
        for(int i=0; i<childCount; i++)
            length += getBranchLength(node.getChildAt(i), size);
        if(node.getSize() == size)
            length += node.getBranch().getLength();
        return length;
    }

    @Override
    public Node getRoot(int locus)
    {
        return roots[locus];
    }

    public int getSampleSize(int locus)
    {
        return sampleSizes[locus];
    }

    protected void neutPhase(double startTime, double ratioOfN, List currentLeaves)
    {
        // Runs with no end time.
        neutPhase(startTime, Double.MAX_VALUE, ratioOfN, currentLeaves);
    }

    protected void neutPhase(double startTime, double endTime, double ratioOfN,
                             List currentLeaves)
    {
        int numE = currentLeaves.size();
        double Crate, Rrate;
        double wt;
        double Tevent = startTime;
        while(numE > 1) {
            // Recomputed every event, because merges and recombination change the chromosomes and
            // their list indexes.
            initialEdgesOfChromosome(currentLeaves);
            // One unit of rate per pair of lineages, so 4 lineages give 6.
            Crate = 0.5*numE*(numE - 1);
            Rrate = 0.5*totalRn0/ratioOfN;
            wt = waitTime(Crate + Rrate)/ratioOfN;
            Tevent += wt;
            // An event that would fall past endTime is discarded and the lineages pass unchanged
            // to the next phase, which draws afresh from endTime.
            if(Tevent >= endTime)
                break;
            // Recombination is chosen with probability equal to its share of the total rate.
            if(random.nextDouble() < Rrate/(Crate + Rrate))
                recombination(currentLeaves, totalRn_lengthOnly,
                        leftSidesOfChromosome, rightSidesOfChromosome,
                        lengthsOfChromosome);
            else
                fenlenor(Tevent, currentLeaves);
            removeEmptyChromosome(currentLeaves);
            numE = currentLeaves.size();
        }
    }

    protected void recombination(List currentLeaves, double totalRn_lengthOnly, double[] leftSidesOfChromosome,
                                 double[] rightSidesOfChromosome, double[] lengthsOfChromosome)
    {
        if(currentLeaves.isEmpty())
            return;
        // Picks a chromosome with probability proportional to its span: with spans 0.3 and 0.5 and
        // brkPos 0.6, the running sum first exceeds it at index 1 (sum 0.8).
        double brkPos = totalRn_lengthOnly*random.nextDouble();
        double sumOfLength = 0.0;
        int i, chosenIndex = -1;
        for(i=0; ; i++) {
            sumOfLength += lengthsOfChromosome[i];
            if(sumOfLength > brkPos) {
                chosenIndex = i;
                break;
            }
        }
        Chromosome child = (Chromosome) currentLeaves.get(chosenIndex);
        // Converts to a position on the chosen chromosome measured back from its right side; in
        // that example it becomes right[1] minus 0.2.
        brkPos = rightSidesOfChromosome[chosenIndex] - (sumOfLength - brkPos);

        Chromosome mother = new Chromosome();
        Chromosome.recombinationInCoalesce(child, mother, brkPos);
        numOfRecEvents++;
        // The new chromosome joins the list; neutPhase then drops either part if it holds no
        // neutral locus.
        currentLeaves.add(mother);
    }


    protected void recombination(List currentLeaves, double totalRn_lengthOnly,
                                 double[] leftSidesOfChromosome, double[] rightSidesOfChromosome,
                                 double[] lengthsOfChromosome, BeneficialLocus beneficialLocus)
    {
        if(currentLeaves.isEmpty())
            return;

        double brkPos = totalRn_lengthOnly*random.nextDouble();
        double sumOfLength = 0.0;
        int i, chosenIndex = -1;
        for(i=0; ; i++) {
            sumOfLength += lengthsOfChromosome[i];
            if(sumOfLength > brkPos) {
                chosenIndex = i;
                break;
            }
        }
        Chromosome child = (Chromosome) currentLeaves.get(chosenIndex);
        brkPos = rightSidesOfChromosome[chosenIndex] - (sumOfLength - brkPos);

        Chromosome mother = new Chromosome();
        Chromosome.recombinationInCoalesce(child, mother, brkPos);

        // A fresh copy of the beneficial locus goes to child when its position lies beyond brkPos,
        // otherwise to mother.
        BeneficialLocus bl = (BeneficialLocus) beneficialLocus.clone();
        if(bl.getPosition() > brkPos)
            child.addLocus(bl, true);
        else
            mother.addLocus(bl, true);

        numOfRecEvents++;
        currentLeaves.add(mother);
    }


    /**
     * there may be some chromosomes without any locus!
     */
    protected void removeEmptyChromosome(List currentLeaves)
    {
        int size = currentLeaves.size();
        Chromosome chromosome;
        int numOfLoci;
        Locus locus;
        // Walks backward so removals do not shift indexes yet to be checked.
        for(int i=size-1; i>=0; i--) {
            chromosome = (Chromosome) currentLeaves.get(i);
            numOfLoci = chromosome.getNumOfLoci();
            if(numOfLoci == 0) {
                currentLeaves.remove(i);
            } else if(numOfLoci == 1) {
                locus = chromosome.getLocus(0);
                // A chromosome carrying only a beneficial locus has no neutral material to trace
                // and is dropped.
                if(locus.isBeneficial())
                    currentLeaves.remove(i);
            }
        }
    }

    public void setPositionsOfNeutralLoci(double[] positionsOfNeutralLoci)
    {
        // Sorted before storing; initialLeaves gives position j to locus j, and
        // initialEdgesOfChromosome treats the first and last loci as a chromosome's sides.
        QSort.sort(positionsOfNeutralLoci);
        this.positionsOfNeutralLoci = positionsOfNeutralLoci;
    }

    public void setTypeOfChromosome(int chromosomeType)
    {
        this.chromosomeType = chromosomeType;
    }


    public void setSampleSpace(boolean[][] sampleSpace)
    {
        this.sampleSpace = sampleSpace;
        // Rows are loci and columns are chromosomes; row 0 sets the chromosome count, so at least
        // one locus is needed.
        numOfNeutralLoci = sampleSpace.length;
        sampleSizes = new int[numOfNeutralLoci];
        int sampledChromosomes = sampleSpace[0].length;
        for(int i=0; i<numOfNeutralLoci; i++)
        {
            int n = 0;
            for(int j=0; j<sampledChromosomes; j++)
                if(sampleSpace[i][j])
                    ++n;
            sampleSizes[i] = n;
        }
        roots = new DefaultNode[numOfNeutralLoci];
        leavesInIndividualGenealogies = new List[numOfNeutralLoci];
        for(int i=0; i<numOfNeutralLoci; i++)
            leavesInIndividualGenealogies[i] =
                    new ArrayList(sampledChromosomes);
        lastAlleleID = new int[numOfNeutralLoci];
        // Replaces the list made by the constructor.
        currentLeaves = new ArrayList(sampledChromosomes*numOfNeutralLoci);
        // One slot per lineage, sized sampledChromosomes*(numOfNeutralLoci+1); 10 chromosomes and
        // 4 loci give 50 slots.
        leftSidesOfChromosome = new double[sampledChromosomes*(numOfNeutralLoci + 1)];
        rightSidesOfChromosome = new double[sampledChromosomes*(numOfNeutralLoci + 1)];
        lengthsOfChromosome = new double[sampledChromosomes*(numOfNeutralLoci + 1)];
    }


    /**
     * Samples every chromosome at every locus:
     * sampleSpace[i][j]==true means chromosome j will be sampled at locus i.
     */
    public void setSampleSpace(int sampleSize, int numOfNeutralLoci)
    {
        boolean[][] sampleSpace = new boolean[numOfNeutralLoci][];
        for(int i=0; i<numOfNeutralLoci; i++) {
            sampleSpace[i] = new boolean[sampleSize];
            for(int j=0; j<sampleSize; j++)
                sampleSpace[i][j] = true;
        }
        setSampleSpace(sampleSpace);
    }

    /**
     * Store random object from another source
     */
    public void setRandom(MersenneTwister64 ran)
    {
        // Replaces the generator used for index draws, splits, break points and waiting times;
        // poisson is not replaced.
        random = ran;
    }

    protected void setRoots()
    {
        DefaultNode root;
        for(int i=0; i<numOfNeutralLoci; i++){
            // A locus left with other than one top node makes the process print the remaining
            // lineages and exit with status 1.
            if(leavesInIndividualGenealogies[i].size() != 1) {
                System.out.println("Error! leavesInIndividualGenealogies[i].size() != 1 = "+
                        leavesInIndividualGenealogies[i].size());
                System.out.println("currentLeaves.size() = "+currentLeaves.size());
                for(int j=0; j<currentLeaves.size(); j++) {
                    System.out.println(currentLeaves.get(j));
                }
                System.out.println("Locus index = "+i);
                System.exit(1);
            }
            root = (DefaultNode)leavesInIndividualGenealogies[i].get(0);
            roots[i] = root;
        }
    }

    public void setThetas(double[] thetas)
    {
        this.thetas = thetas;
    }

    protected void setupBranchLength()
    {
        int rootsLength = roots.length;
        DefaultNode root;
        for(int i=0; i<rootsLength; i++)
        {
            root = roots[i];
            // The root's branch has length 0; every other branch gets its parent's time minus its
            // own.
            root.getBranch().setLength(0.0);
            setupBranchLength(root);
        }
    }

    protected void setupBranchLength(DefaultNode parent)
    {
        double parentTime = parent.getTime();
        int parentChildrenCount = parent.getChildCount();
        DefaultNode child;
        double time;
        for(int i=0; i<parentChildrenCount; i++) {
            child = (DefaultNode) parent.getChildAt(i);
            time = parentTime - child.getTime();
            child.getBranch().setLength(time);
            setupBranchLength(child);
        }
    }

   /**
    * if rate = 0, the wait time is infinite.
    */
    protected double waitTime(double rate)
    {
        // Inverse-transform draw of an exponential with the given rate; rate 2 and a uniform draw
        // of 0.5 give ln(2)/2, about 0.347.
        double x = -Math.log(1.0 - random.nextDouble())/rate;
        return x;
    }

    public void setParameters(double t0, double splitTime, int N)
    {
        this.t0 = t0;
        this.splitTime = splitTime;
        // N affects the simulation only through the recombination rate totalRn0.
        this.N = N;
    }

}
