package fenlenor.plot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

/**
 *  Class representing the x axis of the plot.
 *
 * @see fenlenor.plot.JAxisY
 */
public class JAxisX extends JAxis {
/**
 *  Constructs a new <code>JAxisX</code>.
 *
 * @param  plot  the <code>JPlot</code> at which the x axis is.
 */
    public JAxisX(JPlot plot) {
        this(plot, null);

    }
/**
 *  Constructs a new <code>JAxisX</code>.
 *
 * @param  plot  the <code>JPlot</code> at which the X axis is.
 * @param  name  the name of the X axis.
 */
    public JAxisX(JPlot plot, String name) {
        super(plot, name);
        labelsDirection = 0;
        nameDirection = 0;
    }
/**
 *  Returns <code>true</code> if the X and Y coordinates fall the X
 *  axis. Moreover, the X and Y are double-precision floating-point cordinates
 *  in the plot area which represent the real world values in the plot area.
 *
 * @param  X  the X coordinate in real world value in the plot area.
 * @param  Y  the Y coordinate in real world value in the plot area.
 * @return    <code>true</code> if the X and Y coordinates fall the X
 *      axis; <code>false</code> otherwise.
 */
    public synchronized boolean contains(double X, double Y) {
        // The hit tolerance is half the stroke width but never below 1, so a thin axis can still
        // be hit. For example, size 1 gives 0, which is raised to 1, and size 6 gives 3.
        int halfLineSize = (size / 2) >= 1 ? (size / 2) : 1;
        if (X >= this.x1 && X <= this.x2
                && Math.abs(Y - this.y1) <= halfLineSize) {
            return true;
        }
        return false;
    }
/**
 *  Draws the specified <code>String</code> at specified (x, y) location.
 *
 * @param  str         the string to be painted.
 * @param  x          the x coordinate of the baseline of the String.
 * @param  y          the y coordinate of the baseline of the String.
 * @param  parellel   <code>true</code> to draw parellel String; <code>false</code>
 *      to vertically draw String at angle 90 degree.
 */
    protected synchronized void drawString(String str, int x, int y,
            boolean parellel) {
        if (parellel) {
            g2.drawString(str, x, y);
        } else {
            AffineTransform oldTrans = g2.getTransform();
            AffineTransform trans = new AffineTransform();
            FontMetrics metric = g2.getFontMetrics();
            
            // Rotate 90 degrees about the top of the text at (x, y - ascent), then shift by half
            // of (width + ascent) to re-center the turned string on the intended point.
            trans.rotate(Math.toRadians(90), x, y - metric.getAscent());
            trans.translate(0,
                    -(metric.stringWidth(str) + metric.getAscent()) / 2);
            g2.transform(trans);
            g2.drawString(str, x, y);
            // Restore the saved transform so that only this one string is drawn rotated.
            g2.setTransform(oldTrans);

        }
    }
/**
 *  Find the maximum and minimum value for this axis according to plot option.
 */
    protected synchronized void findValueRegion() {
        JPlotData data = plot.getData();
        // A two-dimensional plot uses the X range of the data. Otherwise option 0 uses the plain
        // range, option 1 the stacked range, and any other option a fixed range of 0 to 1.
        if (data.isTwoDimensionPlot()) {
            this.max = data.getMaxX();
            this.min = data.getMinX();
        } else if (plot.getPlotOption() == 0) {
            this.max = data.getMax();
            this.min = data.getMin();
        } else if (plot.getPlotOption() == 1) {
            this.max = data.getMaxStacked();
            this.min = data.getMinStacked();
        } else {
            this.max = 1;
            this.min = 0;
        }
    }
/**
 *  Gets the position corresponding to this real value.
 *
 * @param  value  the real value in the axis.
 * @return        the position corresponding to real value.
 */
    public synchronized double getPos(double value) {
        double pos = 0;
        if (scaleType == 0) {
            // Linear case: with length 400, min 0 and max 10, the value 2.5 maps to 100 before the
            // margin is added.
            pos = (length * (value - min)) / (max - min);
        } else if (scaleType == 1) {
            // A value of zero or less has no logarithm, so it maps to -Double.MAX_VALUE, far off
            // to the left.
            pos = (value <= 0) ? (-Double.MAX_VALUE) : (length * (Math.log(value) - Math.log(min)))
                    / (Math.log(max) - Math.log(min));
        } else {
            pos = (value <= 0) ? (-Double.MAX_VALUE) : (length * 
                    (JPlotUtil.log10(value) - JPlotUtil.log10(this.min)))
                    / (JPlotUtil.log10(this.max) - JPlotUtil.log10(this.min));
        }
        // Positions are measured from the left margin, so with a left margin of 50, the value 2.5
        // above ends at 150.
        pos += plot.getMargin().left;
        return pos;
    }
 /**
  * Re-paints the axis.
  */
    protected synchronized void repaint() {
        if (plot == null || g2 == null || length <= 0) {
            return;
        }
        if (!axisOn) {
            return;
        }
        Stroke oldStroke = g2.getStroke();
        Color oldColor = g2.getColor();
        Font oldFont = g2.getFont();
        BasicStroke lineStroke = JLineType.getDash(pattern, size);
        g2.setStroke(lineStroke);
        g2.setColor(fg);
        line = new Line2D.Double(x1, y1, x2, y2);
        g2.draw(line);

        
        // A base axis draws only its line and no tickmarks, labels or name.
        if (setAsBase) {
            g2.setColor(oldColor);
            g2.setStroke(oldStroke);
            optionChangedFlag = false;
            return;
        }
        /************ paint major tickmarks *************/
                int tickmarksStart = 0;
        // Option 1 draws from the axis downward, option 2 above it, and option 3 centered on it.
        // Option 0 draws no major tickmarks.
        switch (majorTickmarksOption) {
            case 1:
                tickmarksStart = y1;
                break;
            case 2:
                tickmarksStart = y1 - majorTickmarksSize;
                break;
            case 3:
                tickmarksStart = y1 - majorTickmarksSize / 2;
                break;
        }
        if (majorTickmarksOption != 0) {
            for (int i = 0; i < majorTickmarksArray.length; i++) {
                int x = (int) getPos(majorTickmarksArray[i]);
                g2.draw(new Line2D.Double(x, tickmarksStart, x, tickmarksStart
                        + majorTickmarksSize));
            }
        }
        /************ paint minor tickmarks *************/
        switch (minorTickmarksOption) {
            case 1:
                tickmarksStart = y1;
                break;
            case 2:
                tickmarksStart = y1 - minorTickmarksSize;
                break;
            case 3:
                tickmarksStart = y1 - minorTickmarksSize / 2;
                break;
        }
        if (minorTickmarksOption != 0) {
            double minorStep;
            int x;
            for (int i = 0; i < majorTickmarksArray.length; i++) {
                // Minor ticks split each major step evenly; step 10 with 4 minor ticks gives
                // offsets 2, 4, 6 and 8.
                minorStep = step / (numOfMinorTickmarks + 1);
                for (int j = 0; j < numOfMinorTickmarks; j++) {
                    x = (int) getPos(majorTickmarksArray[i] + minorStep
                            * (j + 1));
                    // Stop once a minor tick would fall past the right end of the axis.
                    if (x > x2) {
                        break;
                    }
                    g2.draw(new Line2D.Double(x, tickmarksStart, x,
                            tickmarksStart + minorTickmarksSize));
                }
            }
        }
        /************** paint labels ****************/
        if (majorTickmarksLabel != null && showLabelsOn) {
            g2.setFont(labelsFont);
            FontMetrics fontMetrics = g2.getFontMetrics();
            int fontHeight = fontMetrics.getAscent();
            for (int i = 0; i < majorTickmarksLabel.length; i++) {
                // When this axis is moved onto the other axis, the first label is not drawn.
                if (i == 0 && changedPosOn) continue;
                int fontWidth = fontMetrics.stringWidth(majorTickmarksLabel[i]);
                // Center the label horizontally under its tick, one ascent plus the gap below the
                // axis.
                int x = (int) getPos(majorTickmarksArray[i]) - fontWidth / 2;
                boolean parellel = true;
                if (labelsDirection == 1) {
                    parellel = false;
                }
                drawString(majorTickmarksLabel[i], x, y1 + fontHeight
                        + spaceLabelsAndAxis, parellel);
            }
        }

        /************* paint  name ******************/
        if (name != null && name.length() > 0 && showNameOn) {
            g2.setColor(nameColor);
            g2.setFont(nameFont);
            FontMetrics fontMetrics = g2.getFontMetrics();
            int fontHeight = fontMetrics.getAscent();
            // nameRelativePos is a fraction of the axis length. The name starts at that point and
            // is not centered on it.
            int x = plot.getMargin().left + (int) (length * nameRelativePos);
            boolean parellel = true;
            if (nameDirection == 1) {
                parellel = false;
            }
            drawString(name, x, y1 + fontHeight
                    + spaceNameAndAxis, parellel);
        }
        g2.setColor(oldColor);
        g2.setStroke(oldStroke);
        g2.setFont(oldFont);
        optionChangedFlag = false;

    }
/**
 *  Updates the properties of this axis.
 * @throws IllegalArgumentException for incorrect options.
 */

    public synchronized void update() throws IllegalArgumentException {
        if (plot == null) {
            return;
        }
        Insets margin = plot.getMargin();
        this.x1 = margin.left;
        this.y1 = plot.getHeight() - margin.bottom;
        this.x2 = plot.getWidth() - margin.right;
        this.y2 = y1;

        // The length is taken from the margins before a moved axis changes y1.
        length = x2 - x1;
        if (changedPosOn) {
            // Moving onto the Y axis uses that axis's current scale through its getPos.
            this.y1 = (int) plot.getYAxis().getPos(posAtAnotherAxis);
            this.y2 = y1;
        }
        if (autoScale) {
            // In auto scale only the fixed bounds are checked. Otherwise the manual min, max and
            // step must be valid, and a log scale needs min greater than 0.
            if (fixedMinOn && fixedMaxOn && fixedMax <= fixedMin) {
                throw new IllegalArgumentException(
                        "Fixed minimum must be less than fixed maximum.");
            }
        } else {
            if (min > max || step <= 0) {
                throw new IllegalArgumentException(
                        "The minimum must be less than the maximum, and step must be greater than 0.");
            } else if (scaleType != 0 && min <= 0) {
                throw new IllegalArgumentException(
                        " Values must be greater than 0 when scaled by logarithm.");
            }
        }

        JPlotData data = plot.getData();
        // The scale is recomputed only when the data, the length or an option has changed.
        // preLength keeps the length for the next comparison.
        if (data.isDataChanged() || preLength != length || optionChangedFlag) {
            findProperScale();
        }
        preLength = length;
    }
}
