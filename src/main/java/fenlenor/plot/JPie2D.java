package fenlenor.plot;

/**
 *  A shape drawing the values as a pie. <code>JLegend</code> draws a
 *  rectangle for each value of such a shape.
 */
public abstract class JPie2D extends JShape {
    protected JPie2D(JPlot plot) throws IllegalArgumentException {
        super(plot);
    }
}
