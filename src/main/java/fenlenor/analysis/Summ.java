/*
 * Listens for property changes carrying a weighted table, with xy[0] as values and xy[1] as their
 * weights. It prints lower and upper critical values at the 1%, 2.5% and 5% levels, then the name,
 * table length and total weight. Other event values are ignored.
 */
package fenlenor.analysis;

import fenlenor.plot.JPlot;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

public class Summ implements PropertyChangeListener, Serializable {
	JPlot jp;
	String name = null;
	public Summ(JPlot jp) {
		this(null, jp);
	}
	public Summ(String name, JPlot jp) {
		this.name = name;
		this.jp = jp;
	}
	public void propertyChange(PropertyChangeEvent e) {
        Object value = e.getNewValue();
        if (!(value instanceof double[][])) {
            return;
        }
        double[][] xy = (double[][])value;
        doSummary(xy);
	}    
	
	void doSummary(double[][] xy ) {
		double mean=0.0,count=0.0, var=0.0;
        for (int k=0; k<xy[0].length; k++) {
            mean +=xy[0][k]*xy[1][k];
            var+=xy[0][k]*xy[0][k]*xy[1][k];
            count +=xy[1][k];
        }
        mean /=count;
        var /=count;
        var -=mean*mean;
        // critical test
        double[] crit0 = getCriticalValue(0.01, xy);
        double[] crit1 = getCriticalValue(0.025, xy);
        double[] crit2 = getCriticalValue(0.05, xy);
        // Printed as lower 1%, 2.5%, 5%, then upper 5%, 2.5%, 1%.
        System.out.println("1 2 5="+crit0[0]
                           +" "+crit1[0]+" "
                           +crit2[0]+"  "+crit2[1]+" "+crit1[1]+" "+crit0[1]+" "+name+" length="+xy[1].length+" Num="+count
                           );		
	}
    /**
     * Accumulates weight from the start until it reaches perc of the total for crit[0], then from
     * the end for crit[1]; 100 equal weights at 0.05 pick indices 4 and 95. These are tail
     * quantiles only if xy[0] ascends; with zero total weight both stay 0.0.
     */
    double[] getCriticalValue(double perc, double[][] freq) {
        double[] crit = new double[2];
        double total = 0.0;
        for (int i=0; i<freq[1].length; i++) {
            total +=freq[1][i];
        }
        double no = 0.0;
        for (int i=0; i<freq[1].length; i++) {
            no +=freq[1][i];            
            if (no/total >= perc){
                crit[0]=freq[0][i];
                break;
            }
        }
        no = 0.0;
        for (int i=freq[1].length-1; i>=0; i--) {
            no+=freq[1][i];
            if (no/total >= perc){
                crit[1]=freq[0][i];
                break;
            }
        }
        return crit;
    }	

}
