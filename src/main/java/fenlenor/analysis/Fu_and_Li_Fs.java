package fenlenor.analysis;

public class Fu_and_Li_Fs extends LinearStatisticalTest{
  /**
   * Returns the name of the test
   * @return	the name of the test
   */
  public String name() {
    return "Fu and Li's Fs";
  }
  /**
   * Sets number of sequences in the sample used in test
   * @param n int
   */
  public void setSampleSize(int n) {
    super.setSampleSize(n);
    for (int i=0; i<nseq-1; i++) {
      coef[i] = 2.0/(nseq*(nseq-1))*(nseq-1-i)*(i+1);
    }
    // (n-1)/n is subtracted at both ends. For nseq=2 both hit index 0: 1 - 0.5 - 0.5 = 0.
    coef[0] += -1.0*(nseq-1)/nseq;
    coef[nseq-2] += -1.0*(nseq-1)/nseq;
  }
}
