/*
 * Mean pairwise differences from a spectrum: freq[i] counts sites with i+1 copies in a sample of
 * freq.length+1, so {2,0,0} gives 6/6 = 1.0.
 */
package fenlenor.analysis;

public class Tajima {
     public static double estimate(int[] freq) {
    	int n = freq.length;
 	    double K = 0.0;
 	    for (int i=0; i<n; i++) {
 	    	K +=(i+1)*(n+1-(i+1))*freq[i];
 	    }
 	    return K/((n+1)*n/2);
     }	
}
