package fenlenor.coalesce.genome;

import fenlenor.element.Chromosome;
import fenlenor.populationModel.AbstractDemographyModel;
import fenlenor.tree.DefaultNode;

/**
 * <p/>
 * This class is used for autosomes of a population split into females and males,
 * for example, Drosophila. Only the chromosomes picked from females recombine.
 */
public class DrosophilaAutosomeCoalesce extends AbstractGenomeCoalesce {
    /**
     * the ratio of females in the population.
     */
    protected double femaleRatio = 0.5;

    /**
     * the probabilities of picking a chromosome from a female or a male.
     */
    protected double percentageInFemale = femaleRatio;
    /**
     * setFemaleRatio keeps both probabilities in step with femaleRatio.
     */
    protected double percentageInMale = 1.0 - femaleRatio;

    public double getFemaleRatio() {
        return femaleRatio;
    }

    @Override
    public void setDemographyModel(AbstractDemographyModel model) {
        this.demographyModel = model;
        model.setChromosomeType(0);
    }

    public void setFemaleRatio(double femaleRatio) {
        this.femaleRatio = femaleRatio;
        this.percentageInFemale = femaleRatio;
        this.percentageInMale = 1.0 - femaleRatio;
    }

    protected void caseOfLargeSampleSize(int generation, int n, int N) {
        // Truncation gives females the smaller share, e.g. N = 101 and ratio 0.5 give 50 females
        // and 51 males.
        int femaleN = (int) (N * femaleRatio);
        int maleN = N - femaleN;
        //to generate the gene pool based on last generation
        for (int i = 0; i < n; i++) {
            // Male IDs are negative and female IDs positive, so the same index in each sex never
            // matches.
            if (random.nextDouble() < percentageInMale) {
                //a male. Calculate the male locus
                pickedChromosome[i] = -((int) (random.nextDouble() * maleN) + 1);
            } else {
                //a female. Calculate the female locus
                pickedChromosome[i] = (int) (random.nextDouble() * femaleN) + 1;
            }
        }

        for (int i = 0; i < n; i++) {
            // Female parents recombine and are handled as in AutosomeCoalesce.
            if (pickedChromosome[i] > 0) {
                //make one recombination event in this generation to the mother chromosome
                //this is a reason why all the recombined chromosomes are added at the
                //end of arraylist currentLeaves
                Chromosome motherI = (Chromosome) currentLeaves.get(i);
                Chromosome fatherI = recombinationOnly(motherI);

                for (int j = i + 1; j < n; j++) {
                    if (pickedChromosome[i] == pickedChromosome[j]) {
                        Chromosome motherJ = (Chromosome) currentLeaves.get(j);
                        if (motherJ.getNumOfLoci() > 1) {
                            Chromosome fatherJ = recombinationOnly(motherJ);

                            if (random.nextDouble() < 0.5) {
                                //to coalesce mother I and mother J, father I and father J
                                fenlenorOnly(generation, motherI, motherJ);
                                fenlenorOnly(generation, fatherI, fatherJ);
                            } else {
                                fenlenorOnly(generation, fatherI, motherJ);
                                fenlenorOnly(generation, motherI, fatherJ);
                            }
                        } else {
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

                if (fatherI.getNumOfLoci() > 0) {
                    currentLeaves.add(fatherI);
                }
            }

            // Male parents do not recombine: each partner coalesces on the shared strand with
            // chance 1/2 and is cancelled either way, so it is not compared with later
            // chromosomes.
            if (pickedChromosome[i] < 0) {
                Chromosome motherI = (Chromosome) currentLeaves.get(i);

                for (int j = i + 1; j < n; j++) {
                    if (pickedChromosome[i] == pickedChromosome[j]) {
                        if (random.nextDouble() < 0.5) {
                            Chromosome motherJ = (Chromosome) currentLeaves.get(j);
                            fenlenorOnly(generation, motherI, motherJ);
                        }

                        //make this index j as invalid(cancelled).
                        pickedChromosome[j] = 0;
                    }

                }

            }

            pickedChromosome[i] = 0;
        }

    }

    @Override
    protected void neutPhase(int generation, int n) {
        int N = demographyModel.getN(generation);
        // Always draws a parent for every chromosome; there is no single-event shortcut here.
        caseOfLargeSampleSize(generation, n, N);
    }

    @Override
    protected void setupBranchLength(DefaultNode parent) {
        double parentGeneration = parent.getTime();
        int parentChildrenCount = parent.getChildCount();

        // Same 2*N0 scaling as AutosomeCoalesce, e.g. N0 = 500 and a 100-generation gap give 0.1.
        double scalingRatio = 2.0 * demographyModel.getN0();

        for (int i = 0; i < parentChildrenCount; i++) {
            DefaultNode child = (DefaultNode) parent.getChildAt(i);
            double time = (parentGeneration - child.getTime()) / scalingRatio;
            child.getBranch().setLength(time);
            setupBranchLength(child);
        }
    }

}
