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
 *  Class representing the y axis of the plot.
 *
 * @see fenlenor.plot.JAxisX
 * @see fenlenor.plot.JPlot
 */
public class JAxisY extends JAxis {
/**
 *  Constructs a new <code>JAxisY</code>.
 *
 * @param  plot  the <code>JPlot</code> at which the Y axis is.
 */
    public JAxisY(JPlot plot) {
        this(plot, null);

    }
/**
 *  Constructs a new <code>JAxisY</code>.
 *
 * @param  plot  the <code>JPlot</code> at which the Y axis is.
 * @param  name  the name of the Y axis.
 */
    public JAxisY(JPlot plot, String name) {
        super(plot, name);
        // Label and name directions default to 1, which draws unrotated text here. Direction 0
        // rotates it.
        labelsDirection = 1;
        nameDirection = 1;
    }
/**
 *  Returns <code>true</code> if the X and Y coordinates fall the Y
 *  axis. Moreover, the X and Y are double-precision floating-point cordinates
 *  in the plot area which represent the real world values in the plot area.
 *
 * @param  X  the X coordinate in real world value.
 * @param  Y  the Y coordinate in real world value.
 * @return    <code>true</code> if the X and Y coordinates fall the  Y
 *      axis; <code>false</code> otherwise.
 */
    public synchronized boolean contains(double X, double Y) {
        // The hit tolerance is half the stroke width but never below 1, so a thin axis can still
        // be hit.
        int halfLineSize = (size / 2) >= 1 ? (size / 2) : 1;
        if (Y >= this.y2 && Y <= this.y1
                && Math.abs(X - this.x1) <= halfLineSize) {
            return true;
        }
        return false;
    }

/**
 *  Draws the  <code>String</code> at specified (x, y) location.
 *
 * @param  str         the string to be painted.
 * @param  x          the x coordinate of the bottom-left corner of the string.
 * @param  y          the y coordinate of the bottom-left corner of the string.
 * @param  vertical   <code>false</code> to rotate string at angle -90 degree.
 */
    protected synchronized void  drawString(String str, int x, int y, boolean vertical) {
        // A true value draws the string unrotated.
        if (vertical) {
            g2.drawString(str, x, y);
        } else {
            AffineTransform oldTrans = g2.getTransform();
            AffineTransform trans = new AffineTransform();
            FontMetrics metric = g2.getFontMetrics();
            int ascent = metric.getAscent();
            int width = metric.stringWidth(str);
            // Rotate -90 degrees about the right end of the baseline at (x + width, y), then shift
            // by half of (width + ascent) to re-center the turned string.
            trans.rotate(Math.toRadians(-90), x + width, y);
            trans.translate((width + ascent) / 2, 0);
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
        // A two-dimensional plot uses the Y range of the data. Otherwise option 0 uses the plain
        // range, option 1 the stacked range, and any other option a fixed range of 0 to 1.
        if (data.isTwoDimensionPlot()) {
            this.max = data.getMaxY();
            this.min = data.getMinY();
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
            pos = (length * (value - min)) / (max - min);
        } else if (scaleType == 1) {
            // A value of zero or less has no logarithm, so it maps to -Double.MAX_VALUE before the
            // flip, which lands it far below the axis.
            pos = (value <= 0) ? (-Double.MAX_VALUE) : (length * (Math.log(value) - Math.log(min)))
                    / (Math.log(max) - Math.log(min));
        } else {
            pos = (value <= 0) ? (-Double.MAX_VALUE) : (length * 
                    (JPlotUtil.log10(value) - JPlotUtil.log10(this.min)))
                    / (JPlotUtil.log10(this.max) - JPlotUtil.log10(this.min));
        }
        // Screen y grows downward, so the position is flipped from the top margin. With top 20,
        // length 300, min 0 and max 10, the value 10 maps to 20 and the value 0 maps to 320.
        pos = plot.getMargin().top + length - pos;
        return pos;
    }

/**
 *  Re-paints the axis.
 */
    protected synchronized void repaint() {
        if (plot == null || g2 == null || length <= 0) {
            return;
        }
        if (!axisOn) {
            return;
        }

        Stroke preStroke = g2.getStroke();
        // The transform is saved as well and is restored at the end of painting.
        AffineTransform preTrans = g2.getTransform();
        Color preColor = g2.getColor();
        Font preFont = g2.getFont();
        BasicStroke lineStroke = JLineType.getDash(pattern, size);
        g2.setStroke(lineStroke);
        g2.setColor(fg);
        line = new Line2D.Double(x1, y1, x2, y2);
        g2.draw(line);
        // A base axis draws only its line and no tickmarks, labels or name.
        if (setAsBase) {
            g2.setTransform(preTrans);
            g2.setColor(preColor);
            g2.setStroke(preStroke);
            g2.setFont(preFont);
            optionChangedFlag = false;
            return;
        }
        /************ paint major tickmarks *************/
        int tickmarksStart = 0;
        // Option 1 draws to the left of the axis, option 2 to the right, and option 3 centered on
        // it. Option 0 draws no major tickmarks.
        switch (majorTickmarksOption) {
            case 1:
                tickmarksStart = x1 - majorTickmarksSize;
                break;
            case 2:
                tickmarksStart = x1;
                break;
            case 3:
                tickmarksStart = x1 - majorTickmarksSize / 2;
                break;
        }
        if (majorTickmarksOption != 0) {
            for (int i = 0; i < majorTickmarksArray.length; i++) {
                int y = (int) getPos(majorTickmarksArray[i]);
                g2.draw(new Line2D.Double(tickmarksStart, y, tickmarksStart
                        + majorTickmarksSize, y));
            }
        }
        /************ paint minor tickmarks *************/
        switch (minorTickmarksOption) {
            case 1:
                tickmarksStart = x1 - minorTickmarksSize;
                break;
            case 2:
                tickmarksStart = x1;
                break;
            case 3:
                tickmarksStart = x1 - minorTickmarksSize / 2;
                break;
        }
        if (minorTickmarksOption != 0) {
            double minorStep;
            int y;
            for (int i = 0; i < majorTickmarksArray.length; i++) {
                // Minor ticks split each major step evenly; step 10 with 4 minor ticks gives
                // offsets 2, 4, 6 and 8.
                minorStep = step / (numOfMinorTickmarks + 1);
                for (int j = 0; j < numOfMinorTickmarks; j++) {
                    y = (int) getPos(majorTickmarksArray[i] + minorStep
                            * (j + 1));
                    // Stop once a minor tick would rise above the top end of the axis.
                    if (y < y2) {
                        break;
                    }
                    g2.draw(new Line2D.Double(tickmarksStart, y, tickmarksStart
                            + minorTickmarksSize, y));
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
                int y = (int) getPos(majorTickmarksArray[i]);
                boolean vertical = true;
                if (labelsDirection == 0) {
                    vertical = false;
                }
                // Labels are right-aligned against the axis, leaving the label gap. Adding half
                // the ascent to y roughly centers each label on its tick.
                int x = x1 - spaceLabelsAndAxis - fontWidth;
                drawString(majorTickmarksLabel[i], x, y + fontHeight / 2,
                        vertical);
            }
        }

        /************* paint name ******************/
        if (name != null && name.length() > 0 && showNameOn) {
            g2.setColor(nameColor);
            g2.setFont(nameFont);

            FontMetrics fontMetrics = g2.getFontMetrics();
            int fontHeight = fontMetrics.getAscent();
            int fontWidth = fontMetrics.stringWidth(name);
            // nameRelativePos is measured upward from the bottom of the axis, so 0.5 places the
            // name at mid height.
            int y = plot.getMargin().top + length
                    - (int) (length * nameRelativePos);
            boolean vertical = true;
            if (nameDirection == 0) {
                vertical = false;
            }
            drawString(name,  x1 - spaceNameAndAxis - fontWidth, y , vertical);
        }
        g2.setTransform(preTrans);
        g2.setColor(preColor);
        g2.setStroke(preStroke);
        g2.setFont(preFont);
        optionChangedFlag = false;
    }
/**
 *  Updates the properties of this axis.
 * @throws IllegalArgumentException for incorrect options.
 */

    public synchronized void update() throws IllegalArgumentException {
        if (plot == null)
            return;
        Insets margin = plot.getMargin();
        this.x1 = margin.left;
        this.y1 = plot.getHeight() - margin.bottom;
        this.x2 = this.x1;
        this.y2 = margin.top;

        
        // The length is taken from the margins before a moved axis changes x1.
        length = y1 - y2;
        if (changedPosOn) {
            // Moving onto the X axis uses that axis's current scale through its getPos.
            this.x1 = (int) plot.getXAxis().getPos(posAtAnotherAxis);
            this.x2 = this.x1;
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
            }
            if (scaleType != 0 && min <= 0) {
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
