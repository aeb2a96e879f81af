package fenlenor.util;

import java.util.Arrays;

/**
 * In-place ascending sorts.
 */
public class QSort {

	public static void sort(double[] a) {
		Arrays.sort(a);
	}

	/** Sorts a[first..last], last inclusive. */
	public static void sort(double[] a, int first, int last) {
		Arrays.sort(a, first, last + 1);
	}

	public static void sort(int[] a) {
		Arrays.sort(a);
	}
}
