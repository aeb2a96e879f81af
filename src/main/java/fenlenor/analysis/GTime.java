/*
 * Estimates generation time from aligned sequences sampled at several time points. distance gives
 * per-site divergence between two strings under one of three corrections. estimate averages these
 * within and between sample groups, and turns the rise in divergence over elapsed time into a
 * generation time. bootstrapEstimate repeats estimate on resampled groups and feeds each result to
 * a Distribution. In numb, the first (length+1)/2 entries are group sizes and the rest are the
 * times of groups 1 onward relative to group 0.
 */
package fenlenor.analysis;

import fenlenor.dna.Sequence;
import fenlenor.util.Distribution;
import fenlenor.util.Input;
import fenlenor.util.TextUtility;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GTime {
static final int NO_CORRECTION=0,JUKE_CANTOR=1,KIMURA=2;
public static double distance(String s1, String s2, int kt){

// k counts differing sites, kk counts skipped sites and t counts transitions; s2 must be at least
// as long as s1.
int k=0,kk=0,t=0,Len=s1.length();
double dis=0;
for(int l=0;l<s1.length();l++){
 // A site where either string holds 's' is left out of both the differences and the compared
 // length.
 if(s1.charAt(l)!='s'&&s2.charAt(l)!='s'){
 char c1=s1.charAt(l),c2=s2.charAt(l);
 k+=c1==c2?0:1;
 if(c1!=c2){
  // count transitions
  if(c1=='A'&&c2=='G')t++;
  if(c1=='G'&&c2=='A')t++;
  if(c1=='C'&&c2=='T')t++;
  if(c1=='T'&&c2=='C')t++;
  }
 }else{kk++;}

 }
// With 12 sites, 2 skipped and 1 difference, y = 0.1, and the Jukes-Cantor value is
// -0.75*ln(1-0.1333), about 0.107.
double y=(double)k/(Len-kk);
if(kt==NO_CORRECTION)dis=(double)k/(Len-kk);
if(kt==JUKE_CANTOR)dis=-.75*Math.log(1.-y*4/3);
double
p=(double)t/(Len-kk),
 q=(double)(k-t)/(Len-kk);
// p is the transition share and q the transversion share of the compared sites.
if(kt==KIMURA)dis=-(.5*Math.log(1.-2*p-q)+.25*Math.log(1.-2*q));
return dis;
}
public static double estimate(List seq, int[] numb, double rate, int kt, int min){
Object[] array = seq.toArray();
DecimalFormat df=new DecimalFormat("###.####");
double mg=0.,ct=0,tt;
int nc=0;
int ncase=(numb.length+1)/2;
// cumu[i] is the index in seq where group i starts; sizes 1,13,15 give 0,1,14,29.
int[] cumu=new int[ncase+1];
cumu[0]=0;
for(int i=1;i<cumu.length;i++)cumu[i]=cumu[i-1]+numb[i-1];

double[] xx=new double[numb.length],means=new double[50];

int ia,ib,np,nuc;

if(print){
if(kt==NO_CORRECTION)System.out.println("\nUse uncorrected distance:");
if(kt==JUKE_CANTOR)System.out.println("\nUse Juke-Cantor correction");
if(kt==KIMURA)System.out.println("\nUse Kimura two parameter model");
}
int Len=0;
String s1,s2;
double sum1=0.,sum2=0.;
// Groups with fewer than min members are skipped, so a min of at least 2 keeps np above zero for a
// group paired with itself.
for(int i=0;i<cumu.length-1;i++){ if(cumu[i+1]-cumu[i]<min) continue;
for(int j=i;j<cumu.length-1;j++){if(cumu[j+1]-cumu[j]<min) continue;
 nuc=np=0;
 double x;
 tt=0;
 for(ia=cumu[i];ia<cumu[i+1];ia++){
  for(ib=cumu[j];ib<cumu[j+1];ib++){
    // Within one group a sequence is never compared with itself, so a group of 3 gives 6 ordered
    // pairs.
    if(ia==ib) continue;
     s1=((Sequence)array[ia]).getSequence();
     s2=((Sequence)array[ib]).getSequence();
     Len=s1.length();
     x=distance(s1, s2,kt);
     tt+=x;
     np++;
  }}
 x=tt/np;
 // The within-group mean xx[i] is set on the inner loop's first pass (j == i) and is needed before
 // any later j uses it.
 if(i==j)xx[i]=x;
 if(np!=0){
 means[j-i]=Len-(double)nuc/np;
 // time elapsed between samples i and j
 int nk=0;
 if(j>i){
  // This is group j's time minus group i's time. For i = 0, numb[ncase-1] is a group size, so
  // group 0 is taken to be at time zero.
  nk=numb[ncase+j-1]-numb[ncase+i-1];
  if(i==0) nk=numb[ncase+j-1];
 }
 if(nk>0&&xx[i]>0.){
 // Rise in divergence per time unit over group i's own diversity; sum1 and sum2 pool the same
 // quantities for the final estimate.
 ct+=(x-xx[i])/nk;
 nc++;
 sum1+=x-xx[i];
 sum2+=nk;
 }
 if(print)System.out.print("i j="+i+" "+j+" diff="+df.format(x)+" ml="+df.format(means[j-i]));
 if(i<j){
    // z is generations per time unit: divergence gain / (elapsed time × rate).
    double z=(x-xx[i])/(nk*rate);
     if(print)System.out.print(" t.bt.="+nk+" Ngens.="+df.format(z)+" Gtime="+df.format(1./z));
    mg+=1./z;
 }
 if(print)System.out.println(" ");
 }
                        }}
double y=ct/nc/rate;
double mm=mg/nc;

if(print){
System.out.print("No. of Gen. per day = "+df.format(y));
System.out.println(" Gen. time="+ df.format(1./y)+" days. ("+df.format(mm)+")");
System.out.println("Mut. rate per site per day= "+y*rate+" per year="+y*rate*365.);

System.out.println("New No of Gen. per day="+df.format(sum1/(sum2*rate)));
}
// Generation time = pooled time × rate / pooled divergence gain; a gain of 0.01 over 214 units at
// rate 2.5e-5 gives 0.535.
double ng=sum2*rate/sum1;
if(print)System.out.println("New Gen. time="+df.format(ng)+" "+df.format(1./y)+" sum T_ij = "+df.format(sum2));
// Printed even when print is false, so each bootstrap run still writes this line.
System.out.println("Mut. rate per site per day= "+rate/ng+" per year="+rate/ng*365.);
return ng;
}

   /**
    * Shared by every call, so setting it changes output for all later estimates.
    */
   static boolean print=true;
   public static void setPrint(boolean ok) {
      print = ok;
   }
   public static void bootstrapEstimate(List seq, int[] numb, double rate, int kt, int min, int nrun){
     List blist = new ArrayList();
     Distribution distribution = new Distribution();
     distribution.setFactor(50);
     distribution.setNotificationInterval(nrun/10);
     JDistribution jd = new JDistribution();
     distribution.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
           Object value = e.getNewValue();
           if (!(value instanceof double[][])) return;
           double[] summ = Distribution.summary((double[][]) value);
           System.out.println(" Mean="+TextUtility.out(summ[0],6,4)+" sd="+TextUtility.out(Math.sqrt(summ[1]),6,4)+" var="+TextUtility.out(summ[1],6,4));
        }
     });
     distribution.addPropertyChangeListener(jd);
     // Silences each estimate's detailed output for the bootstrap runs.
     setPrint(false);
     jd.frame();
     for(int nn =0;nn++<nrun;){
       blist.clear();
       int kk=0;
       for(int group=0; group<(numb.length+1)/2; group++){
         for(int i=0;i<numb[group];i++){
           // Draws with replacement within group's index range [kk, kk+numb[group]).
           int k=(int)(numb[group]*Math.random())+kk;
          blist.add(seq.get(k));
         }
         kk+=numb[group];
       }
       double est = estimate(blist,numb,rate,kt,min);
       distribution.put(est);
      }
   }

 public static void main(String arg[]){
 int nrun=3000;
 double rate=2.5e-5;
 if(arg.length>0){
  nrun=Integer.parseInt(arg[0]);
 }
 System.out.println(" Use default parameters: ");
 // Six group sizes followed by the times of groups 1 to 5 relative to group 0.
 int num[]={1,13,15,15,9,8,0,214,671,699,1005};
 Vector vec=new Vector();
 List seq =Input.allignedSequence("/export/home/sampleuser/data",vec);
 estimate(seq,num,rate,0,2);
 estimate(seq,num,rate,1,2);
 estimate(seq,num,rate,2,2);
}
}
