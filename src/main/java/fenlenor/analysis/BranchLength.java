package fenlenor.analysis;

import fenlenor.dna.MutationFrequency;
import fenlenor.dna.SequenceSample;
import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.Size;
import fenlenor.tree.Genealogy;
import fenlenor.tree.GenealogySummary;

/**
 * Summary statistic over a genealogy. The "Size" parameter picks either the total tree length or
 * the branch length for one mutation size.
 */
public class BranchLength extends AbstractSummaryStatistic {
  private double K;
  private int n;
  private int size = 0;

  private final static String parameters[] = {"Size"};
  public BranchLength() {
    pset.clear();
    pset.allowParameter(parameters);
    // A size of 0 is the default and selects the total tree length in getValue.
    setParameter(new Size(0));
  }
/**
 * Returns name of the item.
 * @return	the name of the item.
 */
public String name() {
  return "BranchLength";
}
	public void parameterChanged  (ParameterEvent e) {
    Parameter parameter = (Parameter)e.getSource();
    // Only the "Size" parameter is handled. Events from parameters with other names change
    // nothing.
    if  (parameter.getName().equals("Size")) {
      size = ((Integer)parameter.getValue()).intValue();
      return;
    }
  }
/**
 * @return the total tree length when size is 0, otherwise the branch length for the selected size
 * @param tree fenlenor.tree.Genealogy
 */
public double getValue(Genealogy tree) {
  n = tree.getRoot().getSize();
  GenealogySummary gs = tree.getSummary();
  if (size == 0) {
    K = gs.treeLength();
  } else {
    K = gs.branchSize(size);
  }
	return K;
}
/**
 * Not supported for mutation frequencies.
 * @return always 0
 * @param mf fenlenor.dna.MutationFrequency
 */
@Override
public double getValue(MutationFrequency mf) {
	return 0;
}
/**
 * Not supported for sequence samples.
 * @return always 0
 * @param ds fenlenor.dna.SequenceSample
 */
public double getValue(SequenceSample ds) {
	return 0;
}
}
