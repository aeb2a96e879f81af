package fenlenor.analysis;

import fenlenor.tree.Genealogy;
import fenlenor.tree.GenealogySummary;

   /**  
   * Linear statistics T 
   */  
   
      public class LinearTest extends AbstractNeutralityTest {
          protected int[] freq;
          protected double[] coef;
          protected double testResult;
          protected double[] a, beta;
          protected double[] varCoef; // V11 and V22 coef.
      
          /**
           * The overridable setSampleSize is called from the constructor, so a subclass override
           * runs before the subclass's own field initializers.
           */
          public LinearTest(int sampleSize) {
             setSampleSize(sampleSize);
          }
          /**
           * The arrays are sized from nseq but filled using n, so the loops rely on n being equal
           * to nseq.
           */
          public void setSampleSize(int sampleSize) {
             super.setSampleSize(sampleSize);
         	this.coef = new double[nseq - 1];
         	this.freq = new int[nseq - 1];
         	this.a = new double[nseq + 2];
         	this.beta = new double[nseq];
         	this.varCoef = null;
            a[1] = 0;
            // a[i] is the sum of 1/k for k < i. For n = 4: a[2] = 1, a[3] = 1.5, a[4] = 11/6.
            for (int i = 2; i <= n + 1; i++) a[i] = a[i - 1] + 1.0 / (i - 1);
            beta[0] = 0;
            for (int i = 1; i < n; i++) beta[i] = 2 * ((a[n + 1] - a[i]) * n / (n - i +1) - 1) / (n - i);
         }
         /** 
          * gets linear test result
          * @see #getValue(int[])
          * @see #getValue(fenlenor.tree.Genealogy)
          * @see #getValue(int[], double)
          * @see #getValue(fenlenor.tree.GenealogySummary, double) 
          */
         public double getValue() {
             return testResult;
         }
      
         /** 
          * gets test result, theta is calculated from data
          * @param mutationSize a list of mutation size for 0, 1, 2 ... n-2 mutations
          * @see #getValue(int[], double)
          * @see #getValue(fenlenor.tree.Genealogy)
          * @see #getValue(fenlenor.tree.GenealogySummary, double) */
      
         public double getValue(int[] mutationSize) {
             // The sample size is never changed here. Only the first nseq-1 entries are read, and
             // a shorter array throws.
             double K = 0;
             for (int i = 0; i < nseq - 1; i++)
                 K += mutationSize[i];
             return getValue(mutationSize,  K / a[nseq]);
         }
         
      
         /** 
          * gets test result, assume known theta value
          * @param mutationSize a list of mutation size for 0, 1, 2 ... n-2 mutations
          * @param theta the theta value (if T is theta normalized, this parameter is 1)
          * @see #getValue(int[])
          * @see #getValue(fenlenor.tree.Genealogy)
          * @see #getValue(fenlenor.tree.GenealogySummary, double) 
          */
         public double getValue(int[] mutationSize, double theta) {
         	double theta2 = theta * theta;
             // mutationSize must have at least nseq-1 entries.
             for(int i = 0; i < nseq - 1; i++) {
              freq[i] = mutationSize[i];
             }
         	testResult = linearTest(coef, freq, nseq, theta, theta2);
         	return testResult;
         }
         
         /** 
          * Gets the test result, theta is calculated from data
          * @param g A genealogy
          * @see #getValue(int[])
          * @see #getValue(int[], double)
          * @see #getValue(fenlenor.tree.GenealogySummary, double) 
          */
      
         public double getValue(Genealogy g) {
             GenealogySummary sp = g.getSummary();
             // theta is the total number of mutations divided by a[nseq]. E.g. 4 mutations with
             // nseq = 4 give 24/11.
             double theta = sp.mutation() / a[nseq];
             return getValue(sp, theta);
         }
      
         /** 
          * Gets test result, assume known theta value
          * @param sp genealogy summary
          * @param theta theta value of the genealogy
          * @see #getValue(int[])
          * @see #getValue(int[], double)
          * @see #getValue(fenlenor.tree.Genealogy) 
          */
         public double getValue(GenealogySummary sp, double theta) {
             double theta2 = theta * theta;
             // Mutation class i (1..nseq-1) goes into freq[i-1].
             for(int i = 1; i < nseq; i++) {
                 freq[i - 1] = sp.mutationSize(i);
             }
         	testResult = linearTest(coef, freq, nseq, theta, theta2);
         	return testResult;
         }
      
         // covariance coefficient of the mutation classes u and v
         protected double cov_ij(int u, int v, int n) {
                 double cov = 0;
                 int i = u, j = v;
                 if (u > v) {
                         i = v;
                         j = u;
                 }
                 if (i == j) {
                         if (2 * i < n)
                                 cov = (beta[i] - 1.0 / i) * 2 / (n - i - 1) + beta[i];
                         // This case holds only when n is even and i = n/2.
                         if (i == n - i)
                                 cov = a[n] * n / (j * (n - j)) - a[j] / (n - j)
                                                 - a[n - j] / j - 1.0 / (j * j);
                         if (2 * i > n)
                                 cov = beta[i] - 1.0 / (i * i);
                 } else {
                         if (i + j < n)
                                 cov = (beta[j] - 1.0 / j) / (n - j - 1);
                         if (i + j == n)
                                 cov = a[n] * n / (j * (n - j)) - a[j] / (n - j)
                                                 - a[n - j] / j
                                                 - (beta[j] + beta[n - j + 1]) / 2 - 1.0 / ((n - j) * j);
                         if (i + j > n)
                                 cov = -(beta[i] - 1.0 / i) / (n - i - 1) - 1.0 / (i * j);
                 }
                 return cov;
         }
      
      
         // calculate alpha & phi
         void alpha_and_phi(double[] alpha, double[][] phi, int n) {
                 // Only the lower triangle of phi (j <= i) is filled. alpha and phi need at least
                 // n-1 rows.
                 for (int i = 0; i < n - 1; i++) {
                     alpha[i] = 1.0 / (i + 1);
                     for (int j = 0; j <= i; j++) {
                         phi[i][j] = cov_ij(i + 1, j + 1, n);
                     }
                 }
         }
      
         // calculate the coefficients of theta and theta^2 in the variance
         double[] getVarCoefficient(double[] aa, int nseq) {
             int i;
             varCoef = new double[2];
             varCoef[0] = varCoef[1] = 0;
             for (i = 0; i < nseq - 1; i++) {
                 varCoef[0] += aa[i] * aa[i] * (1.0 / (i + 1));
                 // cov_ij receives the field n, not the nseq argument.
                 varCoef[1] += aa[i] * aa[i] * cov_ij(i + 1, i + 1, n);
                 for (int j = 0; j < i; j++)
                     varCoef[1] += 2 * aa[i] * aa[j] * cov_ij(i + 1, j + 1, n);
             }
             return varCoef;
         }
      
      
         
         // general procedure which calculates statistics of the form
         //   T = \sum_{i=1}^{n-1} a_i Y_i / \sqrt(b_1*t_1 + b_2*t_2),
         // where a_i are the coefficients, t_1 is theta and t_2 is theta^2;
         // returns 0 when the standard error is negligible
         double linearTest(double[] coefficients, int[] freq, int nseq,
              double t1, double t2) {
                 // varCoef is built only on the first call after setSampleSize. Later calls reuse
                 // it even if different coefficients are passed.
                 if(varCoef == null) getVarCoefficient(coefficients, nseq);
                 double stat = 0;
                 for (int i = 0; i < nseq - 1; i++)
                     stat += coefficients[i] * freq[i];
                 double se = Math.sqrt(varCoef[0] * t1 + varCoef[1] * t2);
                 // 10e-9 equals 1e-8. Below that threshold the statistic is 0.
                 stat = (se<10e-9) ? 0 : stat/se;
                 return stat;
         }
      
      }
