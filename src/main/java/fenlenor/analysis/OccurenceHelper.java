/*
 * Reduces an Occurence map to proportions: theta (0 without a theta entry), the share of counts on
 * keys that are not all zeros, the share on all-ones keys, and the total count.
 */
package fenlenor.analysis;

import java.util.Iterator;
import java.util.Map;

public class OccurenceHelper {
	public static double[] getProb(Occurence oc) {
		Map map = oc.getMap();
		double theta = 0.0;
		Object obj = map.get(new Occurence.ThetaKey());    	
        if (obj != null) {
            theta = ((Occurence.Theta)obj).theta;
        }
        int zeroCount = 0, total =0, oneCount=0;
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
        	Map.Entry entry = (Map.Entry) iterator.next();
        		if (entry.getKey() instanceof Occurence.Key){
        			Occurence.Key key = (Occurence.Key) entry.getKey();
        			int count = ((Occurence.Count)entry.getValue()).getCount();
        			if (key.isZero()) {
        				zeroCount = count;
        			}
        			if (key.isOne()) {
        				oneCount = count;
        			}
        			total +=count;	            		
        		}
        }
        // Example: {0,0}=6, {1,1}=2 and {1,0}=2 give total 10, nonZero 0.4 and one 0.2; an empty
        // map gives 0/0, so both shares are NaN.
        double nonZero = (double)(total-zeroCount)/total;
        double one = (double)oneCount/total;
        return new double[] {theta, nonZero, one, total};
	}

}
