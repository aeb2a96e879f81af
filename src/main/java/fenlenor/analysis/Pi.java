/*
 * Computes the average number of pairwise differences, from a genealogy's branch mutations or from
 * a frequency spectrum. Each mutation is weighted by the number of sample pairs it separates, and
 * the sum is divided by the n(n-1)/2 pairs.
 */
package fenlenor.analysis;

import fenlenor.dna.MutationFrequency;
import fenlenor.dna.SequenceSample;
import fenlenor.tree.Branch;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;

public class Pi extends AbstractSummaryStatistic {
    private double pi;
    private int n;
    public String name() {
    	return "Pi";
    }    
    
    // local analysis
    public double getValue(Genealogy tree) {
        n = tree.getRoot().getSize();
        pi = 0.0;
        doPi(tree.getRoot());
        pi /=(n*(n-1)/2.0);
        return pi;
    }
    void doPi(Node node) {
        Branch branch = node.getBranch();
        // A branch above a node with s leaves separates s(n-s) pairs; n must already be set by
        // getValue, and the root adds nothing since n-s is 0 there.
        pi += (n-node.getSize())*node.getSize() * branch.getMutation();
        for (int i=node.getChildCount()-1; i>=0; i--) {
            doPi(node.getChildAt(i));
        }
    }
    
	public double getValue(MutationFrequency mut) {
        n = mut.sampleSize();
        pi =0.0;
        for (int k=1; k<n; k++) {
            // Example: n=4 with mutation(1)=2 adds 1*3*2 = 6, and 6 over 6 pairs gives 1.0.
            pi += k*(n-k)*mut.mutation(k);
        }
        pi /=(n*(n-1)/2.0);
        return pi;
     }
    
	public double getValue(SequenceSample ds) {
    	return 0.0;
    }    
}
