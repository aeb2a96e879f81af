package fenlenor.util;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Use to exhaustively enumerate all possible combinations
 * input is an integer array, where the array length reflects the number of indeces to vary, and the
 * the value of each index reflects how many possibilities there are for this index;
 * the first index varies fastest
 * e.g. {2,3} -> {0,0}, {1,0}, {0,1}, {1,1}, {0,2}, {1,2}
 */

public class Enumerator implements Serializable, Iterator {

	/**
	 * next and current return this same array, so a caller must copy it to keep a combination.
	 */
	int index[];
	int indexSize[];
	int current = 0;
	int total = 0;
	int length;
	boolean hasMore = false;

	/**
	 * Create an object without values of index sizes.
	 */
	public Enumerator() {
	}

	/**
	 * Create an Enumerator with index sizes
	 * @param indexSize indicates all index sizes
 	 */
	public Enumerator(int[] indexSize) {
		setSize(indexSize);
	}

	/**
	 * Set an array of the values of index sizes
	 * @param indexSize an array with different index sizes
	 */
	public void setSize(int[] indexSize) {
		this.indexSize = indexSize;
		reset();
	}

  /**
   * Reset the enumerator, it is assumed that index sizes exist already.
   */
	public void reset() {
		if(indexSize == null) return;
		if(index == null || index.length != indexSize.length)
			index = new int[indexSize.length];
			//set all indeces back to zero
		total = 1;
		// total is the product of all sizes; {2,3} gives 6, and any size of 0 gives 0.
		for (int k = index.length-1; k >= 0; k--)
		 {
			index[k] = 0;
			total = total*indexSize[k];
		 }

		 current = 0;

		//set first index to -1, first call of next will switch to {0,0}
		 if (index.length > 0) index[0] = -1;
		 length = index.length;
	}

	/**
	 * How many different combinations of indeces exist
	 */
	public int total() {
		return total;
	 }

	/**
	 * Returns true if more combinations still exist
	 */
	public boolean hasNext() {
		int n = 0;
		for(int i = length-1; i >= 0; i--) {
			// Sums each index's remaining steps, which is zero only when every index sits at its
			// last value. Example: {2,3} right after reset gives 2 + 2 = 4.
			n += indexSize[i]-index[i]-1;
		}
		return n==0? false : true;
	}

	/**
	 * return the next combination.
	 * @return null when no more combination exist
	 */
	public Object next() {
		// null until sizes are set.
		if(index == null) return null;
  	int pos=0;
  	// Odometer carry: indices at their last value roll back to 0 and the next one advances.
  	// Returns null after the last combination.
  	while (index[pos]==indexSize[pos]-1) {
  		index[pos]=0;
  		pos++;
  		if (pos==length) return null;
  	}
  	index[pos]++;
    return index;
  }

	 /**
	  * Set the first k indeces to their last values.
	  */
	 public void increaseIndex(int k) {
	  	// Skips ahead, so the next call to next carries into index k. Call it after reset.
	  	for (int l=0;l<k;l++) {
	  		index[l]=indexSize[l]-1;
	  	}
  	}

	 public Object current() {
	  	return index;
  	}

  /** Not yet implemented */
  public void remove() {
  }

	/**
	 * Test program.
	 */
  public static void main(String args[]) {
  	int[] indexSize = {2,2,4,5};
  	Enumerator cc = new Enumerator();
  	cc.setSize(indexSize);
		int num = 0;
		while(cc.hasNext()) {
		  int[] next = (int[])cc.next();
		  if(next == null) break;
		  num++;
		  System.out.print("num="+num+" ");
			for(int i =0; i < next.length; i++)
				System.out.print(" "+next[i]);
			System.out.println(" ");
		}
		System.out.println("Total should be="+cc.total());

		cc.reset();
		cc.increaseIndex(3);
  	num = 0;
		while(cc.hasNext()) {
		  int[] next = (int[])cc.next();
		  if(next == null) break;
		  num++;
		  System.out.print("num="+num+" ");
			for(int i =0; i < next.length; i++)
				System.out.print(" "+next[i]);
			System.out.println(" ");
		}
  }
}
