/*
 * Simulates 9,000,000 genealogies of 40 samples with theta 5. Both Fu_and_Li_D and TajimaD_Fu
 * distributions receive every result and are updated on screen every 10000 results.
 */
package fenlenor.example;

import fenlenor.analysis.Fu_and_Li_D;
import fenlenor.analysis.SummaryStatisticDistribution;
import fenlenor.analysis.TajimaD_Fu;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.process.FenlenorProcess;
import fenlenor.process.SimpleFenlenor;
import fenlenor.tree.Genealogy;

/**
	Statistical distribution can be shown using SummaryStatisticDistribution class.
*/
public class DistributionExample4{
	public static void main(String[] args){
		FenlenorProcess ca = new SimpleFenlenor();
		ca.setParameter(new SampleSize(40));
		ca.setParameter(new Theta(5));

		SummaryStatisticDistribution ss = new SummaryStatisticDistribution(new Fu_and_Li_D());
		ss.display(true);
		ss.setNotificationInterval(10000);
		ca.addResultListener(ss);

		SummaryStatisticDistribution ta = new SummaryStatisticDistribution(new TajimaD_Fu());
		ta.display(true);
		ta.setNotificationInterval(10000);
		// Both listeners are registered before the loop, so both distributions are built from the
		// same simulated genealogies.
		ca.addResultListener(ta);

		for(int kk=0;kk<9000000;kk++){
			Genealogy genealogy=(Genealogy)ca.simulate(); //simulate genealogy and also get the mutation model
		}
	}
}
