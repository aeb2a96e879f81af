/*
 * Simulates a fixed number of genealogies and checks their running means against expected values.
 * Mean mutation count K is compared with an*theta and mean tree length with 2*an, where an is the
 * harmonic sum 1 + 1/2 + ... + 1/(n-1). The constructor does all the work and reads SampleSize and
 * Theta from the given process, so both must be set first. With showtree on, each tree and each
 * per-locus genealogy is also drawn in turn.
 */
package fenlenor.example;

import fenlenor.analysis.TreeBlue;
import fenlenor.analysis.Upblue;
import fenlenor.dna.Sequence;
import fenlenor.dna.SequenceUtility;
import fenlenor.parameter.Parameter;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.process.FenlenorProcess;
import fenlenor.process.SimpleFenlenor;
import fenlenor.tree.Genealogy;
import fenlenor.tree.GenealogySummary;
import fenlenor.tree.JTree;
import fenlenor.util.TaskTimer;
import fenlenor.util.TextUtility;

/**
 * The following example allows the specification of the number of genealogy
 * to simulate, the sample size, and the time to wait before showing the next tree.
 */
public class FenlenorExample{
	FenlenorProcess cp;
	int number = 50;
	boolean showtree = false;
	int waitLength = 0; //in second
	boolean debug = false;

	public FenlenorExample(FenlenorProcess cp){
		int samplesize = ((Integer)cp.getParameter("SampleSize").getValue()).intValue();
		double theta = ((Double)cp.getParameter("Theta").getValue()).doubleValue();
		double an = 0;
		// For n=5: an = 1 + 0.5 + 0.333 + 0.25 = 2.083, so with theta 1 the expected K is 2.083
		// and the expected tree length is 4.167.
		for (int i=1;i<samplesize;i++) an += 1.0/(double)i;

		Parameter[] p = cp.getParameters();
		for (int i=0;i<p.length;i++) System.out.println(p[i]);

		JTree dp = new JTree();
		dp.showMutation();
		if (showtree) dp.display();

		Upblue blue = new Upblue();
		TreeBlue treeblue = new TreeBlue();
		SequenceUtility util = new SequenceUtility();

		int count = 0;
		double K = 0;
		double treeLength = 0;

		TaskTimer timer = new TaskTimer();
		timer.start();
		// count is incremented before the body, so it runs for count 1 to 50, K/count is the mean
		// over the trees seen so far, and summaries print at 10, 20, ..., 50.
		while(count++<number){
			Genealogy g = (Genealogy)cp.simulate();
			GenealogySummary sum = g.getSummary();

			if (debug){
				Sequence[] seq = g.getSequences();
				for (int i=0;i<seq.length;i++) seq[i].print();
			}
			System.out.println("blue="+blue.getValue(g));
			K += sum.mutation();
			treeLength += sum.treeLength();
			int sumK =0;
			double sumL =0;

			// Sums per-size mutation and branch values over sizes 1 to n-1; in debug mode these
			// sums are printed next to the totals so they can be compared.
			for (int i=1;i<samplesize;i++){
				sumK += sum.mutationSize(i);
				sumL += sum.branchSize(i);
			}

			if (debug) System.out.println("K="+sum.mutation()+" sum="+sumK+" treeleng="+
			TextUtility.df4.format(sum.treeLength())+" "+
			TextUtility.df4.format(sumL));

			if (count%10==0) System.out.println("n="+count+
			" Mean K="+TextUtility.out(K/count,5,3)+
			" exp.="+TextUtility.out(an*theta, 5,3) +
			" TreeL="+ TextUtility.out(treeLength/count,5,3) +" exp.="+TextUtility.out(2*an,5,3)+
			" Time="+timer.cumulativeTime());


			if (showtree){
				dp.setHeight(g.height());
				dp.setTree(g);
				try{Thread.sleep(waitLength*1000);}catch(Exception e){}
				if (g.getLociCount()>1){
					// check each genealogy
					for (int k=0; k< g.getLociCount();k++){
						Genealogy gg = g.getGenealogy(k);
						System.out.println("Showing genealogy at locus "+k);
						dp.setTree(gg);
						// Each per-locus view stays up a third of waitLength; integer arithmetic
						// makes this 0 when waitLength is 0.
						try{Thread.sleep(waitLength*1000/3);}catch(Exception e){}
					}
				}
			}// end of if showtree
		}
	}

	public static void main(String[] args){
		SimpleFenlenor cp = new SimpleFenlenor();
		cp.setParameter(new SampleSize(5));
		cp.setParameter(new Theta(1));
		FenlenorExample ce = new FenlenorExample(cp);

	}
}
