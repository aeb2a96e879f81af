/*
 * Computes a weighted theta estimate from the frequency spectrum, with integer weights (ia, ib)
 * taken from the "Weights" parameter. Both getValue versions sum x = Σ i^ia (n-i)^ib ξ_i and y = Σ
 * i^(ia-1) (n-i)^ib over i=1..n-1 and return x/y.
 */
package fenlenor.analysis;

import fenlenor.dna.MutationFrequency;
import fenlenor.dna.SequenceSample;
import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.Weights;
import fenlenor.tree.Genealogy;
import fenlenor.tree.GenealogySummary;

public class Pij extends AbstractSummaryStatistic{
    private double K;
    private int n;
    private int size = 0;
	private static final String[] parameters = {
		"Weights",
	};
	private int ia = 0;
	private int ib = 0;
    private String weights;
    
    public Pij() {
        pset.clear();
        pset.allowParameter(parameters);
        setParameter(new Weights(0,0));
    }
    
    public String name() {
    	// Set only in parameterChanged, so null until a Weights change has been handled.
    	return weights; 
    }
    public void parameterChanged(ParameterEvent e) {
        Parameter parameter = (Parameter)e.getSource();
        if (parameter.getName().equals("Weights")) {
			// The first two entries become ia and ib; (1,2) names the statistic "Pij(1 2)".
			int[] values = (int[]) parameter.getValue();
			ia = values[0];
			ib = values[1];
			weights= "Pij("+ia+" "+ib+")";
            return;
        }        
    }
    
	
	// local analysis
	public double getValue(Genealogy tree) {
		n =tree.getRoot().getSize();
		GenealogySummary gs = tree.getSummary();
		double x=0.0;
		double y=0.0;
		for (int i=1; i<n; i++){
			x +=Math.pow(i, ia)*Math.pow(n-i, ib)*gs.mutationSize(i);
			y +=Math.pow(i, ia-1)*Math.pow(n-i, ib);			
		}
		// Example: weights (0,0) give Σξ_i over Σ1/i, and (1,1) give y = Σ(n-i) = n(n-1)/2, the pi
		// estimate; with n = 1 both sums are empty and the result is NaN.
		return x/y;
	}    
	 public double getValue(MutationFrequency mut) {
		 int n =mut.sampleSize();
		 double x=0.0;
		 double y=0.0;
		 for (int i=1; i<n; i++){
			x +=Math.pow(i, ia)*Math.pow(n-i, ib)*mut.mutation(i);
			y +=Math.pow(i, ia-1)*Math.pow(n-i, ib);					
		 }	     
         return x/y;
	 }
	 public double getValue(SequenceSample ds) {
	    	return 0.0;
	 }    
}
