package fenlenor.analysis;

import fenlenor.dna.MutationFrequency;
import fenlenor.tree.Genealogy;
import fenlenor.tree.GenealogySummary;

public class Fu_Fs extends NonLinearStatisticalTest {
  double pr[]=new double[2];
  double testResult;
  int freq[];
/**
 * Returns the name of the test
 * @return	the name of the test
 */
public String name() {
  return "Fu's Fs";
}
/**
 * Sets number of sequences in the sample used in test
 * @param n int
 */
public void setSampleSize(int n) {
  super.setSampleSize(n);
  // freq is reallocated to hold n-1 sizes each time the sample size is set.
  freq = new int[n-1];
}
/**
 * @return Fu's Fs, limited to the range [-20, 20]
 * @param g fenlenor.tree.Genealogy
 */
public double getValue(Genealogy g) {
  GenealogySummary sp = g.getSummary();
  if (sp.size() != n) {
    setSampleSize(sp.size());
  }
  int nallele=sp.allele();
  for(int i=0; i<nseq-1; i++){
    freq[i]=sp.mutationSize(i+1);
  }
  testResult=getValue(freq,nallele);
  // Only this overload clamps to [-20, 20]. The others return the raw value, including 1000000.
  testResult=Math.min(testResult,20);
  testResult=Math.max(testResult,-20);
  return testResult;
}
/**
 * Given a size distribution of mutations 'mut' calculates the Fu's Fs coefficient.
 * @return double
 * @param mut fenlenor.dna.MutationFrequency
 */
public double getValue(MutationFrequency mut) {
  if (mut.sampleSize() != n) {
    setSampleSize(mut.sampleSize());
  }
  // From here freq is the array returned by mut.mutations().
  freq = mut.mutations();
  int na = mut.alleleCount();
  return getValue(freq, na);
}
/**
 *
 * @return double
 * @param mutationDistr int[]
 * @param alleleCount int
 */
public double getValue(int[] mutationDistr, int alleleCount) {
  if (n != mutationDistr.length+1) {
    setSampleSize(mutationDistr.length+1);
  }
  // The Tajima estimate of theta feeds get_both_side, which fills pr; only pr[1] is used.
  double theta = Tajima.estimate(mutationDistr);
  get_both_side(pr,nseq,alleleCount,theta);
  double right = pr[1];
  // Fu's F is the log of the ratio of the two probabilities.
  testResult = alleleCount == 1? 1000000 :
                      Math.log(right)-Math.log(1-right);
  return testResult;
}
}
