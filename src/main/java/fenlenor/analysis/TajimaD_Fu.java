/*
 * Test statistic on the inherited linear test: each class's weight is the pi weight minus 1/an,
 * and getValue standardizes pi minus K/an by a variance linear plus quadratic in theta.
 */
package fenlenor.analysis;

public class TajimaD_Fu  extends LinearStatisticalTest{
	private double an = 0.0;
	public String name() {
	    return "Tajima's T";
	}
    
    public void setSampleSize(int sampleSize) {
       	super.setSampleSize(sampleSize);
       	an = 0.0;
       	for (int i=1; i<nseq; i++) {
       		an +=1.0/i;
       	}
    	double x = 2.0/(nseq*(nseq-1));
    	for (int i=0; i<nseq-1; i++) {
        	coef[i] = (i+1)*(nseq-(i+1))*x-1.0/an;
        }
    } 
    public double getValue(int K, double pi) {
    	double theta = K/an;
    	if (varCoef == null){
            	getVarCoefficient(coef, nseq);
        }
        double var = varCoef[0]*theta+varCoef[1]*theta*theta;
        // With K = 0 both theta and the variance are 0, so 0.0 is returned instead of 0/0.
        testResult = K==0? 0.0: (pi-theta)/Math.sqrt(var);
        return testResult;
    }

    
}
