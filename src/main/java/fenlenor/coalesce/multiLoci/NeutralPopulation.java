/*
 * Simulates neutral multi-locus genealogies without selection, and its main method runs a Monte
 * Carlo check of their statistics. generateGenealogy runs the shared phases in a fixed order: it
 * passes the chromosome type to the demography model, rebuilds the sampled leaves, runs the
 * neutral coalescent phase from time 0, then sets roots and branch lengths. main configures one
 * instance, and for each replicate calls generateGenealogy, then generateMutation, then reads each
 * locus's root through getRoot. It feeds each root to a GenealogyAnalyzer and averages the results
 * per locus.
 */
package fenlenor.coalesce.multiLoci;

import fenlenor.populationModel.ConstantModel;
import fenlenor.populationModel.JumpBottleneckModel;
import fenlenor.tree.Node;
import fenlenor.util.GenealogyAnalyzer;

import java.io.Serializable;

public class NeutralPopulation extends AbstractCoalesce implements
		Serializable, Cloneable {

	@Override
	public void generateGenealogy() {
		demographyModel.setChromosomeType(chromosomeType);
		// The counter is reset on every call because main reuses one instance across all
		// replicates, so each run must start its own count from zero.
		numOfRecEvents = 0;
		initialLeaves();
		// Any exception from these phases is rethrown unchecked, so a failed run stops the caller
		// instead of leaving a partial genealogy.
		try {
			neutPhase(0.0);
			setRoots();
			setupBranchLength();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		int Circle = 10000;
		int sampleSize = 10;
		int numOfNeutralLoci = 10;
		int N_0 = 1000000;
		double theta = 3.0;
		JumpBottleneckModel bottleneckModel = new JumpBottleneckModel();
		bottleneckModel.setN0(N_0);
		bottleneckModel.setParameters(0.17, 0.09, 16.0, 1.0);
		ConstantModel constantModel = new ConstantModel();
		constantModel.setN0(N_0);

		double[] thetas;

		thetas = new double[numOfNeutralLoci];
		for (int i = 0; i < thetas.length; i++)
			thetas[i] = theta;

		double[] posOfNeutralLoci = new double[numOfNeutralLoci];
		// Every locus is placed at position 0.
		for (int i = 0; i < numOfNeutralLoci; i++)
			posOfNeutralLoci[i] = 0;

		GenealogyAnalyzer ga = new GenealogyAnalyzer();
		NeutralPopulation neutralPopulation = new NeutralPopulation();
		neutralPopulation.setSampleSpace(sampleSize, numOfNeutralLoci);
		neutralPopulation.setThetas(thetas);
		neutralPopulation.setPositionsOfNeutralLoci(posOfNeutralLoci);
		neutralPopulation.setTypeOfChromosome(1);
		neutralPopulation.setDemographyModel(constantModel);

		double[] Pis = new double[numOfNeutralLoci];
		double[] Thetas = new double[numOfNeutralLoci];
		double[] lengthOfLeafs = new double[numOfNeutralLoci];
		// Sums add up across the 10000 replicates and are divided by Circle below to give
		// per-locus means.
		for (int i = 0; i < Circle; i++) {
			neutralPopulation.generateGenealogy();
			neutralPopulation.generateMutation();
			for (int j = 0; j < numOfNeutralLoci; j++) {
				Node root = neutralPopulation.getRoot(j);
				ga.setGenealogy(root);
				Pis[j] += ga.getPi();
				Thetas[j] += ga.getTheta();
				lengthOfLeafs[j] += ga.getLengthOfBranchs(1);
			}

		}

		for (int i = 0; i < Pis.length; i++)
			Pis[i] = Pis[i] / Circle;
		for (int i = 0; i < Thetas.length; i++)
			Thetas[i] = Thetas[i] / Circle;
		for (int i = 0; i < lengthOfLeafs.length; i++)
			lengthOfLeafs[i] = lengthOfLeafs[i] / Circle;

		System.out.println("**********************");
		for (int i = 0; i < Pis.length; i++)
			System.out.println(Pis[i]);

		System.out.println("**********************");
		for (int i = 0; i < Thetas.length; i++)
			System.out.println(Thetas[i]);
		System.out.println("**********************");
		for (int i = 0; i < lengthOfLeafs.length; i++)
			System.out.println(lengthOfLeafs[i] + " (expected value = 2)");
	}
}
