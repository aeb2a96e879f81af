/*
 * Fills one row of Stirling numbers of the first kind, scaled by soff, and uses it for Ewens
 * probabilities of the allele count. setSampleSize must run before ewen_dis or get_both_side.
 */
package fenlenor.analysis;

/** Base for tests built on the Ewens sampling distribution,
  * computed from Stirling numbers of the first kind.
  */

public abstract class NonLinearStatisticalTest extends AbstractSummaryStatistic 
{ protected int n, nseq;
	private double[] values;
	private double[][] stirling;
	private double soff=1.0;
	private int index;
	private double[] prob=new double[2];
	protected int[] freq;
	
  public void setSampleSize(int nseq)
  { this.nseq=nseq;
    freq=new int[nseq];
  	this.n=nseq;
  	if(nseq>150) soff=Double.MIN_VALUE;
  	stirlin_numbers(nseq, soff);
  }
  
  /**
   * Two rows alternate with soff on the diagonal; n=3 yields 2·soff, -3·soff, soff, and index ends
   * on the last row written.
   */
  void stirlin_numbers(int n, double soff)
  { if(this.stirling==null || stirling[0].length<n+1) stirling=new double[2][n+1];
  	int n1=1,n0=0;
		for(int i=2;i<=n;i++)
		{ for(int j=1;j<i;j++)
		  stirling[n1][j]=(j==1?0:stirling[n0][j-1])
				-(i-1)*(i-1==j?soff:stirling[n0][j]);
		  stirling[n1][i]=soff;
		      n0=n0==1?0:1;
		      n1=n1==1?0:1;
		 }
		 index=n0;
   }
  
  /**
   * Adding log(soff) cancels the scale; terms with log below -20 count as 0. prob[0] gets the
   * cumulative sum, prob[1] the last term.
   */
  public void ewen_dis(int nsam, int no_allele, double[] prob, double theta)
  { double x=Math.log(soff);
    for(int i=0;i<nsam;i++)
      x+=Math.log(theta+i);
    double y=Math.log(theta);
    double xx=0,pr=0;

    for(int k=1; k<=no_allele;k++)
      { double w=Math.abs(stirling[index][k]);
	double z=Math.log(w)+k*y-x;
        if(z<-20) xx=0; else xx=Math.exp(z);
        pr+=xx;
      }
    prob[0]=pr;
    prob[1]=xx;    
   }
   
   /**
    * right is the upper tail: 1 minus the lower tail plus its last term; a zero lower tail becomes
    * 1e-200.
    */
   public void get_both_side(double[] pr, int nseq, int num_alleles, double theta)
   { prob[0]=0;
     prob[1]=0;
     ewen_dis(nseq, num_alleles, prob, theta);
     double left=prob[0];
     double right=1-left+prob[1];
     if(left==0) left=1e-200;
     pr[0]=left;
     pr[1]=right;
   }
  
}
