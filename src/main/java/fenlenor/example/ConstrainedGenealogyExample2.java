/*
 * Times a constrained process with monitor size 7 and 30 samples, whose constraint set is built
 * from a plain list of eight Constraint.Size entries rather than a Constraint object.
 */
package fenlenor.example;

import fenlenor.parameter.ConstraintSet;
import fenlenor.parameter.MonitorSize;
import fenlenor.parameter.Parameter;
import fenlenor.parameter.SampleSize;
import fenlenor.process.FenlenorProcess;
import fenlenor.process.ConstrainedFenlenor;
import fenlenor.process.Constraint;
import fenlenor.tree.Genealogy;
import fenlenor.util.TaskTimer;

import java.util.ArrayList;
import java.util.List;

public class ConstrainedGenealogyExample2{
	public static void main(String[] args){
		FenlenorProcess cp = new ConstrainedFenlenor();
		cp.setParameter(new MonitorSize(7));
		cp.setParameter(new SampleSize(30));
		// description of group constraints
		List list = new ArrayList();
		list.add(new Constraint.Size(1,1,2));
		list.add(new Constraint.Size(2,1,3));
		list.add(new Constraint.Size(3,3,2));
		list.add(new Constraint.Size(4,8,1));
		list.add(new Constraint.Size(5,9,1));
		list.add(new Constraint.Size(6,1,3));
		list.add(new Constraint.Size(7,15,3));
		list.add(new Constraint.Size(8,25,3));
		//constraint is created. Note that it has to be a sub-group.
		cp.setParameter(new ConstraintSet(list));

		Parameter[] p = cp.getParameters();
		for (int i=0; i<p.length; i++){ 
			System.out.println(p[i]);	
		}
		int count=0;
		// Started right before the loop, so the time spent printing parameters is not counted.
		TaskTimer timer = new TaskTimer();
		timer.start();
		// With the pre-increment the body runs for count 1 to 499999, so 499999 genealogies are
		// simulated and the last progress line is n=495000.
		while(++count<500000){
			Genealogy g = (Genealogy)cp.simulate();
			if (count%5000==0) System.out.println("n="+count+" time="+timer.time());
		}
	}
}
