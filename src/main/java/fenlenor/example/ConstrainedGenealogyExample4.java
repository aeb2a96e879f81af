/*
 * Uses the same constraint, theta and listener setup as ConstrainedGenealogyExample3, and also
 * draws each simulated genealogy in a JTree window with marked objects shown.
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
import fenlenor.tree.JTree;

public class ConstrainedGenealogyExample4{
	public static void main(String[] args){
		FenlenorProcess cp = new ConstrainedFenlenor();
		cp.setParameter(new MonitorSize(6));
		cp.setParameter(new SampleSize(40));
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
		cp.setParameter(new Theta(5));

		Parameter[] p = cp.getParameters();
		for (int i=0; i<p.length; i++){
			System.out.println(p[i]);
		}

		SummaryStatisticDistribution ss = new SummaryStatisticDistribution(new Fu_and_Li_D());
		ss.display(true);
		ss.setNotificationInterval(5000);
		cp.addResultListener(ss);

		JTree dt = new JTree();
		// Set before the window is displayed, so marked objects are drawn from the first tree on.
		dt.setDrawMarkedObject(true);
		dt.display();
		int count=0;
		// The wrap-around bound is far away; with a three-second pause per pass, the loop runs
		// until the program is stopped.
		while(++count>0){
			Genealogy g=(Genealogy)cp.simulate(); //simulate genealogy and also get the mutation model
			dt.setTree(g);
			// Keeps each tree on screen about three seconds; an interruption is swallowed and the
			// loop just goes on.
			try{Thread.sleep(3000);}catch(Exception e){}
		}
	}
}
