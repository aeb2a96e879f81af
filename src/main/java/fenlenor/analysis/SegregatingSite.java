/*
 * Counts segregating sites: from a genealogy it sums the mutations on every node's branch,
 * recursing from the root through all children; from mutation frequencies it takes their total.
 */
package fenlenor.analysis;

import fenlenor.dna.MutationFrequency;
import fenlenor.dna.SequenceSample;
import fenlenor.tree.Branch;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;

public class SegregatingSite extends AbstractSummaryStatistic {
	private double K;

	private int n;

	public String name() {
		return "SegregatingSite";
	}

	// local analysis
	public double getValue(Genealogy tree) {
		n = tree.getRoot().getSize();
		K = 0.0;
		doK(tree.getRoot());
		return K;
	}

	void doK(Node node) {
		Branch branch = node.getBranch();
		K += branch.getMutation();
		for (int i = node.getChildCount() - 1; i >= 0; i--) {
			doK(node.getChildAt(i));
		}
	}

	public double getValue(MutationFrequency mut) {
		return (double)mut.total();
	}
    
    public double getValue(SequenceSample ds) {
    	return 0.0;
    }
}
