/*
 * Defines the numbered line styles and builds strokes whose dash lengths scale with line width, so
 * patterns keep their proportions on thicker lines. Type 0 returns a plain stroke without dashing.
 */
package fenlenor.plot;

import java.awt.BasicStroke;

public class JLineType {
	/**
	 * The count of styles; callers use it as a modulus to cycle series through types 0 to 5.
	 */
	public static final int TOTAL_TYPE = 6;
	public static final int SOLID = 0;
	public static final int SQUARE_DOT = 1;
	public static final int DASH = 2;
	public static final int DASH_DOT = 3;
	public static final int LONG_DASH = 4;
	public static final int LONG_DASH_DOT = 5;
	
	public static final float[] solid = {1};
	public static final float[] squareDot = {1, 2};
	public static final float[] dash = {6, 2};
	public static final float[] dashDot = {6, 2, 2, 2};
	/**
	 * The long patterns are the dash and dash-dot patterns with every length doubled, i.e. {12, 4}
	 * and {12, 4, 4, 4}.
	 */
	public static final float[] longDash = {dash[0]*2, dash[1]*2};
	public static final float[] longDashDot = {dashDot[0]*2, dashDot[1]*2, dashDot[2]*2, dashDot[3]*2};
	
	public static synchronized BasicStroke getDash(int type) {
		return getDash(type, 1);
	}
	/**
	 * Each pattern length is multiplied by the line width, e.g. DASH at width 2 becomes {12, 4}. A
	 * type other than 0 to 5 leaves the dash array null, which BasicStroke treats as an undashed
	 * line.
	 */
	public static synchronized BasicStroke getDash(int type, float lineSize) {
		// Line style
		float[] newDash = null;
		switch(type) {
			case SQUARE_DOT:
				newDash = new float[squareDot.length];
				for(int i=0; i<newDash.length; i++) {
					newDash[i] = squareDot[i] * lineSize;
				}
				break;
			case DASH:
				newDash = new float[dash.length];
				for(int i=0; i<newDash.length; i++) {
					newDash[i] = dash[i] * lineSize;
				}
				break;
			case DASH_DOT:
				newDash = new float[dashDot.length];
				for(int i=0; i<newDash.length; i++) {
					newDash[i] = dashDot[i] * lineSize;
				}
				break;
			case LONG_DASH:
				newDash = new float[longDash.length];
				for(int i=0; i<newDash.length; i++) {
					newDash[i] = longDash[i] * lineSize;
				}
				break;
			case LONG_DASH_DOT:
				newDash = new float[longDashDot.length];
				for(int i=0; i<newDash.length; i++) {
					newDash[i] = longDashDot[i] * lineSize;
				}
				break;
		}
		// type == 0 is a solid line without dash
		BasicStroke lineStroke;
		if(type == 0) {
			lineStroke = new BasicStroke(lineSize);
		}
		else {
			lineStroke = new BasicStroke(lineSize, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, newDash, 0f);
		}
		return lineStroke;
	}

}
