package fenlenor.plot;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Provides static methods to perform an assortment of actions on data contained
 * in arrays and lists, such as finding extreme values, sorting and splitting
 * values into scientific notation.
 *
 */
public class JPlotUtil {

  /**
   * Returns the log base 10 of a double value.
   *
   * @param value the value to take the log of
   */
  public static double log10(double value) {
    // Computed as a quotient of natural logs, so an exact power of ten can come out one bit short;
    // 1000 may give 2.9999999999999996 rather than 3. Zero gives negative infinity and negative
    // values give NaN.
    return Math.log(value)/Math.log(10);
  }

  /**
   * Get the maximum value in a List object.
   * Non-number elements are ignored
   *
   * @param data a data set used to find a maximum value
   * @param start The position of the data to start the search from.
   * @param end The position of the data to stop the search at.
   * @return The maximum value in the data set.
   * @exception IndexOutOfBoundsException thrown if the index is out of bounds
   * @exception IllegalArgumentException thrown if start > end
   */
  public static double getMaxValue(List data, int start, int end)
      throws IndexOutOfBoundsException, IllegalArgumentException {
    // Bounds are tested before order. An empty list (end of -1) passes this test and is then
    // rejected by the start > end check with IllegalArgumentException.
    if(start < 0 || end >= data.size()) {
      throw new IndexOutOfBoundsException();
    }
    if(start > end) {
      throw new IllegalArgumentException();
    }
    // Seeded with the most negative finite double, not Double.MIN_VALUE, which is the smallest
    // positive one. A range holding no Number returns this seed.
    double max = -Double.MAX_VALUE;
    Object x;
    for(int i = start; i <= end; i++) {
      x = data.get(i);
      // Non-Number elements, null included, are skipped. NaN never compares greater than max, so
      // it is skipped as well.
      if(x instanceof Number) {
        max = (max < ((Number)x).doubleValue()) ? ((Number)x).doubleValue() : max;
      }
    }
    return max;
  }

  /**
   * Returns the maximum element found in the Object data.
   *
   * @param data either an int[], double[] or List object
   * @exception IndexOutOfBoundsException if the data is empty
   * @exception IllegalArgumentException if the data is not an int[], double[] or List
   */
  public static double getMaxValue(Object data)
      throws IndexOutOfBoundsException, IllegalArgumentException {
    if (data instanceof int[]) return getMaxValue( (int[]) data);
    if (data instanceof double[]) return getMaxValue( (double[]) data);
    if (data instanceof List) return getMaxValue( (List) data);
    // A null argument is not an instance of any of these types, so it also ends here.
    throw new IllegalArgumentException();
  }

  /**
   * Returns the maximum element found in the Object data.
   *
   * @param data either an int[], double[] or List object
   * @param start The position of the data to start the search from.
   * @param end The position of the data to stop the search at.
   * @exception IndexOutOfBoundsException if end is beyond the length of the array
   * @exception IllegalArgumentException if the data is not an int[], double[] or List
   */
  public static double getMaxValue(Object data, int start, int end) throws
      IllegalArgumentException {
    // Bounds errors still come from the typed overloads as IndexOutOfBoundsException, which is
    // unchecked, although only IllegalArgumentException is declared.
    if (data instanceof int[]) return getMaxValue( (int[]) data, start, end);
    if (data instanceof double[]) return getMaxValue( (double[]) data, start, end);
    if (data instanceof List) return getMaxValue( (List) data, start, end);
    throw new IllegalArgumentException();
  }

  /**
   * Get the maximum value in a List object.
   * Non-number elements are ignored
   *
   * @param data a data set used to find a maximum value
   * @return The maximum value in the data set.
   */
  public static double getMaxValue(List data) {
    return getMaxValue(data, 0, data.size()-1);
  }

  /**
   * Get the maximum value of an integer array.
   *
   * @param data a data set used to find a maximum value
   * @param start The position of the data to start the search from.
   * @param end The position of the data to stop the search at.
   * @return The maximum value in the data set.
   * @exception IndexOutOfBoundsException thrown if the index is out of bounds
   * @exception IllegalArgumentException thrown if start > end
   */
  public static int getMaxValue(int[] data, int start, int end) throws
      IndexOutOfBoundsException, IllegalArgumentException {
    if (start < 0 || end >= data.length)
      throw new IndexOutOfBoundsException();
    if (start > end)
      throw new IllegalArgumentException();
    int max = 0;
    if (data != null) {
      // Seeded from the first element in range rather than a constant, so a range of all negative
      // values returns its true maximum.
      max = data[start];
      for(int i=start;i<=end;i++) {
        max = (max < data[i]) ? data[i] : max;
      }
    } else {
      throw new IllegalArgumentException();
    }
    return max;
  }

  /**
   * Get the maximum value of an integer array.
   *
   * @param data a data set used to find a maximum value
   * @return The maximum value in the data set.
   */
  public static int getMaxValue(int[] data) {
    return getMaxValue(data, 0, data.length-1);
  }

  /**
   * Get the maximum value of a double array.
   *
   * @param data a data set used to find a maximum value
   * @param start The position of the data to start the search from.
   * @param end The position of the data to stop the search at.
   * @return The maximum value in the data set.
   * @exception IndexOutOfBoundsException thrown if the index is out of bounds
   * @exception IllegalArgumentException thrown if start > end
   */
  public static double getMaxValue(double[] data, int start, int end) throws
      IndexOutOfBoundsException, IllegalArgumentException {
    if (start < 0 || end >= data.length)
      throw new IndexOutOfBoundsException();
    if (start > end)
      throw new IllegalArgumentException();
    double max = 0;
    if (data != null) {
      // Seeded from data[start]. If that element is NaN the result stays NaN, because no
      // comparison with NaN is true. A NaN later in the range is skipped.
      max = data[start];
      for(int i=start;i<=end;i++) {
        max = (max < data[i]) ? data[i] : max;
      }
    } else {
      throw new IllegalArgumentException();
    }
    return max;
  }

  /**
   * Get the maximum value of a double array.
   *
   * @param data a data set used to find a maximum value
   * @return The maximum value in the data set.
   */
  public static double getMaxValue(double[] data) {
    return getMaxValue(data, 0, data.length-1);
  }

  /**
   * Get the minimum value in a List object.
   * Non-number elements are ignored
   *
   * @param data a data set used to find a minimum value
   * @param start The position of the data to start the search from.
   * @param end The position of the data to stop the search at.
   * @return The minimum value in the data set.
   * @exception IndexOutOfBoundsException thrown if the index is out of bounds
   * @exception IllegalArgumentException thrown if start > end
   */
  public static double getMinValue(List data, int start, int end)
      throws IndexOutOfBoundsException, IllegalArgumentException {
    if(start < 0 || end >= data.size()) {
      throw new IndexOutOfBoundsException();
    }
    if(start > end) {
      throw new IllegalArgumentException();
    }
    // Seeded with the largest finite double. A range holding no Number returns it unchanged.
    double min = Double.MAX_VALUE;
    Object x;
    for(int i = start; i <= end; i++) {
      x = data.get(i);
      if(x instanceof Number) {
        min = (min > ((Number)x).doubleValue()) ? ((Number)x).doubleValue() : min;
      }
    }
    return min;
  }

  /**
   * Returns the minimum element found in the Object data.
   *
   * @param data either an int[], double[] or List object
   * @exception IndexOutOfBoundsException if the data is empty
   * @exception IllegalArgumentException if the data is not an int[], double[] or List
   */
  public static double getMinValue(Object data)
      throws IndexOutOfBoundsException, IllegalArgumentException {
    // Explicit ranges give the same result as the one-argument overloads: an empty array or list
    // has end -1 and ends in IllegalArgumentException.
    if (data instanceof int[]) return getMinValue( (int[]) data, 0, ((int[])data).length-1);
    if (data instanceof double[]) return getMinValue( (double[]) data, 0, ((double[])data).length-1);
    if (data instanceof List) return getMinValue( (List) data, 0, ((List)data).size()-1);
    throw new IllegalArgumentException();
  }

  /**
   * Returns the minimum element found in the Object data.
   *
   * @param data either an int[], double[] or List object
   * @param start The position of the data to start the search from.
   * @param end The position of the data to stop the search at.
   * @exception IndexOutOfBoundsException if end is beyond the length of the array
   * @exception IllegalArgumentException if the data is not an int[], double[] or List
   */
  public static double getMinValue(Object data, int start, int end)
      throws IndexOutOfBoundsException, IllegalArgumentException {
    if (data instanceof int[]) return getMinValue( (int[]) data, start, end);
    if (data instanceof double[]) return getMinValue( (double[]) data, start, end);
    if (data instanceof List) return getMinValue( (List) data, start, end);
    throw new IllegalArgumentException();
  }

  /**
   * Get the minimum value of an integer array.
   *
   * @param data a data set used to find a minimum value
   * @param start The position of the data to start the search from.
   * @param end The position of the data to stop the search at.
   * @return The minimum value in the data set.
   * @exception IndexOutOfBoundsException thrown if the index is out of bounds
   * @exception IllegalArgumentException thrown if start > end
   */
  public static int getMinValue(int[] data, int start, int end) throws
      IndexOutOfBoundsException, IllegalArgumentException {
    if (start < 0 || end >= data.length)
      throw new IndexOutOfBoundsException();
    if (start > end)
      throw new IllegalArgumentException();
    int min = 0;
    if (data != null) {
      // Seeded from data[start], so the result is always an element of the range.
      min = data[start];
      for(int i=start;i<=end;i++) {
        min = (min > data[i]) ? data[i] : min;
      }
    } else {
      throw new IllegalArgumentException();
    }
    return min;
  }

  /**
   * Get the minimum value of an integer array.
   *
   * @param data a data set used to find a minimum value
   * @return The minimum value in the data set.
   */
  public static int getMinValue(int[] data) {
    return getMinValue(data, 0, data.length-1);
  }

  /**
   * Get the minimum value of a double array.
   *
   * @param data a data set used to find a minimum value
   * @param start The position of the data to start the search from.
   * @param end The position of the data to stop the search at.
   * @return The minimum value in the data set.
   * @exception IndexOutOfBoundsException thrown if the index is out of bounds
   * @exception IllegalArgumentException thrown if start > end
   */
  public static double getMinValue(double[] data, int start, int end) throws
      IndexOutOfBoundsException, IllegalArgumentException {
    if (start < 0 || end >= data.length)
      throw new IndexOutOfBoundsException();
    if (start > end)
      throw new IllegalArgumentException();
    double min = 0.0;
    if (data != null) {
      // As with the maximum, a NaN at data[start] makes the result NaN, and a NaN elsewhere is
      // skipped.
      min = data[start];
      for(int i=start;i<=end;i++) {
        min = (min > data[i]) ? data[i] : min;
      }
    } else {
      throw new IllegalArgumentException();
    }
    return min;
  }

  /**
   * Get the minimum value of a double array.
   *
   * @param data a data set used to find a minimum value
   * @return The minimum value in the data set.
   */
  public static double getMinValue(double[] data) {
    return getMinValue(data, 0, data.length-1);
  }

  /**
   * Get the exponent used to write a value in scientific notation.
   * The value is formatted with mantissaRange digits before the decimal
   * point and two digits after it, and the exponent of the result is returned.
   *
   * @param value The value to get the exponent of.
   * @param mantissaRange The number of digits before the decimal in the
   * mantissa.
   * @exception IllegalArgumentException thrown if mantissaRange < 1
   */
  public static int getScientificPower(double value, int mantissaRange) throws
      IllegalArgumentException {
    if(mantissaRange < 1) {
      throw new IllegalArgumentException();
    }
    String formatStr = "";
    int sciPower;
    // Builds mantissaRange zeros followed by ".00E0", so mantissaRange 2 gives "00.00E0". Because
    // the minimum and maximum integer digits are equal, DecimalFormat shifts the exponent until
    // the mantissa has exactly that many integer digits.
    for(int i = 0; i < mantissaRange; i++) {
      formatStr = formatStr + "0";
    }
    formatStr += ".00E0";
    DecimalFormat format = new DecimalFormat(formatStr, new DecimalFormatSymbols(Locale.US));
    // Example: 1234 formats as "1.23E3" with range 1 and as "12.34E2" with range 2, giving a power
    // of 3 or 2.
    String str = format.format(value);
    // The exponent is everything after the E, and parseInt accepts the sign of powers such as E-3.
    // A value that formats with no E, such as NaN, leaves the whole string here, and parseInt then
    // throws NumberFormatException.
    sciPower = Integer.parseInt(str.substring(str.indexOf("E")+1));
    return sciPower;
  }

  /**
   * Get the mantissa of a value as expressed in scientific notation.
   * The value is formatted with range digits before the decimal point and
   * two digits after it.
   *
   * @param value The value to get the mantissa of.
   * @param range The number of digits before the decimal in the
   * mantissa.
   * @exception IllegalArgumentException thrown if range < 1
   */
  public static double getScientificMantissa(double value, int range) throws
      IllegalArgumentException {
    if(range < 1) {
      throw new IllegalArgumentException();
    }
    String formatStr = "";
    double sciMantissa;
    for(int i = 0; i < range; i++) {
      formatStr = formatStr + "0";
    }
    formatStr += ".00E0";
    DecimalFormat format = new DecimalFormat(formatStr, new DecimalFormatSymbols(Locale.US));
    String str = format.format(value);
    // Uses the same pattern as getScientificPower, so the mantissa and the power come from one
    // rounding. For 1234 with range 1 they are 1.23 and 3, and 1.23 * 10^3 is 1230, not 1234.
    sciMantissa = Double.parseDouble(str.substring(0, str.indexOf("E")));
    return sciMantissa;
  }

  /**
   * Performs a quicksort on <code>data[]</code>.
   *
   * @param data the data to be sorted
   */
  public static int[] quicksortMinToMax(int[] data) throws
      IndexOutOfBoundsException, IllegalArgumentException {
    // An empty array gives last -1, so nothing is sorted and the same array is returned.
    return quicksortMinToMax(data, 0, data.length-1);
  }

  /**
   * Performs a quicksort on a subarray of <code>data[]</code>.
   *
   * @param data the data to be sorted
   * @param first the smallest index of the subarray
   * @param last the greatest index of the subarray
   * @exception IndexOutOfBoundsException thrown if first or last are out of
   * bounds
   */
   public static int[] quicksortMinToMax(int[] data, int first, int last) throws
       IndexOutOfBoundsException, IllegalArgumentException {
     if (data == null)
       return null;
     if (first < 0 || last >= data.length)
       throw new IndexOutOfBoundsException();
     // The data is sorted in place and the same array is returned. The pivot is data[first], and
     // taking it leaves a vacancy at first that partition moves around; the pivot is written into
     // the final vacancy.
     while (first < last) {
       int pivot = data[first];
       int splitPoint = partition(data, pivot, first, last);
       data[splitPoint] = pivot;
       // Because the first element is the pivot, already sorted input splits one-sided every time;
       // only the smaller side is recursed on and the larger is looped on, so depth stays bounded.
       if (splitPoint - first < last - splitPoint) {
         quicksortMinToMax(data, first, splitPoint-1);
         first = splitPoint+1;
       } else {
         quicksortMinToMax(data, splitPoint+1, last);
         last = splitPoint-1;
       }
     }
     return data;
   }

   /**
    * Fills the vacancy alternately. From the high end, an element smaller than pivot moves down
    * into it; then, from the low end, an element >= pivot moves up into the new vacancy. Values
    * equal to pivot therefore end on the right. Returns the last vacancy. For [3,5,1], 1 moves to
    * index 0 and 5 to index 2, and the pivot 3 lands at index 1.
    */
   private static int partition(int[] E, int pivot, int first, int last) {
     int low = first;
     int high = last;
     while (low < high) {
       int highVac = extendLargeRegion(E, pivot, low, high);
       int lowVac = extendSmallRegion(E, pivot, low+1, highVac);
       low = lowVac;
       high = highVac-1;
     }
     return low;
   }

   /**
    * Scans down from high, stopping above lowVac, for an element < pivot, copies it into the
    * vacancy and returns its index as the new vacancy. If none is found it returns lowVac, and
    * partition then stops.
    */
   private static int extendLargeRegion(int[] E, int pivot,
                                      int lowVac, int high) {
     int highVac = lowVac;
     int curr;
     for(curr = high; curr > lowVac; curr--) {
         if (E[curr] < pivot) {
           E[lowVac] = E[curr];
           highVac = curr;
           break;
         }
     }
     return highVac;
   }

   /**
    * Scans up from low to just below highVac for an element >= pivot and moves it into that
    * vacancy. It returns that element's index, or highVac when none is found, which ends
    * partition.
    */
   private static int extendSmallRegion(int[] E, int pivot,
                                      int low, int highVac) {
     int lowVac = highVac;
     int curr;
     for(curr = low; curr <highVac; curr++) {
        if (E[curr] >= pivot) {
          E[highVac] = E[curr];
          lowVac = curr;
          break;
        }
     }
     return lowVac;
   }

   /**
    * Performs a quicksort on <code>data[]</code>.
    *
    * @param data the data to be sorted
    */
   public static double[] quicksortMinToMax(double[] data) throws
       IndexOutOfBoundsException, IllegalArgumentException {
     return quicksortMinToMax(data, 0, data.length-1);
   }

   /**
    * Performs a quicksort on a subarray of <code>data[]</code>.
    *
    * @param data the data to be sorted
    * @param first the smallest index of the subarray
    * @param last the greatest index of the subarray
    * @exception IndexOutOfBoundsException thrown if first or last are out of
    * bounds
    */
    public static double[] quicksortMinToMax(double[] data, int first, int last) throws
        IndexOutOfBoundsException, IllegalArgumentException {
      if (data == null)
        return null;
      if (first < 0 || last >= data.length)
        throw new IndexOutOfBoundsException();
      while (first < last) {
        double pivot = data[first];
        int splitPoint = partition(data, pivot, first, last);
        data[splitPoint] = pivot;
        if (splitPoint - first < last - splitPoint) {
          quicksortMinToMax(data, first, splitPoint-1);
          first = splitPoint+1;
        } else {
          quicksortMinToMax(data, splitPoint+1, last);
          last = splitPoint-1;
        }
      }
      return data;
    }

    /**
     * Same vacancy scheme as the int partition, using double comparisons.
     */
    private static int partition(double[] E, double pivot, int first, int last) {
      int low = first;
      int high = last;
      while (low < high) {
        int highVac = extendLargeRegion(E, pivot, low, high);
        int lowVac = extendSmallRegion(E, pivot, low+1, highVac);
        low = lowVac;
        high = highVac-1;
      }
      return low;
    }

    private static int extendLargeRegion(double[] E, double pivot,
                                       int lowVac, int high) {
      int highVac = lowVac;
      int curr;
      for(curr = high; curr > lowVac; curr--) {
          if (E[curr] < pivot) {
            E[lowVac] = E[curr];
            highVac = curr;
            break;
          }
      }
      return highVac;
    }

    private static int extendSmallRegion(double[] E, double pivot,
                                       int low, int highVac) {
      int lowVac = highVac;
      int curr;
      for(curr = low; curr <highVac; curr++) {
         if (E[curr] >= pivot) {
           E[highVac] = E[curr];
           lowVac = curr;
           break;
         }
      }
      return lowVac;
    }

    /**
     * Performs a quicksort on <code>data[]</code>.
     *
     * The elements of the list are expected to be numbers; non-number
     * elements cause a ClassCastException.
     *
     * @param data the data to be sorted
     */
    public static List quicksortMinToMax(List data) throws
        IndexOutOfBoundsException, IllegalArgumentException {
      return quicksortMinToMax(data, 0, data.size()-1);
    }

    /**
     * Performs a quicksort on a sublist of <code>data[]</code>.
     *
     * The elements of the list are expected to be numbers; non-number
     * elements cause a ClassCastException.
     *
     * @param data the data to be sorted
     * @param first the smallest index of the subarray
     * @param last the greatest index of the subarray
     * @exception IndexOutOfBoundsException thrown if first or last are out of
     * bounds
     */
     public static List quicksortMinToMax(List data, int first, int last) throws
         IndexOutOfBoundsException, IllegalArgumentException {
       if (data == null)
         return null;
       if (first < 0 || last >= data.size())
         throw new IndexOutOfBoundsException();
       while (first < last) {
         // The pivot Number object itself is written back, so each element keeps its own type;
         // only the comparisons use doubleValue. Non-Number elements throw ClassCastException,
         // null elements throw NullPointerException, and the list must support set.
         Number pivotElement = (Number)data.get(first);
         double pivot = pivotElement.doubleValue();
         int splitPoint = partition(data, pivot, first, last);
         data.set(splitPoint, pivotElement);
         if (splitPoint - first < last - splitPoint) {
           quicksortMinToMax(data, first, splitPoint-1);
           first = splitPoint+1;
         } else {
           quicksortMinToMax(data, splitPoint+1, last);
           last = splitPoint-1;
         }
       }
       return data;
     }

     private static int partition(List E, double pivot, int first, int last) {
       int low = first;
       int high = last;
       while (low < high) {
         int highVac = extendLargeRegion(E, pivot, low, high);
         int lowVac = extendSmallRegion(E, pivot, low+1, highVac);
         low = lowVac;
         high = highVac-1;
       }
       return low;
     }

     private static int extendLargeRegion(List E, double pivot,
                                        int lowVac, int high) {
       int highVac = lowVac;
       int curr;
       for(curr = high; curr > lowVac; curr--) {
           // Compared by doubleValue, so mixed Number types sort together by value. Long values
           // above 2^53 can compare equal after conversion.
           if (((Number)E.get(curr)).doubleValue() < pivot) {
             E.set(lowVac, E.get(curr));
             highVac = curr;
             break;
           }
       }
       return highVac;
     }

     private static int extendSmallRegion(List E, double pivot,
                                        int low, int highVac) {
       int lowVac = highVac;
       int curr;
       for(curr = low; curr <highVac; curr++) {
          if (((Number)E.get(curr)).doubleValue() >= pivot) {
            E.set(highVac, E.get(curr));
            lowVac = curr;
            break;
          }
       }
       return lowVac;
     }

}
