package fenlenor.plot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * This class has been created to show a legend object on a plot. The appearence of the object is such 
 * depending on the <i>shape</i> property. They can appear as such:
 * <ul>
 *  <li> Line: one entry with a line and an optional mark for each dataset;
 *  <li> Pie: one entry with a rectangle for each data;
 *  <li> Column: one entry with a rectangle for each dataset;
 * </ul>
 *
 * To build a legend on a plot:
 * <pre>
 *    JLegend      legend = new JLegend( plot );
 *
 *    // Changing legend properties
 *    // ...
 * </pre>
 *
 * @see JPlot
 */
public
class JLegend extends ElementInPlot{
    /**
     * Draws one entry per dataset for column and line shapes, and one per data item for pie
     * shapes. Entries stack upward from plot.getPosLegend(), each an icon followed by its name.
     */
    protected             Font         font;
    protected             int          iconWidth,
                                       iconHeight,
                                       spaceLegends,
                                       spaceIconAndText;
    protected             boolean      legendOn,
                                       usingDefaultColor;
    protected             Graphics2D   g2;
    protected             JPlot       plot;
    protected             Color        labelsColor;

    /**
     * Creates a new legend 
     *
     * @param plot Plot that this legend is associated to.
     * @throws IllegalArgumentException If <i>plot</i> is <b>null</b>
     */
    public
    JLegend ( JPlot plot ) throws IllegalArgumentException {
        // setPlot runs first, so a null plot throws before any default is assigned.
        setPlot( plot );
        iconWidth          = 15;
        iconHeight         = 15;
        spaceLegends       = 5;
        spaceIconAndText   = 5;
        font               = new Font( "Arial", Font.PLAIN, 11 );
        legendOn           = true;
        usingDefaultColor  = true;
        labelsColor        = Color.black;
    }

    /**
     * Returns icon's height
     * @return Icon's height
     */
    public synchronized
    int getIconHeight () {
        return iconHeight;
    }

    /**
     * Returns icon's width
     * @return Icon's width
     */
    public synchronized
    int getIconWidth () {
        return iconWidth;
    }

    /**
     * Returns labels' color
     * @param index Number of label
     * @return Labels' color
     */
    public synchronized
    Color getLabelsColor ( int index ) { 
        // While the default color is on, each label takes its entry's first filled color from the
        // plot's shape, and the value from setLabelsColor is ignored.
        if ( usingDefaultColor ) {
            JShape     shape = plot.getShape();
            return shape.getFirstFilledColor( index ); 
        }//end if ( usingDefaultColor )
        return labelsColor;
    }

    /**
     * Checks if color for labels is the default to every JPlot
     * @return <b>true</b> if default color is being used or <b>false</b> otherwise.
     */
    public synchronized 
    boolean isUsingDefaultLabelsColor () {
        return usingDefaultColor;
    }

    /**
     * generates the legend upon a plot.
     * @see fenlenor.plot.ElementInPlot
     */
    protected synchronized 
    void repaint () {
        //----------------------------------------------------------------------
        //  Setting variables
        //----------------------------------------------------------------------
        if ( !legendOn ) {
              return;
        }//end if ( !legendOn )

        // Nothing is drawn when the legend is off, when there is no plot, shape or data, or when
        // the data are empty. g2 must already have been set through setGraphics.
        if ( plot == null) {
             return;
        }//end if
        
        JShape      shape = plot.getShape();
        if ( shape == null) {
             return;
        }//end if
        
        JPlotData            data = plot.getData();      
        if ( data == null ) {
             return;
        }//end if
        
        if ( data.isEmpty() ) {
             return;
        }//end if

        // Column and line entries run up to getSize(), while pie entries run up to getLength().
        int           size = data.getSize();
        int        length = data.getLength();

        //----------------------------------------------------------------------
        //  Getting graphics
        //----------------------------------------------------------------------
        Font       preFont   = g2.getFont();
        // Font, color, paint and stroke are saved and restored at the end, so later drawing on
        // this Graphics2D is unaffected.
        Color      preColor  = g2.getColor();
        Paint      prePaint  = g2.getPaint();
        Stroke     preStroke = g2.getStroke();

        g2.setFont( font );

        //----------------------------------------------------------------------
        //  Ploting legends
        //----------------------------------------------------------------------
        FontMetrics  metrics          = g2.getFontMetrics();
        // Only the ascent serves as the text height, and the vertical centering of labels below
        // relies on it.
        int          fontHeight       = metrics.getAscent();
        if ( shape instanceof JColumn2D ) {
            Rectangle     rec = null;
            int              fillPattern;
            Color            firstFg,
                             secondFg,
                             fg,
                             bg;
            int                    pattern;
            int                    x,
                                   y;

            for ( int i = 0; i < size; i++ ) {
                x  = plot.getPosLegend().x;
                // Entry i's icon top sits (iconHeight + spaceLegends) * i + iconHeight above the
                // legend position. With the defaults 15 and 5, the tops are 15, 35, 55 and so on
                // pixels above it.
                y  = plot.getPosLegend().y - (getIconHeight() + spaceLegends ) * i - getIconHeight();
                rec = new Rectangle( x, y, getIconWidth(), getIconHeight() );

                if ( shape.isFilledOn( i ) ) {
                    firstFg     = shape.getFirstFilledColor( i );
                    secondFg    = shape.getSecondFilledColor( i );
                    fillPattern = shape.getPattern( i );

                    // The colors are set on the JFilledPattern class itself, so they must be set
                    // right before each fill call.
                    JFilledPattern.setFirstFgColor ( firstFg );
                    JFilledPattern.setSecondFgColor( secondFg );
                    JFilledPattern.fill( g2, fillPattern, rec );
                }//end if
                else {
                    fg      = shape.getFirstFilledColor( i );
                    bg      = shape.getBgColor( i );
                    pattern = shape.getPattern( i );
                    g2.setPaint( fg );
                    g2.draw( rec );

                    JDrawnPattern.setFgColor( fg );
                    JDrawnPattern.setBgColor( bg );
                    JDrawnPattern.draw( g2, pattern, rec );
                }//end else
                
                // The border is drawn last, in the shape's line color and line type at width 1, so
                // it sits on top of the fill or pattern.
                g2.setColor( shape.getLinesColor( i ) );
                g2.setStroke( JLineType.getDash( shape.getLinesType( i ), 1.0f ) );
                g2.draw( rec );
                
                g2.setColor( getLabelsColor( i ) );
                String     name = data.getName( i );
                // A baseline at y + (iconHeight + ascent) / 2 centers the text on the icon. For
                // example, y = 100, icon 15 and ascent 11 give 113, so the glyphs span 102 to 113
                // around the icon middle of 107.5.
                g2.drawString( name, x + getIconWidth() + spaceIconAndText, y + (getIconHeight() + fontHeight) / 2 );
            }//end for ( int i = 0; i < size; i++ )        
        }//end if ( shape instanceof JColumn2D )
        else if ( shape instanceof JLine2D ) {

            JLine2D                 line2d = (JLine2D) shape;
            float            lineSize;
            int                    lineType,
                                   markType,
                                   markSize;
            boolean        markOn,
                           filledOn;
            Color                  color;
            Line2D.Double      line;
            int           x1, y1,
                          x2, y2;
            
            for ( int i = 0; i < size; i++ ) {
                color      = line2d.getFirstFilledColor( i );
                // Legend lines are always 1 wide. Only the dash type follows the entry.
                lineSize   = 1.0f;
                lineType   = line2d.getLinesType( i );
                // Mark visibility and mark size are shared by every entry. Only the mark type and
                // fill vary by index.
                markOn     = line2d.isMarksOn();
                filledOn   = line2d.isFilledOn( i );
                markType   = line2d.getMarksType( i );
                markSize   = line2d.getMarksSize();

                g2.setColor ( color );
                g2.setStroke( JLineType.getDash( lineType, lineSize ) );

                x1   = plot.getPosLegend().x;
                // The sample line sits at the icon's vertical middle. With the defaults, entry 1
                // lies 20 + 7 above the legend position, since 15 / 2 truncates to 7.
                y1   = plot.getPosLegend().y - (getIconHeight() + spaceLegends ) * i - getIconHeight() / 2;
                x2   = x1 + getIconWidth();
                y2   = y1;
                line = new Line2D.Double( x1, y1, x2, y2 );
                g2.draw( line );
                //--------------------------------------------------------------
                //  Drawing mark if on
                //--------------------------------------------------------------
                if ( markOn ) {
                    // The mark is centered on the midpoint of the sample line.
                    GeneralPath    mark = JMark.getPathOfMark( markType, markSize, (x1 + x2) /2, y1 );

                    //----------------------------------------------------------
                    //  First of all, painting mark...
                    //----------------------------------------------------------
                    if ( filledOn ) {
                         g2.fill( mark );
                    }//end if ( filledOn )

                    //----------------------------------------------------------
                    //  ...and then painting the border of it
                    //----------------------------------------------------------
                    g2.setStroke( new BasicStroke( 1.0f ) );
                    g2.draw( mark );
                }//end if ( markOn )

                g2.setColor( getLabelsColor( i ) );
                String  name   = data.getName( i );
                // A baseline at the line's y plus half the ascent centers the text on the line.
                g2.drawString( name, x2 + spaceIconAndText, y2 + fontHeight / 2 );
            }//end for ( int i = 0; i < size; i++ )
        }//end else if ( shape instanceof JLine2D )
        else if (shape instanceof JPie2D) {

            //------------------------------------------------------------------
            //  Setting variables
            //------------------------------------------------------------------
            Rectangle     rec = null;
            int              fillPattern;
            Color            firstFg,
                             secondFg,
                             fg,
                             bg;
            int                    pattern;
            int                    x,
                                   y;


            // Pie entries draw the same icons as column entries, but without the extra border in
            // the line color.
            for ( int i = 0; i < length; i++ ) {
                //--------------------------------------------------------------
                //  Drawing a rectangle for each label
                //--------------------------------------------------------------
                x  = plot.getPosLegend().x;
                y  = plot.getPosLegend().y - (getIconHeight() + spaceLegends ) * i - getIconHeight();
                rec = new Rectangle( x, y, getIconWidth(), getIconHeight() );

                //--------------------------------------------------------------
                //  If it is filled out, uses JFilledPattern
                //--------------------------------------------------------------
                if ( shape.isFilledOn( i ) ) {
                    firstFg     = shape.getFirstFilledColor( i );
                    secondFg    = shape.getSecondFilledColor( i );
                    fillPattern = shape.getPattern( i );

                    JFilledPattern.setFirstFgColor ( firstFg );
                    JFilledPattern.setSecondFgColor( secondFg );
                    JFilledPattern.fill( g2, fillPattern, rec );
                }//end if
                //--------------------------------------------------------------
                //  If it is not, uses JDrawnPattern
                //--------------------------------------------------------------
                else {
                    fg      = shape.getFirstFilledColor( i );
                    bg      = shape.getBgColor( i );
                    pattern = shape.getPattern( i );

                    g2.setPaint( fg );
                    g2.draw( rec );

                    JDrawnPattern.setFgColor( fg );
                    JDrawnPattern.setBgColor( bg );
                    JDrawnPattern.draw( g2, pattern, rec );
                }//end else

                g2.setColor( getLabelsColor( i ) );
                String     name = data.getName( i );
                g2.drawString( name, x + getIconWidth() + spaceIconAndText, y + (getIconHeight() + fontHeight) / 2 );
            }//end for
        }//end else if

        //----------------------------------------------------------------------
        //  Restoring old graphics
        //----------------------------------------------------------------------
        g2.setFont( preFont );
        g2.setColor ( preColor );
        g2.setPaint( prePaint );
        g2.setStroke( preStroke );
    }

    /**
     * @see fenlenor.plot.ElementInPlot
     */
    protected synchronized 
    void setGraphics ( Graphics2D g2 ) {
        this.g2 = g2; 
    }

    /**
     * Sets the icon's width to this legend
     * @param width Icon's width
     */
    public synchronized
    void setIconWidth ( int width ) {
        // The width is not range-checked and takes effect on the next repaint, which also uses it
        // to place the labels.
        iconWidth = width;
        setOptionChanged( true );
    }

    /**
     * Sets the icon's height to this legend
     * @param height Icon's height
     */
    public synchronized
    void setIconHeight ( int height ) {
        iconHeight = height;
        setOptionChanged( true );
    }

    /**
     * Sets labels' color to this legend
     * @param color Labels' color
     */
    public synchronized
    void setLabelsColor ( Color color ) {
        labelsColor = color;
        setOptionChanged( true );
    }

    /**
     * Sets whether the legend is on or off
     * @param option <b>true</b> sets on and <b>false</b> off
     */
    public synchronized 
    void setLegendOn ( boolean option ) {
        legendOn = option;
        setOptionChanged( true );
    }

    /** 
     * Sets using the default color for labels
     * @param option <b>true</b> sets using and <b>false</b> not using
     */
    public synchronized 
    void setUsingDefaultLabelsColor ( boolean option ) {
        usingDefaultColor = option;
        setOptionChanged( true );
    }

    /**
     * Sets the plot associated to this legend 
     *
     * @param plot Plot to be set
     * @throws IllegalArgumentException If <i>plot</i> is <b>null</b>
     */
    public synchronized
    void setPlot ( JPlot plot ) throws IllegalArgumentException {
        // Null is rejected here, so plot cannot be null once the constructor has returned.
        if ( plot == null) {
             throw new IllegalArgumentException();
        }//end if

        this.plot = plot;
    }
}
