/*
 * Stores a multi-dimensional int array created by reflection from a dimensions list. Each access
 * walks the nested arrays one index per level and casts the last level to int[]. setValue(int) and
 * clear visit every index combination through setValueForAllElements. The dimensions array is kept
 * and returned as given.
 */
package fenlenor.util;

import java.lang.reflect.Array;

public class IntegerArray {

    /**
     * Holds an int[] for one dimension, otherwise nested Object[] levels ending in int[].
     */
    protected Object array;
    protected int[] dimensions;

    public IntegerArray(int[] dimensions) {
        array = Array.newInstance(int.class, dimensions);
        this.dimensions = dimensions;
    }

    public void clear() {
        setValue(0);
    }

    public Object getArray() {
        return array;
    }

    public int[] getDimensions() {
        return dimensions;
    }

    public int getValue(int[] index) {
        return getValue(index, 0, array);
    }

    /**
     * startPos is the current level. The index must have one entry per dimension, each within that
     * dimension's range, or the cast or array access throws.
     */
    protected int getValue(int[] index, int startPos, Object subArray) {
        if (startPos == index.length - 1) {
            int[] intArray = (int[]) subArray;
            return intArray[index[startPos]];
        } else {
            Object[] objArray = (Object[]) subArray;
            return getValue(index, startPos + 1, objArray[index[startPos]]);
        }
    }

    public void setValue(int value) {
        int[] index = new int[dimensions.length];
        setValueForAllElements(index, 0, value);
    }

    /**
     * Enumerates every index tuple in row-major order, using index as a shared cursor that each
     * level overwrites. For dimensions {3,4,5}, this makes 60 calls to setValue.
     */
    protected void setValueForAllElements(int[] index, int startPos, int value) {
        if (startPos == index.length - 1) {
            int length = dimensions[startPos];
            for (int i = 0; i < length; i++) {
                index[startPos] = i;
                setValue(index, value);
            }
        } else {
            int length = dimensions[startPos];
            for (int i = 0; i < length; i++) {
                index[startPos] = i;
                setValueForAllElements(index, startPos + 1, value);
            }
        }
    }

    /**
     *
     * @param index index of an array
     * @param value value to assign at the index position
     */
    public void setValue(int[] index, int value) {
        setValue(index, 0, value, array);
    }

    protected void setValue(int[] index, int startPos, int value, Object subArray) {
        if (startPos == index.length - 1) {
            int[] intArray = (int[]) subArray;
            intArray[index[startPos]] = value;
        } else {
            Object[] objArray = (Object[]) subArray;
            setValue(index, startPos + 1, value, objArray[index[startPos]]);
        }
    }

    /**
     * Adds value to the element at index instead of replacing it.
     */
    public void sum(int[] index, int value) {
        sum(index, 0, value, array);
    }

    protected void sum(int[] index, int startPos, int value, Object subArray) {
        if (startPos == index.length - 1) {
            int[] intArray = (int[]) subArray;
            intArray[index[startPos]] += value;
        } else {
            Object[] objArray = (Object[]) subArray;
            sum(index, startPos + 1, value, objArray[index[startPos]]);
        }
    }

    /**
     * Demonstrates the class: the prints show 0, then -1 after filling, 0 after clearing, and 5
     * after the sum.
     */
    public static void main(String[] args) {
        int[] dimensions = new int[]{3, 4, 5};
        IntegerArray array = new IntegerArray(dimensions);
        int[] index = new int[]{2, 3, 1};
        System.out.println(array.getValue(index));
        array.setValue(-1);
        System.out.println(array.getValue(index));
        array.clear();
        System.out.println(array.getValue(index));
        array.sum(index, 5);
        System.out.println(array.getValue(index));

    }


}
