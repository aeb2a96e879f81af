/*
 * Builds random genealogies under the standard constant-size coalescent. Parameter events set
 * theta and the sample size, and a sample size that changes the array length also resizes times
 * and rates. generateGenealogy reuses a pool of 2n-1 nodes and merges random pairs of active
 * lineages until one remains. It then hands the last merged node to the inherited genealogy as its
 * root.
 */
package fenlenor.process;

import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.tree.DefaultGenealogy;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;

public class KingmanFenlenor extends AbstractFenlenor {
	private static final String[] parameters = {
		"Theta", "SampleSize"
	};

	protected int[] activeLine = new int[0];

	public KingmanFenlenor() {
		pset.clear();
		pset.allowParameter(parameters);
		setParameter(new Theta(1.0));
		setParameter(new SampleSize(5));
	}

	public void parameterChanged(ParameterEvent e) {
		Parameter param = (Parameter)e.getSource();
		if (param.getName().equals("Theta")) {
			theta = ((Double)param.getValue()).doubleValue();
			return;
		}

		if (param.getName().equals("SampleSize")) {
			nseq = ((Integer)param.getValue()).intValue();
			eventCount = nseq-1;

			if ( times.length != eventCount+1 ) { 
				times = new double[eventCount+1];
				rates = new double[eventCount+1];
				// rates[i+1] is the number of pairs among nseq-i lineages; for nseq = 4, rates
				// becomes [0, 6, 3, 1].
				for (int i=0; i<eventCount; i++) rates[i+1] = 0.5*(nseq-i)*(nseq-i-1);
				rates[0] = 0;
			}
			return;
		}
	}

	protected int getSampleSize() { return nseq; }

	DefaultNode nextNode = null;
	
	public Genealogy generateGenealogy() {
		int sampleSize = getSampleSize();
		// With fewer than two samples there is nothing to merge, so no tree is built.
		if (sampleSize < 2) return null;    
		
		ensureArrayCapacity();

		for (int i=treeNodes.length-1; i>=0; i--) treeNodes[i].fastClear();

		// activeLine maps each of the first n slots to the node index of a lineage that has not
		// yet coalesced.
		for (int i=0; i<sampleSize; i++) {
			activeLine[i] = i;
			treeNodes[i].setSize(1);
		}

		int nextEvent = 1;
		// Internal nodes take indices from sampleSize upward and event numbers from 1. After each
		// merge the new node takes slot pick[0] and the lineage in the last active slot moves into
		// pick[1], so the live slots shrink to the first n-1.
		for (int n=sampleSize, numb=sampleSize; n>1; n--, numb++) {
			int[] pick = Coalescence.pick2(n, random);
			int size = 0;
			nextNode = treeNodes[numb];

			for (int k=0; k<2; k++) {
				Node child = treeNodes[activeLine[pick[k]]];
				size += child.getSize();
				nextNode.addChild(child);
			}

			nextNode.setSize(size);
			nextNode.setEventNumber(nextEvent++);
			activeLine[pick[0]] = numb;
			activeLine[pick[1]] = activeLine[n-1];
		}
		eventCount = nextEvent-1;
		
		((DefaultGenealogy)genealogy).setRoot(nextNode, treeNodes);
		setGenealogy(genealogy);
		return genealogy;
	}

	public void ensureArrayCapacity() {
		int sampleSize = getSampleSize();

		if (activeLine.length < sampleSize) {
			activeLine = new int[sampleSize];
		}

		// The pool needs n leaves plus n-1 internal nodes, so 5 samples need 9 nodes; activeLine
		// is only ever enlarged.
		if (treeNodes.length != 2*sampleSize-1) {
			treeNodes = new DefaultNode[2*sampleSize-1];
			for (int k=0; k<treeNodes.length; k++) {
				treeNodes[k] = new DefaultNode();
			}
		}
	}
}
