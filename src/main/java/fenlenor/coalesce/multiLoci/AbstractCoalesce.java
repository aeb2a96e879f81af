package fenlenor.coalesce.multiLoci;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import fenlenor.element.BeneficialLocus;
import fenlenor.element.Chromosome;
import fenlenor.element.Locus;
import fenlenor.populationModel.AbstractDemographyModel;
import fenlenor.populationModel.ConstantModel;
import fenlenor.tree.Branch;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Node;
import fenlenor.util.QSort;
import fenlenor.util.RandomUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for multi-locus fenlenor simulations.
 */

public abstract class AbstractCoalesce implements MultiLociCoalesce, Serializable, Cloneable{

  /**
   * Thetas.
   */
  protected double[] thetas;
  /**
   * Current alive individuals.
   */
  protected List currentLeaves;
  /**
   * Roots
   */
  protected DefaultNode[] roots;
  
  /**
   * SampleSizes.
   */
  protected int[] sampleSizes;
  
  /**
   * Individual genealogies.
   */
  protected List[] leavesInIndividualGenealogies;
  
  /**
   * Last allele ID
   */
  protected int[] lastAlleleID;
  
  /**
   * Positions of neutral loci.
   */
  protected double[] positionsOfNeutralLoci;  
  
  /**
   * Left side of the chromosome.
   */
  protected double[] leftSidesOfChromosome;
  
  /**
   * Right side of the chromosome.
   */
  protected double[] rightSidesOfChromosome;
  
  /**
   * Size of chromosome.
   */
  protected double[] lengthsOfChromosome;
  
  /**
   * Total recombination rate.
   */
  protected double totalRn0;
  
  /**
   * Total recombination rate.
   */
  protected double totalRn_lengthOnly;
  
  /**
   * Number of neutral loci.
   */
  protected int numOfNeutralLoci;
  
  /**
   * Mersenne tiwster.
   */
  protected MersenneTwister64 random;
  
  /**
   * Poisson random number generator.
   */
  protected Poisson poisson;  
  
  /**
   * Sample space.
   */
  protected boolean[][] sampleSpace;
  
  /**
   * Type of chromosome (0 or 1).
   */
  protected int chromosomeType = 0;
  
  /** 
   * Demography model for the genealogy.
   */
  protected AbstractDemographyModel demographyModel;
    
  /**
   * Number of recombinaition events.
   */
  protected int numOfRecEvents = 0;
  
  /**
   * Constructor
   */
  public AbstractCoalesce(){
    currentLeaves = new ArrayList(1000);
    random = RandomUtil.getMersenneTwister64();
    poisson = RandomUtil.getPoisson();
    // The default is a constant population of size 1e6 until setDemographyModel replaces it.
    demographyModel = new ConstantModel();
    demographyModel.setN0(1000000);
  }
  
  /**
   *{@inheritDoc}
   */
  public abstract void generateGenealogy();


  /**
   * Get number of rec. event.
   */
  public int getNumOfRecEvents() {
    return numOfRecEvents;
  }
  
  /**
   * Fenlenor event.
   */
   protected void fenlenor(double time, List currentLeaves){
    if(currentLeaves.size() < 2){
      return;
    }
    
    // Get two chromosomes that are merger
    int n = currentLeaves.size();
    // Two distinct indices are drawn uniformly: j comes from n-1 slots and is shifted past i, so j
    // never equals i. For example, with n=4 and i=2, j in {0,1,2} maps to {0,1,3}.
    int i = (int)(random.nextDouble()*n);
    int j = (int)(random.nextDouble()*(n-1));
    if(j>=i)
      j++;
  
    // get real values
    Chromosome chI = (Chromosome)currentLeaves.get(i);
    Chromosome chJ = (Chromosome)currentLeaves.get(j);    
        
    // Going over each loci in chJ to see if its allele can be found in chI
    int numOfLociJ = chJ.getNumOfLoci();
    // This walks backwards because removeLocus(indexJ) shifts later entries; going from the end
    // keeps the lower indices still to be visited valid.
    for(int indexJ=numOfLociJ-1;indexJ >= 0;indexJ--){
      Locus locusJ = chJ.getLocus(indexJ);
      
      // remove this locus from chJ
      chJ.removeLocus(indexJ);
      // Then try to find it in chI
      // indexI == -1, means no genealogy is needed
      int indexI = chI.indexOf(locusJ);
      // Only one of the two chromosomes carries this locus, so it moves to chI unchanged and no
      // tree node is created.
      if(indexI == -1){
        // add to chI
        chI.addLocus(locusJ, true);        
      }else{          
        // if I am here, it means we need a fenlenor for this particular locus
        
        // If this is a beneficial locus, don't count it as part of the genealogy
        if(!locusJ.isBeneficial()){
          int indexLocus = locusJ.getNameID();
          // The ID is bumped before use. initialLeaves sets it to sampledChromosomes+1 while
          // leaves use 1..sampledChromosomes, so internal node IDs never collide with leaf IDs.
          // With 5 samples, the first ancestor gets 7.
          lastAlleleID[indexLocus]++;// increment allele number
          
          // Genealogy to be updated.
          Locus locusI = chI.getLocus(indexI);
          int alleleID_A = locusI.getAlleleID(); // In chI
          int alleleID_B = locusJ.getAlleleID(); // In chJ
                    
          List leaves = leavesInIndividualGenealogies[indexLocus];
          Node nodeA = null, nodeB = null;
          int node_id;
          
          // find nodes
          int leavesSize = leaves.size();
          // Leaves are found by linear search on nameID, which must match the allele IDs stored in
          // the loci.
          for(int k=0;k<leavesSize;k++){
            Node leaf = (Node)leaves.get(k);
            node_id = leaf.getNameID();
            if(node_id == alleleID_A)
              nodeA = leaf;
            if(node_id == alleleID_B)
              nodeB = leaf;
            // if found everything, break
            if(nodeA!=null && nodeB!= null)
              break;                  
          } // noeds found.
                    
          // create new ancestor
          int parentSize = locusI.getSize() + locusJ.getSize();
          DefaultNode nodeAB = new DefaultNode();
          nodeAB.setNameID(lastAlleleID[indexLocus]);
          nodeAB.setTime(time);
          nodeAB.setSize(parentSize);
          nodeAB.addChild(nodeA);
          nodeAB.addChild(nodeB);          
          
          // update genealogy
          leaves.remove(nodeA);
          leaves.remove(nodeB);        
          leaves.add(nodeAB);        
          
          // update chI
          locusI.setSize(parentSize);
          locusI.setAlleleID(lastAlleleID[indexLocus]);
          
          // If this locus is done (full size), then it can be removed from
          // chI. No more need to track this locus.
          if(parentSize == sampleSizes[indexLocus])
            chI.removeLocus(indexI);
        }
      }
    }
    // Remove empty chromosome
    currentLeaves.remove(j);
  }  
 
  /**
   * Initial alive individuals.
   */
  protected void initialLeaves(){
    // sampleSpace is indexed [locus][chromosome], and every row is taken to be as long as row 0.
    int sampledChromosomes = sampleSpace[0].length;
    // clear up all
    currentLeaves.clear();
    for(int i=0;i<numOfNeutralLoci;i++){
      leavesInIndividualGenealogies[i].clear();
    } 
    
    // set up last Allele ID
    for(int i=0;i<lastAlleleID.length;i++)
      lastAlleleID[i] = sampledChromosomes+1;
    
    // create current alive individual chromosomes
    for(int i=0;i<sampledChromosomes;i++){
      Chromosome chromosome = new Chromosome();
      for(int j=0;j<numOfNeutralLoci;j++){
        if(sampleSpace[j][i]){
          Locus locus = new Locus();
          locus.setNameID(j);
          // Allele ID i+1 matches the leaf nameID j+1 set below, which is what fenlenor() uses
          // to find tree nodes.
          locus.setAlleleID(i+1);
          locus.setPosition(positionsOfNeutralLoci[j]);
          locus.setSize(1);
          chromosome.addLocus(locus,false);
        }
      }
      currentLeaves.add(chromosome);
    }
    
    // create current alive individual leaves for each genealogy
    for(int i=0;i<numOfNeutralLoci;i++){
      List leaves = leavesInIndividualGenealogies[i];
      for(int j=0;j<sampledChromosomes;j++){        
        if(sampleSpace[i][j]){
          DefaultNode node = new DefaultNode();
          node.setNameID(j+1);
          node.setName(Integer.toString(j+1));
          node.setSize(1);
          node.setTime(0);
          leaves.add(node);
        }         
      }
    }
    
    // Chromosomes that carry no sampled locus are dropped before edges are computed, because
    // initialEdgesOfChromosome reads locus 0 of each one.
    removeEmptyChromosome(currentLeaves);
    initialEdgesOfChromosome(currentLeaves);
  }

  /**
   * Compute the edges and lengths of each chromosome and the total
   * recombination rate.
   */
  protected void initialEdgesOfChromosome(List currentLeaves){
    int currentLeavesSize = currentLeaves.size();
    totalRn0 = 0;
    totalRn_lengthOnly = 0;
    for(int i=0;i<currentLeavesSize;i++){
      Chromosome chromosome = (Chromosome)currentLeaves.get(i);
      // This assumes every chromosome has at least one locus and that its loci are ordered by
      // position. removeEmptyChromosome runs first to meet the first rule.
      Locus firstLocus = chromosome.getLocus(0);
      Locus lastLocus = chromosome.getLocus(chromosome.getNumOfLoci()-1);
      
      leftSidesOfChromosome[i] = firstLocus.getPosition();
      rightSidesOfChromosome[i] = lastLocus.getPosition();
      
      // A chromosome with a single locus has length 0 and can never be picked for recombination.
      lengthsOfChromosome[i] = rightSidesOfChromosome[i] - leftSidesOfChromosome[i];
      
      totalRn_lengthOnly += lengthsOfChromosome[i];
    }
    
    if(chromosomeType == 1){
      // Type 1 scales by 2*N0 and type 0 by 4*N0; any other type leaves totalRn0 at 0, so there is
      // no recombination. For example, a total length of 0.01 with N0=1e6 gives 4e4 for type 0.
      totalRn0 = 2.0*totalRn_lengthOnly*demographyModel.getN0();
    }else if(chromosomeType == 0){
      totalRn0 = 4.0*totalRn_lengthOnly*demographyModel.getN0();
    }
  }
  
  /**
   *{@inheritDoc}
   */
  public void generateMutation(){
    int length = roots.length;
    for(int i=0;i<length;i++){
      Node root = roots[i];
      if(root!=null)
        generateMutation(root, thetas[i]);
    }
  }
  
  /**
   * Generate mutation of this tree.
   */
  protected void generateMutation(Node node, double theta){
    // set mutation to the branch of this node.
    Branch b = node.getBranch();
    double branchLength = b.getLength();
    // Mutations on a branch are Poisson with mean length*theta/2. For example, length 2 and theta
    // 3 give mean 3.
    int mut = poisson.nextInt(branchLength*theta/2);
    b.setMutation(mut);
    
    // traval all children of this node
    int childCount = node.getChildCount();
    for(int i=0;i<childCount;i++)
      generateMutation(node.getChildAt(i), theta);
  }  
  
  /**
   * Get branch length for a given size.
   */
  public double getBranchLength(int size, int locus){
    // roots are filled by setRoots, so this needs a generated genealogy.
    Node root = roots[locus];
    double length = getBranchLength(root, size);
    return length;
  }
  
  /**
   * Obtain the length of branch length.
   * ret += node branch length with size.
   */
  protected double getBranchLength(Node node, int size){
    double length = 0;
    // first : get children node length
    int childCount = node.getChildCount();
    for(int i=0;i<childCount;i++){
      length += getBranchLength(node.getChildAt(i), size);
    }
    // second: only if this node has desired size, do we need to add
    // branch length to the length
    if(node.getSize() == size){
      length += node.getBranch().getLength();
    }
    return length;
  }
  
  /**
   *{@inheritDoc}
   */
  public Node getRoot(int locus){
    return roots[locus];
  }
  
  /**
   * Get sample size of a locus.
   */
  public int getSampleSize(int locus){
    return sampleSizes[locus];
  }
  
  /**
   * Neutral phase.
   */
  protected void neutPhase(double startTime){
    // Double.MAX_VALUE as the end time means the phase runs until one chromosome remains.
    neutPhase(startTime, Double.MAX_VALUE);
  }
    
  /**
   * Neutral phase with endtime;
   */
  protected void neutPhase(double startTime, double endTime){
    // get number of current alive individuals  
    int numE = currentLeaves.size();
    
    // first event happens
    double Tevent = startTime;
    
    double wt, Crate, Rrate, ratioOfN;
    while( (numE > 1)){
            
      // set N0 according to current time      
      ratioOfN = demographyModel.getRelativeN(Tevent);      
            
      // fenlenor rate
      Crate = .5*numE*(numE-1);
      
      // recombination rate
      Rrate = .5*totalRn0/ratioOfN;
      
      // wait time for next event wt
      // If u is the rate of an event happens that has exponential distribution,
      // the wating time for this event has an exponential distribution as well.
      // F(x) = 1 - e^(-ux), then transform, x = -log(1-y)/u.
      wt = waitTime(Crate+Rrate)/ratioOfN;
      
      // for constant phase, I can make Tevent = Tevent+wt, and do what ever
      // I need to do now. However for other demography phases this will generate bias.
      int phase1 = demographyModel.getPhaseOfTimePeriod(Tevent);
      int phase2 = demographyModel.getPhaseOfTimePeriod(Tevent+wt);
      
      // if phases are differnt, then wt passed the phase
      // change finish time to start time of the next phase.
      if( phase1 != phase2){
        // The draw crossed into a later phase, so time jumps to the next phase start and a new
        // wait is drawn at the new rate. Because the exponential is memoryless, discarding the old
        // draw does not bias the result.
        Tevent = demographyModel.getStartingTimeOfPhase(phase1+1);
        if(Tevent >= endTime){
          break;
        }else{
          continue;
        }
      }
      
      // Phase is same
      Tevent += wt;
      if(Tevent >= endTime){
        break;
      }
              
      // Recombination is chosen with probability Rrate/(Crate+Rrate).
      if(random.nextDouble() < Rrate/(Crate+Rrate)){        
        recombination(currentLeaves, totalRn_lengthOnly, leftSidesOfChromosome, 
            rightSidesOfChromosome, lengthsOfChromosome);
      }else{
        fenlenor(Tevent, currentLeaves);
      }
      
      // The edge arrays are indexed by position in currentLeaves, and both events change that
      // list, so they are rebuilt after every event.
      removeEmptyChromosome(currentLeaves);
      initialEdgesOfChromosome(currentLeaves);      
      numE = currentLeaves.size();   
    }
  }
  
  
  /**
   * Recombination event.
   */
  protected void recombination(List currentLeaves, double totalRn_lengthOnly, 
      double[] leftSidesOfChromosome, double[] rightSidesOfChromosome, double[] lengthOfChromosome){
    // currentLeaves is empty, no recombination is needed
    if(currentLeaves.isEmpty())
      return;

    // first decide breaking point with Uniform distribution
    double brkPos = totalRn_lengthOnly*random.nextDouble();
    
    // go through edges till found out where's the brkPos is located
    double sumOfLength = 0;
    int chosenIndex = -1;
    // The loop stops at the first chromosome whose cumulative length exceeds brkPos. The strict
    // comparison means zero-length chromosomes are never chosen.
    for(int i=0;;i++){
      sumOfLength += lengthOfChromosome[i];
      if(sumOfLength > brkPos){
        chosenIndex = i;
        break;
      }
    }
    
    // now do a real recombination    
    // child is the chromosome that needs to be split into two
    Chromosome child = (Chromosome)currentLeaves.get(chosenIndex);
    
    // where dose mother and child split
    brkPos = rightSidesOfChromosome[chosenIndex] - (sumOfLength - brkPos);        
    
    // Add another chromosome to the currentLeaves
    Chromosome mother = new Chromosome();
    Chromosome.recombinationInCoalesce(child, mother, brkPos);
    
    // increase total recombination events
    numOfRecEvents++;    
    // The mother is appended at the end; the edge arrays stay stale until initialEdgesOfChromosome
    // runs.
    currentLeaves.add(mother);
  }
  
  /**
   * Recombination event.
   */
  protected void recombination(List currentLeaves, double totalRn_lengthOnly, 
      double[] leftSidesOfChromosome, double[] rightSidesOfChromosome, double[] lengthOfChromosome,
      BeneficialLocus beneficialLocus){
    // currentLeaves is empty, no recombination is needed
    if(currentLeaves.isEmpty())
      return;

    // first decide breaking point with Uniform distribution
    double brkPos = totalRn_lengthOnly*random.nextDouble();
    
    // go through edges till found out where's the brkPos is located
    double sumOfLength = 0;
    int chosenIndex = -1;
    for(int i=0;;i++){
      sumOfLength += lengthOfChromosome[i];
      if(sumOfLength > brkPos){
        chosenIndex = i;
        break;
      }
    }
    
    // now do a real recombination    
    // child is the chromosome that needs to be split into two
    Chromosome child = (Chromosome)currentLeaves.get(chosenIndex);
    
    // where dose mother and child split
    brkPos = rightSidesOfChromosome[chosenIndex] - (sumOfLength - brkPos);        
    
    // Add another chromosome to the currentLeaves
    Chromosome mother = new Chromosome();
    Chromosome.recombinationInCoalesce(child, mother, brkPos);
    
    // Deal with beneficial locus position.
    // First, clone this beneficial locus
    // If this locus position is greater than brkPos, this record is 
    // in child; otherwise, in mother.
    BeneficialLocus bl = (BeneficialLocus)beneficialLocus.clone();
    // A position exactly equal to brkPos goes to the mother.
    if(bl.getPosition() > brkPos)
      child.addLocus(bl,  true);
    else
      mother.addLocus(bl, true);
    
    // increase total recombination events
    numOfRecEvents++;    
    currentLeaves.add(mother);
  }
  
  /**
   * Remove empty chromosome or chromosome with only a beneficial 
   * locus as a member of the chromosome.
   */
  protected void removeEmptyChromosome(List currentLeaves){    
    // get last index
    int size = currentLeaves.size();
    
    // stop at i == -1;
    for(int i=size-1;i>=0;i--){
      // 1. If this chromosome has no locus, remove it
      // 2. If this chromosome has only one locus, and it is a beneficial, then remove it.
      Chromosome chromosome = (Chromosome)currentLeaves.get(i);
      int numOfLoci = chromosome.getNumOfLoci();
      if(numOfLoci==0){        
        currentLeaves.remove(i);        
      }else if(numOfLoci == 1){
        Locus locus = chromosome.getLocus(0);
        // A chromosome holding only the beneficial locus has no neutral ancestry left to trace.
        if(locus.isBeneficial())
          currentLeaves.remove(i);        
      }
    }
  }
  
  
  /**
   * Set demography model.
   */
  public void setDemographyModel(AbstractDemographyModel model){
    this.demographyModel = model;
  }
  
  /**
   * Set positions of neutral loci.
   */
  public void setPositionsOfNeutralLoci(double[] positionsOfNeutralLoci){
    // The caller's array is passed to QSort.sort and that same array is stored, so locus index j
    // refers to the sorted order.
    QSort.sort(positionsOfNeutralLoci);
    this.positionsOfNeutralLoci = positionsOfNeutralLoci;
  }
  
  /**
   * Set chromosome type.
   */
  public void setTypeOfChromosome(int chromosomeType){
    this.chromosomeType = chromosomeType;
  }
  
  /**
   * Set sample space.
   * Required.
   */
  public void setSampleSpace(boolean[][] sampleSpace){
    this.sampleSpace = sampleSpace;
    numOfNeutralLoci = sampleSpace.length;
    
    // calculate sample size for each locus
    sampleSizes = new int[numOfNeutralLoci];
    // An empty sampleSpace has no row 0 and throws here.
    int sampledChromosomes = sampleSpace[0].length;
    for(int i=0;i<numOfNeutralLoci;i++){
      int n = 0;
      for(int j=0;j<sampledChromosomes;j++)
        if(sampleSpace[i][j])
          n++;
      sampleSizes[i] = n;
    }
    
    // set up roots (locus index)
    roots = new DefaultNode[numOfNeutralLoci];
    
    // set up leaves that contains individual genealogies tree (locus index)
    leavesInIndividualGenealogies = new List[numOfNeutralLoci];
    for(int i=0;i<numOfNeutralLoci;i++)
      leavesInIndividualGenealogies[i] = new ArrayList(sampledChromosomes);
    
    // set up last ID's
    lastAlleleID = new int[numOfNeutralLoci];
    
    // set up alive individiuals
    currentLeaves = new ArrayList(sampledChromosomes*numOfNeutralLoci);   
    
    // set up edges of chromosome
    // For simplicity
    leftSidesOfChromosome = new double[sampledChromosomes*(numOfNeutralLoci+1)];
    rightSidesOfChromosome = new double[sampledChromosomes*(numOfNeutralLoci+1)];
    lengthsOfChromosome = new double[sampledChromosomes*(numOfNeutralLoci+1)];
  }
  
  /**
   * Rather than set the boolean value for the sampleSpace, use more
   * convinient this method to set the sample size of each locus.
   */
  public void setSampleSpace(int sampleSize, int numOfNeutralLoci){
    boolean[][] sampleSpace = new boolean[numOfNeutralLoci][];
    for(int i=0;i<numOfNeutralLoci;i++){
      sampleSpace[i] = new boolean[sampleSize];
      for(int j=0;j<sampleSize;j++){
        sampleSpace[i][j] = true;
      }
    }
    
    setSampleSpace(sampleSpace);
  }
  
  /**
   * Set mersenne twister 64.
   */
  public void setRandom(MersenneTwister64 ran){
    random = ran;
  }
  
  /**
   * Set roots.
   */
  @SuppressWarnings ( value = {"unchecked" })
  protected void setRoots(){
    for(int i=0;i<numOfNeutralLoci;i++){
      // Every locus must have coalesced to exactly one node. Otherwise the current state is
      // printed and the JVM exits with status 1.
      if(leavesInIndividualGenealogies[i].size() != 1){
        System.out.println("Error! leavesInIndividualGenealogies[i].size() != 1" + 
            " = " + leavesInIndividualGenealogies[i].size());
        System.out.println("currentLeaves.size() = " + currentLeaves.size());
        for(int j=0;j<currentLeaves.size();j++)
          System.out.println(currentLeaves.get(j));                
        System.out.println("Locus index = " + i);
        System.exit(1);
      }
      DefaultNode root = (DefaultNode)leavesInIndividualGenealogies[i].get(0);
      roots[i] = root;
    }    
  }
  
  /**
   * Set thetas
   */
  public void setThetas(double[] theta){
    this.thetas = theta;
  }
  
  /**
   * Setup length for each branch.
   */
  protected void setupBranchLength(){
    DefaultNode root;
    int rootsLength = roots.length;
    for(int i=0;i<rootsLength;i++){
      root = roots[i];
      // The root branch has length 0, so the Poisson mean for its mutations is 0.
      root.getBranch().setLength(0);
      setupBranchLength(root);
    }
  }
  
  /**
   * Recursive set up length for each branch.
   */
  protected void setupBranchLength(DefaultNode parent){
    double parentTime = parent.getTime();
    int parentChildrenCount = parent.getChildCount();
    for(int i=0;i<parentChildrenCount;i++){
      DefaultNode child = (DefaultNode)parent.getChildAt(i);
      // Branch length is the parent time minus the child time; leaves sit at time 0.
      double time = parentTime - child.getTime();
      child.getBranch().setLength(time);
      setupBranchLength(child);
    }
  }
  
  /**
   * Wait for a rate.
   * get a random number that has an exponential distribution.
   */
  protected double waitTime(double rate){
    // This is an inverse-CDF exponential draw. For example, rate 2 and a uniform of 0.5 give ln2/2
    // ≈ 0.347.
    double x = -Math.log(1.0 - random.nextDouble())/rate;
    return x;
  }
}
