/*
 * Renders plot components without a display into 500 by 400 images and judges them by pixel
 * counts. Blue curve pixels and dark axis or label pixels are counted in regions taken from the
 * axes' own coordinates, and checkScale tests tick spacing and labels. Tests cover a density event
 * sent to JDistribution, a later event that replaces it, and scaling over several ranges. They
 * also cover empty and single-point data, sorting of presorted arrays, number parts under a
 * comma-decimal locale, and the two fill patterns.
 */
package fenlenor.plot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fenlenor.analysis.JDistribution;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.Locale;

import org.junit.Test;

public class PlotTest {
    static {
        // Set in the static initializer so it is in place before any test paints.
        System.setProperty("java.awt.headless", "true");
    }

    static BufferedImage paint(javax.swing.JComponent c) {
        // Size and layout come first, because the component paints at its current bounds; the
        // image has the same 500 by 400 size.
        c.setSize(500, 400);
        c.doLayout();
        BufferedImage image = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        c.paint(g);
        g.dispose();
        return image;
    }

    /** Counts pixels of the rectangle that pass the test. */
    static int count(BufferedImage image, int x1, int y1, int x2, int y2, boolean blue) {
        int n = 0;
        for (int x = x1; x < x2; x++) {
            for (int y = y1; y < y2; y++) {
                Color c = new Color(image.getRGB(x, y));
                // Blue means a strong blue channel with red and green under 100; dark means all
                // three channels under 100, which covers black lines and text.
                boolean isBlue = c.getBlue() > 150 && c.getRed() < 100 && c.getGreen() < 100;
                boolean isDark = c.getRed() < 100 && c.getGreen() < 100 && c.getBlue() < 100;
                if (blue ? isBlue : isDark) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Ticks cover [lo, hi] with a step of 1, 2 or 5 times a power of ten, labelled by value. */
    static void checkScale(JAxis axis, double lo, double hi) {
        double[] ticks = axis.getMajorTickmarksValue();
        assertTrue(ticks.length >= 3 && ticks.length <= 12);
        // The axis range must contain the data and have positive width.
        assertTrue(axis.min <= lo && axis.max >= hi && axis.min < axis.max);
        // The first and last ticks must lie within one step of the data bounds.
        assertTrue(ticks[0] <= lo + axis.step && ticks[ticks.length - 1] >= hi - axis.step);
        // Dividing the step by its power of ten leaves a mantissa in [1, 10); the 1e-9 guards
        // against log10 rounding just below an exact power. For example, step 0.2 gives 10^-1 and
        // mantissa 2.
        double mantissa = axis.step / Math.pow(10, Math.floor(Math.log10(axis.step) + 1e-9));
        assertTrue(Math.abs(mantissa - 1) < 1e-6 || Math.abs(mantissa - 2) < 1e-6
                || Math.abs(mantissa - 5) < 1e-6);
        for (int i = 0; i < ticks.length; i++) {
            // Each label must parse back to its tick value within a millionth of a step.
            assertEquals(ticks[i], Double.parseDouble(axis.majorTickmarksLabel[i]), axis.step * 1e-6);
        }
    }

    @Test
    public void distributionDrawsCurveAndAxes() {
        JDistribution jd = new JDistribution();
        double[][] density = new double[2][40];
        for (int i = 0; i < 40; i++) {
            // The 40 x values run evenly from -2.5 to 3.0, and a Gaussian height peaks at 1000 at
            // x = 0. The lowest height is 1000 e^-4.5, at x = 3.0.
            density[0][i] = -2.5 + i * 5.5 / 39;
            density[1][i] = 1000 * Math.exp(-density[0][i] * density[0][i] / 2);
        }
        // The event's new value is the array of two rows, x values then y values.
        jd.propertyChange(new PropertyChangeEvent(this, "D", null, density));
        JPlot plot = jd.getPlot();
        BufferedImage image = paint(jd);
        JAxis x = plot.getXAxis(), y = plot.getYAxis();
        // The curve inside the plot area, the axis lines and the labels under the x axis.
        assertTrue(count(image, x.x1 + 2, y.y2, x.x2, x.y1 - 2, true) > 300);
        assertTrue(count(image, x.x1, x.y1, x.x2, x.y1 + 1, false) > 400);
        assertTrue(count(image, y.x1, y.y2, y.x1 + 1, y.y1, false) > 300);
        // The tick labels lie in a band 8 to 25 pixels below the x axis, widened by 10 pixels on
        // each side.
        assertTrue(count(image, x.x1 - 10, x.y1 + 8, x.x2 + 10, x.y1 + 25, false) > 50);
        checkScale(x, -2.5, 3.0);
        checkScale(y, 1000 * Math.exp(-4.5), 1000);

        // A later event replaces the curve and rescales the axes.
        density[0] = new double[] {10, 20, 30, 40};
        density[1] = new double[] {1, 5, 3, 2};
        jd.propertyChange(new PropertyChangeEvent(this, "D", null, density));
        paint(jd);
        assertEquals(1, plot.getData().getSize());
        checkScale(x, 10, 40);
        checkScale(y, 1, 5);
    }

    @Test
    public void scaleOfRanges() {
        // The ranges are a fraction, a range crossing zero, a tiny range, and a range from zero
        // spanning seven decades.
        double[][] ranges = {{0.13, 0.87}, {-1234, 5678}, {1e-6, 3e-6}, {0, 1e7}};
        for (double[] range : ranges) {
            JPlot plot = new JPlot();
            plot.addData(range, range);
            // The plot is sized and its x axis updated directly, without painting, before the
            // scale is read.
            plot.setSize(500, 400);
            plot.getXAxis().update();
            checkScale(plot.getXAxis(), range[0], range[1]);
        }
    }

    @Test
    public void quicksortOfSortedInputAndCommaLocale() {
        // Inputs of 30000 elements that are already ordered, the ints descending and the doubles
        // ascending; both must end up ascending.
        int[] a = new int[30000];
        double[] b = new double[30000];
        for (int i = 0; i < a.length; i++) {
            a[i] = a.length - i;
            b[i] = i;
        }
        JPlotUtil.quicksortMinToMax(a);
        JPlotUtil.quicksortMinToMax(b);
        for (int i = 1; i < a.length; i++) {
            assertTrue(a[i - 1] <= a[i] && b[i - 1] <= b[i]);
        }
        Locale old = Locale.getDefault();
        // Swedish formatting uses a comma as the decimal separator, and mantissa and power must
        // still come out as numbers: 1234 gives 1.23 and 3.
        Locale.setDefault(Locale.forLanguageTag("sv-SE"));
        try {
            assertEquals(1.23, JPlotUtil.getScientificMantissa(1234, 1), 1e-12);
            assertEquals(3, JPlotUtil.getScientificPower(1234, 1));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void noFilledPatternLeavesTheShapeUnfilled() {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.blue);
        JFilledPattern.setFirstFgColor(Color.blue);
        // The Graphics colour is already blue, so any pixel painted by NO_FILLED_PATTERN would be
        // counted. None may be, while ONE_COLOR fills all 400.
        JFilledPattern.fill(g, JFilledPattern.NO_FILLED_PATTERN, new Rectangle(20, 20));
        assertEquals(0, count(image, 0, 0, 20, 20, true));
        JFilledPattern.fill(g, JFilledPattern.ONE_COLOR, new Rectangle(20, 20));
        assertEquals(400, count(image, 0, 0, 20, 20, true));
        g.dispose();
    }

    @Test
    public void emptyAndSingleValuedData() {
        JPlot plot = new JPlot();
        // With no data, painting still leaves an x axis covering 0 to 1.
        paint(plot);
        checkScale(plot.getXAxis(), 0, 1);
        plot.addData(new double[] {5}, new double[] {0});
        paint(plot);
        // A single point must still give each axis a range with min below and max above the value.
        checkScale(plot.getXAxis(), 5, 5);
        checkScale(plot.getYAxis(), 0, 0);
        assertTrue(plot.getXAxis().min < 5 && plot.getXAxis().max > 5);
        assertTrue(plot.getYAxis().min < 0 && plot.getYAxis().max > 0);
    }
}
