package fenlenor.plot;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 *  Superclass of the x and y axes of a plot. It holds the options of an axis
 *  and finds its scale: the minimum, the maximum, the step between major
 *  tickmarks, their values and their labels.
 *
 * @see fenlenor.plot.JAxisX
 * @see fenlenor.plot.JAxisY
 */
public abstract class JAxis extends ElementInPlot {
    protected JPlot plot;
    protected Graphics2D g2;
    protected String name;
    protected Line2D line;

    /** Ends of the axis line in the plot, and its length in pixels. */
    protected int x1, y1, x2, y2;
    protected int length, preLength;

    /** Scale: 0 linear, 1 natural logarithm, 2 logarithm base 10. */
    protected int scaleType;
    protected double min, max, step;
    protected boolean autoScale;
    protected boolean fixedMinOn, fixedMaxOn;
    protected double fixedMin, fixedMax;

    /** Tickmark options: 0 none, 1 outside, 2 inside, 3 across the axis. */
    protected int majorTickmarksOption, minorTickmarksOption;
    protected int majorTickmarksSize, minorTickmarksSize;
    protected int numOfMinorTickmarks;
    protected double[] majorTickmarksArray;
    protected String[] majorTickmarksLabel;

    protected Color fg, nameColor;
    protected Font labelsFont, nameFont;
    protected int labelsDirection, nameDirection;
    protected int spaceLabelsAndAxis, spaceNameAndAxis;
    protected double nameRelativePos;
    protected int pattern, size;

    protected boolean axisOn, setAsBase, showLabelsOn, showNameOn;
    /** Whether the axis crosses the other axis at posAtAnotherAxis. */
    protected boolean changedPosOn;
    protected double posAtAnotherAxis;
    protected boolean optionChangedFlag;
/**
 *  Constructs a new axis.
 *
 * @param  plot  the <code>JPlot</code> at which the axis is.
 * @param  name  the name of the axis.
 */
    public JAxis(JPlot plot, String name) {
        this.plot = plot;
        this.name = name;
        min = 0;
        max = 1;
        step = 0.2;
        autoScale = true;
        majorTickmarksOption = 1;
        minorTickmarksOption = 0;
        majorTickmarksSize = 6;
        minorTickmarksSize = 3;
        numOfMinorTickmarks = 4;
        fg = Color.black;
        nameColor = Color.black;
        labelsFont = new Font("Arial", Font.PLAIN, 11);
        nameFont = new Font("Arial", Font.BOLD, 12);
        spaceLabelsAndAxis = 8;
        spaceNameAndAxis = 30;
        nameRelativePos = 0.5;
        size = 1;
        axisOn = true;
        showLabelsOn = true;
        showNameOn = true;
        // The first update finds the scale whatever the data.
        optionChangedFlag = true;
    }

    protected abstract void findValueRegion();

    public abstract double getPos(double value);

    protected abstract void repaint();

    public abstract void update() throws IllegalArgumentException;
/**
 *  Finds the minimum, the maximum and a readable step (1, 2 or 5 times a power
 *  of ten) from the values of the data, then the major tickmarks and their
 *  labels. Fixed limits are kept as they are; other limits are widened to a
 *  multiple of the step. Without values the range is 0 to 1, and a range of a
 *  single value is widened around it.
 */
    protected synchronized void findProperScale() {
        if (autoScale) {
            findValueRegion();
            // Empty data leave an inverted or infinite range.
            if (!(min <= max) || Double.isInfinite(min) || Double.isInfinite(max)) {
                min = 0;
                max = 1;
            }
            if (fixedMinOn) {
                min = fixedMin;
            }
            if (fixedMaxOn) {
                max = fixedMax;
            }
            if (max <= min) {
                // A tenth of the value on each side, or 1 around zero.
                double d = (min == 0) ? 1 : Math.abs(min) / 10;
                if (fixedMaxOn) {
                    min = max - d;
                } else if (fixedMinOn) {
                    max = min + d;
                } else {
                    min -= d;
                    max += d;
                }
            }
            // About one major tickmark every 60 pixels, and at least two steps.
            int steps = Math.max(2, length / 60);
            double rough = (max - min) / steps;
            double power = Math.pow(10, Math.floor(JPlotUtil.log10(rough)));
            double mantissa = rough / power;
            step = (mantissa <= 1 ? 1 : mantissa <= 2 ? 2 : mantissa <= 5 ? 5 : 10) * power;
            if (!fixedMinOn) {
                min = Math.floor(min / step + 1e-9) * step;
            }
            if (!fixedMaxOn) {
                max = Math.ceil(max / step - 1e-9) * step;
            }
        }
        double first = Math.ceil(min / step - 1e-9) * step;
        int num = (int) Math.floor((max - first) / step + 1e-9) + 1;
        // Labels show as many decimals as the step needs: 0 for 10, 1 for 0.5, 2 for 0.05.
        int decimals = Math.max(0, (int) -Math.floor(JPlotUtil.log10(step) + 1e-9));
        majorTickmarksArray = new double[num];
        majorTickmarksLabel = new String[num];
        for (int i = 0; i < num; i++) {
            majorTickmarksArray[i] = first + i * step;
            majorTickmarksLabel[i] = new BigDecimal(majorTickmarksArray[i])
                    .setScale(decimals, RoundingMode.HALF_UP).toPlainString();
        }
    }

    public synchronized int getLength() {
        return length;
    }

    public synchronized double[] getMajorTickmarksValue() {
        return majorTickmarksArray;
    }

    public synchronized int getMinorTickmarksOption() {
        return minorTickmarksOption;
    }

    public synchronized int getNumOfMinorTickmarks() {
        return numOfMinorTickmarks;
    }

    public synchronized double getStep() {
        return step;
    }

    public synchronized int getX2() {
        return x2;
    }

    public synchronized int getY1() {
        return y1;
    }

    public synchronized int getY2() {
        return y2;
    }

    public synchronized boolean isSetAsBase() {
        return setAsBase;
    }

    protected synchronized void setGraphics(Graphics2D g2) {
        this.g2 = g2;
    }
}
