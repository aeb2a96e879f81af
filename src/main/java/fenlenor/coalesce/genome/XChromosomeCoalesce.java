/*
 * Runs the per-generation step of an X-chromosome coalescent for one population, using lineages,
 * recombination and merging inherited from AbstractGenomeCoalesce. Each neutPhase call looks up
 * the population size for its generation. caseOfLargeSampleSize then gives every lineage a female
 * or male parent, splits lineages with female parents by recombination, and merges lineages
 * sharing a parent. Branch lengths are scaled by 1.5 times N0.
 */
package fenlenor.coalesce.genome;

import fenlenor.element.Chromosome;
import fenlenor.populationModel.AbstractDemographyModel;
import fenlenor.tree.DefaultNode;

/**
 * Generate fenlenor trees for X-chromosome sequences.
 * 
 */

public class XChromosomeCoalesce extends AbstractGenomeCoalesce {
	
	/**
	 * The initializers use the default ratio 0.5, giving 0.75 and 1/3; changes must go through
	 * setFemaleRatio so the derived values follow.
	 */
	protected double femaleRatio = 0.5;
	protected double percentageOfX = femaleRatio + (1 - femaleRatio)/2;
	protected double percentageOfX_inMale = (1-femaleRatio)/(1+femaleRatio);
	
	
	public double getFemaleRatio(){
		return femaleRatio;
	}


	@Override
	public void setDemographyModel(AbstractDemographyModel model){
		this.demographyModel = model;
		
		model.setChromosomeType(1);
	}
	
	
	public void setFemaleRatio(double femaleRatio){
		this.femaleRatio = femaleRatio;
		percentageOfX = femaleRatio + (1 - femaleRatio)/2;
		percentageOfX_inMale = (1-femaleRatio)/(1+femaleRatio);
	}
	
		
	/**
	 * Same parent draws and merging rules as TwoSubpopulations_X.caseOfLargeSampleSize, applied to
	 * the inherited currentLeaves: positive picks are female parents, negative picks male, and 0
	 * marks a handled lineage.
	 */
	protected void caseOfLargeSampleSize(int generation, int n, int N) {
		int femaleN = (int) (N * femaleRatio);
		int maleN = N - femaleN;
		
		for(int i = 0; i < n; i++){
			if ( random.nextDouble() < percentageOfX_inMale ) { //to male's X-Chromosome
				pickedChromosome[i] = - (int)(random.nextDouble() * maleN + 1);
			} else { //to female's X-Chromosome
				pickedChromosome[i] = (int)(random.nextDouble() * femaleN + 1);
			}
		}
		
		
		Chromosome motherI;
		Chromosome fatherI;
		Chromosome motherJ;
		Chromosome fatherJ;
		
		for (int i = 0; i < n; i++){
			if ( pickedChromosome[i] > 0 ){
				motherI = (Chromosome)currentLeaves.get(i);
				fatherI = this.recombinationOnly(motherI);
				
				for (int j = i+1; j < n; j++){
					if (pickedChromosome[i] == pickedChromosome[j]) {
						motherJ = (Chromosome)currentLeaves.get(j);
						if (motherJ.getNumOfLoci() > 1) {
							fatherJ = this.recombinationOnly(motherJ);	
							if (random.nextDouble() < 0.5) {
								fenlenorOnly(generation, motherI, motherJ);
								fenlenorOnly(generation, fatherI, fatherJ);
							} else {
								fenlenorOnly(generation, fatherI, motherJ);
								fenlenorOnly(generation, motherI, fatherJ);
							}
						} else {
							if (random.nextDouble() < 0.5) {
								fenlenorOnly(generation, motherI, motherJ);
							} else {
								fenlenorOnly(generation, fatherI, motherJ);
							}
						}
						
						pickedChromosome[j] = 0;
					}
				}
				
				if (fatherI.getNumOfLoci() > 0) {
					currentLeaves.add(fatherI);
				}
			}
			
			if (pickedChromosome[i] < 0){
				motherI = (Chromosome)currentLeaves.get(i);
				
				for (int j = i+1; j < n; j++){
					if (pickedChromosome[i] == pickedChromosome[j]) {
						motherJ = (Chromosome)currentLeaves.get(j);
						fenlenorOnly(generation, motherI, motherJ);
						pickedChromosome[j] = 0;
					}
				}
			}
			
			pickedChromosome[i] = 0;
		}
	}
	
	
	@Override
	protected void neutPhase(int generation, int n){
		
		int N = demographyModel.getN(generation);

		caseOfLargeSampleSize(generation, n, N);
	}
	

	
	@Override
	protected void setupBranchLength(DefaultNode parent){
		double parentGeneration = parent.getTime();
		int parentChildrenCount = parent.getChildCount();
		
		double scalingRatio = 1.5 * demographyModel.getN0();
		for (int i = 0; i < parentChildrenCount; i++) {
			DefaultNode child = (DefaultNode)parent.getChildAt(i);
			
			double time = (parentGeneration - child.getTime()) / scalingRatio;

			child.getBranch().setLength(time);
			
			setupBranchLength(child);
		}
	}
}
