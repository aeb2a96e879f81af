/*
 * Computes a neutrality test value: the gap between a theta estimate weighted by mutation size,
 * thetaL, and Watterson's theta, divided by the square root of a variance evaluated at Watterson's
 * theta. Each entry point reduces its input to a histogram whose entry i-1 counts mutations
 * carried by i samples. The harmonic sums an and bn are cached per sample size and recomputed only
 * when the size changes.
 */
package fenlenor.analysis;

import fenlenor.dna.MutationFrequency;
import fenlenor.tree.Genealogy;
import fenlenor.tree.GenealogySummary;
import fenlenor.tree.Node;
import fenlenor.util.GenealogyAnalyzer;

public class ZengE extends AbstractSummaryStatistic {
    protected int nseq;
    protected double an;
    protected double bn;
    protected GenealogyAnalyzer ga = new GenealogyAnalyzer();

    @Override
    public String name() {
        return "Zeng & Fu & Shi & Wu's E";
    }

    public ZengE() {
    }

    /**
     * an and bn are sums over i from 1 to nseq-1 of 1/i and 1/i², so nseq = 4 gives an = 11/6 and
     * bn = 49/36.
     */
    public void setSampleSize(int sampleSize) {
        nseq = sampleSize;
        an = 0;
        bn = 0;
        for (int i = 1; i < nseq; i++) {
            an += 1.0 / i;
            bn += 1.0 / (i * i);
        }
    }

    protected double var(double theta) {
        double var1 = nseq / (2.0 * (nseq - 1)) - 1.0 / an;
        double var2 = bn / (an * an) + 2.0 * bn * nseq * nseq / ((nseq - 1) * (nseq - 1));
        var2 -= 2.0 * (nseq * bn - nseq + 1) / (an * (nseq - 1));
        var2 -= (3.0 * nseq + 1) / (nseq - 1);
        double var = var1 * theta + var2 * theta * theta;
        return var;
    }

    protected double thetaW(int[] mutationSize) {
        return Watterson.estimate(mutationSize); 
    }

    /**
     * With mutationSize {2,1,0}, n is 4 and thetaL = (1·2 + 2·1 + 3·0)/3 = 4/3.
     */
    protected double thetaL(int[] mutationSize) {
        int n = mutationSize.length + 1;
        double theta_L = 0;
        for (int i = 1; i < n; i++) {
            int size = mutationSize[i - 1];
            theta_L += (double) (i * size) / (n - 1);
        }
        return theta_L;
    }

    public double getValue(int[] mutationSize) {
        if (nseq != mutationSize.length + 1) {
            setSampleSize(mutationSize.length + 1);
        }

        double thetaL = thetaL(mutationSize);
        double thetaW = thetaW(mutationSize);
        double var = var(thetaW);

        // A zero variance makes this infinite or NaN under double arithmetic.
        double result = (thetaL - thetaW) / Math.pow(var, 0.5);

        return result;

    }

    @Override
    public double getValue(Genealogy genealogy) {
        GenealogySummary gs = genealogy.getSummary();
        int n = genealogy.getLeafs().size();
        if (n != nseq) {
            setSampleSize(n);
        }
        int[] mutSize = new int[n - 1];
        for (int i = 0; i < mutSize.length; i++) {
            mutSize[i] = gs.mutationSize(i + 1);
        }
        return getValue(mutSize);
    }

    /**
     * Loads root into the shared analyzer, replacing any genealogy set before, then builds the
     * histogram as the Genealogy overload does.
     */
    public double getValue(Node root) {
        ga.setGenealogy(root);
        int n = ga.getSampleSize();
        int[] mutSize = new int[n - 1];
        for (int i = 0; i < mutSize.length; i++) {
            mutSize[i] = ga.getNumOfMutations(i + 1);
        }
        return getValue(mutSize);
    }

    @Override
    public double getValue(MutationFrequency mutationFrequency) {
        System.out.println("Not available service in E_Test class.");
        return 0.0;
    }
}
