package fenlenor.plot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * This class is used to draw all kinds of patterns to fill a figure. For
 * <u> patterns of points and grid </u>, you'd better draw it in a blank figure(
 * <tt>setOpaque(false)</tt>, how to set background color is a
 * specific problem), because they are stroke filled(not brush filled).
 * <p>
 * <User should not get an object of this class to draw a figure(even to draw a
 * point) to avoid resetting the <tt>Graphics2D</tt> object(some color and
 * stroke information will be restored, some will not).>
 */
public class JDrawnPattern {
	/** The last pattern number */
	public static final int TOTAL_PATTERN = 13;

	/** No Pattern */
	public static final int NO_PATTERN = -1;

	/** Light downward */
	public static final int LIGHT_DOWNWARD = 0;

	/** Light upward */
	public static final int LIGHT_UPWARD = 1;

	/** More points in upward left and downward right(only in stroke model) */
	public static final int MORE_POINTS = 2;

	/** Heavy downward */
	public static final int HEAVY_DOWNWARD = 3;

	/** Heavy upward */
	public static final int HEAVY_UPWARD = 4;

	/**
	 * Points in upward left and downward right, so this pattern's density
	 * is lower than pattern MORE_POINTS(only in stroke model)
	 */
	public static final int LESS_POINTS = 5;

	/** Light vertical */
	public static final int LIGHT_VERTICAL = 6;

	/** Light horizontal */
	public static final int LIGHT_HORIZONTAL = 7;

	/** Heavy vertical */
	public static final int HEAVY_VERTICAL = 8;

	/** Heavy horizontal */
	public static final int HEAVY_HORIZONTAL = 9;

	/** Light vertical and horizontal */
	public static final int SMALL_GRID = 10;

	/**
	 * Light vertical and horizontal and lower density, so this pattern's
	 * density is lower than pattern SMALL_GRID
	 */
	public static final int LARGE_GRID = 11;

	/**
	 * Light downward and light upward in the meanwhile, so it seem as a
	 * diamond(only in stroke model)
	 */
	public static final int OUTLINED_DIAMOND = 12;

	/** The foreground color of all patterns, default is black */
	public static Color fgColor = Color.black;

	/**
	 * The background color of all patterns, default is white, the user should
	 * not use transparent color to use rectangle model
	 */
	public static Color bgColor = Color.white;

	/** Whether the background is filled with the background color */
	protected static boolean opaque = false;

	/**
	 * Set color of all patterns.
	 * <h>It's the only method to set color in this class, so for any pattern
	 * and any drawing model, the color is the same</h>
	 * 
	 * @param c the color of patterns
	 */
	public static synchronized void setFgColor(Color c) {
		// Shared by every caller, so the next draw of any pattern uses this color.
		fgColor = c;
	}

	/**
	 * Set background of all patterns.
	 * <h>It's the only method to set background color in this class, so for any
	 * pattern and any drawing model, the background color is the same</h>
	 * 
	 * @param c the background color of patterns
	 */
	public static synchronized void setBgColor(Color c) {
		// draw only uses this when opaque is true, and a null value turns the background fill off.
		bgColor = c;
	}

	/**
	 * Set opaque of pattern, default is false.
	 * 
	 * @param value whether the background is opaque
	 */
	public static synchronized void setOpaque(boolean value) {
		// With false, draw paints only the lines or dots and leaves whatever lies under the shape
		// visible.
		opaque = value;
	}

	/**
	 * Draw pattern in a shape using stroke model
	 * <h>If parameter <tt>shape</tt> is a polygon, <font
	 * color="red"> user had better use a closed polygon instead of a
	 * non-closed one for convenience </font> , and it's better to draw a
	 * <code> JGeneralPath </code> that is a closed path</h>
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param pattern the pattern number, all pattern is defined as constant in
	 *            this class
	 * @param shape the shape to draw pattern, <font color="red"> only shape
	 *            <code> Polygon </code> , <code> Rectangle2D </code> and
	 *            <code> GeneralPath </code> is effective</font>
	 * @see #LIGHT_DOWNWARD
	 * @see #LIGHT_UPWARD
	 * @see #MORE_POINTS
	 * @see #HEAVY_DOWNWARD
	 * @see #HEAVY_UPWARD
	 * @see #LESS_POINTS
	 * @see #LIGHT_VERTICAL
	 * @see #LIGHT_HORIZONTAL
	 * @see #HEAVY_VERTICAL
	 * @see #HEAVY_HORIZONTAL
	 * @see #OUTLINED_DIAMOND
	 */
	public static synchronized void draw(Graphics2D g2, int pattern,
			Shape shape) {
		// The background goes down first so the pattern lands on top of it. The caller's color is
		// put back at once because the pattern color is set separately below.
		if (bgColor != null && opaque) {
			Color color = g2.getColor();
			g2.setColor(bgColor);
			g2.fill(shape);
			g2.setColor(color);
		}

		// Saved before switching to fgColor and restored after the switch. The stroke is restored
		// by the heavy patterns themselves.
		Color color = g2.getColor();
		g2.setColor(fgColor);

		// NO_PATTERN and any number outside 0..12 match no case, so only the optional background
		// fill happens.
		switch (pattern) {
		case LIGHT_DOWNWARD:
			lightDownward(g2, shape);
			break;
		case LIGHT_UPWARD:
			lightUpward(g2, shape);
			break;
		case MORE_POINTS:
			morePoints(g2, shape);
			break;
		case HEAVY_DOWNWARD:
			heavyDownward(g2, shape);
			break;
		case HEAVY_UPWARD:
			heavyUpward(g2, shape);
			break;
		case LESS_POINTS:
			lessPoints(g2, shape);
			break;
		case LIGHT_VERTICAL:
			lightVertical(g2, shape);
			break;
		case LIGHT_HORIZONTAL:
			lightHorizontal(g2, shape);
			break;
		case HEAVY_VERTICAL:
			heavyVertical(g2, shape);
			break;
		case HEAVY_HORIZONTAL:
			heavyHorizontal(g2, shape);
			break;
		case SMALL_GRID:
			smallGrid(g2, shape);
			break;
		case LARGE_GRID:
			largeGrid(g2, shape);
			break;
		case OUTLINED_DIAMOND:
			// This is the last case, so it needs no break.
			outlinedDiamond(g2, shape);			
		}
		g2.setColor(color);
	}

	/**
	 * Draw pattern in a rectangle <code>Rectangle2D</code> using stroke model
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param pattern the pattern number, all pattern is defined as constant in
	 *            this class
	 * @param upLeft a <tt>Point2D.Double</tt>, represent up-left corner of a
	 *            rectangle
	 * @param downRight a <tt>Point2D.Double</tt>, represent down-right corner
	 *            of a rectangle
	 * @see #LIGHT_DOWNWARD
	 * @see #LIGHT_UPWARD
	 * @see #MORE_POINTS
	 * @see #HEAVY_DOWNWARD
	 * @see #HEAVY_UPWARD
	 * @see #LESS_POINTS
	 * @see #LIGHT_VERTICAL
	 * @see #LIGHT_HORIZONTAL
	 * @see #HEAVY_VERTICAL
	 * @see #HEAVY_HORIZONTAL
	 * @see #OUTLINED_DIAMOND
	 */
	public static synchronized void draw(Graphics2D g2, int pattern,
			Point2D.Double upLeft, Point2D.Double downRight) {
		// Width and height are the corner differences. Example: (10,20) and (40,50) give a 30 by
		// 30 rectangle at (10,20). If downRight lies left of or above upLeft they are negative,
		// the rectangle is empty and contains() is false everywhere, so no pattern is drawn.
		Rectangle2D.Double rec = new Rectangle2D.Double(upLeft.x, upLeft.y,
				downRight.x - upLeft.x, downRight.y - upLeft.y);
		draw(g2, pattern, rec);
	}

	/**
	 * Draw a pattern using less points than <code>morePoints</code>
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern
	 * @see #morePoints(Graphics2D, Shape)
	 */
	protected static void lessPoints(Graphics2D g2, Shape shape) {
		final int space = 8;
		final int halfSpace = space / 2;
		final int pointWidth = 1;
		final int pointHeight = 1;
		// The scan visits every pixel of the integer bounding box, and only lattice positions
		// inside the shape get a dot.
		Rectangle rec = shape.getBounds();
		Point2D.Double upLeft = new Point2D.Double(rec.getX(), rec.getY());
		Point2D.Double downRight = new Point2D.Double(rec.getX()
				+ rec.getWidth(), rec.getY() + rec.getHeight());

		// The lattice is tied to absolute coordinates through i % space, not to the shape's
		// corner, so neighbouring shapes with this pattern line up. Columns with i % 8 == 0 get
		// dots on rows j % 8 == 0, and columns with i % 8 == 4 get them on rows j % 8 == 4, for
		// example (0,0), (8,0), (4,4), (12,4).
		for (int i = (int) upLeft.x; i < (int) downRight.x; ++i)
			if (i % space == 0 || i % space == halfSpace) {
				for (int j = (int) upLeft.y; j < (int) downRight.y; ++j)
					if (i % space == 0) {
						// A dot is drawn only if its pixel lies inside the shape, so the lattice
						// follows the outline rather than the box.
						if (j % space == 0 && shape.contains(i, j))
							g2.fill(new Ellipse2D.Double(i, j, pointWidth,
									pointHeight));
					} else {
						// (j + 4) % 8 == 0 holds for j = 4, 12, 20, which offsets this column by
						// half a step. Java's % keeps the sign, so for negative i the offset
						// columns give -4 and get no dots.
						if ((j + i % space) % space == 0 && shape.contains(i, j))
							g2.fill(new Ellipse2D.Double(i, j, pointWidth,
									pointHeight));
					}
			}

	}

	/**
	 * Draw a pattern using more points than <code>lessPoints</code>
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern
	 * @see #lessPoints(Graphics2D, Shape)
	 */
	protected static void morePoints(Graphics2D g2, Shape shape) {
		final int space = 4;
		final int halfSpace = space / 2;
		final int pointWidth = 1;
		final int pointHeight = 1;
		Rectangle rec = shape.getBounds();
		Point2D.Double upLeft = new Point2D.Double(rec.getX(), rec.getY());
		Point2D.Double downRight = new Point2D.Double(rec.getX()
				+ rec.getWidth(), rec.getY() + rec.getHeight());

		// Same lattice as lessPoints with half the step, so four times as many dots: (0,0), (4,0),
		// (2,2), (6,2).
		for (int i = (int) upLeft.x; i < (int) downRight.x; ++i)
			if (i % space == 0 || i % space == halfSpace) {
				for (int j = (int) upLeft.y; j < (int) downRight.y; ++j)
					if (i % space == 0) {
						if (j % space == 0 && shape.contains(i, j))
							g2.fill(new Ellipse2D.Double(i, j, pointWidth,
									pointHeight));
					} else {
						if ((j + i % space) % space == 0 && shape.contains(i, j))
							g2.fill(new Ellipse2D.Double(i, j, pointWidth,
									pointHeight));
					}
			}
	}

	/**
	 * Draw a pattern using while-pen which's width is 1
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern
	 */
	protected static void lightDownward(Graphics2D g2, Shape shape) {
		Rectangle rec = shape.getBounds();
		ArrayList pointList = new ArrayList(6);
		final int space = 4;
		final int x1 = (int) rec.getX();
		final int y1 = (int) rec.getY();
		final int x2 = (int) (rec.getX() + rec.getWidth());
		final int y2 = (int) (rec.getY() + rec.getHeight());
		Point2D.Double start = null;
		Point2D.Double end = null;

		// Each line is y = i + (x - x1), running down and to the right. i starts at y1 minus the
		// box width so the first line reaches y1 at x = x2, the top-right corner. Example: box x
		// 0..10, y 0..6 gives i = -10, -6, -2, 2.
		for (int i = y1 - x2 + x1; i < y2; i += space) {
			pointList.clear();
			// The scan runs past the right edge so a run that touches the edge still meets an
			// outside pixel and records its end.
			for (int x = x1; x <= x2 + 2; ++x) {
				int y = i + x - x1;

				// A start is an inside pixel whose diagonal predecessor is outside, and an end is
				// the last inside pixel before an outside one. Along one diagonal they alternate
				// start, end, start, end, and the drawing loop relies on that order.
				if (shape.contains(x, y) && !shape.contains(x - 1, y - 1)) {
					start = new Point2D.Double(x, y);
					pointList.add(start);
				}

				if (!shape.contains(x, y) && shape.contains(x - 1, y - 1)) {
					end = new Point2D.Double(x - 1, y - 1);
					pointList.add(end);
				}
			}

			// Points are taken two at a time: j gives the start and ++j its end. A concave shape
			// crossed several times therefore gets one segment per inside run.
			for (int j = 0; j < pointList.size(); ++j) {
				start = (Point2D.Double) pointList.get(j);
				end = (Point2D.Double) pointList.get(++j);
				g2.drawLine((int) start.x, (int) start.y, (int) end.x,
						(int) end.y);
			}
		}
	}

	/**
	 * Draw a pattern using while-pen which's width is 1
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern
	 */
	protected static void lightUpward(Graphics2D g2, Shape shape) {
		Rectangle rec = shape.getBounds();
		ArrayList pointList = new ArrayList(6);
		final int space = 4;
		final int x1 = (int) rec.getX();
		final int y1 = (int) rec.getY();
		final int x2 = (int) (rec.getX() + rec.getWidth());
		final int y2 = (int) (rec.getY() + rec.getHeight());
		Point2D.Double start = null;
		Point2D.Double end = null;

		// Each line is y = i - (x - x1), rising to the right. i runs up to y2 plus the box width
		// so lines starting below the box still reach its bottom-right corner. Example: box x
		// 0..10, y 0..6 gives i = 0, 4, 8, 12.
		for (int i = y1; i < y2 + x2 - x1; i += space) {
			pointList.clear();
			for (int x = x1; x <= x2 + 2; ++x) {
				int y = i - x + x1;

				// The predecessor along this diagonal is (x - 1, y + 1). Starts and ends pair up
				// as in lightDownward.
				if (shape.contains(x, y) && !shape.contains(x - 1, y + 1)) {
					start = new Point2D.Double(x, y);
					pointList.add(start);
				}

				if (!shape.contains(x, y) && shape.contains(x - 1, y + 1)) {
					end = new Point2D.Double(x - 1, y + 1);
					pointList.add(end);
				}
			}

			for (int j = 0; j < pointList.size(); ++j) {
				start = (Point2D.Double) pointList.get(j);
				end = (Point2D.Double) pointList.get(++j);
				g2.drawLine((int) start.x, (int) start.y, (int) end.x,
						(int) end.y);
			}
		}
	}

	/**
	 * Draw a pattern by increasing pen width to 3 based on pattern
	 * <code>lightDownward</code>
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern
	 * @see #lightDownward
	 */
	protected static void heavyDownward(Graphics2D g2, Shape shape) {
		Rectangle rec = shape.getBounds();
		ArrayList pointList = new ArrayList(6);
		final int size = 3;
		// The step is four times the pen width, 12 pixels, so the 3 pixel lines keep the same
		// proportion of gap to line as the light pattern.
		final int space = 4 * size;
		Stroke preStroke = g2.getStroke();
		// Round caps extend each segment by half the pen width, 1.5 pixels, past its end points,
		// so thick lines can reach just beyond the outline.
		BasicStroke line = new BasicStroke(size, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND);
		final int x1 = (int) rec.getX();
		final int y1 = (int) rec.getY();
		final int x2 = (int) (rec.getX() + rec.getWidth());
		final int y2 = (int) (rec.getY() + rec.getHeight());
		Point2D.Double start = null;
		Point2D.Double end = null;

		g2.setStroke(line);
		for (int i = y1 - x2 + x1; i < y2; i += space) {
			pointList.clear();
			for (int x = x1; x <= x2 + 2; ++x) {
				int y = i + x - x1;

				if (shape.contains(x, y) && !shape.contains(x - 1, y - 1)) {
					start = new Point2D.Double(x, y);
					pointList.add(start);
				}

				if (!shape.contains(x, y) && shape.contains(x - 1, y - 1)) {
					end = new Point2D.Double(x - 1, y - 1);
					pointList.add(end);
				}
			}

			for (int j = 0; j < pointList.size(); ++j) {
				start = (Point2D.Double) pointList.get(j);
				end = (Point2D.Double) pointList.get(++j);
				g2.drawLine((int) start.x, (int) start.y, (int) end.x,
						(int) end.y);
			}
		}
		// Only the stroke is restored here; the color is restored by draw.
		g2.setStroke(preStroke);
	}

	/**
	 * Draw a pattern by increasing pen width to 3 based on pattern
	 * <code>lightUpward</code>
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern
	 * @see #lightUpward
	 */
	protected static void heavyUpward(Graphics2D g2, Shape shape) {
		Rectangle rec = shape.getBounds();
		ArrayList pointList = new ArrayList(6);
		final int size = 3;
		// 12 pixel step for a 3 pixel pen, as in heavyDownward.
		final int space = 4 * size;
		Stroke preStroke = g2.getStroke();
		BasicStroke line = new BasicStroke(size, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND);
		final int x1 = (int) rec.getX();
		final int y1 = (int) rec.getY();
		final int x2 = (int) (rec.getX() + rec.getWidth());
		final int y2 = (int) (rec.getY() + rec.getHeight());
		Point2D.Double start = null;
		Point2D.Double end = null;

		g2.setStroke(line);
		for (int i = y1; i < y2 + x2 - x1; i += space) {
			pointList.clear();

			for (int x = x1; x <= x2 + 2; ++x) {
				int y = i - x + x1;

				if (shape.contains(x, y) && !shape.contains(x - 1, y + 1)) {
					start = new Point2D.Double(x, y);
					pointList.add(start);
				}

				if (!shape.contains(x, y) && shape.contains(x - 1, y + 1)) {
					end = new Point2D.Double(x - 1, y + 1);
					pointList.add(end);
				}
			}

			for (int j = 0; j < pointList.size(); ++j) {
				start = (Point2D.Double) pointList.get(j);
				end = (Point2D.Double) pointList.get(++j);
				g2.drawLine((int) start.x, (int) start.y, (int) end.x,
						(int) end.y);
			}
		}
		// Puts back the caller's stroke.
		g2.setStroke(preStroke);
	}

	/**
	 * Draw pattern in a shape using stroke model, in which lines are
	 * perpendicular to X axis<br>
	 * Intervals of line is <tt>space</tt>
	 * <h><font color="red">See <tt>draw</tt></font></h>
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern, <font color="red"> only shape
	 *            <code> Polygon </code> , <code> Rectangle2D </code> and
	 *            <code> GeneralPath </code> is effective</font>
	 * @param space intervals between lines
	 * @see #draw(Graphics2D, int, Shape)
	 * @see #lightVertical(Graphics2D, Shape)
	 */
	protected static void lightVertical(Graphics2D g2, Shape shape, int space) {
		Rectangle rec = shape.getBounds();
		ArrayList pointList = new ArrayList(6);
		final int x1 = (int) rec.getX();
		final int y1 = (int) rec.getY();
		final int x2 = (int) (rec.getX() + rec.getWidth());
		final int y2 = (int) (rec.getY() + rec.getHeight());
		Point2D.Double start = null;
		Point2D.Double end = null;

		// The first column sits one pixel in from the left bound, then one every space pixels.
		// space must be positive, since 0 would never advance x.
		for (int x = x1 + 1; x < x2; x += space) {
			pointList.clear();
			// The scan goes one past the bottom bound so a run touching it is closed by an outside
			// pixel.
			for (int y = y1; y <= y2 + 1; ++y) {
				// Starts and ends alternate down each column, and the loop below draws them
				// pairwise.
				if (shape.contains(x, y) && !shape.contains(x, y - 1)) {
					start = new Point2D.Double(x, y);
					pointList.add(start);
				}
				if (!shape.contains(x, y) && shape.contains(x, y - 1)) {
					end = new Point2D.Double(x, y - 1);
					pointList.add(end);
				}
			}

			for (int j = 0; j < pointList.size(); ++j) {
				start = (Point2D.Double) pointList.get(j);
				end = (Point2D.Double) pointList.get(++j);
				g2.drawLine((int) start.x, (int) start.y, (int) end.x,
						(int) end.y);
			}
		}
	}

	/**
	 * Draw pattern in a shape using stroke model, in which lines are
	 * perpendicular to X axis<br>
	 * Intervals of line is 4 pixes.
	 * <h><font color="red">See <tt>draw</tt></font></h>
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern, <font color="red"> only shape
	 *            <code> Polygon </code> , <code> Rectangle2D </code> and
	 *            <code> GeneralPath </code> is effective</font>
	 * @see #draw(Graphics2D, int, Shape)
	 * @see #lightVertical(Graphics2D, Shape, int)
	 */
	protected static void lightVertical(Graphics2D g2, Shape shape) {
		final int space = 4;
		lightVertical(g2, shape, space);
	}

	/**
	 * Draw pattern in a shape using stroke model, in which lines are
	 * horizontal<br>
	 * Intervals of line is <tt>space</tt>
	 * <h><font color="red">See <tt>draw</tt></font></h>
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern, <font color="red"> only shape
	 *            <code> Polygon </code> , <code> Rectangle2D </code> and
	 *            <code> GeneralPath </code> is effective</font>
	 * @param space intervals between lines
	 * @see #draw(Graphics2D, int, Shape)
	 * @see #lightVertical(Graphics2D, Shape)
	 */
	protected static void lightHorizontal(Graphics2D g2, Shape shape, int space) {
		Rectangle rec = shape.getBounds();
		ArrayList pointList = new ArrayList(6);
		final int x1 = (int) rec.getX();
		final int y1 = (int) rec.getY();
		final int x2 = (int) (rec.getX() + rec.getWidth());
		final int y2 = (int) (rec.getY() + rec.getHeight());
		Point2D.Double start = null;
		Point2D.Double end = null;

		// The first row sits one pixel below the top bound, then one every space pixels. space
		// must be positive.
		for (int y = y1 + 1; y < y2; y += space) {
			pointList.clear();
			// The scan goes one past the right bound so a run reaching the edge gets its end
			// point.
			for (int x = x1; x <= x2 + 1; ++x) {
				if (shape.contains(x, y) && !shape.contains(x - 1, y)) {
					start = new Point2D.Double(x, y);
					pointList.add(start);
				}
				if (!shape.contains(x, y) && shape.contains(x - 1, y)) {
					end = new Point2D.Double(x - 1, y);
					pointList.add(end);
				}
			}

			for (int j = 0; j < pointList.size(); ++j) {
				start = (Point2D.Double) pointList.get(j);
				end = (Point2D.Double) pointList.get(++j);
				g2.drawLine((int) start.x, (int) start.y, (int) end.x,
						(int) end.y);
			}
		}
	}

	/**
	 * Draw pattern in a shape using stroke model, in which lines are
	 * horizontal<br>
	 * Intervals of line is 4 pixes.
	 * <h><font color="red">See <tt>draw</tt></font></h>
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern, <font color="red"> only shape
	 *            <code> Polygon </code> , <code> Rectangle2D </code> and
	 *            <code> GeneralPath </code> is effective</font>
	 * @see #draw(Graphics2D, int, Shape)
	 * @see #lightHorizontal(Graphics2D, Shape, int)
	 */
	protected static void lightHorizontal(Graphics2D g2, Shape shape) {
		final int space = 4;
		lightHorizontal(g2, shape, space);
	}

	/**
	 * Draw a pattern using vertical line, and it's pen's width is increased based on
	 * <code>lightVertical</code>
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern
	 * @see #lightVertical
	 */
	protected static void heavyVertical(Graphics2D g2, Shape shape) {
		Rectangle rec = shape.getBounds();
		ArrayList pointList = new ArrayList(6);
		final int size = 3;
		// The step is 9 pixels, three times the 3 pixel pen, which is tighter than the 12 pixel
		// step of the heavy diagonals.
		final int space = 3 * size;
		Stroke preStroke = g2.getStroke();
		BasicStroke line = new BasicStroke(size, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND);
		final int x1 = (int) rec.getX();
		final int y1 = (int) rec.getY();
		final int x2 = (int) (rec.getX() + rec.getWidth());
		final int y2 = (int) (rec.getY() + rec.getHeight());
		Point2D.Double start = null;
		Point2D.Double end = null;

		g2.setStroke(line);
		for (int x = x1 + 1; x < x2; x += space) {
			pointList.clear();
			for (int y = y1; y <= y2 + 1; ++y) {
				if (shape.contains(x, y) && !shape.contains(x, y - 1)) {
					start = new Point2D.Double(x, y);
					pointList.add(start);
				}
				if (!shape.contains(x, y) && shape.contains(x, y - 1)) {
					end = new Point2D.Double(x, y - 1);
					pointList.add(end);
				}
			}

			for (int j = 0; j < pointList.size(); ++j) {
				start = (Point2D.Double) pointList.get(j);
				end = (Point2D.Double) pointList.get(++j);
				g2.drawLine((int) start.x, (int) start.y, (int) end.x,
						(int) end.y);
			}
		}
		// Puts back the caller's stroke.
		g2.setStroke(preStroke);
	}

	/**
	 * Draw a pattern using horizontal line, and it's pen's width is increased based on
	 * <code>lightHorizontal</code>.
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern
	 * @see #lightHorizontal
	 */
	protected static void heavyHorizontal(Graphics2D g2, Shape shape) {
		Rectangle rec = shape.getBounds();
		ArrayList pointList = new ArrayList(6);
		final int size = 3;
		// 9 pixel step for a 3 pixel pen, matching heavyVertical.
		final int space = 3 * size;
		Stroke preStroke = g2.getStroke();
		BasicStroke line = new BasicStroke(size, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND);
		final int x1 = (int) rec.getX();
		final int y1 = (int) rec.getY();
		final int x2 = (int) (rec.getX() + rec.getWidth());
		final int y2 = (int) (rec.getY() + rec.getHeight());
		Point2D.Double start = null;
		Point2D.Double end = null;

		g2.setStroke(line);
		for (int y = y1 + 1; y < y2; y += space) {
			pointList.clear();
			for (int x = x1; x <= x2 + 1; ++x) {
				if (shape.contains(x, y) && !shape.contains(x - 1, y)) {
					start = new Point2D.Double(x, y);
					pointList.add(start);
				}
				if (!shape.contains(x, y) && shape.contains(x - 1, y)) {
					end = new Point2D.Double(x - 1, y);
					pointList.add(end);
				}
			}

			for (int j = 0; j < pointList.size(); ++j) {
				start = (Point2D.Double) pointList.get(j);
				end = (Point2D.Double) pointList.get(++j);
				g2.drawLine((int) start.x, (int) start.y, (int) end.x,
						(int) end.y);
			}
		}
		g2.setStroke(preStroke);
	}

	/**
	 * Fill a shape with both light vertical pattern and light horizontal
	 * pattern, it seem like a grid.
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern, <font color="red"> only shape
	 *            <code> Polygon </code> , <code> Rectangle2D </code> and
	 *            <code> GeneralPath </code> is effective</font>
	 * @see #lightVertical
	 * @see #lightHorizontal
	 */
	protected static void smallGrid(Graphics2D g2, Shape shape) {
		// Both passes use the 4 pixel step and start one pixel inside the bounds, so the lines
		// cross into 4 by 4 cells.
		lightVertical(g2, shape);
		lightHorizontal(g2, shape);
	}

	/**
	 * Fill a shape with both lower density light vertical pattern and
	 * lower density light horizontal pattern, it seem like a grid.
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern, <font color="red"> only shape
	 *            <code> Polygon </code> , <code> Rectangle2D </code> and
	 *            <code> GeneralPath </code> is effective</font>
	 * @see #lightVertical
	 * @see #lightHorizontal
	 * @see #smallGrid
	 */
	protected static void largeGrid(Graphics2D g2, Shape shape) {
		// Doubling the step to 8 gives cells with four times the area of smallGrid.
		final int space = 8;
		lightVertical(g2, shape, space);
		lightHorizontal(g2, shape, space);
	}

	/**
	 * Fill a shape with both light upward pattern and light downward
	 * pattern, it seem like a diamond grid.
	 * 
	 * @param g2 the Graphics2D object to draw pattern
	 * @param shape the shape to draw pattern, <font color="red"> only shape
	 *            <code> Polygon </code> , <code> Rectangle2D </code> and
	 *            <code> GeneralPath </code> is effective</font>
	 * @see #lightUpward
	 * @see #lightDownward
	 */
	protected static void outlinedDiamond(Graphics2D g2, Shape shape) {
		
		// Both diagonal passes use the same 4 pixel step and fgColor, so their crossings form
		// diamonds whichever runs first.
		lightUpward(g2, shape);
		lightDownward(g2,shape);
	}

}
