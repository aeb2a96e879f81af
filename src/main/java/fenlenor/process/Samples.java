package fenlenor.process;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

//This class only takes care of the sequence ID;

public class Samples implements Serializable 
{
    private int[] sequence;
    private int nseq;
    private int[] pair = new int[2];

    public Samples() 
    {        
    	// Define arrays of size fifty
	sequence = new int[50];
    }
    
    public Samples(int size) 
    {        
    	// Define arrays of size 'size'
    	sequence = new int[size];
    }
    
    /**
     * Keeps the given array itself, and size is not checked against its length.
     */
    public void setSample(int[] sample, int size)
    {
    	sequence = sample;
    	nseq = size;  
    }

	public void merge(Samples other) 
	{
		int oldsize = size();
		// Grow before copying so the target array has room for the other's IDs after the first
		// oldsize slots.
		setSize(size() + other.size());
		System.arraycopy(other.getSeqID(), 0, sequence, oldsize, other.size());
	}
    
    public int size()
    {
    	return nseq;
    }
    
    public void setSize(int size)
    {
        // Only grows, to one slot more than asked; shrinking keeps the array and leaves stale IDs
        // past size().
        if(size > sequence.length) 
        {
            int[] newseq = new int[size + 1];
            
            System.arraycopy(sequence, 0, newseq, 0, nseq);
            sequence = newseq;
    	}
    	
    	nseq = size; 
    }

    private void grow() 
    {
		// Resize to Sample size + 5
		int[] newseq = new int[size() + 5];
		System.arraycopy(sequence, 0, newseq, 0, size());
		sequence = newseq;
    }
    
    public void setSeqID(int i, int ID)
    {
		if( i < 0 || i >= nseq ) 
			return;
		else
			sequence[i] = ID;
    }
    
    public int getSeqID(int i)
    {
		if(i < 0 || i >= nseq)
			return -1;
		else
			return sequence[i];
    }
    
    public int[] getSeqID()
    {
		// Returns a copy of the active sequence IDs
		int [] copy = new int[size()];
		System.arraycopy(sequence, 0, copy, 0, size());
		return copy;
    }
    
    //pickOne randomly picks one of the active lines, with equal probablity
    public int pickOne(Random rn)
    {
        return(int)(size() * rn.nextDouble()); 
    }
    	
    public int[] pickTwo(Random rn)
    {
	    // Picks two distinct active lines
		pair[0] = (int)(size() * rn.nextDouble()); 
		// Draws from size()-1 values and skips over the first pick, so the two differ and are
		// uniform; needs size() >= 2.
		pair[1] = (int)((size() - 1) * rn.nextDouble());
		if (pair[1] >= pair[0])
			pair[1]++;

		// The same array is returned each call and overwritten by the next.
		return pair;           
    }
    
    
    public void add(int id)
    {
		setSize( size() + 1 ); 
		setSeqID(size() - 1, id);
    } 
    
    public int remove(int i)
    {
		// Return item at i, or -1 if item not found 
		if(i < 0 || i >= size())
			return -1;
		else
		{
			// Return value in sequence[i]
			int k = sequence[i];
			// The last active ID fills the gap, so order is not preserved.
			sequence[i] = sequence[size() - 1];
			setSize( size() - 1 );
			return k;
		}   
    }
    
    public void coalesce(int i, int j, int into)
    { 
        // The smaller index gets the new ID and the larger takes the last active ID, e.g.
        // [a,b,c,d] with (1,3,x) gives [a,x,c].
        sequence[i < j ? i : j] = into;
    	sequence[i < j ? j : i] = sequence[nseq - 1];
    	nseq --;	
    }
    
    public void clear(){
    	Arrays.fill(sequence, 0);
    	nseq = 0;
    }
}
