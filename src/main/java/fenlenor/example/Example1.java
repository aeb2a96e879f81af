/*
 * Shows a new constrained genealogy of 32 samples every two seconds without end, using a
 * constraint set built from six Constraint.Size entries.
 */
package fenlenor.example;

import fenlenor.parameter.ConstraintSet;
import fenlenor.parameter.Parameter;
import fenlenor.parameter.SampleSize;
import fenlenor.process.FenlenorProcess;
import fenlenor.process.ConstrainedFenlenor;
import fenlenor.process.Constraint;
import fenlenor.tree.Genealogy;
import fenlenor.tree.JTree;

import java.util.ArrayList;
import java.util.List;

/**
An example of simulating a constrained fenlenor
process shown as a genealogy in swing tree.
*/
public class Example1{
	public static void main(String[] args){
		FenlenorProcess cp = new ConstrainedFenlenor();
		// Printed before the sample size and constraint set are assigned, so the output shows the
		// process's initial values, not those the loop uses.
		Parameter[] p = cp.getParameters();
		for (int i=0;i<p.length;i++) System.out.println(p[i]);
		cp.setParameter(new SampleSize(32));

		List list = new ArrayList();
		list.add(new Constraint.Size(1,3,2));
		list.add(new Constraint.Size(2,6,3));
		list.add(new Constraint.Size(3,7,2));
		list.add(new Constraint.Size(4,8,1));
		list.add(new Constraint.Size(5,9,1));
		list.add(new Constraint.Size(6,13,3));
		cp.setParameter(new ConstraintSet(list));

		JTree dp = new JTree();
		dp.display();
		while(true){
			Genealogy g = (Genealogy)cp.simulate();
			dp.setTree(g);
			try{Thread.sleep(2000);}catch(Exception e){}
		}
	}
}
