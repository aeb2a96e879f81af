/*
 * Declares the calls a multi-locus coalescent offers: build genealogies, add mutations, read one
 * locus's root.
 */
package fenlenor.coalesce.multiLoci;

import fenlenor.tree.Node;

public interface MultiLociCoalesce {
	public void generateGenealogy();
	
	public void generateMutation();
	
	public Node getRoot(int indexOfLocus);
}
