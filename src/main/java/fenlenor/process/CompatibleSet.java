package fenlenor.process;

import java.io.Serializable;
import java.util.BitSet;

/**
 * CompatibleSet represents a set of partitions.
 * The joinable pairs of this compatible set are stored as a BitSet.
 * @see Partition
 * @see CompatibleSetCollection
 */
public class CompatibleSet implements Serializable{
    /**
     * May be longer than the last component array. Entries past its length keep earlier values.
     */
    private int[] parts ;   // parts[i]: partition name at i
    private static int defaultSize=20;
    /**
     * Bit pos set means the pair numbered pos, under Partition's pair numbering, is joinable.
     */
    private BitSet Joinable=new BitSet();

    /**
     * Constructor to create a member.
     * This constructor will re-call setPartition internally.
     * @param component	partition set
     */
    CompatibleSet(int[] component){
        this();
        setPartitions(component);
    }
    /**
     * The constructor to create a member with the default number of partitions.
     */
    CompatibleSet(){
        parts=new int[defaultSize];
    }
    /**
     * Set the partition set of this member and clear the joinable pairs.
     * For example, parts[0]=0 means that that one of element of a member with the partition name 0
     * @param component partition name for each component
     */
    public void setPartitions(int[] component){
        // Capacity only grows; a shorter component leaves the tail untouched.
        if(component.length>parts.length)
            parts =new int[component.length];
        System.arraycopy(component,0,parts,0,component.length);
        // New partitions invalidate every previously recorded joinable pair.
        clearJoinableSet();   
    }
    /**
     * return an integer array which will give the partition name for each component 
     */
    public int[] getPartitions(){ return parts; }
    /**
     * clear all the joinable pairs.
     */
    public void clearJoinableSet(){
        // length() is one past the highest set bit, so this loop clears every set bit.
        for(int i=Joinable.length()-1; i>=0;i--)
        	Joinable.clear(i);
    }
    public BitSet getJoinableSet(){ return Joinable; }
	/**
	 * set the partition pair (pos) as compatible.
	 * @param pos	index to the pair of partitions which should be compatible.
	 * @see Partition
	 */
	public void setJoinable(int pos){ Joinable.set(pos); }

	/**
	 * judge whether the pair (pos) is compatible or not.
	 * @param pos	index to the pair of partitions which should be compatible.
	 * @return boolean 	compatible or not. 
	 * @see Partition 
	 */
	public boolean isJoinable(int pos){ return getJoinableSet().get(pos); }
	
}
