package fenlenor.plot;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A shape is a cluster of markers rendered in a JPlot.  JShape is an abstract
 * class and must be subclassed to be used.  It holds the rendering properties
 * of the markers of each data set: colors, line types, patterns and labels.
 *
 */
public abstract class JShape extends ElementInPlot {

  /**
   * Label positions accepted by setLabelsPos; any other value is stored as OVER_SHAPE.
   */
  static final public int OVER_SHAPE = 0;
  static final public int UNDER_AXIS = 1;

  //the plot in which this element belongs and is rendered
  protected JPlot plot;
  //the Graphics2D object of the plot in which this shape is drawn to
  protected Graphics2D g2;

  //shape properties
  //the thickness of the line of the shape
  protected int linesSize;
  //the line type specifies the aspect of the line for each data set
  protected int[] linesTypes;
  //which data sets the fill the shape in
  protected boolean[] filledOn;
  //the pattern used to fill the shape
  protected int[] patterns;

  //colors associated with a data set
  protected Color[] firstFilledColors;
  protected Color[] secondFilledColors;
  protected Color[] bgColors;
  protected Color[] linesColors;
  protected Color[] labelsColors;

  //properties of the label for each data sets
  protected Font labelsFont;
  protected boolean labelsOn;
  //which position the labels is located for each data sets
  protected int labelsPos;
  //the angle to rotate each label
  protected double rotateLabels;
  //the distance between the label and the associate marker
  protected int spaceBetweenLabelAndBase;

  //if tips of marker are rendered as a category label
  protected boolean labelInTipOn;
  //if marker have an error bars corresponding to the variance
  protected boolean varOn;
  //the thickness of an error bar
  protected int varBarSize;
  //tip text of a shape
  protected String tipText;
  //when changing line patterns in multiple data set shapes, the step interval of when a new
  // pattern is rendered.  A value of 0 means the pattern is never changed.
  protected int stepChangingLinePatternInMultiData;

  /**
   * Protected constructor.
   * JShape must be subclassed to be instantiated.  JShape cannot be instantiated
   * on its own.
   *
   * @param plot JPlot The JPlot which the shape will be rendered into
   * @throws IllegalArgumentException if the JPlot is null
   */
  protected JShape(JPlot plot) throws IllegalArgumentException {
    // This class never lets plot become null, here or in setPlot.
    if(plot == null) {
      throw new IllegalArgumentException();
    }
    this.plot = plot;

    // The per-data-set arrays (colors, line types, fill flags, patterns) stay null. Their indexed
    // getters and setters throw IndexOutOfBoundsException until a whole array is set. tipText also
    // stays null, and the pattern step stays 0, meaning the pattern never changes.
    g2 = null;
    linesSize = 1;
    labelsFont = new Font("Arial", Font.PLAIN, 12);
    varOn = false;
    varBarSize = 6;
    labelInTipOn = false;
    labelsOn = false;
    labelsPos = OVER_SHAPE;
    rotateLabels = 0;
    spaceBetweenLabelAndBase = 6;
  }

  /**
   * Indicates if the given position contains the shape.
   *
   * @param x double
   * @param y double
   * @return boolean
   */
  public abstract boolean contains(double x, double y);

  /**
   * Returns the background color of the data set specified by the given index.
   *
   * @param index int
   * @return Color
   * @throws IndexOutOfBoundsException if index is invalid
   */
  public synchronized Color getBgColor(int index) throws
      IndexOutOfBoundsException {
    // An unset array is reported as IndexOutOfBoundsException, the same type a caller gets for an
    // index past the end, since ArrayIndexOutOfBoundsException is a subclass of it.
    if(bgColors == null) {
      throw new IndexOutOfBoundsException();
    }
    return bgColors[index];
  }

  /**
   * Returns the color used to fill the marker of the data set specified by the
   * given index.
   *
   * @param index int
   * @return Color
   * @throws IndexOutOfBoundsException if index is invalid
   */
  public synchronized Color getFirstFilledColor(int index) throws
      IndexOutOfBoundsException {
    if(firstFilledColors == null) {
      throw new IndexOutOfBoundsException();
    }
    return firstFilledColors[index];
  }

  /**
   * Returns the second color used to fill the marker of the data set specified by
   * the given index.  This is used in shape that use two colors to fill the marker,
   * for example a gradient.
   *
   * @param index int
   * @return Color
   * @throws IndexOutOfBoundsException if index is invalid
   */
  public synchronized Color getSecondFilledColor(int index) throws
      IndexOutOfBoundsException {
    if(secondFilledColors == null) {
      throw new IndexOutOfBoundsException();
    }
    return secondFilledColors[index];
  }

  /**
   * Returns the size of the error bars.
   *
   * @return int
   */
  public synchronized int getSizeOfVarBar() {
    return varBarSize;
  }

  /**
   * Returns the color of the lines used to render the marker of the data set
   * specified by the given index.
   *
   * @param index int
   * @return Color
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  public synchronized Color getLinesColor(int index) throws
      IndexOutOfBoundsException {
    if(linesColors == null) {
      throw new IndexOutOfBoundsException();
    }
    return linesColors[index];
  }

  /**
   * Returns the color of the labels of the data set specified by the given index.
   *
   * @param index int
   * @return Color
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  public synchronized Color getLabelsColor(int index) throws
      IndexOutOfBoundsException {
    if(labelsColors == null) {
      throw new IndexOutOfBoundsException();
    }
    return labelsColors[index];
  }

  /**
   * Returns the font use by the labels of the markers.
   *
   * @return Font
   */
  public synchronized Font getLabelsFont() {
    return labelsFont;
  }

  /**
   * Returns the position of the labels in the plot, either OVER_SHAPE or
   * UNDER_AXIS.
   *
   * @return int
   */
  public synchronized int getLabelsPos() {
    return labelsPos;
  }

  /**
   * Returns the size of the lines used to render each markers
   *
   * @return int
   */
  public synchronized int getLinesSize() {
    return linesSize;
  }

  /**
   * Returns the type of the lines used to render a markers.
   *
   * @param index int
   * @return int
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  public synchronized int getLinesType(int index) throws
      IndexOutOfBoundsException {
    if(linesTypes == null) {
      throw new IndexOutOfBoundsException();
    }
    return linesTypes[index];
  }

  /**
   * Gets the pattern of a marker
   *
   * @param index int
   * @return int
   */
  public synchronized int getPattern(int index) throws
      IndexOutOfBoundsException {
    if(patterns == null) {
      throw new IndexOutOfBoundsException();
    }
    return patterns[index];
  }

  /**
   * Returns plot in which the shape is drawn
   *
   * @return JPlot
   */
  public synchronized JPlot getPlot() {
    return plot;
  }

  /**
   * Returns the rotation angle of the label of the markers
   *
   * @return double
   */
  public synchronized double getRotateLabel() {
    return rotateLabels;
  }

  /**
   * Returns the tip text of this shape.
   *
   * @return String
   */
  public synchronized String getTipText() {
    return tipText;
  }

  /**
   * Returns if the marker identifed by the given index is filled or not.
   * Marker corresponding to the data sets are numbered 0 to n-1.
   *
   * @param index int
   * @return boolean true if the marker is filled
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  public synchronized boolean isFilledOn(int index) throws
      IndexOutOfBoundsException {
    if(filledOn == null) {
      throw new IndexOutOfBoundsException();
    }
    return filledOn[index];
  }

  /**
   * Returns is the labels are shown in this plot or not
   *
   * @return boolean true, labels are shown, false, labels are not shown
   */
  public synchronized boolean isLabelsOn() {
    return labelsOn;
  }

  /**
   * Returns if labels are used as tip text.
   *
   * @return boolean
   */
  public synchronized boolean isShowLabelsInTip() {
    return labelInTipOn;
  }

  /**
   * Returns if variance bars are rendered
   *
   * @return boolean
   */
  public synchronized boolean isVarBarOn() {
    return varOn;
  }

  /**
   * Orders the shapes to re-render itself.
   */
  protected abstract void repaint();

  /**
   * Sets the new color of the background color of a marker
   *
   * @param index int
   * @param color Color
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  public synchronized void setBgColor(int index, Color color) throws
      IndexOutOfBoundsException {
    if(bgColors == null) {
      throw new IndexOutOfBoundsException();
    }
    // Writes one slot of the stored array, which may be the very array a caller passed to
    // setBgColors.
    bgColors[index] = color;
    setOptionChanged(true);
  }

  /**
   * Sets all the background color of the markers
   *
   * @param colors Color[]
   */
  public synchronized void setBgColors(Color[] colors) {
    // Stores the caller's array itself, not a copy. Later writes to that array change this shape
    // without any setOptionChanged call.
    bgColors = colors;
    setOptionChanged(true);
  }

  /**
   * Sets if a marker should be filled or not
   *
   * @param index int
   * @param option boolean
   * @throws IndexOutOfBoundsException if index is invalid
   */
  public synchronized void setFilledOn(int index, boolean option) throws
      IndexOutOfBoundsException {
    if(filledOn == null) {
      throw new IndexOutOfBoundsException();
    }
    filledOn[index] = option;
    setOptionChanged(true);
  }

  /**
   * Sets all markers as filled or not
   *
   * @param options boolean[]
   */
  public synchronized void setFilledOn(boolean[] options) {
    // Stores the caller's array, not a copy, as setBgColors does.
    filledOn = options;
    setOptionChanged(true);
  }

  /**
   * Sets the fill color for the data set specified
   *
   * @param index int
   * @param fg Color
   * @throws IndexOutOfBoundsException if index is invalid
   */
  public synchronized void setFirstFilledColor(int index, Color fg) throws
      IndexOutOfBoundsException {
    if(firstFilledColors == null) {
      throw new IndexOutOfBoundsException();
    }
    firstFilledColors[index] = fg;
    setOptionChanged(true);
  }

  /**
   * Sets the color used to filled all the markers.
   *
   * @param fgs Color[]
   */
  public synchronized void setFirstFilledColors(Color[] fgs) {
    // Stores the caller's array, not a copy.
    firstFilledColors = fgs;
    setOptionChanged(true);
  }

  /**
   * Sets the Graphics2D of the JPlot, used when drawing the shape in the plot.
   *
   * @param g Graphics
   */
  synchronized protected void setGraphics(Graphics g) {
    // The argument must be a Graphics2D, or this cast throws ClassCastException. No option change
    // is reported.
    g2 = (Graphics2D)g;
  }

  /**
   * Sets the color of the label for a specific data set
   * @param index int
   * @param color Color
   * @throws IndexOutOfBoundsException if index is invalid
   */
  public synchronized void setLabelsColor(int index, Color color) throws
      IndexOutOfBoundsException {
    if(labelsColors == null) {
      throw new IndexOutOfBoundsException();
    }
    labelsColors[index] = color;
    setOptionChanged(true);
  }

  /**
   * Sets the colors of the labels of the markers
   * @param colors Color[]
   */
  public synchronized void setLabelsColors(Color[] colors) {
    labelsColors = colors;
    setOptionChanged(true);
  }

  /**
   * Sets the font used for the labels of the markers
   *
   * @param font Font
   */
  public synchronized void setLabelsFont(Font font) {
    labelsFont = font;
    setOptionChanged(true);
  }

  /**
   * Sets the font used for the labels of the markers
   *
   * @param name String Font name
   * @param style int Font style
   * @param size int Font point size
   */
  public synchronized void setLabelsFont(String name, int style, int size) {
    labelsFont = new Font(name, style, size);
    setOptionChanged(true);
  }

  /**
   * Sets the rotation angle of the labels
   *
   * @param theta double
   */
  public synchronized void setRotateLabels(double theta) {
    rotateLabels = theta;
    setOptionChanged(true);
  }

  /**
   * Sets if labels of the shape are used as tip text.
   *
   * @param option boolean
   */
  public synchronized void setShowLabelInTipOn(boolean option) {
    // Unlike the other setters, this one does not call setOptionChanged.
    labelInTipOn = option;
  }

  /**
   * Defines the step interval for the pattern. Value 0 means that pattern
   * is never changed.  Applicable for shape with multiple data sets.
   *
   * @param step int
   * @throws IllegalArgumentException if step is negative
   */
  public void setStepChangingLinePatternInMultiData(int step) throws
      IllegalArgumentException {
    // Negative steps are rejected, and 0 means the pattern never changes. This setter is not
    // synchronized and reports no option change.
    if(step < 0) {
      throw new IllegalArgumentException();
    }
    if(stepChangingLinePatternInMultiData != step) {
      stepChangingLinePatternInMultiData = step;
    }
  }
  /**
   * Sets the thickness of the error bars on all the markers
   * rendered in the shape.
   *
   * @param size int
   * @throws IllegalArgumentException if size is less than 1
   */
  public synchronized void setSizeOfVarBar(int size) throws
      IllegalArgumentException {
    // Must be at least 1; the constructor default is 6.
    if(size < 1) {
      throw new IllegalArgumentException();
    }
    varBarSize = size;
    setOptionChanged(true);
  }

  /**
   * Defines if the markers should display their variables bars.
   *
   * @param option boolean
   */
  public synchronized void setVarBarOn(boolean option) {
    varOn = option;
    setOptionChanged(true);
  }

  /**
   * Defines if the labels of the markers should be visible
   *
   * @param option boolean
   */
  public synchronized void setLabelsOn(boolean option) {
    labelsOn = option;
    setOptionChanged(true);
  }

  /**
   * Sets the position of the labels in the plot.  Position is one of the
   * constants defined in this class: OVER_SHAPE, UNDER_AXIS.  Any other value
   * is replaced by OVER_SHAPE.
   *
   * @param pos int
   */
  public synchronized void setLabelsPos(int pos) {
    // An unknown position falls back to OVER_SHAPE instead of throwing, and a change is reported
    // either way.
    if((pos == OVER_SHAPE) || (pos == UNDER_AXIS)) {
      labelsPos = pos;
    } else {
      labelsPos = OVER_SHAPE;
    }
    setOptionChanged(true);
  }

  /**
   * Sets the color of the line defining the markers for the data set specified
   *
   * @param index int
   * @param color Color
   * @throws IndexOutOfBoundsException if index is invalid
   */
  public synchronized void setLinesColor(int index, Color color) throws
      IndexOutOfBoundsException {
    if(linesColors == null) {
      throw new IndexOutOfBoundsException();
    }
    linesColors[index] = color;
    setOptionChanged(true);
  }

  /**
   * Sets the color used to draw the lines of the marker
   *
   * @param colors Color[]
   */
  public synchronized void setLinesColors(Color[] colors) {
    linesColors = colors;
    setOptionChanged(true);
  }

  /**
   * Sets the thickness of the lines used to draw the markers
   *
   * @param size int
   * @throws IllegalArgumentException if size is invalid
   */
  public synchronized void setLinesSize(int size) throws
      IllegalArgumentException {
    if(size < 1) {
      throw new IllegalArgumentException();
    }
    // Only a different size is reported, so setting the current size again calls nothing.
    if(linesSize != size) {
      linesSize = size;
      setOptionChanged(true);
    }
  }

  /**
   * Sets the line type use to draw the markers of the given data set.
   *
   * @param index int
   * @param type int
   * @throws IndexOutOfBoundsException if the data set specified does not exist
   */
  public synchronized void setLinesType(int index, int type) throws
      IndexOutOfBoundsException {
    if(linesTypes == null) {
      throw new IndexOutOfBoundsException();
    }
    linesTypes[index] = type;
    setOptionChanged(true);
  }

  /**
   * Sets the line type of all markers.
   *
   * @param types int[]
   */
  public synchronized void setLinesTypes(int[] types) {
    // Stores the caller's array, not a copy.
    linesTypes = types;
    setOptionChanged(true);
  }

  /**
   * Defines the patterns of all the markers
   *
   * @param patterns int[]
   */
  public synchronized void setPatterns(int[] patterns) {
    // Stores the caller's array, not a copy.
    this.patterns = patterns;
    setOptionChanged(true);
  }

  /**
   * Defines the pattern of the markers of the given data set index
   *
   * @param index int
   * @param pattern int
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  public synchronized void setPattern(int index, int pattern) throws
      IndexOutOfBoundsException {
    if(patterns == null) {
      throw new IndexOutOfBoundsException();
    }
    patterns[index] = pattern;
    setOptionChanged(true);
  }

  /**
   * Defines the JPlot in which this shape belongs.
   *
   * @param plot JPlot
   * @throws IllegalArgumentException if the JPlot is null
   */
  public synchronized void setPlot(JPlot plot) throws IllegalArgumentException {
    if(plot == null) {
      throw new IllegalArgumentException();
    }
    // Replacing the plot reports no option change, and g2 is kept until setGraphics is called
    // again.
    this.plot = plot;
  }

  /**
   * Signals the data has changed, so the shape updates its information.
   */
  protected abstract void update();
}
