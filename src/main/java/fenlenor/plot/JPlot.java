package fenlenor.plot;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JPanel;

/**
 *  A plot of data sets: the data, two axes, a grid, a shape drawing the data
 *  (a <code>JLine2D</code>), a legend and a title. It paints itself again when
 *  an option of one of its parts changes.
 *
 * @see fenlenor.plot.JPlotData
 */
public class JPlot extends JPanel implements OptionChangeListener {
    protected JPlotData data = new JPlotData();
    protected JAxis xAxis, yAxis;
    protected JGrid grid;
    protected JShape shape;
    protected JLegend legend;
    protected JTitle title;
    protected Insets margin = new Insets(30, 60, 45, 30);
    /** 0 plots the values, 1 the stacked values, 2 the stacked values as shares. */
    protected int plotOption;
/**
 *  Constructs an empty plot.
 */
    public JPlot() {
        setBackground(Color.white);
        xAxis = new JAxisX(this);
        yAxis = new JAxisY(this);
        grid = new JGrid(this);
        shape = new JLine2D(this);
        legend = new JLegend(this);
        // Data sets have no names, so there is nothing for a legend to tell.
        legend.setLegendOn(false);
        title = new JTitle(this);
        xAxis.addOptionChangeListener(this);
        yAxis.addOptionChangeListener(this);
        grid.addOptionChangeListener(this);
        shape.addOptionChangeListener(this);
        legend.addOptionChangeListener(this);
        title.addOptionChangeListener(this);
    }
/**
 *  Adds a data set of x and y values.
 */
    public void addData(double[] x, double[] y) {
        data.add(x, y);
    }
/**
 *  Replaces the data set at the given index by these x and y values.
 *
 * @throws IndexOutOfBoundsException if no data set has this index.
 */
    public void setData(int index, double[] x, double[] y)
            throws IndexOutOfBoundsException {
        data.set(index, x, y);
    }

    public JPlotData getData() {
        return data;
    }

    public JShape getShape() {
        return shape;
    }

    public JAxis getXAxis() {
        return xAxis;
    }

    public JAxis getYAxis() {
        return yAxis;
    }

    public Insets getMargin() {
        return margin;
    }

    public int getPlotOption() {
        return plotOption;
    }

    public int getPlotWidth() {
        return getWidth() - margin.left - margin.right;
    }

    public int getPlotHeight() {
        return getHeight() - margin.top - margin.bottom;
    }

    public Point getUpperLeftPoint() {
        return new Point(margin.left, margin.top);
    }
/**
 *  Returns the upper left and the lower right corners of the plot area.
 */
    public Point[] getViewPort() {
        return new Point[] {getUpperLeftPoint(),
                new Point(getWidth() - margin.right, getHeight() - margin.bottom)};
    }
/**
 *  Returns the lower left corner of the legend, near the upper right corner of
 *  the plot area; the legend draws its entries upward from it.
 */
    public Point getPosLegend() {
        return new Point(getWidth() - margin.right - 100,
                margin.top + 20 * data.getSize());
    }
/**
 *  Returns the centre of the title, in the middle of the top margin.
 */
    public Point getPosTitle() {
        return new Point(getWidth() / 2, margin.top / 2);
    }

    public void optionChanged(OptionChangeEvent event) {
        repaint();
    }
/**
 *  Paints the grid, the shape, the axes, the legend and the title, in this
 *  order. The data are held still meanwhile.
 */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        synchronized (data) {
            xAxis.setGraphics(g2);
            yAxis.setGraphics(g2);
            grid.setGraphics(g2);
            shape.setGraphics(g2);
            legend.setGraphics(g2);
            title.setGraphics(g2);
            xAxis.update();
            yAxis.update();
            grid.repaint();
            // The shape clips to the plot area, then removes any clip.
            Shape clip = g2.getClip();
            shape.repaint();
            g2.setClip(clip);
            xAxis.repaint();
            yAxis.repaint();
            legend.repaint();
            title.repaint();
            data.setDataChanged(false);
        }
    }
}
