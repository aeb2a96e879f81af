/*
 * Compares two lists of counted Sequence haplotypes. Each haplotype in haps0 is paired with its
 * count in haps1, or zero when absent, and then each haplotype found only in haps1 is added. Every
 * pair is printed, and three distance measures are built from the count differences. The method
 * returns the one scaled by twice the total count of haps0.
 */
package fenlenor.analysis;

import fenlenor.dna.Sequence;

import java.util.Iterator;
import java.util.List;

public class Compute {
public Compute() {
}
/**
 * Distance between two haplotype samples, based on the counts of each haplotype.
 * Prints the counts of every haplotype and the resulting distance measures.
 *
 * @return the distance
 */
public static double distance(List haps1, List haps0) {
  int n0 = 0, n1 = 0;
  int na = 0;
  double rog = 0., ch = 0., bh = 0.;
  Iterator hapl = haps0.iterator();
  while (hapl.hasNext()) {
    Sequence seq = (Sequence) hapl.next();
    na++;
    int k0 = seq.getCount();
    int k1 = 0;
    // Sequence equality decides which haplotypes pair up, since matching uses contains and
    // indexOf.
    if (haps1.contains(seq)) {
      k1 = ((Sequence)haps1.get(haps1.indexOf(seq))).getCount();
    }
    // For counts 3 and 1 this adds (3-1)^2/(3+1) = 1.
    bh += (double)(k0-k1)*(k0-k1)/(k0+k1);
    rog += (k0-k1)*(k0-k1);
    n0 += k0;
    n1 += k1;
    System.out.print(new StringBuilder().append(na).append("  ").append(k0).append(" ").append(k1).append(" ").toString());
    seq.print();
  }
  hapl = haps1.iterator();
  while (hapl.hasNext()) {
    Sequence seq = (Sequence) hapl.next();
    if (!haps0.contains(seq)) {
      na++;
      int k0 = 0;
      int k1 = seq.getCount();
      // With k0 = 0 the term (0-k1)^2/(0+k1) reduces to k1.
      bh += (double) k1;
      rog += (k0-k1)*(k0-k1);
      n1 += k1;
      System.out.print(new StringBuilder().append(na).append("  ").append(k0).append(" ").append(k1).append(" ").toString());
      seq.print();
    }
  }
  ch = rog/(n0*n0*na);
  rog = Math.sqrt(rog/2.)/n0;
  bh = bh/(2*n0);
  System.out.println(new StringBuilder().append(n0).append(" ").append(n1).append(" ").append(na).append(" dis=").append(bh).append(" ").append(rog).append(" ").append(ch).toString());
  return bh;
}

}
