/*
 * Draws a data set as connected line segments with optional point marks, variance bars and
 * per-point labels, and hit-tests the drawn shapes for tooltips. repaint() first calls update() so
 * the per-series style arrays match the number of series, then computes screen coordinates and
 * records each segment in linesList, each mark in marksList and each label anchor in marksPos.
 * contains() walks those recorded lists, so it reflects only the last repaint. The lists are
 * filled series by series with one entry per point (when a series has at least two points), so an
 * entry index i splits into series i / length and point i % length.
 */
package fenlenor.plot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.Vector;

public class JLine2D extends JShape {

	/**
	 * Marks start on with size 6, and a pattern step of 1 gives each new series the next line
	 * type.
	 */
	public JLine2D(JPlot plot) throws IllegalArgumentException {
		super(plot);
		marksOn = true;
		marksSize = 6;
		stepChangingLinePatternInMultiData = 1;
	}

	// Variables
	protected Vector<GeneralPath> marksList = new Vector<GeneralPath>(50);
	/**
	 * Segments from the last repaint, in drawing order; contains() uses them for hit-testing.
	 */
	protected Vector<Line2D> linesList = new Vector<Line2D>(50);
	/**
	 * Label anchor points, filled only while labels are on and in the same order as marksList.
	 */
	protected Vector<Point> marksPos = new Vector<Point>(50);

	protected int[] marksTypes;
	protected boolean marksOn;
	protected int marksSize;

	/**
	 * Horizontal pixel gap between evenly spaced points; recomputed by getSpace() unless
	 * fixedSpaceOn is set.
	 */
	protected int space;
	protected boolean fixedSpaceOn = false;

	// Functions
	@Override
	public synchronized boolean contains(double x, double y) {
		// The hit tolerance is half the line width but at least 1 pixel, e.g. width 1 gives 0,
		// raised to 1; width 5 gives 2.
		final int halfSize = linesSize / 2;
		final int size = halfSize == 0 ? 1 : halfSize;
		// Marks are tested before segments so a hit on a point yields its value tooltip rather
		// than a bare line hit.
		if (marksOn) {
			for (int i = 0; i < marksList.size(); i++) {
				if (marksList.get(i).contains(x, y)) {
					// Show the tip text
					final JPlotData data = plot.getData();
					synchronized (data) {
						// When the data changed since the marks were built, the mark index may no
						// longer match the data, so the tooltip is left empty.
						if (!data.isDataChanged()) {
							final int dataLength = data.getLength();
							int dataIndex, index;
							// Each series owns length marks, e.g. length 4 and mark 6 give series
							// 1, point 2.
							dataIndex = i / dataLength;
							index = i % dataLength;
							final String name = data.getName(dataIndex);
							tipText = "<html>";
							if(data.isTwoDimensionPlot()) {
								tipText += name + ": x = " + ((double[])data.getValue(dataIndex, index))[0] 
										+ " y = " + ((double[])data.getValue(dataIndex, index))[1];
							}
							else {
								tipText += name + ": " + ((Number)data.getValue(dataIndex, index)).doubleValue();
							}
							if (!data.isLabelsEmpty()) {
								try {
									final String label = data.getLabel(dataIndex, index);
									tipText += "<br>Label: " + label;
								} catch (final Exception e) {}
							}
						} else {
							tipText = "";
						}
					}
					return true;
				}
			}
		}
		for (int i = 0; i < linesList.size(); i++) {
			Line2D line = linesList.get(i);
			// ptLineDist measures distance to the infinite line, so the grown bounding box is
			// needed to reject points beyond the segment's ends.
			if (line.ptLineDist(x, y) <= size) {
				final Rectangle bounds = line.getBounds();
				bounds.grow(size, size);
				if (bounds.contains(x, y)) {
					tipText = null;
					return true;
				}
			}
		}
		tipText = null;
		return false;
	}

	protected void drawLabel(String label, int x, int y) {
		FontMetrics metrics = g2.getFontMetrics();
		int width = metrics.stringWidth(label);
		AffineTransform trans;
		// labelsPos 0 puts the label above the point and pivots the rotation on the baseline;
		// other positions pivot at the top of the text (baseline minus ascent). A negative angle
		// pivots on the left end and shifts right by half the width; a positive angle pivots on
		// the right end and shifts left by half. The transform is applied onto g2's current one,
		// so callers reset it between labels.
		if (labelsPos == 0) {
			if (rotateLabels != 0) {
				trans = new AffineTransform();
				if (rotateLabels < 0) {
					trans.translate(width / 2, 0);
					trans.rotate(rotateLabels, x,
							y);
				} else {
					trans.translate(-width / 2, 0);
					trans.rotate(rotateLabels, x + width,
							y);
				}
				g2.transform(trans);
			}
		} else {
			if (rotateLabels != 0) {
				trans = new AffineTransform();
				if (rotateLabels < 0) {
					trans.translate(-width / 2, 0);
					trans.rotate(rotateLabels, x + width,
							y
							- metrics.getAscent());
				} else {
					trans.translate(width / 2, 0);
					trans.rotate(rotateLabels, x,
							y
							- metrics.getAscent());
				}
				g2.transform(trans);
			}
		}
		g2.drawString(label, x, y);
	}

	protected synchronized int getSpace() {
		if(fixedSpaceOn) {
			return space;
		}
		// Evenly spaced points divide the axis into length + 1 gaps, e.g. axis length 600 and 5
		// points give 100, placing points at 100 through 500 from the axis start.
		JAxis axis = plot.getXAxis();
		JPlotData data = plot.getData();
		if (data != null && !data.isEmpty()){
			int len = data.getLength();
			space = axis.getLength()/(len+1);
			return space;
		}
		else {
			space = axis.getLength();
			return space;
		}
	}

	public synchronized int getMarksSize() {
		return marksSize;
	}
	public synchronized int getMarksType(int index) {
		return marksTypes[index];
	}
	public synchronized boolean isMarksOn() {
		return marksOn;
	}

	@Override
	protected synchronized void repaint() {
		if (plot == null) {
			return;
		}
		final JAxis x_Axis = plot.getXAxis();
		final JAxis y_Axis = plot.getYAxis();
		if (x_Axis == null || y_Axis == null) {
			return;
		}
		final JPlotData data = plot.getData();
		if (data == null) {
			return;
		}
		if (data.isEmpty()) {
			return;
		}
		if (g2 == null) {
			return;
		}
		// Data, marks and labels are cleared before repainting.
		Point upperLeft = plot.getUpperLeftPoint();
		int plotWidth = plot.getPlotWidth();
		int plotHeight = plot.getPlotHeight();
		
		// Limit the drawing of the data graph to the inside of the plot
		g2.setClip(upperLeft.x, upperLeft.y, plotWidth, plotHeight);
		// Draw the lines of the data
		update();
		final int dataLength = data.getLength();
		data.getSize();
		// Clearing drops the previous frame's shapes so hit-testing sees only what is drawn now.
		marksList.clear();
		linesList.clear();
		marksPos.clear();
		int leftX = x_Axis.x1;
		// Data
		for (int i = 0; i < data.getSize(); i++) {
			double x1 = 0, x2 = 0;
			double y1 = 0, y2 = 0;
			Color fg = firstFilledColors[i];
			int marksType = marksTypes[i];
			g2.setColor(fg);
			g2.setStroke(JLineType.getDash(linesTypes[i], linesSize));
			// Segment j joins point j-1 to point j; in evenly spaced mode point k sits at space *
			// (k + 1) from the left axis end.
			for (int j = 1; j < dataLength; j++) {
				// Compute x1, x2, y1, y2
				if (plot.getPlotOption() == 0) {
					if(data.isTwoDimensionPlot()) {
						double[] temp = (double[])data.getValue(i, j-1);
						x1 = x_Axis.getPos(temp[0]);
						y1 = y_Axis.getPos(temp[1]);	
						temp = (double[])data.getValue(i, j);
						x2 = x_Axis.getPos(temp[0]);
						y2 = y_Axis.getPos(temp[1]);
					}
					else {
						x1 = getSpace()*j + leftX;
						y1 = y_Axis.getPos(((Number)data.getValue(i, j-1)).doubleValue());	
						x2 = getSpace()*(j+1) + leftX;
						y2 = y_Axis.getPos(((Number)data.getValue(i, j)).doubleValue());	
					}
				} 
				else {
					x1 = getSpace()*j + leftX;
					x2 = getSpace()*(j+1) + leftX;
					if(plot.getPlotOption() == 1) {
						y1 = y_Axis.getPos(data.getStackedValue(i, j-1));	
						y2 = y_Axis.getPos(data.getStackedValue(i, j));
					}
					else {
						y1 = y_Axis.getPos(data.getStackedValue(i, j-1)/data.getStackedData()[i][j-1]);
						y2 = y_Axis.getPos(data.getStackedValue(i, j)/data.getStackedData()[i][j]);	
					}
				}
				// Draw the line
				final Line2D.Double line = new Line2D.Double(x1, y1, x2, y2);
				g2.draw(line);
				linesList.add(line);
				// Marks
				if(marksOn) {
					// The first segment also adds a mark for its start point, so a series of n
					// points yields n marks.
					if (j == 1) {
						GeneralPath mark = JMark.getPathOfMark(marksType, marksSize, (int)x1, (int)y1);
						marksList.add(mark);
					}
					GeneralPath mark = JMark.getPathOfMark(marksType, marksSize, (int)x2, (int)y2);
					marksList.add(mark);
				}
				// Labels
				if(labelsOn) {
					if(j == 1) {
						marksPos.add(new Point((int)x1, (int)y1));
					}
					marksPos.add(new Point((int)x2, (int)y2));
				}
			}
		}
		// Variances (Draw them before the marks)
		if(varOn) {
			for(int i=0; i<marksList.size(); i++) {
				final int dataIndex = i / dataLength;
				final int index = i % dataLength;
				try {
					// Get the value and the variance
					final double left = data.getVarLeft(dataIndex, index);
					final double right = data.getVarRight(dataIndex, index);
					// Set color
					g2.setColor(linesColors[dataIndex]);
					// Solid line
					g2.setStroke(JLineType.getDash(JLineType.SOLID, linesSize));
					// Middle bar line
					GeneralPath mark = marksList.get(i);
					final Rectangle rec = mark.getBounds();
					final int x1 = (int) (rec.x + rec.getWidth() / 2.0);
					final int y1 = (int) y_Axis.getPos(left);
					final int x2 = x1;
					final int y2 = (int) y_Axis.getPos(right);
					g2.draw(new Line2D.Double(x1, y1, x2, y2));
					// Lower bar line
					g2.draw(new Line2D.Double(x1-varBarSize/2, y1, x1+varBarSize/2, y1));
					// Upper bar line
					g2.draw(new Line2D.Double(x1-varBarSize/2, y2, x1+varBarSize/2, y2));
				} 
				catch(final Exception e) {}
			}
		}
		// Marks
		if(marksOn) {
			// Marks use a 1-pixel outline whatever the line width, and are filled first when
			// filledOn is set for their series.
			g2.setStroke(new BasicStroke(1));
			boolean marksFilled;
			for (int i = 0; i < marksList.size(); i++) {
				marksFilled = filledOn[i / dataLength];
				Color fg = firstFilledColors[i / dataLength];
				g2.setColor(fg);
				final GeneralPath mark = marksList.get(i);
				if (marksFilled) {
					g2.fill(mark);
				}
				g2.draw(mark);
			}
		}
		// Labels
		if(labelsOn) {
			AffineTransform oldTrans = g2.getTransform();
			g2.setFont(labelsFont);
			final FontMetrics metrics = g2.getFontMetrics();
			// Position 1 places labels just below the x axis, outside the plot area, so the clip
			// is removed.
			if(labelsPos == 1) {
				// Clear the clip so that labels outside the plot region are drawn
				g2.setClip(null);
			}
			for(int i=0; i<marksPos.size(); i++) {
				int dataIndex = i / dataLength;
				int index = i % dataLength;
				try {
					String label = data.getLabel(dataIndex, index);
					int x, y;
					Point point = marksPos.get(i);
					// Labels are centred horizontally on the point by subtracting half their pixel
					// width.
					x = point.x - (metrics.stringWidth(label) / 2);
					if(labelsPos == 0) {
						y =point.y - spaceBetweenLabelAndBase;
					}
					else {
						y = x_Axis.getY1() + spaceBetweenLabelAndBase + metrics.getAscent();
					}
					if (label.length() > 0) {
						// Rotate the label 
						g2.setTransform(oldTrans);
						drawLabel(label, x, y);
					}
				} catch(final Exception e) {}
			}
			// Return to the original transform
			g2.setTransform(oldTrans);
		}
		// Restore the original clip
		g2.setClip(null);
	}

	public synchronized void setFixedSpaceOn(boolean option) {
		fixedSpaceOn = option;
	}
	public void setMarksOn(boolean marksOn) {
		if (this.marksOn != marksOn) {
			this.marksOn = marksOn;
			setOptionChanged(true);
		}
	}
	/**
	 * A fixed space must be positive; it only takes effect while fixedSpaceOn is true.
	 */
	public synchronized void setSpace(int space) throws IllegalArgumentException {
		if (space > 0) {
			this.space = space;
		} 
		else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Resizes every per-series style array to the current number of series. Existing entries are
	 * kept, and new or extra slots get defaults: colors cycle through 9 palette entries,
	 * backgrounds white, marks filled, pattern 20, and mark shapes cycle through the mark types.
	 */
	@Override
	protected synchronized void update() {
		// Data
		final JPlotData data = plot.getData();
		if (data == null) {
			return;
		}
		if (data.isEmpty()) {
			return;
		}
		int size = data.getSize();
		// Colors of lines
		if (firstFilledColors == null) {
			firstFilledColors = new Color[size];
			for (int i = 0; i < size; i++) {
				firstFilledColors[i] = JColor.getColor(i % 9);
			}
		} else if (firstFilledColors.length != size) {
			Color[] colors = new Color[size];
			for(int i=0; i<size; i++) {
				if(i < firstFilledColors.length) {
					colors[i] = firstFilledColors[i];
				}
				else {
					colors[i] = JColor.getColor(i % 9);
				}
			}
			firstFilledColors = colors;
		}
		// Colors of blank space
		if (bgColors == null) {
			bgColors = new Color[size];
			for (int i = 0; i < size; i++) {
				bgColors[i] = Color.white;
			}
		} else if (bgColors.length != size) {
			Color[] colors = new Color[size];
			for(int i=0; i<size; i++) {
				if(i < bgColors.length) {
					colors[i] = bgColors[i];
				}
				else {
					colors[i] = Color.white;
				}
			}
			bgColors = colors;
		}
		// Colors of labels
		if (labelsColors == null) {
			labelsColors = new Color[size];
			for (int i = 0; i < size; i++) {
				labelsColors[i] = JColor.getColor(i % 9);
			}
		} else if (labelsColors.length != size) {
			Color[] colors = new Color[size];
			for(int i=0; i<size; i++) {
				if(i < labelsColors.length) {
					colors[i] = labelsColors[i];
				}
				else {
					colors[i] = JColor.getColor(i % 9);
				}
			}
			labelsColors = colors;
		}
		// Colors of lines
		if (linesColors == null) {
			linesColors = new Color[size];
			for (int i = 0; i < size; i++) {
				linesColors[i] = JColor.getColor(i % 9);
			}
		} else if (linesColors.length != size) {
			Color[] colors = new Color[size];
			for(int i=0; i<size; i++) {
				if(i < linesColors.length) {
					colors[i] = linesColors[i];
				}
				else {
					colors[i] = JColor.getColor(i % 9);
				}
			}
			linesColors = colors;
		}
		// Marks filled
		if (filledOn == null) {
			filledOn = new boolean[size];
			for (int i = 0; i < size; i++) {
				filledOn[i] = true;
			}
		} else if (filledOn.length != size) {
			boolean[] filled = new boolean[size];
			for(int i=0; i<size; i++) {
				if(i < filledOn.length) {
					filled[i] = filledOn[i];
				}
				else {
					filled[i] = true;
				}
			}
			filledOn = filled;
		}
		// Line types
		if (linesTypes == null) {
			linesTypes = new int[size];
			// A step of 0 makes every series solid and avoids dividing by zero. Otherwise type is
			// (i % 6) / step, e.g. step 2 gives 0,0,1,1,2,2 for the first six series.
			if(stepChangingLinePatternInMultiData == 0) {
				for (int i = 0; i < size; i++) {
					linesTypes[i] = JLineType.SOLID;
				}
			}
			else {
				for (int i = 0; i < size; i++) {
					linesTypes[i] = (i%JLineType.TOTAL_TYPE)/stepChangingLinePatternInMultiData;
				}
			}
		} else if (linesTypes.length != size) {
			int[] newLinesTypes = new int[size];
			for(int i=0; i<size; i++) {
				if(i < linesTypes.length) {
					newLinesTypes[i] = linesTypes[i];
				}
				else {
					// When growing an existing array the step is not applied, and new series
					// simply cycle through all types.
					newLinesTypes[i] = i % JLineType.TOTAL_TYPE;
				}
			}
			linesTypes = newLinesTypes;
		}
		// Pattern of fill
		if (patterns == null) {
			patterns = new int[size];
			for (int i = 0; i < size; i++) {
				patterns[i] = 20;
			}
		} else if (patterns.length != size) {
			int[] newPatterns = new int[size];
			for(int i=0; i<size; i++) {
				if(i < patterns.length) {
					newPatterns[i] = patterns[i];
				}
				else {
					newPatterns[i] = 20;
				}
			}
			patterns = newPatterns;
		}
		// Second filled colors
		if (secondFilledColors == null) {
			secondFilledColors = new Color[size];
			for (int i = 0; i < size; i++) {
				secondFilledColors[i] = Color.white;
			}
		} else if (secondFilledColors.length != size) {
			Color[] colors = new Color[size];
			for(int i=0; i<size; i++) {
				if(i < secondFilledColors.length) {
					colors[i] = secondFilledColors[i];
				}
				else {
					colors[i] = Color.white;
				}
			}
			secondFilledColors = colors;
		}
		// Types of shape of marks
		if (marksTypes == null) {
			marksTypes = new int[size];
			for (int i = 0; i < size; i++) {
				marksTypes[i] = i % JMark.TOTAL_TYPE;
			}
		} else if (marksTypes.length != size) {
			int[] newMarksTypes = new int[size];
			for(int i=0; i<size; i++) {
				if(i < marksTypes.length) {
					newMarksTypes[i] = marksTypes[i];
				}
				else {
					newMarksTypes[i] = i % JMark.TOTAL_TYPE;
				}
			}
			marksTypes = newMarksTypes;
		}
	}
}
