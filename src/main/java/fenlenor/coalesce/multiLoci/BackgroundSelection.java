package fenlenor.coalesce.multiLoci;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import fenlenor.populationModel.AbstractDemographyModel;
import fenlenor.populationModel.ConstantModel;
import fenlenor.tree.Branch;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;
import fenlenor.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;

import math.util.Factorial;

/**
 * Simulates the genealogy of a neutral locus linked to a set of selected loci, one generation per
 * step back in time. Each lineage's user object is a boolean array with one entry per selected
 * locus; true marks a deleterious mutation. setPositionsOfSelectedLoci must be called first, with
 * positions sorted ascending, because recombination reads the first and last entries as the ends
 * of the selected region.
 */
public class BackgroundSelection
{
    protected double U =0.1;// mutation rate of the deleterious
    protected double s = 0.1; // selection coefficiency
    protected double h = 0.2;  // dominance coefficiency
    protected int numOfSelectedLoci = 0;
    protected double[] posOfSelectedLoci; // relative Positions of selected loci are used
    protected double posOfNeutralLocus; // relative position of the neutral locus
    protected double[][] cumQ_ijs;// q_ijs is the probability of carrying j mutations out of totally i mutations; Q_is is the function which varies according to i.
    protected List currentLeaves; // store all the leaves in the trees
    protected int sampleSize = 20; // the size of sample (by default)
    protected double theta = 100;
    protected AbstractDemographyModel demographyModel;
    protected Node root;
    protected MersenneTwister64 random = RandomUtil.getMersenneTwister64();
    protected Poisson poisson = RandomUtil.getPoisson();

    public BackgroundSelection()
    {
        demographyModel = new ConstantModel();
        demographyModel.setN0(10000);
        currentLeaves = new ArrayList(1000);
        initial_cumQ_ijs();
    }

   /**
    * Coalesce lineages and generate a fenlenor tree; all the loci assume independent.
    */
    protected void coalescence(int generations, List currentLeaves)
    {
        if (currentLeaves.size() < 2)
            return;
        double pairwiseCoalProb; //pairwise coalescing probability
        double rand;
        // Mean number of deleterious mutations per chromosome, also the Poisson mean in
        // initialAlleleStates; with the defaults, 0.1/(2*0.1*0.2) = 2.5.
        double temp = U/(2*s*h);
        double logTemp = Math.log(temp);
        int n = currentLeaves.size();

        // Several merges can happen in one generation, because a new father stays at index i and
        // keeps being compared with later lineages.
        for (int i=0; i<n; i++)
        {
            // get the lineage i
            Node nodeA = (Node)currentLeaves.get(i);
            boolean[] alleleStatesA = (boolean[])nodeA.getUserObject();
            int countMutA = 0;
            for (int k=0; k<numOfSelectedLoci; k++)
            {
                if (alleleStatesA[k] == true)
                    countMutA ++;
            }
            for (int j=i+1; j<n; j++)
            {
                // get another lineage j
                Node nodeB = (Node) currentLeaves.get(j);
                boolean[] alleleStatesB = (boolean[])nodeB.getUserObject();
                // check if the two lineages can coalesce
                boolean fullyMatch = true;
                int countMutB = 0;
                for (int k=0; k<numOfSelectedLoci; k++)
                {
                    if (alleleStatesB[k] == true)
                        countMutB ++;
                }
                // on the same branch
                if (countMutA == countMutB)
                {
                    fullyMatch = true;
                    for (int k=0; k<numOfSelectedLoci; k++)
                    {
                        if (alleleStatesA[k] != alleleStatesB[k])
                        {
                            fullyMatch = false;
                            break;
                        }
                    }
                }
                else
                {
                    fullyMatch = false;
                }
                // if two lineages can coalesce, do it
                if (fullyMatch)
                {
                    // Log of the Poisson probability of countMutA mutations with mean temp, worked
                    // in logs so that large counts do not overflow.
                    double log_f_i = -temp+countMutA*logTemp-Factorial.gosperLog(countMutA);
                    double f_i = Math.exp(log_f_i);
                    // Multiplies f_i by i!/m^i, where m is the number of selected loci; for i=2
                    // and m=4 that is 2/4 * 1/4 = 0.125.
                    for (int k=0; k<countMutA; k++)
                    {
                        f_i *= (double)(countMutA-k)/numOfSelectedLoci;
                    }
                    // Lineages on the same background coalesce at rate 1/(2N f_i). When f_i is
                    // small the value can exceed 1, and then the pair always merges.
                    pairwiseCoalProb = 1.0/(2.0*demographyModel.getN(generations)*f_i);

                    rand = random.nextDouble();
                    if (rand < pairwiseCoalProb)
                    {
                        // create the father node and connect to the two nodes
                        DefaultNode father = new DefaultNode();
                        father.setSize(nodeA.getSize()+nodeB.getSize());
                        father.setTime(generations);
                        // Either child's array will do because the two fully match. Keeping A's
                        // array also keeps countMutA correct for the rest of the j loop.
                        father.setUserObject(nodeA.getUserObject());
                        father.addChild(nodeA);
                        father.addChild(nodeB);
                        // store the father node in the currentLineages, and remove children nodes;
                        // the father, not its child, meets the later lineages
                        currentLeaves.set(i, father);
                        nodeA = father;
                        // Decrementing n and j keeps the index in step after removal shifts the
                        // later lineages left.
                        currentLeaves.remove(j);
                        n--;
                        j--;
                    }
                }
            }
        }
    }

    public Node getRoot()
    {
        return root;
    }

    /**
     * Runs until one lineage remains. sampleSize must be at least 1, because the root is read from
     * index 0.
     */
    public void generateGenealogy()
    {
        // produce the sample
        initialLeaves();
        int generations = 0; // number of generations since now
        int n = currentLeaves.size();
        while (n > 1)
        {
            generations ++;
            for (int i=0; i<n; i++)
            {
                Node node = (Node)currentLeaves.get(i);
                // recombination and check if the node is free of deleterious mutations
                recombination(node);
            }
            // coalesce lineages if they look identical
            coalescence(generations, currentLeaves);
            n = currentLeaves.size();
        }
        root = (Node) currentLeaves.get(0);
        // Converts node times from generations into branch lengths in units of 2N0.
        setupBranchLength();
    }

    public void generateMutation()
    {
        generateMutation(root, theta);
    }

    /**
     * Draws a Poisson number of mutations on each branch, with mean length*theta/2; a length of
     * 0.5 with theta 100 gives a mean of 25. Call it only after generateGenealogy has set the
     * root.
     */
    protected void  generateMutation(Node node, double theta)
    {
        Branch b = node.getBranch();
        double branchLength = b.getLength();
        double b_length = branchLength;

        int mut = poisson.nextInt(b_length*theta/2);
        b.setMutation(mut);

        int childCount = node.getChildCount();
        for (int i=0; i<childCount ; i++)
        {
            generateMutation(node.getChildAt(i), theta);
        }
    }

    protected boolean[] initialAlleleStates()
    {
        boolean[] alleleStates = new boolean[numOfSelectedLoci];
        int numOfDeletMuts;
        double rand;

        numOfDeletMuts = poisson.nextInt(U/(2*s*h));
        // The cap guarantees a free locus for every draw, so the probing loop below always ends.
        numOfDeletMuts = numOfDeletMuts < numOfSelectedLoci ? numOfDeletMuts: numOfSelectedLoci;
        for (int j=0; j<numOfDeletMuts; j++)
        {
            rand = random.nextDouble();
            int index = (int)(rand*numOfSelectedLoci);
            // Linear probing with wrap-around makes the chosen loci distinct.
            while (alleleStates[index] == true)
            {
                index ++;
                if (index == numOfSelectedLoci)
                    index = 0;
            }
            alleleStates[index] = true;
        }

        return alleleStates;
    }

    protected void initialLeaves()
    {
        currentLeaves.clear();
        for (int i=0; i<sampleSize; i++)
        {
            DefaultNode node = new DefaultNode();
            node.setNameID(i+1);
            node.setName(Integer.toString(i+1));
            node.setSize(1);
            node.setTime(0);
            boolean[] alleleStates = initialAlleleStates();
            node.setUserObject(alleleStates);
            currentLeaves.add(node);
        }
    }

    /**
     * initiate Q_ij function
     */
    protected void initial_cumQ_ijs()
    {
        // Q_ijs is the probability of carrying j mutations out of totally i mutations; Q_is is the function which varies according to i.
        cumQ_ijs = new double[numOfSelectedLoci+1][];
        for (int i=0; i<=numOfSelectedLoci; i++)
        {
            cumQ_ijs[i] = new double[i+1];
        }

        double log_f_j, f_j, w_j, log_m_ij, m_ij, total;
        double temp = U/(2*s*h);
        double logTemp = Math.log(temp);
        for (int i=0; i<=numOfSelectedLoci; i++)
        {
            double[] cumQ_is = cumQ_ijs[i];
            for (int j=0; j<=i; j++)
            {
                log_f_j = -temp+j*logTemp-Factorial.gosperLog(j);
                f_j = Math.exp(log_f_j);
                w_j = Math.pow(1-s*h,j);
                log_m_ij = -U+(i-j)*Math.log(U)-Factorial.gosperLog(i-j);
                m_ij = Math.exp(log_m_ij);
                cumQ_is[j] = f_j*w_j*m_ij;
            }

            total = 0; // normalise the probabilities
            for (int j=0; j<=i; j++)
            {
                total += cumQ_is[j];
            }
            for (int j=0; j<=i; j++)
            {
                cumQ_is[j] /= total;
            }

            // After normalising, the running sum makes the last entry of each row 1, up to
            // rounding.
            for (int j=1; j<=i; j++)
            {
                cumQ_is[j] += cumQ_is[j-1];
            }
        }
    }

    protected void recombination(Node node)
    {
        // Distance from the neutral locus to the nearest end of the selected region; it is 0 when
        // the locus lies inside the region.
        double distance = 0;
        double startPos = posOfSelectedLoci[0];
        double endPos = posOfSelectedLoci[numOfSelectedLoci-1];
        if (posOfNeutralLocus < startPos)
            distance = startPos - posOfNeutralLocus;
        else if (posOfNeutralLocus > endPos)
            distance = posOfNeutralLocus - endPos;
        
        int numOfRec = poisson.nextInt(distance);

        if (distance > 0)
        {
            // Selection acts on the background here too, before recombination.
            decreaseMut_Qijs((boolean[])node.getUserObject());
            // An odd number of crossovers leaves the neutral locus on a new background, drawn from
            // the equilibrium distribution. An even number returns it to its own background.
            if (numOfRec%2 != 0) // new node is produced
            {
                {// all deleterious alleles were replaced with the neutral allele
                    boolean[] alleleStates = initialAlleleStates();
                    node.setUserObject(alleleStates);
                }
            }
        }
        else
        {
            double length = endPos - startPos;
            numOfRec = poisson.nextInt(length);
            boolean[] alleleStates = (boolean[])node.getUserObject();
            // Selection acts before recombination and changes the node's array in place.
            decreaseMut_Qijs(alleleStates);
            // Only whether any crossover happened matters; a single breakpoint is drawn uniformly
            // over the region.
            if (numOfRec > 0)
            {
                boolean[] newAlleleStates = initialAlleleStates();
                double randPos = random.nextDouble()*length+startPos;
                for (int k=0; k<numOfSelectedLoci; k++)
                {
                    // After the swap, alleleStates keeps its own loci left of randPos and takes
                    // the new ones to the right, while newAlleleStates holds the opposite
                    // combination.
                    if (posOfSelectedLoci[k] > randPos)
                    {
                        if (alleleStates[k] != newAlleleStates[k])
                        {
                            boolean temp = alleleStates[k];
                            alleleStates[k] = newAlleleStates[k];
                            newAlleleStates[k] = temp;
                        }
                    }
                }

                if (randPos < posOfNeutralLocus)
                    node.setUserObject(newAlleleStates);
            }
        }
    }

    /**
     * Samples j from row i by inverse CDF and clears i-j of the mutated loci at random. If
     * rounding leaves rand above the last entry, nothing is cleared.
     */
    protected void decreaseMut_Qijs(boolean[] alleleStates)
    {
        int i=0;
        for (int k=0; k<numOfSelectedLoci; k++)
        {
            if (alleleStates[k] == true)
                i++;
        }
        
        double[] cumQ_is = cumQ_ijs[i];
        double rand = random.nextDouble();
        int diff = 0;
        for (int j=0; j<=i; j++)
        {
            if (rand < cumQ_is[j])
            {
                diff = i-j; // number of mutations that are going to clear
                break;
            }
        }

        for (int index=diff; index>0; index--)
        {
            // Picks uniformly among the i-diff+index mutations still set, 1-based. For i=3 and j=1, the
            // first pick is among 3 and the second among 2.
            int chosenIndex = (int)(random.nextDouble()*(i-diff+index))+1;
            int count = 0;
            for (int k=0; k<numOfSelectedLoci; k++)
            {
                if (alleleStates[k] == true)
                {
                    count++;
                    if (count == chosenIndex)
                    {
                        alleleStates[k] = false;
                        break;
                    }
                }
            }
        }
    }

        public void setDemographyModel(AbstractDemographyModel model)
    {
        demographyModel = model;
    }

    public void setPosOfNeutralLocus(double posOfNeutralLocus)
    {
        this.posOfNeutralLocus = posOfNeutralLocus;
    }

    public void setPositionsOfSelectedLoci(double[] posOfSelectedLoci)
    {
        this.posOfSelectedLoci = posOfSelectedLoci;
        numOfSelectedLoci = posOfSelectedLoci.length;
        // The table has one row per possible mutation count, so it must be rebuilt whenever the
        // number of loci changes.
        initial_cumQ_ijs();
    }

    public void setSampleSize(int n)
    {
        sampleSize = n;
    }

    public void setTheta(double theta)
    {
        this.theta = theta;
    }

    public void setParameters(double U, double s, double h)
    {
        this.U = U;
        this.s = s;
        this.h = h;
        initial_cumQ_ijs();
    }

    protected void setupBranchLength()
    { // the recursive function is necessary
        // set the length of the root
        root.getBranch().setLength(0); //Branch's defaut length, length = 0;
        setupBranchLength(root);
    }

    protected void setupBranchLength(Node parent)
    {
        double parentGeneration = parent.getTime();
        int parentChildrenCount = parent.getChildCount();
        double scalingRatio = 2.0 * demographyModel.getN0();
        for (int i=0; i<parentChildrenCount; i++)
        {
            DefaultNode child = (DefaultNode)parent.getChildAt(i);
            // Uses N0 rather than the size at each time. A parent at generation 300 and a child at
            // 100, with N0 = 10000, give 200/20000 = 0.01.
            double time = (parentGeneration - (child.getTime()))/scalingRatio;
            child.getBranch().setLength(time); // set length for the "child
            setupBranchLength(child);
        }
    }
}
