/*
 * Base for analyses that reduce a result to one number and test it against a condition. analyze()
 * stores getSummary() in value. isMatch compares value with the cond set by setCondition, both
 * scaled by factor and truncated to int, under EQ, LE, GE or ANY.
 */
package fenlenor.analysis;

public abstract class SummaryIndex extends GenealogyAnalysis{
    public static final int EQ =0;
    public static final int LE =-1;
    public static final int GE =1;
    public static final int ANY =2;
    
    protected int type = ANY;
    protected double value;
    protected int cond;
    protected int factor=1;

    /** Returns the value of this summary index.
     * 
     * @return the value of this summary.
     */
    public double getValue() {
        return value;
    }    
    
    public void setCondition(double cond, int type) {
        this.cond =(int)(factor*cond);
        this.type = type;
    }
    
    public boolean isMatch(){
        if (type==ANY) {
            return true;
        }
        int threshold = (int)(factor*value);
        if (type==EQ) {
            return cond == threshold;
        }else if (type==LE) {
            // Holds when threshold <= cond; value 3.7 with factor 1 truncates to 3 and matches LE
            // 3.
            return cond> threshold-1;
        }else if (type==GE) {
            return cond-1< threshold;
        }
        return false;
    }
    public int getFactor() {
        return factor;
    }    
    
    public void analyze()
    {
        value = getSummary();
    }
    
    protected abstract double getSummary();
}
