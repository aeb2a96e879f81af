package fenlenor.analysis;

/**
 * Modified Fay and Wu's H statistic
 */
public class Hprime extends LinearStatisticalTest {
    
	private double an=0;
    
	public String name() { return "Modified Fay and Wu's H";} 
	
	public void setSampleSize(int sampleSize) {
		super.setSampleSize(sampleSize);
		
		// an is the sum of 1/i for i = 1..n-1, e.g. 11/6 for n = 4. theta is then K/an.
		an = 0;
        for (int i=1; i<nseq; i++) an += 1.0/i;
        double x = 2.0 / (nseq*(nseq-1));
        for (int i=0; i<nseq-1; i++) coef[i] = 
                1.0*(i+1)/(nseq-1) - (i+1)*(nseq-(i+1))*x;
	}

    // thetaL is the sum of i*xi_i/(n-1) over the mutation sizes i, as in the linear form above.
    public double getValue(int K, double pi, double thetaL) {
        double theta = K/an;
        // setSampleSize clears varCoef, so varCoef is rebuilt from the new coef once per size.
        if (varCoef == null) getVarCoefficient(coef, nseq);
        double var = varCoef[0]*theta + varCoef[1]*theta*theta;
        
        // No segregating sites gives 0 instead of a division by a zero variance.
        testResult = (K == 0) ? 0: (thetaL - pi)/Math.sqrt(var);
        return testResult;
    }
}
