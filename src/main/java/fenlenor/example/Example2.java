package fenlenor.example;

import fenlenor.parameter.Parameter;
import fenlenor.parameter.SampleSize;
import fenlenor.process.FenlenorProcess;
import fenlenor.process.SimpleFenlenor;
import fenlenor.tree.Genealogy;
import fenlenor.tree.JTree;

/**
	An example of simulating a kingman fenlenor
	process shown as a genealogy in swing tree.
*/
public class Example2{
	public static void main(String[] args){
		int waitLength = 1; //length of time between each new tree graph
		// The optional first argument is the pause in seconds; a non-integer makes parseInt throw
		// NumberFormatException.
		if (args.length>0) waitLength = Integer.parseInt(args[0]);
		FenlenorProcess cp = new SimpleFenlenor();
		cp.setParameter(new SampleSize(100));
		Parameter[] p = cp.getParameters();
		for (int i=0;i<p.length;i++) System.out.println(p[i]);
		JTree dp = new JTree();
		dp.display();
		while(true){
			dp.setTree((Genealogy)cp.simulate());
			try{Thread.sleep(waitLength*1000);}catch(Exception e){}
		}
	}
}
