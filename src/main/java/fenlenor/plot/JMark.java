package fenlenor.plot;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Builds mark outlines centred on a point, each fitting roughly a size by size box.
 */
public class JMark {
	
	public static final int TOTAL_TYPE = 9;
	public static final int SQUARE = 0;
	public static final int CIRCLE = 1;
	public static final int TRIANGLE = 2;
	public static final int DOWN_TRIANGLE = 3;
	public static final int CROSS = 4;
	public static final int DIAMOND = 5;
	public static final int ASTERISK = 6;
	public static final int HEXAGON = 7;
	public static final int LINE = 8;
	
	/**
	 * Throws IllegalArgumentException when size is not positive or shapeType is not one of the
	 * constants.
	 */
	public static synchronized GeneralPath getPathOfMark(int shapeType, int size, int x, int y) throws IllegalArgumentException {
		// x and y are the centers of the shapes
		if(size <= 0) {
			throw new IllegalArgumentException();
		}
		switch(shapeType) {
		// size/2 uses integer division, so with an odd size the box extends one pixel further
		// right and down. For example, size 7 spans x-3 to x+4.
		case SQUARE:
			// Create a square 
			Rectangle2D.Double rect = new Rectangle2D.Double(x-size/2, y-size/2, size, size);
			return new GeneralPath(rect);
		case CIRCLE:
			// Create a circle
			Ellipse2D.Double circle = new Ellipse2D.Double(x-size/2, y-size/2, size, size);
			return new GeneralPath(circle);
		// The apex is size*c above the centre and the base is size*(1-c) below it, so the total
		// height equals size. With size 6, the apex is about 3.46 above and the base about 2.54
		// below.
		case TRIANGLE:
			// Create a triangle
			final float c = 0.57735f;
			GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			// 1st vertice of a regular triangle
			path.moveTo(x, y - size * c);
			// 2nd vertice
			path.lineTo(x - size / 2,  y + size * (1 - c));
			// 3rd vertice
			path.lineTo(x + size / 2,  y + size * (1 - c));
			path.closePath();
			return path;
		case DOWN_TRIANGLE:
			// A mirror image of TRIANGLE, with the base above and the apex below.
			final float d = 0.57735f;
			final GeneralPath path2 = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			// 1st vertice of a regular triangle
			path2.moveTo(x - size / 2,  y - size * (1 - d));
			// 2nd vertice
			path2.lineTo(x + size / 2,  y - size * (1 - d));
			// 3rd vertice
			path2.lineTo(x, y + size * d);
			path2.closePath();
			return path2;
		case CROSS:
			// The arms are 2*dist wide and reach 3*dist, which is size/2, from the centre. Size 6
			// gives arms 2 wide reaching 3.
			float dist = size/6f;
			GeneralPath path3 = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 12);
			// A start point
			path3.moveTo(x-dist, y-dist*3);
			// Draw from the start to the ending point
			path3.lineTo(x+dist, y-dist*3);
			path3.lineTo(x+dist, y-dist);
			path3.lineTo(x+dist*3, y-dist);
			path3.lineTo(x+dist*3, y+dist);
			path3.lineTo(x+dist, y+dist);
			path3.lineTo(x+dist, y+dist*3);
			path3.lineTo(x-dist, y+dist*3);
			path3.lineTo(x-dist, y+dist);
			path3.lineTo(x-dist*3, y+dist);
			path3.lineTo(x-dist*3, y-dist);
			path3.lineTo(x-dist, y-dist);
			// Close the shape
			path3.closePath();
			return path3;
		case DIAMOND:
			// The half-diagonal is size/2, so the corners touch the edges of the size box.
			float dist4 = size/2f;
			GeneralPath path4 = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 4);
			// A start point
			path4.moveTo(x, y-dist4);
			// Draw from the start to the ending point
			path4.lineTo(x+dist4, y);
			path4.lineTo(x, y+dist4);
			path4.lineTo(x-dist4, y);
			// Close the shape
			path4.closePath();
			return path4;
		case ASTERISK:
			final float e = (float)(Math.pow(2, 0.5) / 2.0);
			final float f = 3 * e;
			final float g = 4 * e;
			// The straight arms reach 3.5*dist5, which is size/2, and are dist5 wide. The diagonal
			// arm tips lie at about (2.83, 2.12)*dist5 from the centre.
			float dist5 = size/7f;
			GeneralPath path5 = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 24);
			// A start point
			path5.moveTo(x-g*dist5, y-f*dist5);
			// Draw from the start to the ending point
			path5.lineTo(x-f*dist5, y-g*dist5);
			path5.lineTo(x-(0.5f)*dist5, y-(0.5f+e)*dist5);
			path5.lineTo(x-(0.5f)*dist5, y-3.5f*dist5);
			path5.lineTo(x+(0.5f)*dist5, y-3.5f*dist5);
			path5.lineTo(x+(0.5f)*dist5, y-(0.5f+e)*dist5);
			path5.lineTo(x+f*dist5, y-g*dist5);
			path5.lineTo(x+g*dist5, y-f*dist5);
			path5.lineTo(x+(0.5f+e)*dist5, y-(0.5f)*dist5);
			path5.lineTo(x+3.5f*dist5, y-(0.5f)*dist5);
			path5.lineTo(x+3.5f*dist5, y+(0.5f)*dist5);
			path5.lineTo(x+(0.5f+e)*dist5, y+(0.5f)*dist5);
			path5.lineTo(x+g*dist5, y+f*dist5);
			path5.lineTo(x+f*dist5, y+g*dist5);
			path5.lineTo(x+(0.5f)*dist5, y+(0.5f+e)*dist5);
			path5.lineTo(x+(0.5f)*dist5, y+3.5f*dist5);
			path5.lineTo(x-(0.5f)*dist5, y+3.5f*dist5);
			path5.lineTo(x-(0.5f)*dist5, y+(0.5f+e)*dist5);
			path5.lineTo(x-f*dist5, y+g*dist5);
			path5.lineTo(x-g*dist5, y+f*dist5);
			path5.lineTo(x-(0.5f+e)*dist5, y+(0.5f)*dist5);
			path5.lineTo(x-3.5f*dist5, y+(0.5f)*dist5);
			path5.lineTo(x-3.5f*dist5, y-(0.5f)*dist5);
			path5.lineTo(x-(0.5f+e)*dist5, y-(0.5f)*dist5);
			// Close the shape
			path5.closePath();
			return path5;
		case HEXAGON:
			// h is about 0.433, so every vertex lies size/2 from the centre. This gives a regular
			// hexagon with side size/2.
			final float h = (float)Math.pow(3/16.0, 0.5);
			GeneralPath path6 = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 6);
			// A start point
			path6.moveTo(x-size*(1/4f), y-size*h);
			// Draw from the start to the ending point
			path6.lineTo(x+size*(1/4f), y-size*h);
			path6.lineTo(x+size*(1/2f), y);
			path6.lineTo(x+size*(1/4f), y+size*h);
			path6.lineTo(x-size*(1/4f), y+size*h);
			path6.lineTo(x-size*(1/2f), y);
			// Close the shape
			path6.closePath();
			return path6;
		case LINE:
			// A horizontal bar size wide and size/5 tall.
			GeneralPath path7 = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 4);
			// A start point
			path7.moveTo(x-size*(1/2f), y-size*(1/10f));
			// Draw from the start to the ending point
			path7.lineTo(x+size*(1/2f), y-size*(1/10f));
			path7.lineTo(x+size*(1/2f), y+size*(1/10f));
			path7.lineTo(x-size*(1/2f), y+size*(1/10f));
			// Close the shape
			path7.closePath();
			return path7;
		default:
			throw new IllegalArgumentException();
		}
	}

}
