package fenlenor.analysis;

public class Fu_and_Li_F extends LinearStatisticalTest {
  /**
   * Returns the name of the test
   * @return	the name of the test
   */
  public String name() {
    return "Fu and Li's F";
  }
  /**
   * Sets number of sequences in the sample used in test
   * @param n int
   */
  public void setSampleSize(int n) {
    super.setSampleSize(n);
    for (int i=0; i<nseq-1; i++) {
      // The weight is 2(n-1-i)(i+1)/(n(n-1)); with n=4 and i=0 that is 6/12=0.5, giving -0.5 after
      // the subtraction.
      coef[i] = 2.0/(nseq*(nseq-1))*(nseq-1-i)*(i+1);
    }
    coef[0] -= 1.0;
  }
  /**
   * @return double
   * @param x1 int
   * @param pi double
   * @param total_mutation int
   */
  public double getValue(int x1, double pi, int total_mutation) {
    double theta = total_mutation/a[nseq];
    if (varCoef == null) getVarCoefficient(coef, nseq);
    double var = varCoef[0]*theta+varCoef[1]*theta*theta;
    // With no mutations the result is 0 rather than a division by sqrt of a zero variance.
    double Fstar = (total_mutation==0)?
                                         0.0 : (pi-x1)/Math.sqrt(var);
    testResult = Fstar;
    return Fstar;
  }
}
