package fenlenor.coalesce.multiLoci;

import fenlenor.element.BeneficialLocus;
import fenlenor.element.Chromosome;
import fenlenor.element.Locus;
import fenlenor.tree.Branch;
import fenlenor.tree.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import math.stat.Gamma;

/**
 * Simulate the strong selection process for a new mutation that arises at time <tt>tau</tt>.
 *<p/>
 * The frequency of the selected allele follows a deterministic trajectory, starting at
 * <tt>1 - epsilon</tt> and running for <tt>T<sub>s</sub></tt>. The selective phase is walked
 * through in small time steps, and every lineage belongs either to the class carrying the
 * beneficial allele or to the class without it.
 */
public class CompletedStrongPositiveSelection extends AbstractCoalesce implements Serializable, Cloneable{

    /**
     * Static, so the setting is shared by every instance; generateMutation reads it through each
     * branch it visits.
     */
    public
    static boolean MUT_HITCHHIKING_PERIOD = true; //decide if adding mutations within a hitchhiking period.

    /**
     * The setter ignores values below 1000, so the step count never drops under this default.
     */
    protected int numOfSmallTimeIntervals = 1000; //number of time steps during selection process.

    protected double tau;
    protected double alpha0 = 10000; //selection coefficient.

    protected BeneficialLocus beneficialLocus;
    /**
     * The selective phase lasts min(Ts, noSelectionBeyond - tau); the default keeps the full Ts.
     */
    protected double noSelectionBeyond = Double.MAX_VALUE;

    protected double epsilon; //frequency at which the selection process begins under the deterministic model.
    /**
     * Set only by setEpsilon; while true, getEpsilon returns the stored value instead of deriving
     * it from N0.
     */
    protected boolean fixedEpsilon = false;

    protected double posBeneficialAllele; //the position of the beneficial allele.

    protected double[] selectPhase = new double[2]; //the selective phase starts at selectPhase[0] and ends at selectPhase[1]
    /*
    The chromosomes are classified into two classes: Class B and Class b.
    Class B contains all chromosomes with the beneficial allele B on one of its positions.
    Class b contains all chromosomes without the beneficial allele.
     */

    protected double[] leftSidesOfChromosome_B; //an array of left sides of Class B genome
    protected double[] rightSidesOfChromosome_B; //an array of right sides of Class B genome
    protected double[] lengthsOfChromosome_B; //an array of lengths of Class B chromosomes.
    protected double totalRn0_B;

    //for getting total rn, be careful about the haploid, diploid and X-linked cases, don't have to do that for beneficial allele loci.
    protected double totalRn_lengthOnly_B;

    protected double[] leftSidesOfChromosome_b; //an array of left sides of Class b genome
    protected double[] rightSidesOfChromosome_b; //an array of right sides of Class b genome
    protected double[] lengthsOfChromosome_b; //an array of lengths of Class b chromosomes.
    protected double totalRn0_b;
    protected double totalRn_lengthOnly_b;

    protected List B_edges = new ArrayList(1000);//set enough capacity
    protected List b_edges = new ArrayList(1000);

    public CompletedStrongPositiveSelection() {
        super();
        
        // Empty arrays make the length check in selecPhase allocate the class b arrays on first
        // use.
        leftSidesOfChromosome_b = new double[0];
        rightSidesOfChromosome_b = new double[0];
        lengthsOfChromosome_b = new double[0];
    }

    /**
     * Example: N = 10000, s = 0.01 gives alpha = 200 and x = 0.005; r = 0.001 gives a = -0.2. The
     * result scales linearly with theta.
     */
    public static double getExpectedPi(double r, double s, double N, double theta) {
        double alpha = 2 * N * s;
        double a = -2 * r / s;
        double x = 1.0 / alpha;
        double gammaValue = Gamma.gamma(a, x);

        double h = 2 * r / s * Math.pow(alpha, -2 * r / s) * gammaValue;
        double pi = h * theta;
        return pi;
    }

    /**
     * Runs neutral from 0 to tau, then the sweep, then neutral again, each step only while more
     * than one lineage is left. If a step throws, the exception is passed on to the caller.
     */
    public void generateGenealogy() {
        demographyModel.setChromosomeType(chromosomeType);
        numOfRecEvents = 0;

        initialLeaves();
        try {
            neutPhase(0, tau);
            int numE = currentLeaves.size();
            if (numE > 1) {
                double exitT = selecPhase();

                numE = currentLeaves.size();
                if (numE > 1) {
                    neutPhase(exitT);
                }
            }
            setRoots();
            setupBranchLength();

            // selectPhase is recorded only here, so generateMutation must run after this method
            // when MUT_HITCHHIKING_PERIOD is false.
            selectPhase[0] = tau;
            selectPhase[1] = Math.min(getTs(getEpsilon(), alpha0), noSelectionBeyond - tau) + tau;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Recurses over the whole subtree; each branch draws a Poisson count with mean branchLength *
     * theta / 2.
     */
    protected void generateMutation(Node node, double theta) {
        Branch b = node.getBranch();

        double branchLength = b.getLength();
        if (!MUT_HITCHHIKING_PERIOD) {
            // Counts only the part of the branch outside selectPhase; a root branch gets 0.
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
        if (fixedEpsilon) {
            return epsilon;
        }

        epsilon = getEpsilon(demographyModel.getN0());
        return epsilon;
    }

    /**
     * Example with N = 10000: autosomal 5e-5, X-linked about 6.67e-5, type 2 2e-4. This also
     * overwrites the epsilon field without setting fixedEpsilon.
     */
    protected double getEpsilon(int N) {
        epsilon = 1.0 / (2.0 * N);
        if (chromosomeType == 1) { //X linked
            epsilon = 1.0 / (1.5 * N);
        }
        else if (chromosomeType == 2) { //YMito or Mito
            epsilon = 1.0 / (0.5 * N);
        }

        return epsilon;
    }

    protected double getTs(double epsilon, double alpha) {
        // Example: epsilon = 5e-5, alpha = 10000 gives -2 * (-9.90) / 10000, about 0.00198. The
        // result is positive only for epsilon < 1.
        double Ts = -2 * Math.log(epsilon) / alpha;

        return Ts;
    }

    /**
     * Arrays are indexed by list position, so each must hold at least B_edges.size() entries. A
     * one-locus chromosome has length 0.
     */
    protected void initialEdgesOfChromosome_B(List B_edges) {
        int currentLeavesSize = B_edges.size();
        totalRn0_B = 0;
        totalRn_lengthOnly_B = 0;

        for (int i = 0; i < currentLeavesSize; i++) {
            Chromosome chromosome = (Chromosome) B_edges.get(i);
            Locus firstLocus = chromosome.getLocus(0);
            Locus lastLocus = chromosome.getLocus(chromosome.getNumOfLoci() - 1);

            leftSidesOfChromosome_B[i] = firstLocus.getPosition();
            rightSidesOfChromosome_B[i] = lastLocus.getPosition();
            lengthsOfChromosome_B[i] = rightSidesOfChromosome_B[i] - leftSidesOfChromosome_B[i];
            totalRn_lengthOnly_B += lengthsOfChromosome_B[i];
        }

        // Only types 0 and 1 get a nonzero rate; for any other type totalRn0_B stays 0 and no
        // class B recombination is drawn. Example: total length 0.5, N0 = 10000, autosomal gives
        // 20000.
        if (chromosomeType == 1) { //X linked
            totalRn0_B = 2 * totalRn_lengthOnly_B * demographyModel.getN0();
        }
        else if (chromosomeType == 0) { //autosomal diploid
            totalRn0_B = 4 * totalRn_lengthOnly_B * demographyModel.getN0();
        }
    }

    /**
     * Same rules as the class B version: arrays sized to the list, and a zero rate for types other
     * than 0 and 1.
     */
    protected void initialEdgesOfChromosome_b(List b_edges) {
        int currentLeavesSize = b_edges.size();
        totalRn0_b = 0;
        totalRn_lengthOnly_b = 0;

        for (int i = 0; i < currentLeavesSize; i++) {
            Chromosome chromosome = (Chromosome) b_edges.get(i);
            Locus firstLocus = chromosome.getLocus(0);
            Locus lastLocus = chromosome.getLocus(chromosome.getNumOfLoci() - 1);

            leftSidesOfChromosome_b[i] = firstLocus.getPosition();
            rightSidesOfChromosome_b[i] = lastLocus.getPosition();
            lengthsOfChromosome_b[i] = rightSidesOfChromosome_b[i] - leftSidesOfChromosome_b[i];
            totalRn_lengthOnly_b += lengthsOfChromosome_b[i];
        }

        if (chromosomeType == 1) { //X linked
            totalRn0_b = 2 * totalRn_lengthOnly_b * demographyModel.getN0();
        }
        else if (chromosomeType == 0) { //autosomal diploid
            totalRn0_b = 4 * totalRn_lengthOnly_b * demographyModel.getN0();
        }
    }

    public void setBeneficialLocus(BeneficialLocus beneficialLocus) {
        this.beneficialLocus = beneficialLocus;
        // tau and alpha0 are copied now, so later changes to the locus object are not seen.
        tau = beneficialLocus.getTau();
        alpha0 = beneficialLocus.getAlpha();
    }

    public void setBeneficialLocus(double pos, double alpha0, double tau) {
        BeneficialLocus beneficialLocus = new BeneficialLocus();
        beneficialLocus.setPosition(pos);
        beneficialLocus.setAlpha(alpha0);
        beneficialLocus.setTau(tau);

        setBeneficialLocus(beneficialLocus);
    }

    /**
     * Sets whether mutations occurring in the hitchhiking period are added.
     * @param option if false, branch parts inside the selective phase get no mutations
     */
    public static void setMutInHitchhikingPeriod(boolean option) {
        MUT_HITCHHIKING_PERIOD = option;
    }

    public double getNoSelectionBeyond() {
        return noSelectionBeyond;
    }

    /**
     * Returns the branch length lying outside [selectPhase[0], selectPhase[1]]. The first matching
     * case wins. Example: phase [1.0, 1.002], child 0.5, parent 2.0 gives 0.5 + 0.998 = 1.498.
     */
    protected double getLengthInHitchhikingPeriod(Node node) {
        double length = 0;
        double childGeneration = node.getTime();
        Node parent = node.getParent();
        if (parent != null) {
            double parentGeneration = parent.getTime();

            if (childGeneration >= selectPhase[1]) {
                length = parentGeneration - childGeneration;
            }
            else if (childGeneration >= selectPhase[0] &&
                    childGeneration <= selectPhase[1] &&
                    parentGeneration >= selectPhase[1]) {
                length = parentGeneration - selectPhase[1];
            }
            else if (childGeneration <= selectPhase[0] &&
                    parentGeneration >= selectPhase[1]) {
                length = parentGeneration - selectPhase[1] + selectPhase[0] - childGeneration;
            }
            else if (childGeneration >= selectPhase[0] &&
                    parentGeneration <= selectPhase[1]) {
                length = 0;
            }
            else if (childGeneration <= selectPhase[0] &&
                    parentGeneration <= selectPhase[1] && parentGeneration >= selectPhase[0]) {
                length = selectPhase[0] - childGeneration;
            }
            else {
                // Only the case where both ends lie before the phase is left here.
                length = parentGeneration - childGeneration;
            }

        }
        return length;
    }


    /**
     * Going back in time, every lineage starts in class B. X(T) = eps / (eps + (1 - eps) e^(alpha
     * (T - Ts))). Because e^(-alpha Ts) = eps^2, X(0) is close to 1 - eps and X(Ts) = eps.
     */
    protected double selecPhase() {
        double epsilon = getEpsilon();
        double X = 1 - epsilon;
        double Ts = getTs(epsilon, alpha0);
        double Tdelta = Ts / numOfSmallTimeIntervals;

        B_edges.clear(); //make sure that's clear.
        b_edges.clear();
        B_edges.addAll(currentLeaves);
        currentLeaves.clear();

        //set beneficial allele for each chromosome;
        int B_edgesSize = B_edges.size();
        for (int i = 0; i < B_edgesSize; i++) {
            Chromosome ch = (Chromosome) B_edges.get(i);
            // Each chromosome gets its own clone of the locus, so removing it from one leaves the
            // others intact.
            ch.addLocus((Locus) beneficialLocus.clone(), true);
        }

        int numB = B_edges.size();
        int numb = b_edges.size();

        // These alias the inherited arrays, so initialEdgesOfChromosome_B overwrites them until
        // they are rebuilt after the loop.
        leftSidesOfChromosome_B = leftSidesOfChromosome; //reference
        rightSidesOfChromosome_B = rightSidesOfChromosome;
        lengthsOfChromosome_B = lengthsOfChromosome;

        // The class b arrays must be as long as the class B arrays, because any lineage may move
        // into class b.
        if (leftSidesOfChromosome_b.length != lengthsOfChromosome.length) {
            leftSidesOfChromosome_b = new double[lengthsOfChromosome.length];
            rightSidesOfChromosome_b = new double[lengthsOfChromosome.length];
            lengthsOfChromosome_b = new double[lengthsOfChromosome.length];
        }

        initialEdgesOfChromosome_B(B_edges);
        initialEdgesOfChromosome_b(b_edges);

        double T = 0;
        double durationOfSelectedPhase = (Ts < (noSelectionBeyond - tau)) ? Ts : (noSelectionBeyond - tau);

        while (T < durationOfSelectedPhase && numB + numb >= 2) {
            //stopped at time to pick up one individual allele to achieve frequency X.
            double ratioOfN = demographyModel.getRelativeN(T + tau);

            // Coalescence within a class is scaled by 1 / frequency, so the rarer class coalesces
            // faster. Recombination is split by the frequency of the background the lineage lands
            // on.
            double pcB = 0.5 * numB * (numB - 1) / X;
            double prBb = 0.5 * totalRn0_B * (1 - X) / ratioOfN;
            double prBB = 0.5 * totalRn0_B * X / ratioOfN;

            double pcb = 0.5 * numb * (numb - 1) / (1 - X);
            double prbB = 0.5 * totalRn0_b * X / ratioOfN;
            double prbb = 0.5 * totalRn0_b * (1 - X) / ratioOfN;

            double totalP = pcB + prBb + prBB + pcb + prbB + prbb;
            double wt = waitTime(totalP) / ratioOfN;

            // If no event falls within Tdelta, only time and X advance. Rates are treated as
            // constant over each step.
            if (wt > Tdelta) {
                T += Tdelta; //time moving forward;
                X = epsilon / (epsilon + (1 - epsilon) * Math.exp(alpha0 * (T - Ts)));
                continue;
            }

            T += wt; //T > 0 from here on.
            X = epsilon / (epsilon + (1 - epsilon) * Math.exp(alpha0 * (T - Ts)));

            double ran = random.nextDouble();
            //fenlenor and recombination events;
            if (ran < pcB / totalP) { // pcB
                fenlenor(T + tau, B_edges);
            }
            else if (ran < (pcB + prBb) / totalP) { //prBb--recombination among wild type B
                recombination(B_edges, totalRn_lengthOnly_B, leftSidesOfChromosome_B, rightSidesOfChromosome_B, lengthsOfChromosome_B);
            }
            else if (ran < (pcB + prBb + prBB) / totalP) { //prBB--recombination between this beneficial allele and other wild-type B alleles
                recombination(B_edges, totalRn_lengthOnly_B, leftSidesOfChromosome_B, rightSidesOfChromosome_B, lengthsOfChromosome_B, beneficialLocus);
            }
            else if (ran < (pcB + prBb + prBB + pcb) / totalP) { // pcb
                fenlenor(T + tau, b_edges);
            }
            else if (ran < (pcB + prBb + prBB + pcb + prbB) / totalP) { //recombination between b allele and beneficial allele
                recombination(b_edges, totalRn_lengthOnly_b, leftSidesOfChromosome_b, rightSidesOfChromosome_b, lengthsOfChromosome_b, beneficialLocus);
            }
            else { //recombination among wild type b alleles.
                recombination(b_edges, totalRn_lengthOnly_b, leftSidesOfChromosome_b, rightSidesOfChromosome_b, lengthsOfChromosome_b);
            }

            // A recombination can separate a lineage from the beneficial locus, or join it to it,
            // so lineages change class.
            regroupChromosomes(B_edges, b_edges);

            removeBeneficialAlleleCarrier(B_edges);//a carrier of a single beneficial allele has no ancestor;
            removeEmptyChromosome(B_edges);
            removeEmptyChromosome(b_edges);

            numB = B_edges.size();
            numb = b_edges.size();
            //try to avoid redundant calculation later
            initialEdgesOfChromosome_B(B_edges);
            initialEdgesOfChromosome_b(b_edges);

            if (numB == 0 && numb == 0) {
                break;
            }
        }

        // The beneficial loci are removed so the later neutral phase sees only sample loci.
        numB = B_edges.size(); //At this time, checks the number of chromosomes in the collection, which carry the slected allele.
        //remove the beneficial allele.

        for (int i = 0; i < numB; i++) {
            Chromosome ch = (Chromosome) B_edges.get(i);
            BeneficialLocus bl = ch.getBeneficialLocus();
            if (bl != null) {
                ch.removeLocus(bl);
            }
        }

        // A completed sweep traces every B lineage to one mutant, so the rest merge at the sweep's
        // end. A truncated sweep leaves them separate.
        if (numB > 1 && Ts < (noSelectionBeyond - tau)) {
            //numB > 1 means there are more than one mutation-carrying chromosomes.
            //Ts < noSelectionBeyond - tau means that in the simulation there is indeed a positive selection.
            while (numB > 1) {
                fenlenor(durationOfSelectedPhase + tau, B_edges);
                removeBeneficialAlleleCarrier(B_edges);
                removeEmptyChromosome(B_edges);

                numB = B_edges.size();
            }
        }

        currentLeaves.addAll(B_edges);
        currentLeaves.addAll(b_edges);
        B_edges.clear(); //make sure
        b_edges.clear();

        // This restores the inherited arrays, which the class B alias overwrote, before neutPhase
        // uses them.
        removeEmptyChromosome(currentLeaves);
        initialEdgesOfChromosome(currentLeaves);

        // This is an absolute time (tau + duration), not the time of the last event.
        T = durationOfSelectedPhase + tau;
        return T;
    }

    /**
     * The index advances only when nothing is removed, so no element is skipped. Moved lineages
     * are appended in their original order.
     */
    protected void regroupChromosomes(List B_edges, List b_edges) {
        //carriers of beneficial allele
        int B_edgesSize = B_edges.size();
        for (int i = 0; i < B_edgesSize; ) {
            Chromosome ch = (Chromosome) B_edges.get(i);
            BeneficialLocus bl = ch.getBeneficialLocus();
            if (bl == null) {
                b_edges.add(ch);
                B_edges.remove(i);
                B_edgesSize--;
            }
            else {
                i++;
            }
        }

        int b_edgesSize = b_edges.size();
        for (int i1 = 0; i1 < b_edgesSize; ) {
            Chromosome ch = (Chromosome) b_edges.get(i1);
            BeneficialLocus bl = ch.getBeneficialLocus();
            if (bl != null) {
                B_edges.add(ch);

                b_edges.remove(i1);
                b_edgesSize--;
            }
            else {
                i1++;
            }
        }
    }

    protected void removeBeneficialAlleleCarrier(List edges) {
        //a carrier of a single beneficial allele has no ancestor;
        int edgesSize = edges.size();
        for (int i = 0; i < edgesSize; ) {
            Chromosome ch = (Chromosome) edges.get(i);
            // A chromosome holding only the beneficial locus carries no sampled material.
            if (ch.getNumOfLoci() == 1) {
                Locus locus = ch.getLocus(0);
                if (locus.isBeneficial()) {
                    edges.remove(i);
                    edgesSize--;
                }
                else {
                    i++;
                }
            }
            else {
                i++;
            }
        }
    }

    public void setEpsilon(double epsilon) {
        this.epsilon = epsilon;

        // From here on, changes to N0 no longer affect epsilon.
        fixedEpsilon = true;

    }

    public void setNoSelectionBeyond(double noSelectionBeyond) {
        this.noSelectionBeyond = noSelectionBeyond;
    }

    public void setNumOfSmallTimeIntervals(int numOfSmallTimeIntervals) {
        // Values below 1000 are silently ignored.
        if (numOfSmallTimeIntervals >= 1000) {
            this.numOfSmallTimeIntervals = numOfSmallTimeIntervals;
        }
    }
}
