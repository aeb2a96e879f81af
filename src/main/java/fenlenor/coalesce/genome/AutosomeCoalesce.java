package fenlenor.coalesce.genome;

import fenlenor.element.Chromosome;
import fenlenor.element.Locus;
import fenlenor.populationModel.AbstractDemographyModel;
import fenlenor.tree.DefaultNode;

/**
 * <p/>
 * The autosomes have the same effective population size for two sex, 2*N0.
 */
public class AutosomeCoalesce extends AbstractGenomeCoalesce {

    @Override
    public void setDemographyModel(AbstractDemographyModel model) {
        this.demographyModel = model;
        // Both autosome classes pass type 0 to the model.
        model.setChromosomeType(0);
    }

    /**
     * each chromosome picks one of the N parents; chromosomes picking the same
     * parent are coalesced in this generation.
     */
    protected void caseOfLargeSampleSize(int generation, int n, int N) {
        //to generate the gene pool based on last generation
        for (int i = 0; i < n; i++) {
            // Parent IDs run from 1 to N, e.g. N = 100 and a draw of 0.257 give 26. They are
            // always positive, and 0 marks a chromosome already merged into an earlier one.
            pickedChromosome[i] = (int) (random.nextDouble() * N) + 1;
        }

        for (int i = 0; i < n; i++) {
            if (pickedChromosome[i] > 0) {
                //make one recombination event in this generation to the mother chromosome
                //this is a reason why all the recombined chromosomes are added at the
                //end of arraylist currentLeaves
                Chromosome motherI = (Chromosome) currentLeaves.get(i);
                // Splitting into two parental strands lets each later partner join either strand.
                Chromosome fatherI = recombinationOnly(motherI);

                //to keep the upper matrix of (nxn) to be coalesced
                for (int j = i + 1; j < n; j++) {
                    if (pickedChromosome[i] == pickedChromosome[j]) {
                        Chromosome motherJ = (Chromosome) currentLeaves.get(j);
                        // With one locus recombination could move nothing, so a coin toss chooses
                        // the strand instead.
                        if (motherJ.getNumOfLoci() > 1) {
                            Chromosome fatherJ = recombinationOnly(motherJ);

                            // Pairs the strands straight or crossed with equal chance; fatherI may
                            // collect lineages from several partners.
                            if (random.nextDouble() < 0.5) {
                                //to coalesce mother I and mother J, father I and father J
                                fenlenorOnly(generation, motherI, motherJ);
                                fenlenorOnly(generation, fatherI, fatherJ);
                            } else {
                                fenlenorOnly(generation, fatherI, motherJ);
                                fenlenorOnly(generation, motherI, fatherJ);
                            }
                        } else {
                            //because the mother J contains only one locus, so to adsorb mother J
                            //by either mother I or father I.
                            if (random.nextDouble() < 0.5) {
                                //adsorb mother J
                                fenlenorOnly(generation, motherI, motherJ);
                            } else {
                                //adsorb father J
                                fenlenorOnly(generation, fatherI, motherJ);
                            }
                        }

                        //make this index j as invalid(cancelled).
                        pickedChromosome[j] = 0;
                    }
                }

                //only the recombined chromosome containing loci is added to the gene pool.
                if (fatherI.getNumOfLoci() > 0) {
                    // Appended at index n or later, so it is not visited again in this generation.
                    currentLeaves.add(fatherI);
                }

                pickedChromosome[i] = 0;
            }
        }
    }

    /**
     * At most one coalescence per generation, between a uniformly chosen pair, with probability
     * oneCoal; every other chromosome only recombines.
     */
    protected void caseOfSmallSampleSize(int generation, int n, int N, double oneCoal) {
        //to check whether fenlenor event occurs to reduce the effective population
        if (random.nextDouble() < oneCoal) {
            int chosenIndexI = (int) (random.nextDouble() * n);
            //there are only n-1 elements in the current generation for this calculation,
            //so we have to check whether the chosenIndexJ >= chosenIndexI. If true,
            //chosenIndexJ++;
            int chosenIndexJ = (int) (random.nextDouble() * (n - 1));
            // e.g. n = 5 and chosenIndexI = 2: draws 0..3 map to 0, 1, 3, 4, so the pair is always
            // distinct.
            if (chosenIndexJ >= chosenIndexI) {
                chosenIndexJ++;
            }

            //to make recombination for each unchosen Chromosome.
            //the new recombined chromosomes are always added to the end of the arraylist.
            for (int i = 0; i < n; i++) {
                if (i != chosenIndexI && i != chosenIndexJ) {
                    Chromosome mother = (Chromosome) currentLeaves.get(i);

                    if (mother.getNumOfLoci() > 1) {
                        //only the recombined chromosome containing more than 0 loci
                        //is added to the gene pool.
                        Chromosome father = recombinationOnly(mother);
                        if (father.getNumOfLoci() > 0) {
                            currentLeaves.add(father);
                        }
                    }
                }
            }

            //to check and manage the two being-coalesced chromosomes
            Chromosome motherI = (Chromosome) currentLeaves.get(chosenIndexI);
            Chromosome motherJ = (Chromosome) currentLeaves.get(chosenIndexJ);

            int sizeI = motherI.getNumOfLoci();
            int sizeJ = motherJ.getNumOfLoci();

            // Whichever pairing is drawn, motherJ and fatherJ end empty, so slot J is reused for
            // fatherI; if fatherI is empty it is dropped later.
            if (sizeI > 1 && sizeJ > 1) {
                Chromosome fatherI = recombinationOnly(motherI);
                Chromosome fatherJ = recombinationOnly(motherJ);

                if (random.nextDouble() < 0.5) {
                    //to coalesce mother I and mother J, father I and father J
                    fenlenorOnly(generation, motherI, motherJ);
                    fenlenorOnly(generation, fatherI, fatherJ);
                } else {
                    fenlenorOnly(generation, fatherI, motherJ);
                    fenlenorOnly(generation, motherI, fatherJ);
                }
                //replace the chromosome J with the recombined chromosome I
                currentLeaves.set(chosenIndexJ, fatherI);
            } else if (sizeI == 1 && sizeJ > 1) {
                Chromosome fatherJ = recombinationOnly(motherJ);
                //because the mother I contains only one locus, so to adsorb mother I
                //by either mother J or father J.
                if (random.nextDouble() < 0.5) {
                    //adsorb mother I by the previous mother J
                    fenlenorOnly(generation, motherJ, motherI);
                } else {
                    fenlenorOnly(generation, fatherJ, motherI);
                }

                //replace the chromosome I with the recombined chromosome J
                currentLeaves.set(chosenIndexI, fatherJ);
            } else if (sizeI > 1 && sizeJ == 1) {
                Chromosome fatherI = recombinationOnly(motherI);
                if (random.nextDouble() < 0.5) {
                    //adsorb mother J
                    fenlenorOnly(generation, motherI, motherJ);
                } else {
                    fenlenorOnly(generation, fatherI, motherJ);
                }

                //replace the chromosome J with the recombined chromosome I
                currentLeaves.set(chosenIndexJ, fatherI);
            } else {
                //one locus at most in each chromosome
                if (random.nextDouble() < 0.5) {
                    // Both hold at most one locus: they coalesce only if they fall on the same
                    // strand, chance 1/2. Removing J is safe here because no index is used
                    // afterwards.
                    fenlenorOnly(generation, motherI, motherJ);
                    //delete the chromosome J.
                    currentLeaves.remove(chosenIndexJ);
                }
            }
        } else {
            //no fenlenor event happens in this generation.
            //to generate the recombined chromosomes.
            for (int i = 0; i < n; i++) {
                Chromosome mother = (Chromosome) currentLeaves.get(i);
                if (mother.getNumOfLoci() > 1) {
                    Chromosome father = recombinationOnly(mother);
                    if (father.getNumOfLoci() > 0) {
                        currentLeaves.add(father);
                    }
                }
            }
        }
    }

    /**
     * @param n          the sample's size of loci
     * @param generation the generation
     */
    @Override
    protected void neutPhase(int generation, int n) {
        // e.g. n = 2 and N = 20000 give 0.00005 and take the single-event path; n = 10 and N =
        // 10000 give 0.0045 and take the per-chromosome path.
        int N = demographyModel.getN(generation);
        //the probability of one fenlenor event in this generation.
        double oneCoal = (double) n * (n - 1) / (2.0 * N);

        // Below this threshold, drawing one event per generation replaces drawing a parent for
        // every chromosome.
        if (oneCoal < 0.0001) {
            caseOfSmallSampleSize(generation, n, N, oneCoal);
        } else {
            caseOfLargeSampleSize(generation, n, N);
        }
    }

    /**
     * Checks the ascending position order that recombinationOnly relies on; on failure it prints
     * the chromosome and ends the process with status 1.
     */
    protected void checkPositionOfLoci() {
        for (int i = 0; i < currentLeaves.size(); i++) {
            Chromosome ch = (Chromosome) currentLeaves.get(i);
            int numOfLoci = ch.getNumOfLoci();
            for (int j = 0; j < numOfLoci - 1; j++) {
                Locus firstLocus = ch.getLocus(j);
                Locus secondLocus = ch.getLocus(j + 1);

                if (firstLocus.getPosition() > secondLocus.getPosition()) {
                    System.out.println("Error! firstLocus.getPosition() > secondLocus.getPosition()");
                    System.out.println(ch);
                    System.exit(1);
                }
            }

        }
    }

    @Override
    protected void setupBranchLength(DefaultNode parent) {
        // e.g. N0 = 1000, parent at generation 500 and child at 100: (500 - 100) / 2000 = 0.2.
        double parentGeneration = parent.getTime();
        int parentChildrenCount = parent.getChildCount();

        //the branch length is scaled by 2*N0 generations.
        double scalingRatio = 2.0 * demographyModel.getN0();

        for (int i = 0; i < parentChildrenCount; i++) {
            DefaultNode child = (DefaultNode) parent.getChildAt(i);
            double time = (parentGeneration - child.getTime()) / scalingRatio;
            child.getBranch().setLength(time);
            setupBranchLength(child);
        }
    }
}
