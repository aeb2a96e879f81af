package fenlenor.analysis;

import fenlenor.tree.Node;
import fenlenor.util.GenealogyAnalyzer;

/**
 * Fu and Li's D test statistic.
 */
public class Fu_and_Li_D extends LinearStatisticalTest {
  protected GenealogyAnalyzer ga = new GenealogyAnalyzer();
/**
 * Returns the name of the test
 * @return	the name of the test
 */
public String name() {
  return "Fu and Li's D";
}
/**
 * Sets number of sequences in the sample used in test
 * @param n int
 */
public void setSampleSize(int n) {
  super.setSampleSize(n);
  for (int i=0; i<nseq-1; i++) {
    // Every weight is 1/(a[nseq]-1). The size-1 weight is then set to -1, so that must come after
    // the loop.
    coef[i] = 1.0/(a[nseq]-1.);
  }
  coef[0] = -1.;
}
/**
 * @return double
 * @param root Node
 */
public double getValue(Node root) {
  ga.setGenealogy(root);
  int n = ga.getSampleSize();
  int[] mutFreq = new int[n-1];
  for (int size=1; size<n; size++) {
    mutFreq[size-1] = ga.getNumOfMutations(size);
  }
  // The sample size is reset on every call, after the counts are read, so the coefficients match
  // this tree.
  setSampleSize(n);
  return getValue(mutFreq);
}
}
