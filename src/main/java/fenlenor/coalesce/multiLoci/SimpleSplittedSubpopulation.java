package fenlenor.coalesce.multiLoci;

import fenlenor.element.Chromosome;
import fenlenor.element.Locus;

import java.util.ArrayList;
import java.util.List;

public class SimpleSplittedSubpopulation extends SymmetricIslandModel {
  /**
   * the leaves before the population split.
   */
  protected List leavesBeforeSplit = new ArrayList(100);
  /**
   * the time that the population is split.
   */
  protected double timeOfSplit = 0.1;
  /**
   * the total R-rate, scaled by N0 according to the chromosome type
   */
  protected double totalRn0_BeforeSplit;
  /**
   * total R-rate (only length information concern)
   */
  protected double totalRn_lengthOnly_BeforeSplit;
  /**
   * the left side of the whole chromosome edge
   */
  protected double[] leftSidesOfChromosome_BeforeSplit;
  /**
   * the right side of the whole chromosome edge
   */
  protected double[] rightSidesOfChromosome_BeforeSplit;
  /**
   * the length of the whole chromosome edge
   */
  protected double[] lengthsOfChromosome_BeforeSplit;

  /**
   * initialize all the local param. should be called first.
   */
  protected void initialLocalParam() {
    int sampledChromosomes = sampleSpace[0].length;
    int numOfSpace = numOfNeutralLoci + 1;
    leftSidesOfChromosome_BeforeSplit = new double[sampledChromosomes * (numOfSpace)];
    rightSidesOfChromosome_BeforeSplit = new double[sampledChromosomes * (numOfSpace)];
    lengthsOfChromosome_BeforeSplit = new double[sampledChromosomes * (numOfSpace)];
  }

  /**
   * generate the Genealogy: <br>
   * 1. initialize local parameters.<br>
   * 2. initialize the leaves by using initialLeaves()<br>
   * 3. do the neutral evolution until the split time<br>
   * 4. combine the current groups' leaves into one.<br>
   * 5. do the neutral evolution: w recombination<br>
   * 6. setRoot<br>
   * 7. setBranch for each locus in detail<br>
   */
  public void generateGenealogy() {
    // Sizes the edge arrays to sampled chromosomes times (neutral loci + 1). The merged leaf count
    // must never exceed this, since leaves are indexed by list position.
    initialLocalParam();
    // The list is a field reused across calls, so leaves from an earlier genealogy must be dropped
    // first.
    leavesBeforeSplit.clear();
    initialLeaves();

    try {
      neutPhase(0.0, this.timeOfSplit);
      mergeLeaves(this.leavesBeforeSplit, this.currentLeaves);
      initialEdgesOfChromosome(this.leavesBeforeSplit);
      // Runs the merged phase from the split time onward. With Double.MAX_VALUE as the end, it
      // only stops once a single lineage is left.
      neutPhase_BeforeSplit(this.timeOfSplit, Double.MAX_VALUE, this.leavesBeforeSplit);
      setRoots();
      setupBranchLength();
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * initial each chromosome edge from the positions of its first and last
   * locus, and recompute the total R-rate.
   *
   * @param leavesBeforeSplit List
   */
  protected void initialEdgesOfChromosome(List leavesBeforeSplit) {
    int currentLeavesSize = leavesBeforeSplit.size();
    Chromosome chromosome;
    Locus firstLocus;
    Locus lastLocus;
    totalRn0_BeforeSplit = 0.0;
    totalRn_lengthOnly_BeforeSplit = 0.0;
    for (int i = 0; i < currentLeavesSize; i++) {
      chromosome = (Chromosome) leavesBeforeSplit.get(i);
      firstLocus = chromosome.getLocus(0);
      lastLocus = chromosome.getLocus(chromosome.getNumOfLoci() - 1);
      leftSidesOfChromosome_BeforeSplit[i] = firstLocus.getPosition();
      rightSidesOfChromosome_BeforeSplit[i] = lastLocus.getPosition();
      lengthsOfChromosome_BeforeSplit[i] = rightSidesOfChromosome_BeforeSplit[i] -
          leftSidesOfChromosome_BeforeSplit[i];
      totalRn_lengthOnly_BeforeSplit += lengthsOfChromosome_BeforeSplit[i];
    }
    // Other chromosome types leave the rate at 0, so no recombination happens. Example: total
    // length 0.5 with N0 = 1000 gives 4 * 0.5 * 1000 = 2000 for type 0.
    if (chromosomeType == 1) {
      totalRn0_BeforeSplit = 2 * totalRn_lengthOnly_BeforeSplit * N0;
    }
    else if (chromosomeType == 0) {
      totalRn0_BeforeSplit = 4 * totalRn_lengthOnly_BeforeSplit * N0;
    }
  }

  /**
   * merge the current groups' leaves into one.
   *
   * @param leavesBeforeSplit List
   * @param currentLeaves List[]
   */
  protected void mergeLeaves(List leavesBeforeSplit, List[] currentLeaves) {

    for (int i = 0; i < currentLeaves.length; i++) {
      leavesBeforeSplit.addAll(currentLeaves[i]);
      // Cleared so each lineage lives only in the merged list.
      currentLeaves[i].clear();
    }
  }

  /**
   * doing the evolution: /with/ recombination,<br>
   * in the merged leaves.
   *
   * @param startTime double
   * @param endTime double
   * @param leavesBeforeSplit List
   */
  protected void neutPhase_BeforeSplit(double startTime, double endTime,
                                       List leavesBeforeSplit) {
    int numE = leavesBeforeSplit.size();
    double Crate;
    double Rrate;
    double CRrate; /** the total exponential rate */
    double wt;
    double Tevent = startTime;
    while (numE > 1) {
      // Number of lineage pairs, C(numE, 2). For example, 4 lineages give 6.
      Crate = 0.5 * numE * (numE - 1);
      Rrate = 0.5 * totalRn0_BeforeSplit;
      CRrate = Crate + Rrate;
      wt = waitTime(CRrate);
      Tevent += wt;
      if (Tevent > endTime) {
        break;
      }
      // Recombination is chosen with probability Rrate / CRrate; otherwise two lineages coalesce.
      if (random.nextDouble() < Rrate / CRrate) {
        recombination(leavesBeforeSplit, totalRn_lengthOnly_BeforeSplit,
                      leftSidesOfChromosome_BeforeSplit,
                      rightSidesOfChromosome_BeforeSplit,
                      lengthsOfChromosome_BeforeSplit);
      }
      else {
        fenlenor(Tevent, leavesBeforeSplit);
      }

      // Empty chromosomes are removed before the edges are rebuilt, so the array slots match the
      // list positions. The rate for the next wait then reflects the current leaves.
      removeEmptyChromosome(leavesBeforeSplit);
      initialEdgesOfChromosome(leavesBeforeSplit);
      numE = leavesBeforeSplit.size();
    }
  }

  /**
   * set the time of the split
   * @param time double
   */
  public void setTimeOfSplit(double time) {
    this.timeOfSplit = time;
  }

}
