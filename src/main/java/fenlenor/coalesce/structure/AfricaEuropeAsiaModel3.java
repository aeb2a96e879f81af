/*
 * Variant of AfricaEuropeAsiaModel2 in which Europe and Asia never merge. Each coalesces alone,
 * first at its base multiplier until t0 and then at base times its own strength until t0 + t1,
 * when both join the ancestral sample. setOtherPopulations reinterprets the inherited six-argument
 * signature, so its own argument order applies.
 */
package fenlenor.coalesce.structure;

import fenlenor.tree.DefaultNode;

public class AfricaEuropeAsiaModel3 extends AfricaEuropeAsiaModel2
{
	protected double strength_Europe;
	
	protected double strength_Asia;


	@Override
	public void generateGenealogy()
	{
		preTaskBeforeGeneratingGenealogy();
		
		
		coalesce(currentLeaves_Europe, 0, t0, ratio_Europe);
		
		
		coalesce(currentLeaves_Asia, 0, t0, ratio_Asia);
		
		
		// Second-epoch multipliers per deme, e.g. ratio_Europe 2 and strength_Europe 5 give 10.
		double ratio_derivedE = ratio_Europe * strength_Europe;
		
		double ratio_derivedA = ratio_Asia * strength_Asia;
		
		coalesce(currentLeaves_Europe, t0, t0 + t1, ratio_derivedE);
		
		coalesce(currentLeaves_Asia, t0, t0 + t1, ratio_derivedA);
		
		

		double splitTime = t0 + t1;
		
		
		coalesce(currentLeaves_ancestral, 0, splitTime, t0_ancestral, t1_ancestral, strength_ancestral, ratio_ancestral, 1);
		
		
		currentLeaves_ancestral.addAll(currentLeaves_Europe);
		currentLeaves_ancestral.addAll(currentLeaves_Asia);
		
		currentLeaves_Europe.clear();
		currentLeaves_Asia.clear();
		
		
		coalesce(currentLeaves_ancestral, splitTime, Double.MAX_VALUE, t0_ancestral, t1_ancestral, strength_ancestral, ratio_ancestral, 1);

		
		root = (DefaultNode)currentLeaves_ancestral.get(0);
		root.getBranch().setLength(0);
	}
	
	@Override
	public void setOtherPopulations(double t0, double t1, double ratioEurope, double ratioAsia, double strength_Europe, double strength_Asia)
	{
		this.t0 = t0;
		
		this.t1 = t1;
		
		this.ratio_Europe = ratioEurope;
		
		this.ratio_Asia = ratioAsia;
		
		this.strength_Europe = strength_Europe;
		
		this.strength_Asia = strength_Asia;
		
		
		// The merged-epoch fields play no part in this genealogy and are set to NaN.
		t2 = Double.NaN;
		
		strength_derived = Double.NaN;
	}
}
