/*
 * Applies the four-gamete test to aligned sequences. For every pair of sites it collects the
 * distinct two-nucleotide combinations across all sequences, prints any pair with more than three,
 * and returns true if at least one pair did.
 */
package fenlenor.analysis;

import fenlenor.dna.Sequence;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RecombinationAnalysis {
	public static boolean fourGameteTest(Collection sequence) {
		Object[] set = sequence.toArray();
		int n = set.length;
		// Length is taken from the first sequence, so the collection must be non-empty and no
		// sequence shorter.
		int l = ((Sequence)set[0]).getLength();
		int minRC = 0;
		Set hp = new HashSet();
		for (int i=0; i<l; i++) {
			for (int j=i+1; j<l; j++) {
				hp.clear();
				for (int k=0; k<n; k++) {
					Sequence seq = (Sequence)set[k];
					String pair = ""+seq.getNucleotideAt(i)+
					seq.getNucleotideAt(j);						
					hp.add(pair);
				}
				if (hp.size()>3) {
					System.out.print("between "+i+" and "+j+" "+hp.size()+"=");
					Iterator it = hp.iterator();
					while (it.hasNext()) {
						String gamete = (String)it.next();
						System.out.print(gamete+" ");
					}
					System.out.println("");
					minRC++;
				}
			}
		}
		return minRC==0 ? false: true; 
	}
}
