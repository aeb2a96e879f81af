package fenlenor.example;

import fenlenor.analysis.Pi;
import fenlenor.analysis.SummaryStatistic;
import fenlenor.analysis.SummaryStatisticDistribution;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.process.FenlenorProcess;
import fenlenor.process.KingmanFenlenor;

/** This program calculate the Pi value and show the distribution of Pi based few parameters of a stand fenlenor,
	The theta =5, 40 samples, and one loci.
 */
public class DistributionExample3{
	public static void main(String[] args){
		// The statistic is attached after construction, before the listener is registered.
		SummaryStatisticDistribution dist = new SummaryStatisticDistribution();

		FenlenorProcess ca = new KingmanFenlenor();
		ca.setParameter(new SampleSize(40));
		ca.setParameter(new Theta(5));
		SummaryStatistic pi = new Pi();
		dist.setSummaryStatistic(pi);
		dist.display(true);
		dist.setNotificationInterval(10000);
		ca.addResultListener(dist);//pi distribution
		// 5,000,000 runs with a notification every 10000 give 500 distribution updates.
		for(int kk=0;kk<5000000;kk++){
			ca.simulate();
		}
	}
}
