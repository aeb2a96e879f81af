package fenlenor.analysis;

import fenlenor.dna.MutationFrequency;
import fenlenor.tree.Genealogy;
import fenlenor.tree.GenealogySummary;
import fenlenor.tree.Node;
import fenlenor.util.GenealogyAnalyzer;

/**
 * Fay and Wu's H, computed as thetaT minus thetaH from counts of mutations by size.
 */
public class FayWuH extends AbstractSummaryStatistic {
  protected int nseq;
  protected double an;
  protected GenealogyAnalyzer ga = new GenealogyAnalyzer();
  public FayWuH() {
  }
/**
 * Returns the name of the test
 * @return	the name of the test
 */
public String name() {
  return "Fay and Wu's H";
}
/**
 * Sets number of sequences in the sample used in test
 * @param sampleSize int
 */
public void setSampleSize(int sampleSize) {
  // an is the harmonic sum 1 + 1/2 + ... + 1/(nseq-1), for example about 1.833 for nseq=4.
  nseq = sampleSize;
  an = 0;
  for (int i=1; i<nseq; i++) {
    an += 1.0/i;
  }
}
/**
 * @return double
 * @param mutationSize int[]
 */
protected double thetaT(int[] mutationSize) {
  return Tajima.estimate(mutationSize);
}
/**
 * @return double
 * @param mutationSize int[]
 */
public double thetaH(int[] mutationSize) {
// compute thetaH
  int n = mutationSize.length+1;
  double theta_H = 0.0;
  // Entry i-1 counts mutations carried by i sequences; n is the array length plus one.
  for (int i=1; i<n; i++) {
    int size = mutationSize[i-1];
    // The term is 2·i²·ξi/(n(n-1)). With n=4 and one mutation of size 3 it adds 18/12=1.5.
    theta_H += 2.*i*i*size / (n*(n-1));
  }
  return theta_H;
}
/**
 * @return double
 * @param mutationSize int[]
 */
public double getValue(int[] mutationSize) {
  // The sample size comes from the array length, and an is recomputed only when it changes.
  if (nseq != mutationSize.length+1) {
    setSampleSize(mutationSize.length+1);
  }
  double thetaT = thetaT(mutationSize);
  double thetaH = thetaH(mutationSize);
  double result = thetaT - thetaH;
  return result;
}
/**
 * @return double
 * @param genealogy fenlenor.tree.Genealogy
 */
@Override
public double getValue(Genealogy genealogy) {
  GenealogySummary gs = genealogy.getSummary();
  int n = genealogy.getLeafs().size();
  if (n != nseq) {
    setSampleSize(n);
  }
  // Sizes run from 1 to n-1; mutationSize(k) goes into index k-1.
  int mutSize[] = new int[n-1];
  for (int i=0; i<mutSize.length; i++) {
    mutSize[i] = gs.mutationSize(i+1);
  }
  return getValue(mutSize);
}
/**
 * @return double
 * @param root fenlenor.tree.Node
 */
public double getValue(Node root) {
  // The shared analyzer is reset to this root on every call.
  ga.setGenealogy(root);
  int n = ga.getSampleSize();
  int mutSize[] = new int[n-1];
  for (int i=0; i<mutSize.length; i++) {
    mutSize[i] = ga.getNumOfMutations(i+1);
  }
  return getValue(mutSize);
}
/**
 * @return double
 * @param mutationFrequency fenlenor.dna.MutationFrequency
 */
public double getValue(MutationFrequency mutationFrequency) {
  // Prints a notice and returns 0; mutation frequencies are not handled here.
  System.out.println("The service is not available in FayWuH class.");
  return 0;
}
}
