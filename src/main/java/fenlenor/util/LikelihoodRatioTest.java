/*
 * Compares a null and an alternative model by the statistic -2(log L0 - log L1) against
 * ChiSquarePercentile.percentile(df, alpha), with alpha defaulting to 0.05. The result is true
 * when the statistic falls below that percentile. One form takes raw likelihoods and the other
 * takes log-likelihoods.
 */
package fenlenor.util;

public class LikelihoodRatioTest {

    public static boolean test(double L0, double L1, int df) {
        return test(L0, L1, df, 0.05);
    }

    public static boolean test(double L0, double L1, int df, double alpha) {
        double chiSquare = -2 * (Math.log(L0) - Math.log(L1));
        double percentile = ChiSquarePercentile.percentile(df, alpha);

        if (chiSquare < percentile) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean testViaLogValue(double log_L0, double log_L1, int df) {
        return testViaLogValue(log_L0, log_L1, df, 0.05);
    }

    public static boolean testViaLogValue(double log_L0, double log_L1, int df, double alpha) {
        double chiSquare = -2 * (log_L0 - log_L1);
        double percentile = ChiSquarePercentile.percentile(df, alpha);

        if (chiSquare < percentile) {
            return true;
        } else {
            return false;
        }
    }
}
