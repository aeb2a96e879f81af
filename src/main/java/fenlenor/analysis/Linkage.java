/*
 * Computes, for pairs of mutations of sizes i and j in a sample of n, the probability that they
 * are nested (share) or disjoint and the D each case gives, then gathers these into a
 * Distribution. Low, Beta and Phi read harmonic sums cached by a_and_b, so a_and_b(n) must run
 * before them; sigma and prob call it themselves. The Distribution_ methods all clear and refill
 * one static Distribution, so each call overwrites the object an earlier call returned.
 */
package fenlenor.analysis;

import fenlenor.util.Distribution;

import java.text.DecimalFormat;

/** Distribution of the linkage disequilibrium D between pairs of mutations.
  * 
  */ 
public class Linkage {
	static DecimalFormat df = new DecimalFormat("###.####");
	static DecimalFormat df2 = new DecimalFormat("#.######");
	
	/**
	 * harmonic[m] holds the sum of 1/k for k=1..m-1 and harmonicSq[m] the sum of 1/k², for m up to
	 * n+1; e.g. harmonic[3]=1.5.
	 */
	static double harmonic[],harmonicSq[];

	/**
	 * Adds terms chosen by how i+j compares with n and how i compares with j; for n=4, i=1, j=3 it
	 * gives -1/3+Phi(4,1)+Low(4,1)+Low(4,3)-Beta(4,1)-Beta(4,3).
	 */
	public static double sigma(int i,int j,int n)
	{ a_and_b(n);
	  double x=0.0;
	  if(i+j>=n) x-=1/(double)(i*j);
	  if(i==j) x+=2*Beta(n,i);
	  if(j<i)  x+=Phi(n,j);
	  if(j>i)  x+=Phi(n,i);
	  if(i+j<n) x-=Phi(n,i)+Phi(n,j);
	  if(i+j==n) x+=Low(n,i)+Low(n,j)-(Beta(n,i)+Beta(n,j));
	  return x;
	}
	/**
	 * Rebuilds only when the cached length differs from n+2; the arrays reach n+1 because Beta
	 * reads Low(n+1,i).
	 */
	static void a_and_b(int n)
	{ if(harmonic!=null && harmonic.length==n+2) return;
		harmonic=new double[n+2];
		harmonicSq=new double[n+2];
    harmonic[1] = harmonic[0] = 0.0;
    for( int i = 2; i <= n+1; i++)
      harmonic[i] += harmonic[i-1] + 1.0/(i-1);
		harmonicSq[1] = harmonicSq[0] = 0.0;
    for( int i = 2; i <= n+1; i++)
      harmonicSq[i] += harmonicSq[i-1] + 1.0/((i-1)*(i-1));
	}
	public static double Phi(int n,int i)
	{ return Beta(n,i)-Beta(n,i+1); }
	public static double Beta(int n,int i)
	{ return (Low(n,i)-Low(n+1,i))*n; }
	/**
	 * Mean of 1/k for k from i to n-1, e.g. Low(3,1)=(1.5-0)/2=0.75.
	 */
	public static double Low(int n,int i)
	{ return (harmonic[n] - harmonic[i])/(n-i); }
	
  /**
   * Divides by harmonic[n]²+harmonicSq[n]; the shared part uses Phi of the smaller size, or 2*Beta
   * when sizes match, and the disjoint part is (sigma+1/(ij))/x minus that shared part.
   */
  public static double prob(int n,int i,int j,boolean share)
  { a_and_b(n);
  	double x=harmonic[n]*harmonic[n] + harmonicSq[n];
  	double y=0.0;
	  if(i<j) y+=Phi(n, i);
	  if(j<i) y+=Phi(n, j);
	  if(i==j)  y+=2*Beta(n, i);
	  y/=x;
  	return share?y:(sigma(i,j,n)+1/(double)(i*j))/x-y;
  }
	
  /**
   * For n=10, i=2, j=5: shared gives 2*(10-5)/100=0.1, disjoint gives -2*5/100=-0.1.
   */
  public static double D(int n,int i,int j,boolean share)
  { double x=0.0;
  	if(i<j) x=1.0*i*(n-j)/(n*n);
  	else   x=1.0*j*(n-i)/(n*n); 	
  	return share?x:-1.0*i*j/(n*n);
  }

  static Distribution dist=new Distribution();
  /**
   * Returns 0 when k>n and 1 when k is n or 0; results are exact only while the int products fit.
   */
  static int binom(int n, int k)
  { if( n < k )	return  0;	
	  if( n == k )	return  1;	
   	int nn=1; int mm=1;
    for(int m=n;m>n-k;m--) nn*=m;
    for(int m=k;m>0;m--) mm*=m;
    return nn/mm;
  }
  
  public static Distribution Distribution_D(int n,int l,int h)
  { double sump=0, Ds=0;  
  	dist.clear();
    // Only prints binomial counts per pair of sizes; nothing here feeds dist.
    for(int i=l;i<n;i++)
    { int k=binom(n,i);
      for(int j=l;j<n;j++)
   		{	int k2=binom(i,j);
  			int k3=binom(j,i);
  			int k4=binom(n-i,j);
  			int k5=binom(n-j,i);
  			System.out.println(i+" "+j+" "
  						+k+" +"+(k2+k3)
  						+" -"+(k4+k5));
  		}
   }
  	for(int i=l;i<=h;i++)
  	 for(int j=l;j<=h;j++)
  	 { double xs=D(n,i,j,true);
  	   double xn=D(n,i,j,false);
  		 double ps=prob(n,i,j,true);
  		 double pn=prob(n,i,j,false);
  		 sump+=ps+pn;
  		 Ds+=xs*ps+xn*pn;
  		 dist.put(xs, ps);
  		 // Disjoint entries below 1e-9 are left out of the distribution but still count toward the
  		 // printed mean.
  		 if(pn>0.000000001) dist.put(xn, pn);
  	 }
  	 System.out.println(" Mean="+df2.format(Ds/sump));
  	 return dist;
  }
  
  public static Distribution Distribution_absD(int n,int l,int h)
  { double sump=0, Ds=0;
  	dist.clear();
  	double pp=0;
  	for(int i=l;i<=h;i++)
  	 for(int j=l;j<=h;j++)
  	 { double xs=D(n,i,j,true);
  	   double xn=D(n,i,j,false);
  		 double ps=prob(n,i,j,true);
  		 // Disjoint mutations cannot together cover more than n sequences, so their probability is
  		 // zero when i+j>n.
  		 double pn=i+j>n?0:prob(n,i,j,false);
  		 sump+=ps+pn;
  		 Ds+=xs*ps-xn*pn;
  		 pp+=ps;
  		 dist.put(xs, ps);
  		 if(pn>0) dist.put(-xn, pn);
  	 }
  	 double md=1.0*(n-1)/(n*(harmonic[n]*harmonic[n]+harmonicSq[n]));
  	 System.out.println("p(D>0)="+pp);
  	 return dist;
  }
  
  public static Distribution Distribution_Ds(int n,int l,int h)
  { double sump=0, Ds=0;
  	dist.clear();
  	double pp=0;
  	for(int i=l;i<=h;i++)
  	 for(int j=l;j<=h;j++)
  	 { int ms=i<j?i*(n-j):j*(n-i);
  		 int mn=i*j;
  	   double xs=D(n,i,j,true)*(n*n)/ms;
  	   double xn=D(n, i, j, false)*(n*n)/mn;
  	   double ps=prob(n, i, j, true);
  		 double pn=i+j>n?0:prob(n, i, j, false);
  		 sump+=ps+pn;
  		 Ds+=xs*ps+xn*pn;
  		 dist.put(xs, ps);
  		 if(pn>0) dist.put(xn, pn);
  	 }
  	 return dist;
  }
  
  public static void moment(Distribution dist, boolean plot, String comment)
  { double[][] freq=dist.getFrequency();
  	String ca="",line="\n";
  	int k=0;
   	if(plot) System.out.println("\na:={ (*"+comment+"*)");
  	double sump=0;
  	for(int i=0; i<freq[1].length;i++)
  	 sump+=freq[1][i];
  	double var=0,mean=0;
  	for(int i=0; i<freq[0].length;i++)
  	{ if(i<freq[0].length-1) ca=",";
  	  else ca="";
  	  // k alternates so the printed list breaks the line after every second entry.
  	  line= k==1?"\n":"";
  	  k=k==0?1:0;
  	  freq[1][i]/=sump;
  	  mean+=freq[0][i]*freq[1][i];
  	  var+=freq[0][i]*freq[0][i]*freq[1][i];
  	  if(plot)
  	  { int count=(int)(100000*freq[1][i]);
  	    System.out.print("{"+freq[0][i]+","+df2.format(freq[1][i])+",0.01}"+ca+line);
  	  }
  	}
  	if(plot) System.out.println("}\npa=GeneralizedBarChart[a, PlotRange->{0,0.3}];");
  	var=Math.sqrt(var-mean*mean);
  	if(!plot) System.out.println(comment+"  mean="+df.format(mean)+" sd="+df.format(var));
  	if(plot)
  	{	int end=freq[0].length-1;
  		int kk=0;
  		for(int i=0; i<freq[0].length/2;i++)
  		{ if(i<freq[0].length/2-1) ca=",";
  	    else ca="";
  	    line= k==1?"\n":"";
  	    k=k==0?1:0;
  	    // Pairs entry i with entry end-i and prints |x| with the weight difference only when their
  	    // values cancel to within 0.001.
  	    double yy=freq[1][i]-freq[1][end-i];
  	    double xx=Math.abs(freq[0][i]);
  	    if(Math.abs(freq[0][i]+freq[0][end-i])<0.001)
  	    {	if(kk==0) System.out.println("\nb:={ (*"+comment+"*)");
  	    	kk++;
  	    	System.out.print("{"+xx+","+df2.format(yy)+",0.01}"+ca+line);
  	    }
  		}
  		if(kk>0) System.out.println("}\npa=GeneralizedBarChart[b, PlotRange->{-0.01,0.03}];");
  	}
  }

  /**
   * Both branches add binom(n,i)*binom(max,min) to sum and binom(n,i)*binom(n-max,min) to sum2,
   * since for i==j the ternaries pick the same terms.
   */
  public static void count(int n)
  { int sum=0,sum2=0;
  	for(int i=1;i<n;i++)
  	{ int k=binom(n,i);
  		for(int j=1;j<n;j++)
   		{	int k2,k4;
   			if(j!=i)
   			{ k2=j<i?binom(i,j):binom(j,i);
  				k4=j<i?binom(n-i,j):binom(n-j,i);
   				sum+=k*k2;
   				sum2+=k*k4;
  			}
   			else
   			{	k2=binom(i,i);
   				k4=binom(n-i,i);
   				sum+=k*k2;
   				sum2+=k*k4;
   			}
  			System.out.println(i+" "+j+" "
  						+k+" +"+(k2)
  						+" -"+(k4));
  		}
   }
   System.out.println("Total +/- ="+sum+" "+sum2);
  	
  }
 
  public static void main(String[] arg)
	{ int n=20,l=1,h=19;
  	if(arg.length>=1)
      { n=Integer.parseInt(arg[0]);
  		  l=1;h=n-1;
      }
  	if(arg.length>=2)
  		l=Integer.parseInt(arg[1]);
  	if(arg.length>=3)
  		h=Integer.parseInt(arg[2]);
  	
  	if(arg.length<=1)
  	{	dist.setFactor(1000);
  		for(int i=1;i<n/2;i++)
  	  { Distribution dist=Distribution_absD(n,i,n-i);
  	      moment(dist, false, "n="+n+" l="+i);
  	  }
  	}
  	else
  	{ dist.setFactor(100);
  		Distribution dist=Distribution_Ds(n,l,h);
  		moment(dist, true, "n="+n+" l="+l+" h="+h);
  	}
	}
}
