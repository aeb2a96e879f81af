package fenlenor.plot;

/**
 *  A shape drawing each data set as columns. <code>JLegend</code> draws a
 *  rectangle for each data set of such a shape.
 */
public abstract class JColumn2D extends JShape {
    protected JColumn2D(JPlot plot) throws IllegalArgumentException {
        super(plot);
    }
}
