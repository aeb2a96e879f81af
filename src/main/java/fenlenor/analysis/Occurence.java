/*
 * Counts how often each integer tuple occurs. The counts live in one map that also holds a single
 * theta entry. Values arrive through the put overloads or as int[] property-change events, and
 * each is wrapped in a Key that compares and hashes by array contents. Every updateInterval-th put
 * (1000 by default) prints the running total, fires a "Distribution" event carrying the map, then
 * empties the map and re-adds the theta entry. OccurenceHelper reads that map, and instances sort
 * by theta.
 */
package fenlenor.analysis;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Occurence implements Comparable, PropertyChangeListener, Serializable{
    private static final String PROPERTY = "Distribution";
    private PropertyChangeSupport propertySupport;
    /**
     * Holds Key to Count pairs plus at most one ThetaKey to Theta pair; entries with other key
     * types arrive only through putAll.
     */
    private Map map;
    private Map treemap = new TreeMap();
    private int nUpdate=0, updateInterval=1000;
    private int factor =0, total = 0;
    private double theta = 0.0;
    
	/**
	 * Orders by theta, smaller first; a non-Occurence argument always yields 1.
	 */
	public int compareTo(Object o) {		
		int result = 1;
		if (o instanceof Occurence) {
			double x = ((Occurence)o).getTheta();
			result = x > theta ? -1 : x==theta? 0: 1;
		}
		return result;
	}
    /**
     * Every ThetaKey equals every other and shares one hash code, so a map holds at most one theta
     * entry and any new ThetaKey finds it.
     */
    public static class ThetaKey implements Serializable{
    	public int hashCode() {
    		return 12345678;
    	}
    	public boolean equals(Object other) {
    		if (other instanceof ThetaKey) {
    			return true;
    		}
    		return false;
    	}
    }    
    public static class Theta implements Serializable{
        public double theta;
        public Theta() {
        	theta = 1.0;
        }
        public Theta(double theta) {
        	this.theta = theta;
        }
    }
    public static class Count implements Serializable{
        int count;
        public Count (int count) {
            this.count = count;
        }
        public int getCount(){
            return count;
        }
        public String toString() {
            String str=""+count;
            return str;
        }
    }
    public static class Key implements Comparable, Serializable{
        final int m;
        final int[] values;
        public Key(int[] values) {
            this.values=values.clone();
            // Spreads the values over the 32 bits of the hash; an empty array makes this 32/0 and
            // throws ArithmeticException.
            m = 32/values.length;
        }
        public int[] getValue() {
            return values;
        }        
        /**
         * Shifts each value left by m*i bits and adds them; for {1,2}, m is 16 and the hash is 1 +
         * (2<<16) = 131073.
         */
        public int hashCode() {
            int hash = 0;
            for (int i=values.length-1; i>=0; i--) {
                hash += values[i]<<m*i;
            }
            return hash;
        }
        public boolean equals(Object other) {
            if (!(other instanceof Key)) {
                return false;
            }
            int[] val = ((Key)other).getValue();
            if (val.length != values.length) {
                return false;
            }
            for (int i=values.length-1; i>=0; i--) {
                if (val[i] != values[i]) {
                    return false;
                }
            }
            return true;
        }
        /**
         * Compares element by element from index 0, indexing the other array by this key's length,
         * so both keys must be the same length or a shorter argument throws.
         */
        public int compareTo(Object other) {
            if (!(other instanceof Key)) {
                return 1;
            }
            int[] val = ((Key)other).getValue();
            for (int i=0; i<values.length; i++) {
                if (values[i] < val[i]) {
                    return -1;
                } else if (values[i] > val[i]) {
                    return 1;
                }
            }
            return 0;
        }
        public boolean isZero() {
            for (int i=values.length-1; i>=0; i--) {
                if (values[i] !=0) {
                    return false;
                }
            }
            return true;
        }
        public boolean isOne() {
            for (int i=values.length-1; i>=0; i--) {
                if (values[i] !=1) {
                    return false;
                }
            }
            return true;            
        }
    }
    public Occurence() {
        map = new HashMap();
        propertySupport = new PropertyChangeSupport(this);
    }
    public Occurence(int number){
        map = new HashMap(number);
        propertySupport = new PropertyChangeSupport(this);
    }    
    public void setNotificationInterval(int interval) {
        updateInterval = interval;
    }
    /**
     * Re-adding theta keeps the ThetaKey entry present after the wipe; total keeps running.
     */
    public void clear(){
        map.clear();
        setTheta(theta);
        nUpdate = 0;
    }    
    
    public double getTheta() {
		return theta;
	}
	public void setTheta(double theta) {
		this.theta = theta;
		map.put(new ThetaKey(), new Theta(theta));
	}
	public Map getMap(){
        return map;
    }
    /**
     * Key entries go through put, so their counts add to existing ones and each advances the
     * notification counter; any other entry, such as theta, replaces the existing value. Key
     * entries must map to Count.
     */
    public void putAll(Map dis){
        Iterator entries = dis.entrySet().iterator();
        while (entries.hasNext()){
            Map.Entry entry = (Map.Entry) entries.next();
            Object obj = entry.getKey();
            if (obj instanceof Key) {
                Key key = (Key)(entry.getKey());
                int ad = ((Count)entry.getValue()).getCount();
                put(key, ad);
            }else{
                map.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void put(int[] values){
        put(values, 1);
    }
    public void put(int[] values, int count) {
        Key key = new Key(values);
        put(key, count);
    }
	int[] one = new int[1];
    public void put(int value) {
    	// Key clones its array, so refilling this shared buffer never changes a key already
    	// stored.
    	one[0]=value;
        put(new Key(one), 1);
    }    
    /**
     * Synchronized so two concurrent puts cannot interleave their read-increment-store on a Count
     * or on the counters.
     */
    public synchronized void put(Key key, int count) {
        Count c = (Count) map.get(key);
        if (c == null) {
            map.put(key, new Count(count));
        }else{
            c.count += count;
            map.put(key, c);
        }
        // Counts calls, not summed counts: put(key, 5) raises the Count by 5 but total by 1.
        total ++;
        // Pre-increment then modulo: with interval 1000 the 1000th call yields 0 and triggers the
        // report; the interval must be positive, since modulo by 0 throws.
        nUpdate =++nUpdate%updateInterval;
        if (nUpdate==0) {
            System.out.println("Count="+total+" map size="+map.size());
            if (propertySupport.hasListeners(PROPERTY)) {
                // Listeners receive the live map, which clear() empties as soon as this returns,
                // so they must copy what they keep during the callback.
                propertySupport.firePropertyChange(PROPERTY, null, map);
            }
            clear();
        }
    }
    public int getCount(int[] values) {
        Key key = new Key(values);
        Count c = (Count) map.get(key);
        if (c == null) {
            return 0;
        }
        return c.count;
    }
    public void propertyChange(PropertyChangeEvent e) {
        Object value = e.getNewValue();
        if (!(value instanceof int[])) {
            return;
        }
        put((int[])value);
    }
 
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
    }
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.removePropertyChangeListener(listener);
    }
    /**
     * Puts a1 five times, a2 once and a3 twice, then prints 5, 1 and 2; eight puts stay under the
     * 1000 interval, so nothing is cleared.
     */
    public static void main(String[] args) {
        
        int[] a1 = {1,2,3,60};
        int[] a2 = {2,2,3,50};
        int[] a3 = {3,2,1,100};
        Occurence dis = new Occurence();
        dis.put(a1);
        dis.put(a1);
        dis.put(a1);
        dis.put(a1);
        dis.put(a1);
        dis.put(a2);
        dis.put(a3);
        dis.put(a3);
        System.out.println(dis.getCount(a1));
        System.out.println(dis.getCount(a2));
        System.out.println(dis.getCount(a3));
    }
}
