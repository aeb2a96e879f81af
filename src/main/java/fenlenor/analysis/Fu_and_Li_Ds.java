package fenlenor.analysis;

/**
 * Fu and Li's Ds test statistic.
 */
public class Fu_and_Li_Ds extends LinearStatisticalTest {
  /**
   * Returns the name of the item.
   * @return	the name of the item.
   */
  public String name() {
    return "Fu and Li's Ds";
  }
  /**
   * Sets number of sequences in the sample used in test
   * @param n int
   */
  public void setSampleSize(int n) {
    super.setSampleSize(n);
    for (int i=0; i<nseq-1; i++) {
      coef[i] = 1.0/(a[nseq]-1.0*nseq/(nseq-1));
    }
    coef[0] = -1.0*(nseq-1)/nseq;
    // Both end weights become -(n-1)/n. For nseq=2 both writes hit index 0.
    coef[nseq-2] = -1.0*(nseq-1)/nseq;
  }
  /**
   * @return double
   * @param total_mutation int
   * @param eta_1 int
   */
  public double getValue(int total_mutation, int eta_1) {
    double theta = total_mutation/a[nseq];
    if (varCoef == null) getVarCoefficient(coef, nseq);
    double var=varCoef[0]*theta+varCoef[1]*theta*theta;
    // With no mutations the result is 0 instead of a division by sqrt of a zero variance.
    double Ds = total_mutation==0 ? 0.0 : (theta-1.0*eta_1*(nseq-1)/nseq)
        /Math.sqrt(var);
    testResult = Ds;
    return Ds;
  }
}
