package fenlenor.coalesce.multiLoci;

import fenlenor.element.BeneficialLocus;
import fenlenor.element.Chromosome;
import fenlenor.element.Locus;

/**
 * Simulate for double sweeps case.
 * User interaction: Have to set two sets of beneficial loci.
 */
public class DoubleSweeps extends CompletedStrongPositiveSelection{


    /**
     * The second sweep's alpha and tau are copied from secondBeneficialLocus when it is set.
     */
    protected double secondAlpha;
    protected double secondTau;
    protected BeneficialLocus secondBeneficialLocus;

    /**
     * The first sweep is cut at secondTau and not forced to finish. The lineages then run neutral
     * up to secondTau, and the second sweep runs its full Ts and is forced to finish.
     */
    public void generateGenealogy() {
        demographyModel.setChromosomeType(chromosomeType);

        initialLeaves();
        try {
            neutPhase(0, tau);
            int numE = currentLeaves.size();
            if (numE > 1) {
                // false: if the second sweep truncates the first, the surviving B lineages must
                // stay separate.
                double exitT = selecPhase(tau, secondTau, alpha0, beneficialLocus, false);

                numE = currentLeaves.size();
                if (numE > 1) {
                    neutPhase(exitT, secondTau);
                    numE = currentLeaves.size();
                    if (numE > 1) {
                        // An end of Double.MAX_VALUE means the period is always the full Ts.
                        exitT = selecPhase(secondTau, Double.MAX_VALUE, secondAlpha, secondBeneficialLocus, true);

                        numE = currentLeaves.size();
                        if (numE > 1) {
                            neutPhase(exitT);
                        }
                    }
                }
            }
            setRoots();
            setupBranchLength();

            // Only the first sweep is recorded, so the hitchhiking exclusion in generateMutation
            // covers only that interval.
            selectPhase[0] = tau;
            selectPhase[1] = getTs(getEpsilon(), alpha0) + tau;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Selective phase simulation with parameters as follows.
     *
     * @param startTime . The selective phase starts at some time.
     * @param endTime . The selective phase ends at some time.
     * @param alpha . Selective coefficient for heterozygotes.
     * @param beneficialLocus . The beneficial locus.
     * @param forceToCoalesce . If forceToCoalesce, Finish the process of coalescing.
     * @return time stopping
     */
    protected double selecPhase(double startTime,
                              double endTime,
                              double alpha,
                              BeneficialLocus beneficialLocus,
                              boolean forceToCoalesce
                              ) {
        // Both sweeps share one epsilon, taken from N0 or from setEpsilon.
        double epsilon = getEpsilon();
        double X = 1 - epsilon;
        // Ts depends on this sweep's own alpha.
        double Ts = getTs(epsilon, alpha);
        double Tdelta = Ts / numOfSmallTimeIntervals;

        B_edges.clear(); //make sure that's clear. There is nothing left in these two lists.
        b_edges.clear();
        B_edges.addAll(currentLeaves);
        currentLeaves.clear();

        //set beneficial allele for each chromosome;
        int B_edgesSize = B_edges.size();
        for (int i = 0; i < B_edgesSize; i++) {
            Chromosome ch = (Chromosome) B_edges.get(i);
            ch.addLocus((Locus) beneficialLocus.clone(), true);
        }

        int numB = B_edges.size();
        int numb = b_edges.size();

        leftSidesOfChromosome_B = leftSidesOfChromosome;
        rightSidesOfChromosome_B = rightSidesOfChromosome;
        lengthsOfChromosome_B = lengthsOfChromosome;

        if (leftSidesOfChromosome_b.length != lengthsOfChromosome.length) {
            leftSidesOfChromosome_b = new double[lengthsOfChromosome.length];
            rightSidesOfChromosome_b = new double[lengthsOfChromosome.length];
            lengthsOfChromosome_b = new double[lengthsOfChromosome.length];
        }

        initialEdgesOfChromosome_B(B_edges);
        initialEdgesOfChromosome_b(b_edges);

        // Example: start 0.1, end 0.1005, Ts 0.002 gives a period of 0.0005. If end <= start, the
        // loop never runs.
        double lengthOfPeriod = (endTime - startTime < Ts) ?
                (endTime - startTime) : Ts; // it is possible that two sweeps are close to each other.
        double T = 0;
        while (T < lengthOfPeriod && numB + numb >= 2) {
            //stopped at time to pick up one individual allele to achieve frequency X.
            double ratioOfN = demographyModel.getRelativeN(T + startTime);

            double pcB = 0.5 * numB * (numB - 1) / X;
            double prBb = 0.5 * totalRn0_B * (1 - X) / ratioOfN;
            double prBB = 0.5 * totalRn0_B * X / ratioOfN;

            double pcb = 0.5 * numb * (numb - 1) / (1 - X);
            double prbB = 0.5 * totalRn0_b * X / ratioOfN;
            double prbb = 0.5 * totalRn0_b * (1 - X) / ratioOfN;

            double totalP = pcB + prBb + prBB + pcb + prbB + prbb;
            double wt = waitTime(totalP) / ratioOfN;

            if (wt > Tdelta) {
                T += Tdelta; //time moving forward;
                X = epsilon / (epsilon + (1 - epsilon) * Math.exp(alpha * (T - Ts)));
                continue;
            }

            T += wt; //T > 0 from here on.
            X = epsilon / (epsilon + (1 - epsilon) * Math.exp(alpha * (T - Ts)));

            double ran = random.nextDouble();
            //fenlenor and recombination events;
            if (ran < pcB / totalP) { // pcB
                fenlenor(T+startTime, B_edges);
            }
            else if (ran < (pcB + prBb) / totalP) { //prBb--recombination among wild type B
                recombination(B_edges, totalRn_lengthOnly_B, leftSidesOfChromosome_B, rightSidesOfChromosome_B, lengthsOfChromosome_B);
            }
            else if (ran < (pcB + prBb + prBB) / totalP) { //prBB--recombination between this beneficial allele and other wild-type B alleles
                // This uses the parameter, not the field, so the second sweep recombines against
                // its own locus.
                recombination(B_edges, totalRn_lengthOnly_B, leftSidesOfChromosome_B, rightSidesOfChromosome_B, lengthsOfChromosome_B, beneficialLocus);
            }
            else if (ran < (pcB + prBb + prBB + pcb) / totalP) { // pcb
                fenlenor(T+startTime, b_edges);
            }
            else if (ran < (pcB + prBb + prBB + pcb + prbB) / totalP) { //recombination between b allele and beneficial allele
                recombination(b_edges, totalRn_lengthOnly_b, leftSidesOfChromosome_b, rightSidesOfChromosome_b, lengthsOfChromosome_b, beneficialLocus);
            }
            else { //recombination among wild type b alleles.
                recombination(b_edges, totalRn_lengthOnly_b, leftSidesOfChromosome_b, rightSidesOfChromosome_b, lengthsOfChromosome_b);
            }

            regroupChromosomes(B_edges, b_edges);

            removeBeneficialAlleleCarrier(B_edges);
            removeEmptyChromosome(B_edges);
            removeEmptyChromosome(b_edges);

            numB = B_edges.size();
            numb = b_edges.size();

            initialEdgesOfChromosome_B(B_edges);
            initialEdgesOfChromosome_b(b_edges);

            if (numB == 0 && numb == 0) {
                break;
            }
        }

        numB = B_edges.size();
        //remove the beneficial allele.
        for (int i = 0; i < numB; i++) {
            Chromosome ch = (Chromosome) B_edges.get(i);
            BeneficialLocus bl = ch.getBeneficialLocus();
            if (bl != null) {
                ch.removeLocus(bl);
            }
        }

        // Merging happens when the caller forces it or when the sweep ran its full Ts.
        if (numB > 1 && (forceToCoalesce || lengthOfPeriod >= Ts)) {
            //numB > 1 means there are more than one mutation-carrying chromosomes.
            while (numB > 1) {
                fenlenor(lengthOfPeriod + startTime, B_edges);
                removeBeneficialAlleleCarrier(B_edges);
                removeEmptyChromosome(B_edges);

                numB = B_edges.size();
            }
        }

        currentLeaves.addAll(B_edges);
        currentLeaves.addAll(b_edges);
        B_edges.clear(); //make sure
        b_edges.clear();

        removeEmptyChromosome(currentLeaves);
        initialEdgesOfChromosome(currentLeaves);

        // This is an absolute time, used as the start of the next neutral phase.
        T = lengthOfPeriod + startTime;
        return T;
    }

    public void setFirstBeneficialLocus(BeneficialLocus beneficialLocus) {
        setBeneficialLocus(beneficialLocus);
    }

    public void setFirstBeneficialLocus(double pos, double alpha0, double tau) {
        setBeneficialLocus(pos, alpha0, tau);
    }

    public void setSecondBeneficialLocus(BeneficialLocus beneficialLocus) {
        this.secondBeneficialLocus = beneficialLocus;
        secondTau = secondBeneficialLocus.getTau();
        secondAlpha = secondBeneficialLocus.getAlpha();
    }

    /**
     * This builds a fresh locus, so the caller holds no reference to it.
     */
    public void setSecondBeneficialLocus(double pos, double alpha0, double tau) {
        BeneficialLocus beneficialLocus = new BeneficialLocus();
        beneficialLocus.setPosition(pos);
        beneficialLocus.setAlpha(alpha0);
        beneficialLocus.setTau(tau);

        setSecondBeneficialLocus(beneficialLocus);
    }

}
