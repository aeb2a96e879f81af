package fenlenor.plot;

import java.util.Vector;

/**
 *  The data sets of a plot. A data set holds either values alone, placed at
 *  equal steps along the x axis, or x and y values (a two-dimension plot).
 *  Data sets have no names, labels or variances of their own.
 *
 * @see fenlenor.plot.JPlot
 */
public class JPlotData {
    protected Vector<double[]> xs = new Vector<double[]>();
    /** The values of each data set, or its y values in a two-dimension plot. */
    protected Vector<double[]> values = new Vector<double[]>();
    protected boolean dataChanged;
/**
 *  Adds a data set. With x not <code>null</code> the plot is a two-dimension
 *  plot.
 *
 * @param  x  the x values, or <code>null</code>.
 * @param  y  the y values, as many as the x values.
 */
    public synchronized void add(double[] x, double[] y) {
        xs.add(x);
        values.add(y);
        dataChanged = true;
    }
/**
 *  Replaces the data set at the given index.
 *
 * @param  index  the index of the data set.
 * @param  x      the x values, or <code>null</code>.
 * @param  y      the y values.
 * @throws IndexOutOfBoundsException if no data set has this index.
 */
    public synchronized void set(int index, double[] x, double[] y)
            throws IndexOutOfBoundsException {
        xs.set(index, x);
        values.set(index, y);
        dataChanged = true;
    }

    public synchronized boolean isEmpty() {
        return getSize() == 0 || getLength() == 0;
    }
/**
 *  Returns <code>true</code> if the data have changed since the plot was last
 *  painted.
 */
    public synchronized boolean isDataChanged() {
        return dataChanged;
    }

    public synchronized void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    public synchronized boolean isTwoDimensionPlot() {
        return !xs.isEmpty() && xs.get(0) != null;
    }

    public synchronized boolean isLabelsEmpty() {
        return true;
    }
/**
 *  Returns the number of data sets.
 */
    public synchronized int getSize() {
        return values.size();
    }
/**
 *  Returns the number of values of the shortest data set, 0 without data.
 */
    public synchronized int getLength() {
        if (values.isEmpty()) {
            return 0;
        }
        int length = Integer.MAX_VALUE;
        for (int i = 0; i < values.size(); i++) {
            length = Math.min(length, values.get(i).length);
        }
        return length;
    }
/**
 *  Returns the name of a data set: the empty string, as data sets have no names.
 */
    public synchronized String getName(int index) {
        return "";
    }
/**
 *  Returns the label of a value: the empty string, as values have no labels.
 */
    public synchronized String getLabel(int index, int position) {
        return "";
    }
/**
 *  Returns a value: a <code>Double</code>, or in a two-dimension plot a
 *  <code>double[]</code> holding x and y.
 *
 * @param  index     the index of the data set.
 * @param  position  the index of the value in the data set.
 */
    public synchronized Object getValue(int index, int position) {
        if (isTwoDimensionPlot()) {
            return new double[] {xs.get(index)[position], values.get(index)[position]};
        }
        return Double.valueOf(values.get(index)[position]);
    }
/**
 *  Values have no variances, so this always throws.
 *
 * @throws IllegalStateException always.
 */
    public synchronized double getVarLeft(int index, int position) {
        throw new IllegalStateException("The data have no variances.");
    }
/**
 *  Values have no variances, so this always throws.
 *
 * @throws IllegalStateException always.
 */
    public synchronized double getVarRight(int index, int position) {
        throw new IllegalStateException("The data have no variances.");
    }
/**
 *  Returns the stacked values: entry [i][j] is the sum of value j of the data
 *  sets 0 to i.
 */
    public synchronized double[][] getStackedData() {
        int size = getSize();
        int length = getLength();
        double[][] stacked = new double[size][length];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < length; j++) {
                stacked[i][j] = values.get(i)[j] + (i > 0 ? stacked[i - 1][j] : 0);
            }
        }
        return stacked;
    }

    public synchronized double getStackedValue(int index, int position) {
        return getStackedData()[index][position];
    }

    public synchronized double getMax() {
        return max(values.toArray(new double[0][]), false);
    }

    public synchronized double getMin() {
        return max(values.toArray(new double[0][]), true);
    }

    public synchronized double getMaxX() {
        return max(xs.toArray(new double[0][]), false);
    }

    public synchronized double getMinX() {
        return max(xs.toArray(new double[0][]), true);
    }

    public synchronized double getMaxY() {
        return getMax();
    }

    public synchronized double getMinY() {
        return getMin();
    }

    public synchronized double getMaxStacked() {
        return max(getStackedData(), false);
    }

    public synchronized double getMinStacked() {
        return max(getStackedData(), true);
    }
/**
 *  Returns the maximum, or the minimum, of the first getLength() entries of the
 *  arrays. Without any, the maximum is negative infinity and the minimum
 *  positive infinity.
 */
    private double max(double[][] arrays, boolean minimum) {
        int length = getLength();
        double result = minimum ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
        for (int i = 0; i < arrays.length; i++) {
            for (int j = 0; j < length; j++) {
                double value = arrays[i][j];
                result = minimum ? Math.min(result, value) : Math.max(result, value);
            }
        }
        return result;
    }
}
