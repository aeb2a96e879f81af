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
	An example of using constrained coaleacent process "ConstrainedFenlenor". The example also creates a Summary statistic
	on Fu and Li's Fu_and_Li_D test. The plot of the distribution is shown graphical.
*/
public class ConstrainedGenealogyExample3{
	public static void main(String[] args){
		FenlenorProcess cp = new ConstrainedFenlenor();
		cp.setParameter(new MonitorSize(6));
		cp.setParameter(new SampleSize(40));
		// Sizes are added first; the relations that follow refer to the group ids 1..7 defined by
		// them.
		Constraint list = new Constraint();
		list.addSize(1,10,2);
		list.addSize(2,6,3);
		list.addSize(3,6,2);
		list.addSize(4,4,1);
		list.addSize(5,4,1);
		list.addSize(6,3,3);
		list.addSize(7,1,3);
		list.addRelation(1,2,0);
		list.addRelation(1,5,4);
		list.addRelation(5,6,3);
		list.addRelation(6,7,1);
		list.addRelation(1,3,6);
		list.addRelation(3,4,4);
		list.addRelation(5,3,0);
		//constraint is created. Note that it has to be a sub-group.
		cp.setParameter(new ConstraintSet(list));
		// Theta is set after the constraint set, so the simulated genealogies carry mutations for
		// the D statistic.
		cp.setParameter(new Theta(5));

		Parameter[] p = cp.getParameters();
		for (int i=0; i<p.length; i++){
			System.out.println(p[i]);
		}

		// The distribution is fed through the result listener, so each simulate call adds one Fu
		// and Li's D value.
		SummaryStatisticDistribution ss = new SummaryStatisticDistribution(new Fu_and_Li_D());
		ss.display(true);
		ss.setNotificationInterval(5000);
		cp.addResultListener(ss);

		int count=0;
		// ++count stays positive until the int wraps after about 2^31 iterations, so this runs
		// until then or until the program is stopped.
		while(++count>0){
			Genealogy genealogy=(Genealogy)cp.simulate(); //simulate genealogy and also get the mutation model
		}
	}
}
