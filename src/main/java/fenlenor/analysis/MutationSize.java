package fenlenor.analysis;

import fenlenor.tree.Node;

/** Count the number of segregating sites with mutations
 *  of a certain size k. The default is 1.
 */
public class MutationSize extends SummaryIndex
{	private static final String PROPERTY="Mutation of certain size";
	private int numb;
	private int size=1;
	
	public MutationSize() {	}
	
	public MutationSize(int k)
	{	setSize(k);
	}
	
	
	public void setSize(int k)
	{ this.size=k;
	}
	
  /**
   * numb is reset because countSegs adds into the field recursively.
   */
  protected double getSummary()
	{ numb=0;
		countSegs(tree.getRoot());
  	if (propertySupport.hasListeners(PROPERTY)) {
			propertySupport.firePropertyChange(PROPERTY, null, new Double(numb));
		}
		return numb;
	}
	
	/**
	 * Adds mutations on every branch whose node has exactly size descendants.
	 */
	private void countSegs(Node node)
	{
		if(node.getSize()==size)
			numb+=node.getBranch().getMutation();
		for(int i=node.getChildCount()-1;i>=0;i--)
			countSegs(node.getChildAt(i));
	}
}
