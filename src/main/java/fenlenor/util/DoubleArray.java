package fenlenor.util;

import java.lang.reflect.Array;

/**
 * DoubleArray.java
 * A n-dimensional double data array class
 */
public class DoubleArray {
	/**
	 * Nested double arrays built by reflection. Every index passed in must have exactly
	 * dimensions.length entries, or the casts in the recursive helpers fail.
	 */
	protected Object array;//the data array
	protected int[] dimensions; //size of each dimension
	/** Constructor, create a n-dimensional double array. */
	 public DoubleArray(int[] dimensions){
		// Elements start at 0.0. Array.newInstance rejects an empty dimensions array, and a
		// negative size throws.
		array = Array.newInstance(double.class, dimensions);
		// The caller's array is kept, not copied. Changing it later changes how far the fill loops
		// run, but not the allocated storage.
		this.dimensions = dimensions;
	}
	 /** Clear all values */
	 public void clear() {
		 setValue(0.);
	 }
	 /** get the raw array */
	 public Object getArray() {
		// Returns the live storage, so writes through it show up in getValue.
		return array;
	}
	/** Get the dimensions of this array */
	 public int[] getDimensions(){
		 return dimensions;
	}
	 /** Get the value of a particular case of this array.
	   * @param index the index of each dimension.
	 */
	 public double getValue(int[] index){
		  return getValue(index, 0, array);
	}
	  /** Get the value of a particular case of this subarray.
		* @param index the index of each dimension.
		* @param currentPos the starting index of the array that is to be operated on.
		* @param subArray the sub array of sub array array object to be operated on.
	  */
	 protected double getValue(int[] index, int currentPos, Object subArray){
		// Each call descends one dimension; only the last level is cast to double[].
		if(currentPos == index.length-1){
				double[] otdArray = (double[])subArray;
				return otdArray[index[currentPos]];
			} else {
				Object[] mtdArray = (Object[])subArray;
				return getValue(index, currentPos+1, mtdArray[index[currentPos]]);
			}
	}
	 /** Set the value of each case of this array.
	   * @param value set value for all elements
	 */
	 public void setValue(double value){
		   // index is a single cursor reused through the recursion; each level overwrites only its
		   // own position.
		   int[] index = new int[dimensions.length];
		   setValueForAllElements(index, 0, value);
	 }
		/** Set the value of all elements.
		* @param index the index of each dimension.
		* @param currentPos the starting index of the array that is to be operated on.
		* @param value to be set
	  */
	 protected void setValueForAllElements(int[] index, int currentPos, double value) {
		if(currentPos == index.length-1){
			//last dimension
				int length = dimensions[currentPos];
				for(int i = 0; i < length; i++) {
					index[currentPos] = i;
					// Every element is written through a full walk from the top array. Example:
					// 3x4x5 gives 60 writes, each descending 3 levels.
					setValue(index, value);
				}
			} else {
				int length = dimensions[currentPos];
				for(int i = 0; i < length; i++) {
					index[currentPos] = i;
					setValueForAllElements(index, currentPos+1, value);
				}
			}
	}
	 /** Set the value of a particular case of this array.
	   * @param index the index of each dimension.
	   * @param value to be set
	 */
	 public void setValue(int[] index, double value){
		  setValue(index, 0, value, array);
	}
	 /** Set the value of a particular case of this subarray.
	   * @param index the index of each dimension.
		 * @param currentPos the starting index of the array that is to be operated on.
		 * @param value to be set
		 * @param subArray the sub array or sub array array object to be operated on.
	 */
	 protected void setValue(int[] index, int currentPos, double value, Object subArray){
		if(currentPos == index.length-1){
		     //last dimension
			   double[] otdArray = (double[])subArray;
				 otdArray[index[currentPos]] = value;
			} else {
				Object[] mtdArray = (Object[])subArray;
				setValue(index, currentPos+1, value, mtdArray[index[currentPos]]);
			}
	}

	 /** Increase the value of a particular case of this array.
	   * @param index the index of each dimension.
	   * @param value increased value
	 */
	 public void sum(int[] index, double value){
		  sum(index, 0, value, array);
	}
	 /** Increase the value a particular element.
	  * @param index the index of each dimension.
		* @param currentPos the starting index of the array that is to be operated on.
	 	* @param value increased value
		* @param subArray the master array or subarray to be operated on.
	 */
	 protected void sum(int[] index, int currentPos, double value, Object subArray){
		if(currentPos == index.length-1){
			//last dimension
			   double[] otdArray = (double[])subArray;
				 // Adds to the element's current value, so repeated calls accumulate.
				 otdArray[index[currentPos]] += value;
			} else {
				Object[] mtdArray = (Object[])subArray;
				sum(index, currentPos+1, value, mtdArray[index[currentPos]]);
			}
	}
	 /** Increase the value of a each case of this array.
	   * @param value increased value
	 */
	 public void sum(double value){
		   int[] index = new int[dimensions.length];
		   sumValueForAllElements(index, 0, value);
	}
		/** increase the value all elements.
		* @param index the index of each dimension.
		* @param currentPos the starting index of the array that is to be operated on.
		* @param value to be set
	  */
	 protected void sumValueForAllElements(int[] index, int currentPos, double value){
		if(currentPos == index.length-1){
			//last dimension
				int length = dimensions[currentPos];
				for(int i = 0; i < length; i++) {
					index[currentPos] = i;
					sum(index, value);
				}
			} else {
				int length = dimensions[currentPos];
				for(int i = 0; i < length; i++) {
					index[currentPos] = i;
					sumValueForAllElements(index, currentPos+1, value);
				}
			}
	}

		/** multiply the value of a particular case of this array.
	   * @param index the index of each dimension.
	   * @param value multiplied value
	 */
	 public void multiply(int[] index, double value){
		  multiply(index, 0, value, array);
	}
	 /** Multiply the value a particular element.
	  * @param index the index of each dimension.
		* @param currentPos the starting index of the array that is to be operated on.
	 	* @param value multiplied value
		* @param subArray the master array or subarray to be operated on.
	 */
	 protected void multiply(int[] index, int currentPos, double value, Object subArray){
		if(currentPos == index.length-1){
			//last dimension
			   double[] otdArray = (double[])subArray;
				 // Multiplying by 0 leaves the element at 0, the same as clear does.
				 otdArray[index[currentPos]] *= value;
			} else {
				Object[] mtdArray = (Object[])subArray;
				multiply(index, currentPos+1, value, mtdArray[index[currentPos]]);
			}
	}
	 /** multiply the value of each case of this array.
	   * @param value multiplied value
	 */
	 public void multiply(double value){
		   int[] index = new int[dimensions.length];
		   multiplyValueForAllElements(index, 0, value);
	}
		/** Multiply the value for every element.
		* @param index the index of each dimension.
		* @param currentPos the starting index of the array that is to be operated on.
		* @param value multiplied value
	  */
	 protected void multiplyValueForAllElements(int[] index, int currentPos, double value){
		if(currentPos == index.length-1){
			//last dimension
				int length = dimensions[currentPos];
				for(int i = 0; i < length; i++) {
					index[currentPos] = i;
					multiply(index, value);
				}
			} else {
				int length = dimensions[currentPos];
				for(int i = 0; i < length; i++) {
					index[currentPos] = i;
					multiplyValueForAllElements(index, currentPos+1, value);
				}
			}
	}

	/**
	 * Expected output for element {2,3,1}: 0.0, -1.0, 0.0, 5.0, 10.0.
	 */
	public static void main(String[] args) {
		int[] dimensions = {3, 4, 5};
		DoubleArray array = new DoubleArray(dimensions);
		int[] index = {2, 3, 1};
		System.out.println(array.getValue(index));
		array.setValue(-1.);
		System.out.println(array.getValue(index));
		array.clear();
		System.out.println(array.getValue(index));
		array.sum(index, 5.);
		System.out.println(array.getValue(index));
		array.sum(5.);
		System.out.println(array.getValue(index));
	}
}
