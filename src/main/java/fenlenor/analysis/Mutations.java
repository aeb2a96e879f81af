/*
 * Counts mutations on branches of the chosen size in a genealogy or a mutation frequency table, or
 * all mutations when the size is 0. The size comes from a "Size" parameter registered in the
 * constructor and updated, along with the display name, in parameterChanged.
 */
package fenlenor.analysis;

import fenlenor.dna.MutationFrequency;
import fenlenor.dna.SequenceSample;
import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.Size;
import fenlenor.tree.Branch;
import fenlenor.tree.Genealogy;
import fenlenor.tree.GenealogySummary;
import fenlenor.tree.Node;

public class Mutations extends AbstractSummaryStatistic {
	private double K;
	private int n;
	private int size=0; //0: total mutations	
	private static final String[] parameters=new String[]{"Size"};
	private String classname="Mutation size 0";
	
	public Mutations()
	{ pset.clear();
		pset.allowParameter(parameters);
		setParameter(new Size(0));
	}
	
  public String name()
  {	return classname; }
	 
  /** Parameter is changed. */
  public void parameterChanged( ParameterEvent e ) {
  	Parameter parameter=(Parameter)e.getSource();
  	if(parameter.getName().equals("Size"))
  	{ size=((Integer)parameter.getValue()).intValue();
  	  classname="Mutation Size "+size;
  	  return;
    }
  }
  
  /**
   * n records the root's sample size, but the result comes only from the genealogy summary.
   */
  public double getValue(Genealogy tree)
  {
  	n = tree.getRoot().getSize();
  	GenealogySummary gs = tree.getSummary();
  	if(size==0)
  		K=gs.mutation();
  	else
  		K=gs.mutationSize(size);
  	return K;
  }
  
  /**
   * Walks the tree printing each branch size and adds onto K without resetting it, so callers must
   * zero K first.
   */
  void doK(Node node)
  { Branch branch=node.getBranch();
  	System.out.println(branch.getSize());
    if(branch.getSize()==size || size==0)
    K+=branch.getMutation();
    for(int i=node.getChildCount()-1;i>=0;i--)
	    doK(node.getChildAt(i));
  }

	public double getValue(MutationFrequency ds) {
  	if(size==0)
  		return ds.total();
  	else
  		return ds.mutation(size);
  }
	
	public double getValue(SequenceSample ds)
	{ return 0;
	}

}
