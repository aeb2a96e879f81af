package fenlenor.process;

import cern.jet.random.engine.MersenneTwister64;

import fenlenor.util.TextUtility;

import java.io.Serializable;
import java.util.Arrays;

/**<P>
 * Check the compatible conditions of the lines.
 * In some cases, return the probability of accepting a pair.
 *</P>
 @see CompatibleSetCollection
 @see Partition
 */
public class CompatibilityTester implements Serializable{
	boolean everyPairOK=false;
	boolean debug=false;
    CompatibleSetCollection csc=new CompatibleSetCollection();
    Partition part=new Partition();

    /**
     * Indexed by the current number of lines, so join supports at most 31 lines. reset sets every
     * entry to 1.
     */
    double[] prob=new double[32];
    /**
     * Constructor
     */
    public CompatibilityTester(){}
    /**
     * reset for a new iteration
     */
    public void reset(){
    	Arrays.fill(prob,1);
    }
    /**
     * return the cumulative probability of acceptance 
     */
    public double[] getProb(){
    	return prob;
    }
	/**
	 * If set to true, show the result after set the number of lines.
	 * @param debug
	 */
	public void setDebug(boolean debug){ this.debug=debug; }
    /**
     * clear the last constraint equal to the new size.
     * @return index+1 of the cleared constraint, or 0 if none matches.
     */
    public int updateConstraint(int newSize, int[] size){
        // Scans from the end, so the last matching entry is cleared. Setting it to 0 drops it from
        // the positive-entry count in isCompatible.
        if(newSize<1) return 0;
        for(int i=size.length-1;i>=0;i--){
            if(size[i]==newSize){
                size[i]=0;
                return i+1;
            }
        }
        return 0;
    }
    /**
     * Arrange the data for new state.
     * @param nLines number of lines to be checked at present.   
     * @param lineSizes integer vector, such as {2 2 2} for the number of each pomorphic set.
     * @param size actual sample size corresponding to the kernel.
     * @return whether compatible or not.
     * @see Partition#setLines
     * @see Partition#findAll 
     */
    public boolean isCompatible(int nLines, int []lineSizes, int[] size)    {
    	everyPairOK=false;
    	// Counts the constraints still open. With none left every pair is joinable: isJoinable
    	// returns true and join returns 0.
    	int k=0; for(int i=0;i<size.length;i++) k+=(size[i]>0)?1:0;
    	if(k==0){
    		everyPairOK=true;
    		return true;
    	}
        boolean successful=false;
        csc.clear();
        if(!part.setLines(nLines,lineSizes)) return false;
        // csc was already cleared, so no compatible sets from the previous state remain.
        if(!part.findAll(size)) return false;    // unsolvable condition.
        int tk= part.getConstraintNumber();

        successful=csc.findCompatibleSet(part);
        if(successful && debug){
        	System.out.print("\n\n# of remaining constraints ="+tk+" (");
        	int num=0;
        	for(int i=0;i<size.length;i++)
        		if(size[i]>0) System.out.print((num++>0?" ":"")+size[i]);
        	System.out.println(") at state "+nLines);
	    	System.out.print("# of partitions="+part.getPartNumber()+" (");
	    	// mm is the product of the partition counts, that is, the number of candidate
	    	// partition sets.
	    	int mm=1; for(int m=num=0;m<tk;m++){
    					  mm*=part.getPartNumber(m);
    					System.out.print((num++>0?" ":"")+part.getPartNumber(m));
    				}
	    	System.out.println(")\n# of compatible partition sets="+csc.size()+" (out of "+mm+" sets)");
	       	csc.print(5);
	    	return successful;
	    } 
        return successful;
    }
	/**
	 * return a boolean whether the given pair (l1,l2) is compatible among the compatible partition sets.
	 * @param l1	one of the line to be joined.
	 * @param l2	another line to be joined.
	 */
	public boolean isJoinable(int l1,int l2){
		if(everyPairOK) return true;
		return csc.isJoinable(l1,l2);
	}
    /**
     * obtain newly joined size of the 2 comparable lines.
     * @param a   index to line1
     * @param b   index to line2
     * @return size of new line. -1 if not compatible.
     */
    public int join(int a,int b){   
    	// Returns 0 rather than a size here, and prob is left unchanged.
    	if(everyPairOK) return 0;
        int newSize=-1;
        boolean successful=csc.isJoinable(a,b);
        if(successful){
            int kk= csc.getLineNumber();
            int kd= csc.getJoinableNumber();
            csc.getJoinablePair(kd);
            // Chance that a random pair among kk lines is joinable. For kk=4 and kd=3 it is
            // 3/6=0.5, so prob[3]=prob[4]*0.5. The product accumulates from high line counts down.
            double x= (double)kd/(kk*(kk-1)/2);
            prob[kk-1]=prob[kk]*x;
            if(debug) System.out.println("nLines="+kk+" nJoinable="+kd+" out of "+(kk*(kk-1)/2)+" Pr(Joinable)="+TextUtility.out(x,5,3)+" cumu. Prob="+TextUtility.out(prob[kk-1],8,6));
            int[] lines=csc.getLines();
            // Sizes are read before updateJoining alters the lines.
            newSize=lines[a]+lines[b];
            csc.updateJoining(a,b);
            if(debug){
	            System.out.println("New line "+a+" (size "+newSize+") = "+a+"/\\"+b+"  -> # of Compatible Sets="+ csc.size());
	            csc.print(20);
            }
        }
        return newSize;
    }
	/**
	 * get the set of samples chosen by random pick. 
	 * @return eligible lines.
	 */
	public int[] getOneJoinable(MersenneTwister64 random){
		int k=csc.getJoinableNumber();
		if(k<=0) System.out.println("k="+k);
		// The pair index is uniform over [0,k).
		int kk=(int)(random.nextDouble()*k);
		return csc.getJoinablePair(kk);
	}
}
