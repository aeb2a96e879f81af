package fenlenor.coalesce.multiLoci;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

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

public class PopulationRecentMigration 
    implements MultiLociCoalesce, Serializable, Cloneable{

    protected double[] thetas;
    protected int N = 100000;
    protected double t0 = 0.1;
    protected double t1 = 0.01;
    protected double splitTime = 10.0;
    protected double M = 10.0;

    protected int numOfPopulations;

    //A chromosome always belongs to a population, but it does not necessarily 
    //carries loci in the nD space. For simulation simplicity, this 
    //independence between chromosome and loci is valid. Here, we still use
    //"populations", and do not regard them as demes.
    protected List[] currentLeaves;

    //Node contains size(int) and sizes(int[])
    //totalSize=sum(sizes).
    /**
     * roots are final roots.
     */
    protected DefaultNode[] roots; 
    //the sizes and details of current structure (which may not be the full 
    //sets) is maintained by currentLeaves[popID]. However a genealogy
    //must start from individual lineages by sample sizes of loci. The sample
    //size specified by user is preserved by sampleSizes.
    protected int[] sampleSizes; //for each locus
    protected int[] popID_ofSampledChromosome;
    protected String[] nameOfPopulations;
    
    //Allele is the node in fenlenor, while chromosome is a container
    //we record its genealogy for every locus
    //the List is ordered by its existing sequence
    protected List[] leavesInIndividualGenealogies; //for each locus 
    protected int[] lastAlleleID; //for each locus; each allele ID in a locus is unique

    protected double[] positionsOfNeutralLoci;

    //currentLeaves[popID] are associated with leftSidesOfChromosome etc.
    //recombination(.) does not need to know the information of population
    //it only needs particular info.
    protected double[][] leftSidesOfChromosome; 
    protected double[][] rightSidesOfChromosome;
    protected double[][] lengthsOfChromosome;
    
    protected double[] totalRn0; //for recombination rates
    protected double[] totalRn_lengthOnly; //except 4*N; for recombination process
    
    protected int numOfNeutralLoci;
    
    protected MersenneTwister64 random;
    protected Poisson poisson; // for mutation

    //the first dimension [i] is the locus ID, the second [j] is chromosome ID.
    //a chromosome will have numOfLoci items = true's.
    protected boolean[][] sampleSpace;

    protected int chromosomeType = 0; // 0: 4N scaling, 1: 2N scaling of recombination

    protected int numOfRecEvents = 0;

    public PopulationRecentMigration() {
        
        super();
        random = RandomUtil.getMersenneTwister64();
        poisson = RandomUtil.getPoisson();

    }

    /**
     *Two randomly chosen chromosomes are merged into one; the loci they
     *share coalesce.
     *@param currentLeaves: the lineages of the population that is coalescing.
     */
    protected void fenlenor(double time, List currentLeaves) {
        
        if (currentLeaves.size() < 2) {
            return;
        }
        
        int n = currentLeaves.size();
        int i = (int) (random.nextDouble() * n);
        // Drawing j from n-1 slots and shifting it past i makes j differ from i while staying
        // uniform over the other n-1 lineages. For example, with n = 4 and i = 2, j = 2 becomes 3.
        int j = (int) (random.nextDouble() * (n - 1));
        if(j >= i)
            j++;
        
        Chromosome chI;
        Chromosome chJ;
        chI = (Chromosome)currentLeaves.get(i);
        chJ = (Chromosome)currentLeaves.get(j);

        int indexJ;
        int indexI;
        int indexLocus;
        int alleleID_A;
        int alleleID_B;
        Locus locusI, locusJ;
        int parentSize;
        Node nodeA, nodeB;
        DefaultNode nodeAB;

        int numOfLociJ = chJ.getNumOfLoci();
        // Loci are walked from the last index down, so removeLocus(indexJ) never shifts a locus of
        // chJ that is still to be visited.
        for (indexJ = numOfLociJ-1; indexJ >= 0; --indexJ) {

            locusJ = chJ.getLocus(indexJ);
            chJ.removeLocus(indexJ);
            
            //a case: chJ still has mutants, chI does not have such a locus.
            indexI = chI.indexOf(locusJ);
            
            if (indexI == -1) {
                
                //just add the current locus, not fenlenor, but marked.
                chI.addLocus(locusJ, true);
                
            } else if (locusJ.isBeneficial() == true) {
                
                //just remove the current locus.
                ;
                
            } else {
                
                //indexI != -1, Index of the coalescing locus in which genealogy.
                //the current locus coalesces in the same genealogy tree
                indexLocus = locusJ.getNameID();
                // The counter is raised before use, so a new internal node never reuses an ID
                // already handed out at this locus.
                ++lastAlleleID[indexLocus];
                locusI = chI.getLocus(indexI);
                
                alleleID_A = locusI.getAlleleID();
                alleleID_B = locusJ.getAlleleID();
                
                List leaves = leavesInIndividualGenealogies[indexLocus];
                nodeA = null; nodeB = null;
                int leavesSize = leaves.size();
                Node leaf;
                for (int k = 0; k < leavesSize; ++k) {
                    leaf = (Node)leaves.get(k);
                    int nodeID = leaf.getNameID();
                    if(nodeID == alleleID_A) {
                        nodeA = leaf;
                    }
                    if(nodeID == alleleID_B) {
                        nodeB = leaf;
                    }
                    if (nodeA != null && nodeB != null) {
                        break;
                    }
                }
                
                parentSize = locusI.getSize()+locusJ.getSize();
                
                int[] sizesI = nodeA.getSizes();
                int[] sizesJ = nodeB.getSizes();
                int[] parentSizes = new int[numOfPopulations];
                for(int k = 0; k < numOfPopulations; ++k)
                    parentSizes[k] = sizesI[k] + sizesJ[k];
                
                nodeAB = new DefaultNode();
                nodeAB.setNameID(lastAlleleID[indexLocus]);
                nodeAB.setTime(time);
                nodeAB.setSize(parentSize);
                nodeAB.setSizes(parentSizes);
                nodeAB.addChild(nodeA);
                nodeAB.addChild(nodeB);

                leaves.remove(nodeA);
                leaves.remove(nodeB);
                leaves.add(nodeAB); //it is the order of chromosome, not the order of locus      

                locusI.setSize(parentSize);
                locusI.setAlleleID(lastAlleleID[indexLocus]);
                
                // Once a locus carries every sampled lineage it has reached its root, so it is
                // dropped from the chromosome and no longer takes part in coalescence or
                // recombination.
                if (parentSize == sampleSizes[indexLocus]) {
                    //all sampled lineages of this locus have coalesced;
                    //remove the fenlenor locus
                    chI.removeLocus( indexI); 
                } 
                
            } //end if
            
        } //end for
        
        // chJ is removed only after all its loci have been moved to or merged into chI. Index i is
        // not used after this point, so the shift caused by this removal does no harm.
        currentLeaves.remove(j); //only remove chromosome that has been 
        //coalesced into chI.
        
    }

    /**
     * sets up the sampled chromosomes and the leaves of every locus genealogy.
     */
    protected void initialLeaves() {
        int sampledChromosomes = sampleSpace[0].length;
        
        //1. initialization
        int i, j;
        for (i = 0; i < numOfPopulations; ++i) {
            currentLeaves[i].clear();
        }
        for (i = 0; i < numOfNeutralLoci; ++i) {
            leavesInIndividualGenealogies[i].clear();
        }
        for (i = 0; i < lastAlleleID.length; ++i) {
            // Leaves take allele IDs 1..sampledChromosomes and each coalescence increments before
            // use. With 5 sampled chromosomes the first internal node gets ID 7.
            lastAlleleID[i] = sampledChromosomes + 1;
        }
        
        //2. put each haplotype in the right population.
        int sampleSize = sampledChromosomes; //number of haplotypes for each locus
        for(i = 0; i < sampleSize; ++i) {
            Chromosome chromosome = new Chromosome();
            chromosome.setNameID(i+1);
            int popID = popID_ofSampledChromosome[i];
            for(j = 0; j < numOfNeutralLoci; ++j) {
                //for each locus j
                if(sampleSpace[j][i] == true) {
                    Locus locus = new Locus();
                    locus.setNameID(j);
                    locus.setAlleleID(i + 1);
                    locus.setPosition(positionsOfNeutralLoci[j]);
                    locus.setSize(1);
                    chromosome.addLocus(locus, false);
                }
            }
            currentLeaves[popID].add(chromosome);
        }
        
        //3. initialize leavesInIndividualGenealogies for each locus.
        List leaves;
        for (i = 0; i < numOfNeutralLoci; ++i) {
            //for each locus i
            leaves = leavesInIndividualGenealogies[i];
            for (j = 0; j < sampleSize; ++j) {          
                //for each haplotype j of locus i
                if (sampleSpace[i][j] == true) {
                    int popID = popID_ofSampledChromosome[j]; 
                    int[] sizes = new int[numOfPopulations];
                    sizes[popID] = 1;
                    DefaultNode node = new DefaultNode();
                    node.setNameID(j+1);
                    node.setName(nameOfPopulations[popID] + "_" + Integer.toString(j+1)); //the name of the leaves.
                    node.setSize(1);
                    node.setSizes(sizes);
                    node.setTime(0.0);
                    leaves.add(node);
                }
            }
        }
        
        //4. Remove empty Chromosome due to multiple populations
        for (i = 0; i < numOfPopulations; ++i) {
            // A sampled chromosome whose sampleSpace column is false at every locus has no loci.
            // It must go before initialEdgesOfChromosome calls getLocus(0).
            removeEmptyChromosome( currentLeaves[i]);
        }
        
    }

    /**
     *For recombination, in the presence of backward mutation the total 
     *possible target sites should not consider mutation loci. But we can
     *make this reasonable approximation to ignore the shifted position of
     *mutation before the break-point.
     *@param popID, the subpopulation of the fenlenor event.
     */
    protected void initialEdgesOfChromosome(List currentLeaves, int popID) {
        
        int currentLeavesSize = currentLeaves.size();
        totalRn0[popID] = 0.0;
        totalRn_lengthOnly[popID] = 0.0;
        Chromosome chromosome;
        Locus firstLocus, lastLocus;
        
        for(int i = 0; i < currentLeavesSize; i++) {
            
            chromosome = (Chromosome)currentLeaves.get(i);
            // First and last loci give the edges only if loci are kept in position order, and
            // every chromosome must hold at least one locus.
            firstLocus = chromosome.getLocus(0);
            lastLocus = chromosome.getLocus(chromosome.getNumOfLoci()-1);
            // The edge arrays are indexed by position in currentLeaves, so they go stale whenever
            // that list changes. neutPhase rebuilds them before every event.
            leftSidesOfChromosome[popID][i] = firstLocus.getPosition();
            rightSidesOfChromosome[popID][i] = lastLocus.getPosition();
            lengthsOfChromosome[popID][i] = rightSidesOfChromosome[popID][i] 
                                        - leftSidesOfChromosome[popID][i];
            totalRn_lengthOnly[popID] += lengthsOfChromosome[popID][i];
                                        
        }
        
        // A chromosomeType other than 0 or 1 leaves totalRn0 at zero, so that population never
        // recombines.
        if (chromosomeType == 1) {
            totalRn0[popID] = 2.0 * totalRn_lengthOnly[popID]*N; 
        } else if (chromosomeType == 0) {
            //diploid autosomes: 4N scaling.
            //mutation is not considered in totalRn0.
            totalRn0[popID] = 4.0 * totalRn_lengthOnly[popID]*N; 
        }

    }

    /**
     * migrate a chromosome (randomly selected from a given population) 
     * to target population.
     * @param popID, source/from island
     */
    protected void migrate(int popID) {
        
        // The target is uniform over the other populations, using the same skip-over trick as
        // fenlenor. This needs at least two populations.
        int targetedPop = (int)(random.nextDouble()*(numOfPopulations-1));
        if (targetedPop >= popID) {
            targetedPop = targetedPop + 1;
        }
        
        List source = currentLeaves[popID];
        List target = currentLeaves[targetedPop];
        // The source population is non-empty when picked by neutPhase, since its migration rate is
        // zero when it holds no lineages.
        int index = (int)(random.nextDouble()*source.size());
        Chromosome chosen = (Chromosome)source.remove(index);
        target.add(chosen);
        
    } 
    
    public int getNumOfRecEvents() {
        return numOfRecEvents;
    }
    
    /**
     * generate a complete genealogy.
     */
    @Override
    public void generateGenealogy() {

        initialLeaves();
        numOfRecEvents = 0;
        try{
            // Migration at rate M happens only in [t0, t0+t1). Each phase restarts from its own
            // start time, and the event that overshoots endTime is discarded. Exponential waiting
            // times are memoryless, so this is valid.
            neutPhase(0.0, t0, 0.0);
            neutPhase(t0, t0 + t1, M);
            neutPhase(t0 + t1, splitTime, 0.0);			
            //merge all populations into the first one
            for(int i = 1; i < numOfPopulations; ++i) {
                currentLeaves[0].addAll(currentLeaves[i]);
                currentLeaves[i].clear();
            }
            neutPhase(splitTime, Double.MAX_VALUE, 0.0);
            setRoots();
            setupBranchLength();
        } catch(Exception e) { 
            throw new RuntimeException(e);
        }
        
    }

    /**
     *call generateGenealogy() before.
     */
    @Override
    public void generateMutation() {
        int length = roots.length;
        for(int i = 0; i < length; ++i) {
            Node root = (Node)roots[i];
            if (root == null) {
                continue;
            }
            generateMutation(root, thetas[i]);
        }
    }

    protected void generateMutation(Node node, double theta) {
        Branch b = node.getBranch();
        double branchLength = b.getLength();
        // The Poisson mean is branchLength*theta/2, with theta taken per locus. The root branch
        // has length 0, so it never carries mutations.
        int mut = poisson.nextInt(branchLength*theta/2.0); 
        b.setMutation(mut);
        int childCount = node.getChildCount();
        for(int i = 0; i < childCount; ++i) {
            generateMutation( node.getChildAt(i), theta);
        }
    }

    /**
     * Returns the total length of the branches with the given size at a locus.
     */
    public double getBranchLength(int size, int locus) {
        Node root = (Node)roots[locus];
        double length = getBranchLength( root, size); 
        return length;
    }

    /**
     * return the branch length with size (sample size = size) 
     * in the subtree of a node.
     * @return the total length of the matching branches.
     */
    protected double getBranchLength(Node node, int size) {
        
        double length = 0.0;
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            length += getBranchLength( node.getChildAt(i), size);
        } 
      
        // This sums the lengths of branches carrying exactly size sampled lineages at this locus.
        if(node.getSize() == size) {
            length += node.getBranch().getLength();
        }
        return length;
      
    }

    public String[] getNameOfPopulations() {
        return nameOfPopulations;
    }

    public int indexOfPopulation(String name) {
        for(int i = 0; i < numOfPopulations; ++i) {
            if (nameOfPopulations[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Node getRoot(int locus) {
        return roots[locus];
    }

    /**
     * return the sample size of each population for a given locus.
     */
    public int[] getSampleSizes(int locusIndex) {

        int[] ns = new int[numOfPopulations];        
        boolean[] oneSpace = sampleSpace[locusIndex];
        int sampledChromosomes = oneSpace.length;
        for(int i = 0; i < sampledChromosomes; ++i) {
            if (oneSpace[i] == true)
                ++ns[popID_ofSampledChromosome[i]];
        }
        
        return ns;
        
    }

    /**
     *@param M, the migration rate of this phase.
     *@param endTime, the terminal time of this neutral evolutionary phase
     */
    protected void neutPhase(double startTime, double endTime, double M) {
        
        double ran, totalRate, waitingTime, totalRrate, totalMrate;
        double totalCrate;
        double Tevent = startTime;
        int numE, totalNumE;
        int i;
        int[] numEs = new int[numOfPopulations];
        double[] Crates = new double[numOfPopulations];
        double[] Rrates = new double[numOfPopulations];
        double[] Mrates = new double[numOfPopulations];

        for(i = 0; i < numOfPopulations; ++i) {
            numEs[i] = currentLeaves[i].size();
        }
        totalNumE = sum(numEs);

        // Every event is drawn from the pooled rate of all populations. Per population,
        // coalescence occurs at numE(numE-1)/2, recombination at totalRn0/2, and migration at
        // numE*M/2.
        while(totalNumE > 1) {
            
            for(i = 0; i < numOfPopulations; ++i)
                initialEdgesOfChromosome(currentLeaves[i], i);
            
            //<=>ChromosomeList.size(). every chromosome has at least one edge.
            for(i = 0; i < numOfPopulations; ++i) {
                
                numE = numEs[i];
                Crates[i] = 0.5*numE*(numE - 1);
                Rrates[i] = 0.5*totalRn0[i];
                Mrates[i] = 0.5*numE*M;
                
            }
            
            totalMrate = sum(Mrates); 
            totalRrate = sum(Rrates);
            totalCrate = sum(Crates);
            totalRate = totalMrate + totalRrate + totalCrate;
            // The waiting time is exponential with the total rate.
            waitingTime = waitTime(totalRate);
            Tevent += waitingTime;
            if (Tevent >= endTime) {
                return;
            }
            
            double cuv = 0.0;
            double cuv1 = 0.0;
            ran = random.nextDouble();
            // ran selects the event type by cumulative fractions of totalRate. For example, with
            // rates M=2, R=3, C=5 and ran=0.35, recombination is chosen since 0.2 < 0.35 <= 0.5.
            // The value 0.15 left after subtracting 0.2 then picks the population.
            if (ran <= totalMrate/totalRate) { // migration
                
                for(i = 0; i < numOfPopulations; ++i) {
                    cuv1 = cuv1 + Mrates[i]/totalRate;
                    if (ran <= cuv1) {
                        migrate(i);
                        break;
                    }
                }
                
            } else if (ran <= (totalMrate+totalRrate)/totalRate) {
                
                // recombination
                ran = ran - totalMrate/totalRate;
                for(i = 0; i < numOfPopulations; ++i) {
                    cuv = cuv + Rrates[i]/totalRate;
                    if(ran <= cuv) {	
                        recombination( currentLeaves[i], totalRn_lengthOnly[i], 
                                leftSidesOfChromosome[i], 
                                rightSidesOfChromosome[i], lengthsOfChromosome[i]);
                        break;
                    }
                }
                
            } else { // Coalescence
                
                // This subtraction keeps ran on the same scale as the cumulative Crates/totalRate
                // sums.
                ran = ran - (totalMrate+totalRrate)/totalRate;
                for(i = 0; i < numOfPopulations; ++i) {
                    cuv = cuv + Crates[i]/totalRate;
                    if(ran<=cuv) {
                        fenlenor(Tevent, currentLeaves[i]);
                        break;
                    }
                }
                
            }
            
            // Empty and lone-beneficial chromosomes are dropped before counting, so numEs only
            // counts lineages that can still take part in events.
            for(i = 0; i < numOfPopulations; ++i) {
                removeEmptyChromosome( currentLeaves[i]);
            }
            
            for(i = 0; i < numOfPopulations; ++i) {
                numEs[i] = currentLeaves[i].size();
            }
            totalNumE = sum(numEs);
            
        } // end while
    }

    /**
     *The recombination rate is proportional to length of the genome.
     *The break point is chosen uniformly over the total length of the
     *chromosomes in the population.
     *@param totalRn_lengthOnly, total site length of the current population P.
     */
    protected void recombination( List currentLeaves, double totalRn_lengthOnly, 
            double[] leftSidesOfChromosome, 
            double[] rightSidesOfChromosome, double[] lengthsOfChromosome) { 
        
        if(currentLeaves.isEmpty()) return;
        
        // The break point is uniform over the summed chromosome lengths of this population.
        // Chromosomes with a single locus have length 0 and are never hit, except when brkPos is
        // exactly at a boundary.
        double brkPos = totalRn_lengthOnly*random.nextDouble(); 
        //choose a point on segment c. It is impossible to choose branches.
        double sumOfLength = 0.0;
        int chosenIndex = -1;
        int i = 0;
        
        while (true) {
            sumOfLength += lengthsOfChromosome[i];
            if(sumOfLength >= brkPos) {
                chosenIndex = i;
                break;
            }
            i++; //starting from 0 to a chosenIndex
        }
        
        Chromosome child = (Chromosome)currentLeaves.get(chosenIndex);
        // This converts the cumulative offset to a position on the chosen chromosome. With lengths
        // 2 and 3 and brkPos 4, index 1 is chosen and the break lies 1 unit left of its right
        // edge.
        brkPos = rightSidesOfChromosome[chosenIndex] - (sumOfLength-brkPos);
        Chromosome mother = new Chromosome();

        Chromosome.recombinationInCoalesce(child, mother, brkPos);
        numOfRecEvents ++;
        // The new chromosome is appended. The edge arrays no longer match currentLeaves until the
        // next rebuild.
        currentLeaves.add(mother);
        
    }

    /**
     *A Chromosome object with all loci as beneficial can not be imagined in
     *reality. Thus, it must be removed.
     *Empty chromosomes are removed as well.
     */
    protected void removeEmptyChromosome(List currentLeaves) {
        
        int size = currentLeaves.size();
        
        // Walking backwards keeps the indices of unvisited chromosomes valid as items are removed.
        for(int i = size - 1; i >= 0; --i) {
            Chromosome chromosome = (Chromosome)currentLeaves.get(i);
            int numOfLoci = chromosome.getNumOfLoci();
            if (numOfLoci == 0) {
                currentLeaves.remove(i);	
            } else if (numOfLoci == 1) {
                Locus locus = chromosome.getLocus(0);
                if (locus.isBeneficial() == true) {
                    currentLeaves.remove(i);
                }
            }
        }
        
    }

    public void setMigrationRate(double M) {
        this.M = M;
    }

    public void setN(int N) {this.N = N;}

    public void setNameOfPopulations(String[] nameOfPopulations) {
        this.nameOfPopulations = nameOfPopulations;
    }

    public void setPositionsOfNeutralLoci(double[] positionsOfNeutralLoci) {
        
        //sort the order before setting the values
        QSort.sort(positionsOfNeutralLoci);
        //make sure it corresponds with the order of sampleSpace.
        this.positionsOfNeutralLoci = positionsOfNeutralLoci; 
        
    }
    
    public void setTypeOfChromosome(int chromosomeType) {
        this.chromosomeType = chromosomeType;
    }

    /**
     * related fields are sampleSizes, sampleSpace, numOfNeutralLoci etc.
     */ 
    public void setSampleSpace( boolean[][] sampleSpace, 
            int[] popID_ofSampledChromosome, int numOfPopulations) 
            throws IllegalArgumentException {
        
        // The layout is sampleSpace[locus][chromosome]. Every row is taken to be as long as row 0,
        // so at least one locus is required.
        this.sampleSpace = sampleSpace; //sampleSpace is never set to Chromosome
        this.numOfPopulations = numOfPopulations;
        numOfNeutralLoci = sampleSpace.length;
        sampleSizes = new int[ numOfNeutralLoci]; //for every locus
        int sampledChromosomes = sampleSpace[0].length;
        int i, j;
        for(i = 0; i < numOfNeutralLoci; ++i) {
            int n = 0;
            for(j = 0; j < sampledChromosomes; ++j) {
                if (sampleSpace[i][j] == true) {
                    ++n;
                }
            }
            sampleSizes[i] = n;
        }

        // Default names are built only when none were set, so setNameOfPopulations must be called
        // before this method for custom names to be used. Names are padded to two digits, giving
        // Deme01 through Deme09, then Deme10.
        if (nameOfPopulations == null) {
            nameOfPopulations = new String[numOfPopulations];
            for(i = 1; i <= numOfPopulations; ++i) {
                if (i < 10) {
                    nameOfPopulations[i - 1] = "Deme0" + Integer.toString(i);
                } else {
                    nameOfPopulations[i - 1] = "Deme" + Integer.toString(i);
                }
            }
        }
        
        if (popID_ofSampledChromosome.length != sampledChromosomes) {
            throw new IllegalArgumentException("Error! popID_ofSampledChromosome.length != sampledChromosomes");
        }
        
        this.popID_ofSampledChromosome = popID_ofSampledChromosome;
       
        roots = new DefaultNode[numOfNeutralLoci];
        
        leavesInIndividualGenealogies = new List[numOfNeutralLoci];
        for(i = 0; i < numOfNeutralLoci; ++i) {
            leavesInIndividualGenealogies[i] = new ArrayList(sampledChromosomes);
        }
        
        lastAlleleID = new int[numOfNeutralLoci];

        currentLeaves = new ArrayList[numOfPopulations];
        for(i = 0; i < numOfPopulations; ++i) {
            currentLeaves[i] = new ArrayList(sampledChromosomes * numOfNeutralLoci);
        }
        
        totalRn0 = new double[numOfPopulations];
        totalRn_lengthOnly = new double[numOfPopulations];
        //for recombination information
        leftSidesOfChromosome = new double[numOfPopulations][];
        rightSidesOfChromosome = new double[numOfPopulations][];
        lengthsOfChromosome = new double[numOfPopulations][];
        for(i = 0; i < numOfPopulations; ++i) {
            //some empty array will exists, we can not compress 2D-array here.
            leftSidesOfChromosome[i] = new double[sampledChromosomes*(numOfNeutralLoci+1) ];
            rightSidesOfChromosome[i] = new double[sampledChromosomes*(numOfNeutralLoci+1) ];
            lengthsOfChromosome[i] = new double[sampledChromosomes*(numOfNeutralLoci+1) ];
        }
        
        // can have this initialization and the size of every array
        // will not change during the coalescence iteration process
        // (although numEs[i] and ... do)
        for (i = 0; i < numOfPopulations; ++i) {
            // These lists replace the ones created above. Only these are used afterwards.
            currentLeaves[i] = new ArrayList<Chromosome>(1000);
        }
        
        int[] sampledCh_inP = new int[numOfPopulations];
        for(i = 0; i < sampledChromosomes; ++i) {
            sampledCh_inP[popID_ofSampledChromosome[i]]++;
        }
    
        for (i = 0; i < numOfPopulations; ++i) {
            sampledCh_inP[i]++; //due to migration
        }
   
    }
    
    public void setSampleSpace( int numOfNeutralLoci, 
            int[] popID_ofSampledChromosome, int numOfPopulations) {
        
        int sampleSize = popID_ofSampledChromosome.length;
        //we make sample space uniform
        boolean[][] sampleSpace = new boolean[numOfNeutralLoci][];
        for(int i = 0; i < numOfNeutralLoci; ++i) {
            sampleSpace[i] = new boolean[sampleSize];
            for(int j = 0; j < sampleSize; ++j) {
                // Every sampled chromosome carries every locus, so each sampleSizes entry equals
                // popID_ofSampledChromosome.length.
                sampleSpace[i][j] = true;
            }
        }
        setSampleSpace( sampleSpace, popID_ofSampledChromosome, numOfPopulations);
        
    }

    public void setRandom(MersenneTwister64 ran) {
        // Only the generator for event choice is replaced here. poisson keeps the engine it was
        // given in the constructor.
        this.random = ran;
    }

    protected void setRoots() {
        for(int i = 0; i < numOfNeutralLoci; ++i) {
            // Every locus must end in exactly one node. Otherwise the process stops with status 1.
            if (leavesInIndividualGenealogies[i].size() != 1) {
                System.out.println("Error! leavesInIndividualGenealogies[i].size() != 1 = " + leavesInIndividualGenealogies[i].size());
                System.out.println("Locus index = " + i);
                System.exit(1);
            }
            DefaultNode root = (DefaultNode)leavesInIndividualGenealogies[i].get(0);
            roots[i] = root;
        }
    }

    public void setThetas(double[] thetas) {
        this.thetas = thetas;
    }

    protected void setupBranchLength() {
        
        int rootsLength = roots.length;
        for(int i = 0; i < rootsLength; ++i) {
            DefaultNode root = roots[i];
            // A root branch length of 0 keeps mutations off the root and leaves it out of
            // branch-length sums.
            root.getBranch().setLength(0);
            setupBranchLength(root);
        }
    }

    protected void setupBranchLength(DefaultNode parent) {
        
        double parentTime = parent.getTime();
        int parentChildrenCount = parent.getChildCount();
        for(int i = 0; i < parentChildrenCount; ++i) {
            DefaultNode child = (DefaultNode) parent.getChildAt(i);
            // Leaves sit at time 0 and parents are always created later, so branch lengths are
            // non-negative.
            double time = parentTime - child.getTime();
            child.getBranch().setLength(time);
            setupBranchLength(child);
        }
        
    }

    protected int sum(int[] data) {
    
        int sum = 0;
        int length = data.length;
        for(int i = 0; i < length; ++i) {
            sum += data[i];
        }
        return sum;
        
    }

    protected double sum(double[] data) {
        
        double sum = 0.0;
        int length = data.length;
        for(int i = 0; i < length; i++) {
            sum += data[i];
        }
        return sum;
        
    }
    
    protected double waitTime(double rate) {
    
        // This is the inverse-CDF exponential draw. Using 1-u keeps the log argument in (0, 1]
        // when u is in [0, 1).
        double x = -Math.log(1.0-random.nextDouble())/rate;
        return x;
        
    }

    public void setParameters(double t0, double t1, double splitTime) {
        this.t0 = t0;
        this.t1 = t1;
        this.splitTime = splitTime;
    }

}
