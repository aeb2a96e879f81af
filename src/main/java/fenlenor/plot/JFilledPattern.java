package fenlenor.plot;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * This class is used to draw gradient patterns to fill a figure.
 * <p>
 * <User should not get an object of this class to draw a figure(even to draw a point) 
 * to avoid resetting the <tt>Graphics2D</tt> object(some color and stroke information will be restored, some will not).>
 */
public class JFilledPattern
{
	/** The last filled pattern number */
	public static final int TOTAL_FILLED_PATTERN = 21;
	/** No filled Pattern */
	public static final int NO_FILLED_PATTERN = -1;
	/** Gradient filled pattern start with down-left corner and finish at up-left corner */
	public static final int HORIZONTAL_DOWN_TO_UP = 0;
	/** Gradient filled pattern start with up-left corner and finish at bottom-left corner */
	public static final int HORIZONTAL_UP_TO_DOWN = 1;
	/** Two gradient filled pattern formed, start with center and up-center, finish at center point */
	public static final int HORIZONTAL_CENTER = 2;
	/** Gradient filled pattern start with up-center point and finish as center point, then start again with center point and finish as bottom-center point */
	public static final int HORIZONTAL_AROUND = 3;
	/** Gradient filled pattern start with left-center point and finish as right-center point */
	public static final int VERTICAL_LEFT_TO_RIGHT = 4;
	/** Gradient filled pattern start with right-center point and finish wit left-center point */
	public static final int VERTICAL_RIGHT_TO_LEFT = 5;
	/** Two gradient filled pattern formed, start with center and left-center point, finish at center point */
	public static final int VERTICAL_CENTER = 6;
	/** Gradient filled pattern start with left-center point and finish as center point, then start again with center point and finish at right-center point */
	public static final int VERTICAL_AROUND = 7;
	/** Gradient filled pattern start with down-right point and finish at up-left point */
	public static final int CORNER_RIGHTDOWN_TO_LEFTUP = 8;
	/** Gradient filled pattern start with down-left corner and finish at up-right point */
	public static final int CORNER_LEFTDOWN_TO_RIGHTUP = 9;
	/** Gradient filled pattern start with up-right point and finish at down-left point */
	public static final int CORNER_RIGHTUP_TO_LEFTDOWN = 10;
	/** Gradient filled pattern start with up-left point and finish at down-right point */
	public static final int CORNER_LEFTUP_TO_RIGHTDOWN = 11;
	/** Gradient filled pattern start with center point and finish at up-right point */
	public static final int CENTER_TO_RIGHTUP = 12;
	/** Gradient filled pattern start with center point and finish at up-left point */
	public static final int CENTER_TO_LEFTUP = 13;
	/** Gradient filled pattern start with center point and finish at down-right point */
	public static final int CENTER_TO_RIGHTDOWN = 14;
	/** Gradient filled pattern start with center point and finish at bottom-left point */
	public static final int CENTER_TO_LEFTDOWN = 15;
	/** Two gradient filled pattern formed, start with center and up-right point, finish at center point */
	public static final int DIAGONAL_DOWN_CENTER = 16;
	/** Gradient filled pattern start with up-right point and finish as center point, then start again with center point and finish as bottom-left point */
	public static final int DIAGONAL_DOWN_AROUND = 17;
	/** Two gradient filled pattern formed, start with center and up-left point, finish at center point */
	public static final int DIAGONAL_UP_CENTER = 18;
	/** Gradient filled pattern start with up-left point and finish as center point, then start again with center point and finish as bottom-right point */
	public static final int DIAGONAL_UP_AROUND = 19;
	/** Only one color, not gradient paint, filled in a shape */
	public static final int ONE_COLOR = 20;
	
	
	/** First foreground color(for pattern color only, not for axis) of all gradient patterns, 
	 * shown as start color of each gradient pattern,
	 * default is black
	 */
	public static Color firstFgColor = Color.black;
	
	/** Second foreground color(for pattern color only, not for axis) of all gradient patterns, 
	 * shown as finish color of each gradient pattern,
	 * default is null, means it will be filled as white color.
	 */
	public static Color secondFgColor = null;
	
	/** The background color of all patterns, default is white, 
	 * the user should not use transparent color to use rectangle model
	 */
	public static Color bgColor = Color.white;	

	
	/**
	 * Set first color of all gradient patterns.
	 * It is shown as start color of each gradient pattern.
	 * 
	 * @param c the first color of gradient patterns
	 */
	public synchronized static void setFirstFgColor(Color c){firstFgColor = c;}	
	
	/**
	 * Set second foreground color(for pattern color only, not for axis) of all gradient patterns, it is shown as finish color of each gradient pattern,
	 * default is null, means it will be filled as white color
	 * 
	 * @param c the second foreground color of patterns, if it is set null, it will filled as white color 
	 */
	public synchronized static void setSecondFgColor(Color c){secondFgColor = c;}
	
	/**
	 * Set background of all gradient patterns.
	 * 
	 * @param c the background color of gradient patterns
	 */
	public synchronized static void setBgColor(Color c){bgColor = c;}
	
	
	/**
	 * Filled pattern in a shape using brush model
	 * @param g2 the Graphics2D object to draw pattern
	 * @param fillPattern the filled pattern number, all filled pattern is defined as constant in this class
	 * @param shape the shape to draw filled pattern
	 * @see #HORIZONTAL_DOWN_TO_UP
	 * @see #HORIZONTAL_UP_TO_DOWN
	 * @see #HORIZONTAL_CENTER
	 * @see #HORIZONTAL_AROUND
	 * @see #VERTICAL_LEFT_TO_RIGHT
	 * @see #VERTICAL_RIGHT_TO_LEFT
	 * @see #VERTICAL_CENTER
	 * @see #VERTICAL_AROUND
	 * @see #CORNER_RIGHTDOWN_TO_LEFTUP 
	 * @see #CORNER_LEFTDOWN_TO_RIGHTUP
	 * @see #CORNER_RIGHTUP_TO_LEFTDOWN
	 * @see #CORNER_LEFTUP_TO_RIGHTDOWN
	 * @see #CENTER_TO_RIGHTUP
	 * @see #CENTER_TO_LEFTUP
	 * @see #CENTER_TO_RIGHTDOWN
	 * @see #CENTER_TO_LEFTDOWN
	 * @see #DIAGONAL_DOWN_CENTER 
	 * @see #DIAGONAL_DOWN_AROUND
	 * @see #DIAGONAL_UP_CENTER
	 * @see #DIAGONAL_UP_AROUND
	 * @see #ONE_COLOR 
	 */
	public synchronized static void fill(Graphics2D g2,int fillPattern,Shape shape)
	{
		//the point involved in pattern
		Rectangle rec = shape.getBounds();
		// The corners come from the integer bounding box, so the gradient spans the box, and a
		// non-rectangular shape shows only the part lying under it.
		Point upLeft = new Point((int)rec.getX(),(int)rec.getY());
		Point downRight = new Point((int)(rec.getX()+rec.getWidth()),(int)(rec.getY()+rec.getHeight()));
		Point upRight = new Point(downRight.x,upLeft.y);
		Point downLeft = new Point(upLeft.x,downRight.y);
		// Integer division rounds down: bounds x 0..5 put center.x at 2.
		Point center = new Point((upLeft.x+downRight.x)/2,(upLeft.y+downRight.y)/2);
		Point centerUp = new Point(center.x,upLeft.y),
				 centerLeft = new Point(upLeft.x,center.y),
				 centerRight = new Point(upRight.x,center.y);
		// This writes the shared static field, so after the first fill secondFgColor stays white
		// until setSecondFgColor is called again.
		if(secondFgColor==null)
			secondFgColor = Color.white;
		
		
		// Saved before any change so both can be put back after the fill.
		Paint prePaint = g2.getPaint();
		Color preColor = g2.getColor();
		GradientPaint paint = null;		
		
		// Without the cyclic flag, GradientPaint keeps the end colors beyond the two points. With
		// it, the colors run back and forth. Each CENTER pattern therefore shows firstFgColor
		// through the middle and secondFgColor at both far sides, and each AROUND pattern shows
		// the reverse.
		switch(fillPattern)
		{			
			case HORIZONTAL_DOWN_TO_UP:
				// The two points differ only in y, so the color changes from bottom to top.
				paint = new GradientPaint(downLeft,firstFgColor,upLeft,secondFgColor);
				break;			
			case HORIZONTAL_UP_TO_DOWN:
				paint = new GradientPaint(upLeft,firstFgColor,downLeft,secondFgColor);
				break;
			case HORIZONTAL_CENTER:
				paint = new GradientPaint(center,firstFgColor,centerUp,secondFgColor,true);
				break;
			case HORIZONTAL_AROUND:
				paint = new GradientPaint(centerUp,firstFgColor,center,secondFgColor,true);
				break;
			case VERTICAL_LEFT_TO_RIGHT:
				// The two points differ only in x, so the color changes from left to right.
				paint = new GradientPaint(centerLeft,firstFgColor,centerRight,secondFgColor);
				break;
			case VERTICAL_RIGHT_TO_LEFT:
				paint = new GradientPaint(centerRight,firstFgColor,centerLeft,secondFgColor);
				break;
			case VERTICAL_CENTER:
				paint = new GradientPaint(center,firstFgColor,centerLeft,secondFgColor,true);
				break;
			case VERTICAL_AROUND:
				paint = new GradientPaint(centerLeft,firstFgColor,center,secondFgColor,true);
				break;
			case CORNER_RIGHTDOWN_TO_LEFTUP:
				paint = new GradientPaint(downRight,firstFgColor,upLeft,secondFgColor);
				break;
			case CORNER_LEFTDOWN_TO_RIGHTUP:
				paint = new GradientPaint(downLeft,firstFgColor,upRight,secondFgColor);
				break;
			case CORNER_RIGHTUP_TO_LEFTDOWN:
				paint = new GradientPaint(upRight,firstFgColor,downLeft,secondFgColor);
				break;
			case CORNER_LEFTUP_TO_RIGHTDOWN:
				paint = new GradientPaint(upLeft,firstFgColor,downRight,secondFgColor);
				break;
			case CENTER_TO_RIGHTUP:
				paint = new GradientPaint(center,firstFgColor,upRight,secondFgColor);
				break;
			case CENTER_TO_LEFTUP:
				paint = new GradientPaint(center,firstFgColor,upLeft,secondFgColor);
				break;
			case CENTER_TO_RIGHTDOWN:
				paint = new GradientPaint(center,firstFgColor,downRight,secondFgColor);
				break;
			case CENTER_TO_LEFTDOWN:
				paint = new GradientPaint(center,firstFgColor,downLeft,secondFgColor);
				break;
			case DIAGONAL_DOWN_CENTER:
				paint = new GradientPaint(center,firstFgColor,upRight,secondFgColor,true);
				break;
			case DIAGONAL_DOWN_AROUND:
				paint = new GradientPaint(upRight,firstFgColor,center,secondFgColor,true);
				break;
			case DIAGONAL_UP_CENTER:
				paint = new GradientPaint(center,firstFgColor,upLeft,secondFgColor,true);
				break;
			case DIAGONAL_UP_AROUND:
				paint = new GradientPaint(upLeft,firstFgColor,center,secondFgColor,true);
				break;			
			case ONE_COLOR:
				// paint stays null because setColor already makes firstFgColor the current paint.
				paint = null;
				g2.setColor(firstFgColor);
				break;					
			default:
				// NO_FILLED_PATTERN or an unknown fillPattern leaves the shape unfilled.
				return;
		}
		// setPaint(null) leaves the current paint unchanged, so ONE_COLOR keeps the color set
		// above.
		g2.setPaint(paint);
		g2.fill(shape);	
		// The paint is restored before the color, and setColor also replaces the paint, so the
		// paint after this call is preColor.
		g2.setPaint(prePaint);
		g2.setColor(preColor);
	}	
}
