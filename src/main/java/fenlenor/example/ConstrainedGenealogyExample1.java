/*
 * Builds a constrained process with monitor size 6 and 40 samples, gives it a Constraint holding
 * nine size entries and fifteen relation entries, and sets theta to 5. It then simulates without
 * end while a displayed Fu_and_Li_D distribution, registered as a result listener, collects the
 * results.
 */
package fenlenor.example;

import fenlenor.analysis.Fu_and_Li_D;
import fenlenor.analysis.SummaryStatisticDistribution;
import fenlenor.parameter.ConstraintSet;
import fenlenor.parameter.MonitorSize;
import fenlenor.parameter.Parameter;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.process.FenlenorProcess;
import fenlenor.process.ConstrainedFenlenor;
import fenlenor.process.Constraint;
import fenlenor.tree.Genealogy;

/**
	Statistical distribution can be shown using SummaryStatisticDistribution class.
	Also, see example in DistributionExample4

*/
public class ConstrainedGenealogyExample1{
	public static void main(String[] args){
		FenlenorProcess cp = new ConstrainedFenlenor();
		cp.setParameter(new MonitorSize(6));
		cp.setParameter(new SampleSize(40));
		Constraint list = new Constraint();
		list.addSize(1,3,2);
		list.addSize(2,3,3);
		list.addSize(3,7,2);
		list.addSize(4,8,1);
		list.addSize(5,9,1);
		list.addSize(6,13,3);
		list.addSize(7,1,3);
		list.addSize(8,20,3);
		list.addSize(9,1,3);
		list.addRelation(6,4,8);
		list.addRelation(2,4,3);
		list.addRelation(6,8,13);
		list.addRelation(2,8,3);
		list.addRelation(5,3,7);
		list.addRelation(1,3,3);
		list.addRelation(5,1,3);
		list.addRelation(9,2,1);
		list.addRelation(7,2,1);
		list.addRelation(7,4,1);
		list.addRelation(7,6,1);
		list.addRelation(5,6,0);
		list.addRelation(5,8,0);
		list.addRelation(7,3,0);
		list.addRelation(7,1,0);
		//constraint is created. Note that it has to be a sub-group.
		cp.setParameter(new ConstraintSet(list));
		cp.setParameter(new Theta(5));

		// Read after every setParameter call, so the printout shows the values the simulations
		// below will use.
		Parameter[] p = cp.getParameters();
		for (int i=0; i<p.length; i++){
			System.out.println(p[i]);
		}

		SummaryStatisticDistribution ss = new SummaryStatisticDistribution(new Fu_and_Li_D());
		ss.display(true);
		ss.setNotificationInterval(5000);
		// Registered before the first simulate call so the distribution is offered every simulated
		// result.
		cp.addResultListener(ss);

		int count=0;
		// The pre-increment keeps count positive until it passes Integer.MAX_VALUE and wraps
		// negative, so the loop runs about 2.1 billion times and in practice until the program is
		// stopped.
		while(++count>0){
			// The returned genealogy is not used here; the distribution receives results through
			// the listener added above.
			Genealogy genealogy=(Genealogy)cp.simulate(); //simulate genealogy and also get the mutation model
		}
	}
}
