/*
 * Simulates, backward in time, the ancestry of sampled chromosomes at linked neutral loci around a
 * beneficial allele. It runs a neutral phase up to tau, then a deterministic selected phase, then
 * a stochastic phase, then a neutral phase from the returned time. In the deterministic phase
 * lineages are split into a B list and a b list, with rates set by a logistic frequency curve. In
 * the stochastic phase they follow a per-generation frequency trajectory that is resampled until
 * the allele is lost. selecPhase fills selectPhase and carriedAlleles, which mutation placement
 * and allele queries read afterwards, so generateGenealogy must run first.
 */
package fenlenor.coalesce.multiLoci;

import cern.jet.random.Binomial;

import fenlenor.element.BeneficialLocus;
import fenlenor.element.Chromosome;
import fenlenor.element.Locus;
import fenlenor.populationModel.ConstantModel;
import fenlenor.populationModel.JumpBottleneckModel;
import fenlenor.tree.Branch;
import fenlenor.tree.Node;
import fenlenor.util.GenealogyAnalyzer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import math.stat.Gamma;

/**
 * <p>Title: PositiveSelectionOnStandingVariation</p>
 *
 * <p>Description: Simulates the genealogy of sampled chromosomes at linked neutral loci
 * under a selective sweep at a beneficial locus that starts from standing variation.</p>
 */
public class PositiveSelectionOnStandingVariation extends AbstractCoalesce
    implements Serializable, Cloneable {
  /**
   * Static, so it is shared by every instance; when false, generateMutation counts only the parts
   * of a branch outside selectPhase.
   */
  public static boolean MUT_HITCHHIKING_PERIOD = true;
  /**
   * Number of steps TsPrime is cut into; each step is the largest time advanced before the rates
   * are recomputed.
   */
  protected int numOfSmallTimeIntervals = 1000;
  /**
   * Start of the selected phase on the scaled time axis; taken from the beneficial locus.
   */
  protected double tau;
  /**
   * Default only; setBeneficialLocus overwrites it with the locus alpha.
   */
  protected double alpha0 = 10000;
  protected BeneficialLocus beneficialLocus;
  /**
   * The selected phase may last at most noSelectionBeyond - tau; the default leaves it uncapped.
   */
  protected double noSelectionBeyond = Double.MAX_VALUE; //infinity.
  /**
   * Set to true only by setEpsilon, which makes getEpsilon return the stored value unchanged.
   */
  protected double epsilon;
  protected boolean fixedEpsilon = false;
  /**
   * Share of sampled lineages put on the B background at the start of selecPhase; 1.0 puts all of
   * them there.
   */
  protected double currentFreqOfBeneficialAllele = 1.0;
  /**
   * Indexed by sampled chromosome ID minus one and rebuilt on each call of selecPhase.
   */
  protected String[] carriedAlleles;
  protected String beneficialAllele = "B";
  protected String wideAllele = "b";
  protected double posBeneficialAllele;
  /**
   * Written at the end of selecPhase and read by getLengthInHitchhikingPeriod.
   */
  protected double[] selectPhase = new double[2]; //[0]start tau; [1]end of tau.
  /**
   * Aliased to the base-class arrays in selecPhase, so refilling them also refills those arrays.
   */
  protected double[] leftSidesOfChromosome_B;
  protected double[] rightSidesOfChromosome_B;
  protected double[] lengthsOfChromosome_B;
  /**
   * Total recombination rate of the B lineages, scaled by population size; set in
   * initialEdgesOfChromosome_B.
   */
  protected double totalRn0_B;
  protected double totalRn_lengthOnly_B;//the sum of lengthsOfChromosome_B[]
  protected double[] leftSidesOfChromosome_b;
  protected double[] rightSidesOfChromosome_b;
  protected double[] lengthsOfChromosome_b;
  protected double totalRn0_b;
  protected double totalRn_lengthOnly_b;
  protected List B_edges;//chromosomes before recombination in formular of Ra=N*2*R*B*(1-x)
  protected List b_edges;
  //start strochastic simulation of the intensity of sweeping in just finite generations.
  protected double freqOfStandingVariation = 0.01;
  /**
   * Colt binomial generator; the constructor arguments are placeholders because each draw passes
   * its own n and p.
   */
  protected Binomial binomial;
  /**
   * Reused buffer of frequencies built by simulateTrajectoryOfNeutralAllele.
   */
  protected List trajectoryList = new ArrayList(10000);

  public PositiveSelectionOnStandingVariation() {
    B_edges = new ArrayList(1000);
    b_edges = new ArrayList(1000);
    leftSidesOfChromosome_b = new double[0];
    rightSidesOfChromosome_b = new double[0];
    lengthsOfChromosome_b = new double[0];
    // Shares the base-class random source, so seeding that source also fixes the trajectory draws.
    binomial = new Binomial(1, 0.5, random); //parameters do not matter!
  }

  /**
   * Computes h = (2r/s)·alpha^(-2r/s)·Gamma.gamma(-2r/s, 1/alpha) with alpha = 2Ns and scales it
   * by theta. For N = 10000 and s = 0.25, alpha is 5000 and the second Gamma argument is 2e-4.
   */
  public static double getExpectedPi(double r, double s, double N, double theta) {
    double alpha = 2 * N * s;
    double a = -2 * r / s;
    double x = 1. / alpha;
    double gammaValue = Gamma.gamma(a, x);
    double h = 2 * r / s * Math.pow(alpha, -2 * r / s) * gammaValue;
    double pi = h * theta;
    return pi;
  }

  /**
   * Order matters: each phase continues from the leaves and time left by the phase before it. Any
   * checked exception is rethrown unchecked.
   */
  public void generateGenealogy() {
    demographyModel.setChromosomeType(chromosomeType);
    this.numOfRecEvents = 0;
    initialLeaves();
    try {
      //neutral phase before sweep.
      neutPhase(0, tau);
      // If the first neutral phase already reduced the sample to one lineage, the sweep and later
      // phases are skipped.
      int numE = this.currentLeaves.size();
      if (numE > 1) {
        //selected phase.
        double exitT = selecPhase();
        numE = this.currentLeaves.size();
        // The last neutral phase starts at the scaled time selecPhase reached at the end of its
        // trajectory.
        if (numE > 1) {//neutral phase after sweep.
          neutPhase(exitT);
        }
      }
      setRoots();
      setupBranchLength();
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Draws a Poisson count with mean length·theta/2 for this branch, then recurses over all
   * children, so calling it on a root covers the whole subtree.
   */
  protected void generateMutation(Node node, double theta) {
    Branch b = node.getBranch();
    double branchLength = b.getLength();
    // Branch lengths inside the selected interval are dropped here, which needs selectPhase from
    // the last selecPhase call.
    if (!MUT_HITCHHIKING_PERIOD) {
      branchLength = getLengthInHitchhikingPeriod(node);
    }
    int mut = poisson.nextInt(branchLength * theta / 2);
    b.setMutation(mut);
    int childCount = node.getChildCount();
    for (int i = 0; i < childCount; i++) {
      generateMutation(node.getChildAt(i), theta);
    }
  }

  public double getEpsilon() {
    if (this.fixedEpsilon) {
      return this.epsilon;
    }
    // Recomputed from the current N0 on each call unless fixed, and stored in the field as a side
    // effect.
    this.epsilon = getEpsilon(this.demographyModel.getN0());
    return this.epsilon;
  }

  /**
   * Returns one over the number of gene copies: for N = 10000 it gives 1/20000 = 5e-5 by default,
   * 1/15000 for type 1 and 1/5000 for type 2.
   */
  protected double getEpsilon(int N) {
    this.epsilon = 1 / (2 * (double) N);
    if (this.chromosomeType == 1) {
      this.epsilon = 1 / (1.5 * N);
    }
    else if (this.chromosomeType == 2) {
      this.epsilon = 1 / (0.5 * N);
    }
    return this.epsilon;
  }

  /**
   * Time, in logit units divided by alpha, for the allele to climb from 1 - epsilon down to
   * frequency f going backward. For epsilon = 5e-5, alpha = 5000 and f = 0.5 the log terms give
   * about 9.903/5000 ≈ 0.00198. A fixed allele (f = 1) uses the full Ts instead.
   */
  protected double getTsPrime(double epsilon, double alpha, double currentFreqOfBeneficialAllele) {
    double TsPrime = 0.0;
    if (currentFreqOfBeneficialAllele < 1) {
      double f = currentFreqOfBeneficialAllele;
      TsPrime = (Math.log(f) - Math.log(1 - f) - Math.log(epsilon) - Math.log(1 - epsilon)) /
          alpha;
    }
    else {
      TsPrime = getTs(epsilon, alpha);
    }
    return TsPrime;
  }

  /**
   * Same logit formula as getTsPrime but for the standing-variation frequency. For freq 0.999,
   * epsilon 5e-5 and alpha 5000 it gives (6.907 + 9.903)/5000 ≈ 0.00336.
   */
  protected double getTsHead(double epsilon, double alpha, double freqOfStandingVariation) {
    double TsHead = 0.0;
    if (freqOfStandingVariation < 1) {
      double f = freqOfStandingVariation;
      TsHead = (Math.log(f) - Math.log(1 - f) - Math.log(epsilon) - Math.log(1 - epsilon)) /
          alpha;
    }
    else {
      TsHead = getTs(epsilon, alpha);
    }
    return TsHead;
  }

  protected double getTs(double epsilon, double alpha) {
    // Full sweep length from epsilon to 1 - epsilon; for epsilon 5e-5 and alpha 5000 it is
    // 2·9.903/5000 ≈ 0.00396.
    double Ts = -2 * Math.log(epsilon) / alpha; //time of selective sweep
    return Ts;
  }


  /**
   * Part of the full sweep already past when the current frequency is below one; e.g. 0.00396 -
   * 0.00198 = 0.00198 for f = 0.5, and zero for f = 1.
   */
  protected double getMissingT(double epsilon, double alpha, double currentFreqOfBeneficialAllele) {
    double tsPrime = getTsPrime(epsilon, alpha, currentFreqOfBeneficialAllele);
    double missingT = getTs(epsilon, alpha) - tsPrime;
    return missingT;
  }

  /**
   * Refills the B arrays from the first and last locus of each chromosome and sums the spans. For
   * two chromosomes spanning 4.5e-4 each with N0 = 10000, the span total is 9e-4 and the autosomal
   * rate is 4·9e-4·10000 = 36. For types other than 0 and 1 the rate stays 0.
   */
  protected void initialEdgesOfChromosome_B(List B_edges) {
    int currentLeavesSize = B_edges.size();
    // Both totals are reset so that repeated calls after each event do not accumulate.
    this.totalRn0_B = 0.0;
    this.totalRn_lengthOnly_B = 0.0;
    for (int i = 0; i < currentLeavesSize; i++) {
      Chromosome chromosome = (Chromosome) B_edges.get(i);
      Locus firstLocus = chromosome.getLocus(0);
      Locus lastLocus = chromosome.getLocus(chromosome.getNumOfLoci() - 1);
      leftSidesOfChromosome_B[i] = firstLocus.getPosition();
      rightSidesOfChromosome_B[i] = lastLocus.getPosition();
      lengthsOfChromosome_B[i] = rightSidesOfChromosome_B[i] - leftSidesOfChromosome_B[i];
      totalRn_lengthOnly_B += lengthsOfChromosome_B[i];
    }
    if (this.chromosomeType == 1) {
      this.totalRn0_B = 2.0 * totalRn_lengthOnly_B * demographyModel.getN0();
    }
    else if (this.chromosomeType == 0) { //autosomal
      this.totalRn0_B = 4.0 * totalRn_lengthOnly_B * demographyModel.getN0();
    }
  }

  /**
   * Same computation as initialEdgesOfChromosome_B, writing the separately allocated b arrays.
   */
  protected void initialEdgesOfChromosome_b(List b_edges) {
    int currentLeavesSize = b_edges.size();
    this.totalRn0_b = 0.0;
    this.totalRn_lengthOnly_b = 0.0;
    for (int i = 0; i < currentLeavesSize; i++) {
      Chromosome chromosome = (Chromosome) b_edges.get(i);
      Locus firstLocus = chromosome.getLocus(0);
      Locus lastLocus = chromosome.getLocus(chromosome.getNumOfLoci() - 1);
      leftSidesOfChromosome_b[i] = firstLocus.getPosition();
      rightSidesOfChromosome_b[i] = lastLocus.getPosition();
      lengthsOfChromosome_b[i] = rightSidesOfChromosome_b[i] - leftSidesOfChromosome_b[i];
      totalRn_lengthOnly_b += lengthsOfChromosome_b[i];
    }
    if (this.chromosomeType == 1) {
      this.totalRn0_b = 2.0 * totalRn_lengthOnly_b * demographyModel.getN0();
    }
    else if (this.chromosomeType == 0) { //autosomal
      this.totalRn0_b = 4.0 * totalRn_lengthOnly_b * demographyModel.getN0();
    }
  }

  /**
   * Copies tau and alpha from the locus; the locus itself is later cloned into every B chromosome.
   */
  public void setBeneficialLocus(BeneficialLocus beneficialLocus) {
    this.beneficialLocus = beneficialLocus;
    tau = beneficialLocus.getTau();
    alpha0 = beneficialLocus.getAlpha();
  }

  /**
   * Describes a sweep that completed at tau, so the current frequency is reset to one.
   */
  public void setBeneficialLocus(double pos, double alpha0, double tau) {
    BeneficialLocus beneficialLocus = new BeneficialLocus();
    beneficialLocus.setPosition(pos);
    beneficialLocus.setAlpha(alpha0);
    beneficialLocus.setTau(tau);
    this.currentFreqOfBeneficialAllele = 1.0;
    this.setBeneficialLocus(beneficialLocus);
  }

  /**
   * Describes a sweep observed at the present (tau 0) with the beneficial allele at the given
   * frequency.
   */
  public void setBeneficialLocusFreq(double pos, double alpha0, double freq) {
    BeneficialLocus beneficialLocus = new BeneficialLocus();
    beneficialLocus.setPosition(pos);
    beneficialLocus.setAlpha(alpha0);
    beneficialLocus.setTau(0.0);
    this.currentFreqOfBeneficialAllele = freq;
    this.setBeneficialLocus(beneficialLocus);
  }

  public void setFreqOfStandingVariation(double freqOfStandingVariation) {
    this.freqOfStandingVariation = freqOfStandingVariation;
  }

  public static void setMutInHitchhikingPeriod(boolean option) {
    MUT_HITCHHIKING_PERIOD = option;
  }

  public double getNoSelectionBeyond() {
    return noSelectionBeyond;
  }

  /**
   * Returns the part of the branch above node that lies outside [selectPhase[0], selectPhase[1]].
   * For a phase of [0.1, 0.3], a child at 0.05 and a parent at 0.4 give 0.4 - 0.3 + 0.1 - 0.05 =
   * 0.15. A root has no parent and gives 0.
   */
  protected double getLengthInHitchhikingPeriod(Node node) {
    //this method will fail to handle branches that overlap with multiple hitchhiking period.
    double length = 0.0;
    double childGeneration = node.getTime();
    Node parent = node.getParent();
    if (parent != null) {
      double parentGeneration = parent.getTime();
      if (childGeneration >= this.selectPhase[1]) {
        length = parentGeneration - childGeneration;
      }
      else if (childGeneration >= this.selectPhase[0] && childGeneration <= this.selectPhase[1] &&
               parentGeneration >= this.selectPhase[1]) {
        length = parentGeneration - this.selectPhase[1];
      }
      else if (childGeneration <= this.selectPhase[0] && parentGeneration >= this.selectPhase[1]) {
        length = parentGeneration - this.selectPhase[1] + this.selectPhase[0] - childGeneration;
      }
      else if (childGeneration >= this.selectPhase[0] && parentGeneration <= this.selectPhase[1]) {
        length = 0.0;
      }
      else if (childGeneration <= this.selectPhase[0] && parentGeneration <= this.selectPhase[1] &&
               parentGeneration >= this.selectPhase[0]) {
        length = this.selectPhase[0] - childGeneration;
      }
      else {
        length = parentGeneration - childGeneration;
      }
    }
    return length;
  }

  /**
   * Sampled IDs start at one; the answer comes from the last selecPhase call.
   */
  public String getCarriedAlleleOfSampledChromosome(int sampledChID) {
    return carriedAlleles[sampledChID - 1]; //B or b
  }

  /**
   * Evaluates the logistic curve at T + missingT, so T = 0 starts near the current frequency and X
   * falls toward epsilon as T grows. Uses the alpha0 and epsilon fields rather than parameters.
   * When the shifted time is exactly 0 it returns 1 - epsilon, which the formula would give only
   * approximately.
   */
  protected double getFreqOfBeneficialAllele(double time, double missingT, double Ts) {
    double X = 1.0 - epsilon; //used when time+missingT == 0.
    double correctedTime = time + missingT;
    if (correctedTime != 0) { //X(t) = epsilon/[epsilon+(1-epsilon)*exp(alpha*(time-Ts))]
      X = epsilon / (epsilon + (1 - epsilon) * Math.exp(alpha0 * (correctedTime - Ts)));
    }
    return X;
  }

  /**
   * Runs the deterministic selected phase, then the stochastic phase, merges leftover B lineages,
   * and returns the scaled time where the final neutral phase should begin. Lineages are held in
   * B_edges and b_edges during both phases and moved back into currentLeaves at the end.
   */
  protected double selecPhase() {
    epsilon = getEpsilon();
    double TsPrime = getTsPrime(epsilon, alpha0, currentFreqOfBeneficialAllele);
    double Ts = getTs(epsilon, alpha0);
    double TsHead = getTsHead(epsilon, alpha0, freqOfStandingVariation);
    double missingT = Ts - TsPrime; //T is the 时间向Ts开始算起
    // With the default 1000 intervals and TsPrime 0.00396, each step is about 3.96e-6.
    double Tdelta = TsPrime / numOfSmallTimeIntervals;
    //start======== allocate beneficial allele ================
    B_edges.clear();
    b_edges.clear();
    // Every sampled ID defaults to B, which stays correct when the current frequency is one.
    carriedAlleles = new String[sampleSpace[0].length];
    for (int i = 0; i < carriedAlleles.length; i++) {
      carriedAlleles[i] = beneficialAllele; //beneficial allele at the favored locus.
    }
    if (currentFreqOfBeneficialAllele < 1.0) {
      int size = currentLeaves.size();
      for (int i = 0; i < size; i++) {
        //each chromosome carries B with the current frequency of the beneficial allele.
        Chromosome ch = (Chromosome)currentLeaves.get(i);
        Locus locus = ch.getLocus(0);
        // The allele ID of the first locus serves as the sampled ID, matching
        // getCarriedAlleleOfSampledChromosome.
        int alleleID = locus.getAlleleID()-1;
        if(random.nextDouble()<currentFreqOfBeneficialAllele){
          B_edges.add(ch);
          carriedAlleles[alleleID] = beneficialAllele;
        }else{
          b_edges.add(ch);
          carriedAlleles[alleleID] = wideAllele;
        }
      }// end for i
    }
    else {
      B_edges.addAll(this.currentLeaves);
    }
    // Cleared because, until the end of this method, lineages live only in the two background
    // lists.
    this.currentLeaves.clear();
    int B_edgesSize = B_edges.size();
    for (int i = 0; i < B_edgesSize; i++) {
      Chromosome ch = (Chromosome) B_edges.get(i);
      // Each B chromosome gets its own clone, so regroupChromosomes can tell the backgrounds apart
      // by whether a chromosome holds one.
      ch.addLocus( (Locus) this.beneficialLocus.clone(), true); //beneficialLocus is an inheritor of Locus.
    }
    //end ======== allocate beneficial allele=======
    int numB = B_edges.size();
    int numb = b_edges.size();
    this.leftSidesOfChromosome_B = this.leftSidesOfChromosome;
    this.rightSidesOfChromosome_B = this.rightSidesOfChromosome;
    this.lengthsOfChromosome_B = this.lengthsOfChromosome;
    // The b arrays are reallocated only when their length no longer matches, so their contents
    // from a previous run are overwritten, not reused.
    if (this.leftSidesOfChromosome_b.length != this.lengthsOfChromosome.length) { //set this.leftSidesOfChromosome_b, this.rightSidesOfChromosome_b and this.lengthsOfChromosome_b.
      this.leftSidesOfChromosome_b = new double[this.lengthsOfChromosome.length];
      this.rightSidesOfChromosome_b = new double[this.lengthsOfChromosome.length];
      this.lengthsOfChromosome_b = new double[this.lengthsOfChromosome.length];
    }
    initialEdgesOfChromosome_B(B_edges);
    initialEdgesOfChromosome_b(b_edges);
    double T = 0.0;
    double X = getFreqOfBeneficialAllele(T, missingT, Ts); //X is freq of beneficial allele at time T.
    //simulate selective phase (backward)
    double durationOfSelectedPhase = (TsPrime < this.noSelectionBeyond - this.tau) ? TsPrime :
        this.noSelectionBeyond - this.tau;
    durationOfSelectedPhase = (durationOfSelectedPhase < TsPrime - TsHead) ?
        durationOfSelectedPhase : TsPrime - TsHead; //要考虑standing variation draw的时刻.
    while ( (T < durationOfSelectedPhase)) {
      // With fewer than two lineages no coalescence can occur, so the loop stops.
      if (numB + numb < 2) {
        break;
      }
      // Relative population size at absolute time T + tau; both recombination rates and the drawn
      // wait are divided by it.
      double ratioOfN = demographyModel.getRelativeN(T + tau);
      //
      double pcB = 0.5 * numB * (numB - 1) / X; //fenlenor rate of B
      double prBb = 0.5 * totalRn0_B * (1.0 - X) / ratioOfN; //recombination rate outside of beneficial allele R or r, respectively
      double prBB = 0.5 * totalRn0_B * X / ratioOfN;
      double pcb = 0.5 * numb * (numb - 1) / (1.0 - X);
      double prbB = 0.5 * totalRn0_b * X / ratioOfN;
      double prbb = 0.5 * totalRn0_b * (1.0 - X) / ratioOfN;
      double totalP = pcB + prBb + prBB + pcb + prbB + prbb;
      double wt = waitTime(totalP)/ratioOfN;
      // Rates depend on X, which changes with T. If the drawn wait is longer than one small step,
      // only Tdelta is advanced and the rates are redrawn with the new X. For example, TsPrime of
      // 0.00396 over 1000 intervals gives steps of about 3.96e-6. A wait past the end of this
      // phase is dropped too, so no event falls after the time the later phases start from.
      if (wt > Tdelta || T + wt >= durationOfSelectedPhase) {
        T += Tdelta;
        X = getFreqOfBeneficialAllele(T, missingT, Ts);
        continue;
      }
      T += wt;
      X = getFreqOfBeneficialAllele(T, missingT, Ts); //update X!
      double ran = this.random.nextDouble();
      // One uniform draw is compared with cumulative shares of totalP. With pcB 2, prBb 1 and the
      // rest 1, a draw below 0.5 coalesces on B and one below 0.75 recombines on B.
      if (ran < pcB / totalP) {
        //coalescence B
        fenlenor(T + tau, B_edges);
      }
      else if (ran < (pcB + prBb) / totalP) {
        //recombination within the beneficial allele
        recombination(B_edges, this.totalRn_lengthOnly_B,
                      this.leftSidesOfChromosome_B, this.rightSidesOfChromosome_B,
                      this.lengthsOfChromosome_B);
      }
      else if (ran < (pcB + prBb + prBB) / totalP) {
        //recombination that splits beneficial allele from neutral allele.
        recombination(B_edges, this.totalRn_lengthOnly_B,
                      this.leftSidesOfChromosome_B, this.rightSidesOfChromosome_B,
                      this.lengthsOfChromosome_B, this.beneficialLocus);
      }
      else if (ran < (pcB + prBb + prBB + pcb) / totalP) {
        //coalescence b
        fenlenor(T + tau, b_edges);
      }
      else if (ran < (pcB + prBb + prBB + pcb + prbB) / totalP) {
        //recombination within neutral allele that separate a beneficial chromosome fought by neutral allele
        recombination(b_edges, this.totalRn_lengthOnly_b,
                      this.leftSidesOfChromosome_b, this.rightSidesOfChromosome_b,
                      this.lengthsOfChromosome_b, this.beneficialLocus);
      }
      else {
        //recombination within neutral allele
        recombination(b_edges, this.totalRn_lengthOnly_b,
                      this.leftSidesOfChromosome_b, this.rightSidesOfChromosome_b,
                      this.lengthsOfChromosome_b);
      }
      //*** switch chromosomes between group_B and group_b (if b_edges carries the beneficial locus).
      regroupChromosomes(B_edges, b_edges);
      removeBeneficialAlleleCarrier(B_edges);
      removeEmptyChromosome(B_edges);
      removeEmptyChromosome(b_edges);
      numB = B_edges.size();
      numb = b_edges.size();
      initialEdgesOfChromosome_B(B_edges);
      initialEdgesOfChromosome_b(b_edges);
      if (numB == 0 && numb == 0) { // empty
        break; //all b_edges ancestors die.
      }
    }
    //end Ts<noSelectionBeyond (but must >= tau)
    // beneficial sweep.
    this.selectPhase[0] = this.tau;
    // Records the deterministic interval; its end is where the stochastic trajectory begins.
    this.selectPhase[1] = this.tau + TsPrime - TsHead;
	// create stochastic trajectory from selectPhase[1] backstepping to selectPhase[0].
    double startTime = this.selectPhase[1];
    double timeScalingRatio = demographyModel.getTimeScalingRatio();
	// 换算成generation再+1
    int startGenerations = (int)(timeScalingRatio*demographyModel.getN0() * startTime)+1;
    double[] trajectory = simulateTrajectoryOfNeutralAllele(this.freqOfStandingVariation,
        startTime); //trajectory[0] is the neutral freq. for the srarting frequency of X, by re-sampling from neutral probability of standingVariation freq.
    // One pass per trajectory entry, one generation each, stopping when fewer than two lineages
    // remain.
    for(int i=0;i<trajectory.length && (numB+numb)>=2;i++){ //numB+numb>=2则继续，否则跳出。可捕获到最后只剩x时的情况。
      X = trajectory[i];
      int generation = startGenerations+i;
      double twoN = timeScalingRatio*demographyModel.getN(generation);
      // Per-generation coalescence probability among B: pairs over the B copies, e.g. 3 pairs, X
      // 0.1 and 20000 copies give 0.0015.
      double pcB = 0.5 * numB * (numB - 1) / (X*twoN);
      // Recombination probabilities here are the raw span totals weighted by X, without
      // population-size scaling.
      double prBb = totalRn_lengthOnly_B*(1 - X);
      double prBB = totalRn_lengthOnly_B*X;
      double pcb = 0.5 * numb * (numb - 1) / ((1 - X)*twoN) ;
      double prbB = totalRn_lengthOnly_b*X;
      double prbb = totalRn_lengthOnly_b*(1 - X);
      double totalP = pcB + prBb + prBB + pcb + prbB + prbb;
      double ran = random.nextDouble();
      // The raw probabilities are not normalised, so the same draw both decides whether an event
      // happens and selects which one.
      if(ran>totalP){ // no event in this generation.
        continue;
      }else{
        // Events in this phase are dated by converting the generation back to scaled time.
        double scaledTime = demographyModel.getScaledTime(generation);
        if (ran < pcB) {
          //coalescence B
          fenlenor(scaledTime, B_edges);
        }
        else if (ran < pcB + prBb) {
          //recombination within the beneficial allele
          recombination(B_edges, this.totalRn_lengthOnly_B,
                        this.leftSidesOfChromosome_B, this.rightSidesOfChromosome_B,
                        this.lengthsOfChromosome_B);
        }
        else if (ran < pcB + prBb + prBB) {
          //recombination that splits beneficial allele from neutral allele.
          recombination(B_edges, this.totalRn_lengthOnly_B,
                        this.leftSidesOfChromosome_B, this.rightSidesOfChromosome_B,
                        this.lengthsOfChromosome_B, this.beneficialLocus);
        }
        else if (ran < pcB + prBb + prBB + pcb) {
          //coalescence b
          fenlenor(scaledTime, b_edges);
        }
        else if (ran < pcB + prBb + prBB + pcb + prbB) {
          //recombination within neutral allele that separate a beneficial chromosome fought by neutral allele
          recombination(b_edges, this.totalRn_lengthOnly_b,
                        this.leftSidesOfChromosome_b, this.rightSidesOfChromosome_b,
                        this.lengthsOfChromosome_b, this.beneficialLocus);
        }
        else {
          //recombination within neutral allele
          recombination(b_edges, this.totalRn_lengthOnly_b,
                        this.leftSidesOfChromosome_b, this.rightSidesOfChromosome_b,
                        this.lengthsOfChromosome_b);
        }
        //*** switch chromosomes between group_B and group_b (if b_edges carries the beneficial locus).
        regroupChromosomes(B_edges, b_edges);
        removeBeneficialAlleleCarrier(B_edges);

        removeEmptyChromosome(B_edges);
        removeEmptyChromosome(b_edges);
        numB = B_edges.size();
        numb = b_edges.size();
        initialEdgesOfChromosome_B(B_edges);
        initialEdgesOfChromosome_b(b_edges);
        if (numB == 0 && numb == 0) { // empty
          break; //all b_edges ancestors die.
        }
      }
    }
    //remove the beneficial locus from the leaves carrying B.
    numB = B_edges.size();
    // Strips the beneficial locus so that the following merges and later phases see neutral loci
    // only.
    for(int i=0;i<numB;i++){
      Chromosome ch = (Chromosome)B_edges.get(i);
      BeneficialLocus bl = ch.getBeneficialLocus();
      if(bl!=null) ch.removeLocus(bl);
    }
    // The B lineages left after the stochastic phase are all merged at the same time, the end of
    // the trajectory, until one remains. The beneficial locus is stripped first so the merged
    // ancestor carries only neutral loci.
    if (numB > 1) {
      // Repeats until at most one B lineage remains, dropping pieces that carry only the
      // beneficial locus after each merge.
      while (numB > 1) {
        fenlenor(demographyModel.getScaledTime(startGenerations + trajectory.length), B_edges);
        removeBeneficialAlleleCarrier(B_edges);
        removeEmptyChromosome(B_edges);
        numB = B_edges.size();
      }
    }
    // Both backgrounds return to the shared leaf list for the last neutral phase.
    this.currentLeaves.addAll(B_edges);
    this.currentLeaves.addAll(b_edges);
    B_edges.clear();
    b_edges.clear();
// put neutral allele back after going through sweep stage.
    removeEmptyChromosome(this.currentLeaves);
    // Recomputes the base-class spans, which the B arrays alias, for the combined leaves.
    this.initialEdgesOfChromosome(this.currentLeaves);
    int endGenerations = startGenerations + trajectory.length;
    // The returned time follows the full trajectory length even when the loop ended early.
    T = demographyModel.getScaledTime(endGenerations);
    return T;
  }

	/**
	 * Resamples copy counts generation by generation from initialFreq until the allele is lost,
	 * restarting whenever it fixes. The result therefore only holds trajectories that end in loss.
	 * Entry 0 is the first resampled frequency, not initialFreq.
	 */
	protected double[] simulateTrajectoryOfNeutralAllele(double initialFreq, double startTime){
	  double timeScalingRatio = demographyModel.getTimeScalingRatio();
	  int startGen = (int)(timeScalingRatio* demographyModel.getN0() * startTime)+1;
	  double freq = initialFreq;
	  trajectoryList.clear(); 
	  // No upper bound: the loop ends only by returning on loss.
	  for(int generations=startGen; ;generations++){
	    double scaledTime = demographyModel.getScaledTime(generations);
	    // The size is truncated to a whole number of copies.
	    int twoN = (int)(timeScalingRatio* demographyModel.getN(scaledTime));
	    // A frequency of 1 starts one copy below fixation, as getTsHead takes it for 1 - epsilon.
	    int count = binomial.nextInt(twoN, freq < 1.0 ? freq : 1.0 - 1.0/twoN);
	    if(count==twoN){ // starts over if allele becomes fixed in the population.
	      freq = initialFreq;
	      // Set one below startGen because the loop increment runs before the next pass.
	      generations = startGen-1;
	      trajectoryList.clear();
	      continue;
	    }else if(count==0){
	      // The final zero is not stored; the array is empty if the allele is lost in the first
	      // generation.
	      int size = trajectoryList.size();
	      double[] trajectory = new double[size];
	      for(int i=0;i<size;i++) trajectory[i] = ((Double)trajectoryList.get(i)).doubleValue();
	      return trajectory;
	    } else{
	      freq = (double)count/(double)twoN; // freq for trajectoryList[0] and on
	      trajectoryList.add(new Double(freq));
	    }
	  }
	}

  /**
   * Moves lineages between the lists so that B holds exactly the chromosomes carrying a beneficial
   * locus.
   */
  protected void regroupChromosomes(List B_edges, List b_edges) {
    int B_edgesSize = B_edges.size();
    // The index advances only when nothing was removed, so the element shifted into slot i is also
    // checked.
    for (int i = 0; i < B_edgesSize; ) {
      Chromosome ch = (Chromosome) B_edges.get(i);
      if (ch.getBeneficialLocus() == null) {
        b_edges.add(ch);
        B_edges.remove(i);
        B_edgesSize--;
      }
      else {
        i++;
      }
    }
    int b_edgesSize = b_edges.size();
    // Chromosomes just moved here from B lack the locus and so stay in b.
    for (int i = 0; i < b_edgesSize; ) {
      Chromosome ch = (Chromosome) b_edges.get(i);
      if (ch.getBeneficialLocus() != null) {
        B_edges.add(ch);
        b_edges.remove(i);
        b_edgesSize--;
      }
      else {
        i++;
      }
    }
  }

  /**
   * A chromosome whose only locus is beneficial carries no neutral material, so it is dropped.
   */
  protected void removeBeneficialAlleleCarrier(List edges) { //remove the chromosomes carrying beneficial allele only.
    int edgesSize = edges.size();
    for (int i = 0; i < edgesSize; ) {
      Chromosome ch = (Chromosome) edges.get(i);
      if (ch.getNumOfLoci() == 1) {
        Locus locus = ch.getLocus(0);
        if (locus.isBeneficial()) {
          edges.remove(i);
          edgesSize--;
        }
        else i++;
      }
      else i++;
    }//end for
  }

  /**
   * Fixes epsilon so that later getEpsilon calls ignore N0 and chromosome type.
   */
  public void setEpsilon(double epsilon) {
    this.epsilon = epsilon;
    this.fixedEpsilon = true;
  }

  public void setNoSelectionBeyond(double noSelectionBeyond) {
    this.noSelectionBeyond = noSelectionBeyond;
  }

  public void setNumOfSmallTimeIntervals(int numOfSmallTimeIntervals) {
    // Values below 1000 are ignored and the previous count is kept.
    if (numOfSmallTimeIntervals >= 1000) {
      this.numOfSmallTimeIntervals = numOfSmallTimeIntervals;
    }
  }

  /**
   * Runs 10000 replicate genealogies with 10 neutral loci under a constant population. It averages
   * pi, theta and per-size mutation counts for each locus and prints them beside the value from
   * getExpectedPi.
   */
  public static void main(String[] args) {
    int circle = 10000;
    int sampleSize = 10;
    int numOfNeutralLoci = 10;
    int N_0 = 10000;
    double theta = 10;
    double alpha = 5000.0;
    double tau = 0;
    double currentFreqOfBeneficialAllele = 1.0; //1.0 means the beneficial allele is fixed.
    // With the allele fixed now and standing frequency 0.999, the deterministic phase lasts about
    // 0.0006 scaled time before the stochastic trajectory.
    double freqOfStandingVariation = 0.999;
    double oneKb = 1.E-5;
    double gap = 5 * oneKb;

    double[] thetas = new double[numOfNeutralLoci];
    for (int i = 0; i < thetas.length; i++) {
      thetas[i] = theta;
    }
    // Positions are i·5e-5, from 0 to 4.5e-4.
    double[] posOfNeutralLoci = new double[numOfNeutralLoci]; //5kb apart
    for (int i = 0; i < numOfNeutralLoci; i++) {
      posOfNeutralLoci[i] = i * gap;
    }
//  selection coefficient of the positive-selected advantageous allele.
    BeneficialLocus bl = new BeneficialLocus();
    bl.setAlpha(alpha);
    bl.setTau(tau);
    bl.setPosition(0.0);

//******************* Constant model ***************************
    ConstantModel constantModel = new ConstantModel();
    constantModel.setN0(N_0);
    //*************Jump bottleneck ************
    JumpBottleneckModel bottleneckModel = new JumpBottleneckModel();
    bottleneckModel.setN0(N_0);
    bottleneckModel.setParameters(0.17, 0.09, 16.0, 1.0);
    PositiveSelectionOnStandingVariation coalescence = new PositiveSelectionOnStandingVariation();
    // The beneficial locus sits at position 0, the same place as the first neutral locus.
    coalescence.setBeneficialLocusFreq(0, alpha, currentFreqOfBeneficialAllele);
    coalescence.setFreqOfStandingVariation(freqOfStandingVariation);
    coalescence.setMutInHitchhikingPeriod(true);
    coalescence.setSampleSpace(sampleSize, numOfNeutralLoci);
    coalescence.setThetas(thetas);
    coalescence.setPositionsOfNeutralLoci(posOfNeutralLoci);
    coalescence.setTypeOfChromosome(0);
    coalescence.setDemographyModel(constantModel);
    GenealogyAnalyzer ga = new GenealogyAnalyzer();
    double[] obsPis = new double[numOfNeutralLoci];
    double[] obsThetas = new double[numOfNeutralLoci];
    double[][] mutFreq = new double[numOfNeutralLoci][];
    for (int i = 0; i < mutFreq.length; i++) {
      mutFreq[i] = new double[sampleSize - 1];
    }
    long startTime = Calendar.getInstance().getTimeInMillis();
    for (int i = 0; i < circle; i++) {
      if (i % 1000 == 0) {
        System.out.println("circle = " + i);
      }
      coalescence.generateGenealogy();
      coalescence.generateMutation();
      for (int j = 0; j < numOfNeutralLoci; j++) { //loop trough sites.
        Node root = coalescence.getRoot(j);
        ga.setGenealogy(root);
        // Sums are accumulated across replicates and divided by circle after the loop.
        obsPis[j] += ga.getPi();
        obsThetas[j] += ga.getTheta();
        for (int size = 1; size < sampleSize; size++) {
          mutFreq[j][size - 1] += (double) ga.getNumOfMutations(size);
        }
      }

    }

    for (int i = 0; i < obsPis.length; i++) {
      obsPis[i] = obsPis[i] / (double) circle;
    }
    for (int i = 0; i < obsThetas.length; i++) {
      obsThetas[i] = obsThetas[i] / (double) circle;
    }
    for (int i = 0; i < mutFreq.length; i++) {
      for (int j = 0; j < mutFreq[i].length; j++) {
        mutFreq[i][j] = mutFreq[i][j] / (double) circle;
      }
    }

    // s = 5000/(2·10000) = 0.25.
    double s = alpha / (2 * N_0);
    System.out.println("**********************");
    System.out.println("s = " + s);
    for (int i = 0; i < obsPis.length; i++) {
      // Divides the position by 1e-5, e.g. 5e-5 prints as 5.
      int pos = (int) Math.round(posOfNeutralLoci[i] / oneKb);
      // The locus position is passed as r, the recombination distance to the beneficial locus at
      // 0.
      double expectedPi = getExpectedPi(posOfNeutralLoci[i], s, N_0, theta);
      System.out.print("Pos" + pos + " Pi = " + obsPis[i] + " (expectedPi = " + expectedPi +
                       ") theta = " + obsThetas[i] + " MFS: ");
      for (int j = 0; j < mutFreq[i].length; j++) {
        System.out.print(mutFreq[i][j] + " ");
      }
      System.out.println();
    }
    long presentTime = Calendar.getInstance().getTimeInMillis();
    // Wall-clock milliseconds for all replicates, printed as whole seconds.
    long cost = presentTime - startTime;
    int takenSec = (int) (cost / 1000);
    System.out.println("Took " + takenSec +
                     " seconds.");
  }

}
