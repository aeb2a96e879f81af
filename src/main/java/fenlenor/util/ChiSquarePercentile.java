package fenlenor.util;

import cern.jet.random.ChiSquare;
import cern.jet.random.engine.DRand;

import java.util.Calendar;

/**
 * Finds percentiles of the chi-square distribution by stepping through its cdf.
 */
public class ChiSquarePercentile {
	public static double precision = 0.001;

  /**
   * Walks the cdf upward in steps of precision until it passes 1 - alpha, then returns the grid
   * point just below. Example: alpha 0.05 targets a cdf of 0.95.
   */
  public static double percentile(int df, double alpha) {
		//find alpha% percentile limit
		alpha = 1. - alpha;
		double percentile = precision;
		// Only cdf is used, so the seed does not affect the result.
		DRand ran = new DRand(Calendar.getInstance().getTime());
		ChiSquare chiSquare = new ChiSquare(df, ran);
		double current = 0.0;
		for(; ;) {
			percentile += precision;
			current = chiSquare.cdf(percentile);
			if(alpha < current) {
				// got it
				break;
			}
		}
		percentile -= precision;
		return percentile;
	}
}
