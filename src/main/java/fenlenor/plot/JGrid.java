package fenlenor.plot;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * Creates a grid to a JPlot.<br><br>
 *
 * To build a grid on a plot:
 * <pre>
 *    JGrid        grid = new JGrid( plot );
 *
 *    // Changing grid properties
 *    // ...
 * </pre>
 *
 * @see JPlot
 */
public
class JGrid extends ElementInPlot {
    /**
     * Draws grid lines along the major, and optionally minor, tickmarks of the plot's axes.
     * Nothing is drawn until setGraphics supplies a Graphics2D.
     */
    protected     Color          fg;
    protected     int            lineType,
                                 lineSize;
    protected     boolean        gridOn,
                                 xGridOn,
                                 yGridOn;
    protected     Graphics2D     g2;
    protected     JPlot         plot;

    /**
     * Creates a new grid to a given JPlot
     * @param plot JPlot that this grid is associated to.
     */
    public
    JGrid ( JPlot plot ) {
        // Defaults are light gray, line type 2, width 1 and every part on. g2 stays null until
        // setGraphics is called, so repaint draws nothing before then.
        this.plot = plot;
        fg         = Color.lightGray;
        lineType   = 2;
        lineSize   = 1;
        gridOn     = true;
        xGridOn    = true;
        yGridOn    = true;
        g2         = null;
    }

    /**
     * Gets the color of this grid
     * @return Color of this grid
     */
    public
    Color getColor () {
        return fg;
    }

    /**
     * Gets the size of the line of this grid
     * @return Size of the line
     */
    public
    int getLineSize () {
        return lineSize;
    }

    /**
     * Gets the type of the line of this grid
     * @return Type of the line
     */
    public
    int getLineType () {
        return lineType;
    }

    /**
     * Check if the grid is visible
     * @return <b>true</b> if the grid is visible and <b>false</b> otherwise.
     */
    public
    boolean getGridOn () {
        return gridOn;
    }

    /**
     * @see fenlenor.plot.ElementInPlot
     */
    public
    void repaint () {
        //----------------------------------------------------------------------
        //  Checking if plot is set up...
        //----------------------------------------------------------------------
        if ( plot == null) {
            return;
        }//end if
        
        // Without a plot, a Graphics2D or a visible grid, the call ends before any graphics state
        // is touched.
        if ( g2 == null) {
            return;
        }//end if
        
        if ( !gridOn ) {
            return;
        }//end if

        //----------------------------------------------------------------------
        //  Getting graphics and storing
        //----------------------------------------------------------------------
        Stroke          preStroke  = g2.getStroke();
        // Color and stroke are saved here and restored at the end, so other elements drawing on
        // the same Graphics2D keep their own settings.
        Color           preColor   = g2.getColor();
        int             x1, y1,
                        x2, y2;
        int             x, y;
        Line2D.Double   line;
        plot.getMargin();

        //----------------------------------------------------------------------
        //  Setting grid options
        //----------------------------------------------------------------------
        g2.setColor( fg );
        g2.setStroke( JLineType.getDash( lineType, lineSize ) );

        //----------------------------------------------------------------------
        //  Drawing grid if on
        //----------------------------------------------------------------------
        if ( gridOn ) {
            JAxis             axis;
            Point[]       viewPort;
            double[]   majorValues;
            double            step;

            //------------------------------------------------------------------
            //  X-axis grid
            //------------------------------------------------------------------
            axis        = plot.getXAxis();
            majorValues = axis.getMajorTickmarksValue();

            // Vertical lines are skipped when the x axis is set as base or has no major values.
            // Each line spans the viewport between the y of its second and first corner points.
            if (    xGridOn
                &&  (majorValues != null)
                &&  (axis.isSetAsBase() == false ) ) {
                viewPort  = plot.getViewPort();
                for ( int i = 0; i < majorValues.length; i++ ) {
                    // Axis positions are truncated to whole pixels.
                    x1   = (int)axis.getPos(majorValues[ i ]);
                    x2   = x1;
                    y1   = viewPort[1].y;
                    y2   = viewPort[0].y;
                    Line2D.Double      line2D = new Line2D.Double( x1, y1, x2, y2 );
                    g2.draw( line2D );
                    if ( axis.getMinorTickmarksOption() != 0) {
                         // Minor lines split each major step evenly. A step of 10 with 4 minor
                         // tickmarks gives 10 / 5 = 2, so lines fall at +2, +4, +6 and +8 past the
                         // major value.
                         step    = axis.getStep() / (axis.getNumOfMinorTickmarks() + 1);
                         for ( int j = 0; j < axis.getNumOfMinorTickmarks(); j++ ) {
                             x = (int)(axis.getPos( majorValues[ i ] + step * (j + 1) ));
                             // The first minor position past getX2() ends the minor lines for this
                             // major value, so none are drawn beyond it.
                             if ( x > axis.getX2() ) {
                                  break;
                             }//end if
                             g2.draw( new Line2D.Double( x, y1, x, y2 ) );
                         }//end for (int j = 0; j < axis.getNumOfMinorTickmarks(); j++ )
                    }//end if (axis.getMinorTickmarksOption() != 0)
                }//end for ( int i = 0; i < majorValues.length; i++ )
            }//end if (xGridOn && majorValues != null)


            //------------------------------------------------------------------
            //  Y-axis grid
            //------------------------------------------------------------------
            axis        = plot.getYAxis();
            majorValues = axis.getMajorTickmarksValue();

            // Horizontal lines run from the left margin to the plot width less the right margin.
            if (    yGridOn && (majorValues != null)
                &&  (axis.isSetAsBase() == false ) ) {
                for ( int i = 0; i < majorValues.length; i++ ) {
                    y1  = (int)axis.getPos(majorValues[ i ]);
                    y2  = y1;
                    x1  = plot.getMargin().left;
                    x2  = plot.getWidth() - plot.getMargin().right;
                    line = new Line2D.Double( x1, y1, x2, y2 );
                    g2.draw( line );
                    if ( axis.getMinorTickmarksOption() != 0) {
                         step    = axis.getStep() / (axis.getNumOfMinorTickmarks() + 1);
                         for ( int j = 0; j < axis.getNumOfMinorTickmarks(); j++ ) {
                             y = (int)(axis.getPos( majorValues[ i ] + step * (j + 1) ));
                             // The first minor line whose y is less than getY2() ends the minor
                             // lines for this major value.
                             if ( y < axis.getY2() ) {
                                  break;
                             }//end if
                             g2.draw( new Line2D.Double( x1, y, x2, y ) );
                         }//end for (int j = 0; j < axis.getNumOfMinorTickmarks(); j++ )
                    }//end if (axis.getMinorTickmarksOption() != 0)
                }//end for ( int i = 0; i < majorValues.length; i++ )
            }//end if (yGridOn && majorValues != null)
        }//end if (gridOn)


        //----------------------------------------------------------------------
        //  Restoring old graphics
        //----------------------------------------------------------------------
        g2.setColor( preColor );
        g2.setStroke( preStroke );
    }

    /**
     * Sets the color of this grid
     * @param c Color to be set.
     */
    public
    void setColor ( Color c ) {
        // The color is not checked for null. It is passed to the Graphics2D on the next repaint.
        fg  = c;
    }

    /**
     * Sets the line type to this grid
     * @param type Integer that identifies the line.
     * @throws IllegalArgumentException If parameter is invalid
     */
    public
    void setLineType ( int type ) throws IllegalArgumentException {
        // Only types 0 to 5 are accepted. Anything else throws and keeps the current type.
        if ( (type < 0)  || (type >= 6) ) {
             throw new IllegalArgumentException();
        }//end if
        lineType = type;
    }

    /**
     * Sets the line size to this grid
     * @param size Size of the line
     * @throws IllegalArgumentException If parameter is invalid
     */
    public
    void setLineSize ( int size ) throws IllegalArgumentException {
        // Widths below 1 throw and leave the current size unchanged.
        if ( size < 1  ) {
             throw new IllegalArgumentException();
        }//end if
        lineSize = size;
    }

    /**
     * Sets whether x-axis grid is on or off
     * @param option <b>true</b> uses x-axis grid and <b>false</b> does not use x-axis grid
     */
    public
    void setXGridOn ( boolean option ) {
        xGridOn = option;
    }

    /**
     * Sets whether y-axis grid is on or off
     * @param option <b>true</b> uses y-axis grid and <b>false</b> does not use y-axis grid
     */
    public
    void setYGridOn ( boolean option ) {
        yGridOn = option;
    }

    /**
     * Sets whether the grid is visible or not
     * @param option <b>true</b> makes the grid visible and <b>false </b> does not
     */
    public
    void setGridOn ( boolean option ) {
        gridOn = option;
    }

    /**
     * @see fenlenor.plot.ElementInPlot
     */
    public
    void setGraphics ( Graphics2D g2 ) {
        this.g2  = g2;
    }
}
