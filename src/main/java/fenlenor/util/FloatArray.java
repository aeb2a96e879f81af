package fenlenor.util;

import java.lang.reflect.Array;

/**
 * FloatArray.java
 * A n-dimensional float data array class
 */
public class FloatArray {
	/**
	 * Nested float arrays built by reflection. An index must have one entry per dimension; a
	 * shorter or longer index makes a cast in the helpers fail.
	 */
	protected Object array;//the data array
	protected int[] dimensions; //size of each dimension
	/** Constructor, create a n-dimensional float array. */
	 public FloatArray(int[] dimensions){
		// All elements start at 0.0f. An empty dimensions array is rejected by Array.newInstance.
		array = Array.newInstance(float.class, dimensions);
		// Kept by reference, so later edits to the caller's array change the fill loop bounds, not
		// the storage.
		this.dimensions = dimensions;
	}
	 /** Clear all values */
	 public void clear() {
		 setValue(0.f);
	 }
	 /** get the raw array */
	 public Object getArray() {
		// The live storage, not a copy; changes made through it are seen by getValue.
		return array;
	}
	/** Get the dimensions of this array */
	 public int[] getDimensions(){
		 return dimensions;
	}
	 /** Get the value of a particular case of this array.
	   * @param index the index of each dimension.
	 */
	 public float getValue(int[] index){
		  return getValue(index, 0, array);
	}
	  /** Get the value of a particular case of this subarray.
		* @param index the index of each dimension.
		* @param currentPos the starting index of the array that is to be operated on.
		* @param subArray the sub array of sub array array object to be operated on.
	  */
	 protected float getValue(int[] index, int currentPos, Object subArray){
		// Walks one dimension per call and casts to float[] only at the last position.
		if(currentPos == index.length-1){
				float[] otdArray = (float[])subArray;
				return otdArray[index[currentPos]];
			} else {
				Object[] mtdArray = (Object[])subArray;
				return getValue(index, currentPos+1, mtdArray[index[currentPos]]);
			}
	}
	 /** Set the value of each case of this array.
	   * @param value set value for all elements
	 */
	 public void setValue(float value){
		   // This index array serves as the cursor for the whole recursive fill.
		   int[] index = new int[dimensions.length];
		   setValueForAllElements(index, 0, value);
	 }
		/** Set the value of all elements.
		* @param index the index of each dimension.
		* @param currentPos the starting index of the array that is to be operated on.
		* @param value to be set
	  */
	 protected void setValueForAllElements(int[] index, int currentPos, float value) {
		if(currentPos == index.length-1){
			//last dimension
				int length = dimensions[currentPos];
				for(int i = 0; i < length; i++) {
					index[currentPos] = i;
					// Each element gets its own walk from the top. Example: 3x4x5 means 60 writes
					// of 3 levels each.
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
	 public void setValue(int[] index, float value){
		  setValue(index, 0, value, array);
	}
	 /** Set the value of a particular case of this subarray.
	   * @param index the index of each dimension.
		 * @param currentPos the starting index of the array that is to be operated on.
		 * @param value to be set
		 * @param subArray the sub array or sub array array object to be operated on.
	 */
	 protected void setValue(int[] index, int currentPos, float value, Object subArray){
		if(currentPos == index.length-1){
		     //last dimension
			   float[] otdArray = (float[])subArray;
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
	 public void sum(int[] index, float value){
		  sum(index, 0, value, array);
	}
	 /** Increase the value a particular element.
	  * @param index the index of each dimension.
		* @param currentPos the starting index of the array that is to be operated on.
	 	* @param value increased value
		* @param subArray the master array or subarray to be operated on.
	 */
	 protected void sum(int[] index, int currentPos, float value, Object subArray){
		if(currentPos == index.length-1){
			//last dimension
			   float[] otdArray = (float[])subArray;
				 // Float addition, so long runs of small sums lose precision sooner than in
				 // DoubleArray.
				 otdArray[index[currentPos]] += value;
			} else {
				Object[] mtdArray = (Object[])subArray;
				sum(index, currentPos+1, value, mtdArray[index[currentPos]]);
			}
	}
	 /** Increase the value of a each case of this array.
	   * @param value increased value
	 */
	 public void sum(float value){
		   int[] index = new int[dimensions.length];
		   sumValueForAllElements(index, 0, value);
	}
		/** increase the value all elements.
		* @param index the index of each dimension.
		* @param currentPos the starting index of the array that is to be operated on.
		* @param value to be set
	  */
	 protected void sumValueForAllElements(int[] index, int currentPos, float value){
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
	 public void multiply(int[] index, float value){
		  multiply(index, 0, value, array);
	}
	 /** Multiply the value a particular element.
	  * @param index the index of each dimension.
		* @param currentPos the starting index of the array that is to be operated on.
	 	* @param value multiplied value
		* @param subArray the master array or subarray to be operated on.
	 */
	 protected void multiply(int[] index, int currentPos, float value, Object subArray){
		if(currentPos == index.length-1){
			//last dimension
			   float[] otdArray = (float[])subArray;
				 // Scales in place; a factor of 0 zeroes the element.
				 otdArray[index[currentPos]] *= value;
			} else {
				Object[] mtdArray = (Object[])subArray;
				multiply(index, currentPos+1, value, mtdArray[index[currentPos]]);
			}
	}
	 /** multiply the value of each case of this array.
	   * @param value multiplied value
	 */
	 public void multiply(float value){
		   int[] index = new int[dimensions.length];
		   multiplyValueForAllElements(index, 0, value);
	}
		/** Multiply the value for every element.
		* @param index the index of each dimension.
		* @param currentPos the starting index of the array that is to be operated on.
		* @param value multiplied value
	  */
	 protected void multiplyValueForAllElements(int[] index, int currentPos, float value){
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
	 * Expected output for element {2,3,1}: 0.0, -1.0, 0.0, 5.0, 10.0, 50.0.
	 */
	public static void main(String[] args) {
		int[] dimensions = {3, 4, 5};
		FloatArray array = new FloatArray(dimensions);
		int[] index = {2, 3, 1};
		System.out.println(array.getValue(index));
		array.setValue(-1.f);
		System.out.println(array.getValue(index));
		array.clear();
		System.out.println(array.getValue(index));
		array.sum(index, 5.f);
		System.out.println(array.getValue(index));
		array.sum(5.f);
		System.out.println(array.getValue(index));
		array.multiply(5.f);
		System.out.println(array.getValue(index));
	}
}
